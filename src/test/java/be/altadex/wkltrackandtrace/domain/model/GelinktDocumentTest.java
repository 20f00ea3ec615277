/*
 * Checks that GelinktDocument fills {naam} and {type} into its URL template, whether built by
 * constructor or builder, and that any other placeholder becomes empty:
 * "/docs/{dossier}/{naam}?v={versie}" becomes "/docs//a.pdf?v=".
 */
package be.altadex.wkltrackandtrace.domain.model;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class GelinktDocumentTest {

    @Test
    void vultNaamEnTypeInDeUrlIn() {
        var document = new GelinktDocument("a.pdf", "pdf", "/docs/{type}/{naam}");
        var gebouwd = new GelinktDocument.Builder().naam("b.xml").type("xml").url("/docs/{type}/{naam}").build();

        assertThat(document.url()).isEqualTo("/docs/pdf/a.pdf");
        assertThat(gebouwd.url()).isEqualTo("/docs/xml/b.xml");
        assertThat(gebouwd.naam()).isEqualTo("b.xml");
        assertThat(gebouwd.type()).isEqualTo("xml");
    }

    @Test
    void eenOnbekendePlaceholderWordtLeeg() {
        assertThat(new GelinktDocument("a.pdf", "pdf", "/docs/{dossier}/{naam}?v={versie}").url()).isEqualTo("/docs//a.pdf?v=");
    }
}
