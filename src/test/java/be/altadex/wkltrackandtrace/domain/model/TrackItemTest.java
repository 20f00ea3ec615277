/*
 * Checks TrackItem: recording linked documents, properties and a status, builder defaults and list
 * copying, and that each change moves laatsteWijziging forward. Duration runs from startDatum to
 * laatsteWijziging, and durationInSeconds drops the fraction.
 */
package be.altadex.wkltrackandtrace.domain.model;

import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.List;
import java.util.function.Consumer;

import static org.assertj.core.api.Assertions.assertThat;

class TrackItemTest {
    private static final LocalDateTime TIEN_UUR = LocalDateTime.of(2026, 3, 1, 10, 0);

    @Test
    void legtEenTrackItemVast() {
        var trackItem = new TrackItem.Builder().referentie("ITEM-1").actieNaam("verstuur").build();
        // The template has only {naam}, so the URL becomes /docs/brief.pdf.
        trackItem.toevoegenGelinktDocument(new GelinktDocument("brief.pdf", "pdf", "/docs/{naam}"));
        trackItem.toevoegenAuditProperty(AuditProperty.voor("kanaal", "post"));
        trackItem.updateStatusTo(Status.VERWORPEN);

        assertThat(trackItem.status()).isEqualTo(Status.VERWORPEN);
        // VERWORPEN counts as completed according to isVoltooid.
        assertThat(trackItem.status().isVoltooid()).isTrue();
        assertThat(trackItem.gelinkteDocumenten()).extracting(GelinktDocument::url).containsExactly("/docs/brief.pdf");
        assertThat(trackItem.auditProperties()).extracting(AuditProperty::naam).containsExactly("kanaal");
        assertThat(trackItem.durationInSeconds()).isNotNegative();
    }

    @Test
    void builderZetStandaardwaardenEnKopieertZijnLijsten() {
        var builder = new TrackItem.Builder();
        var trackItem = builder.build();
        // Adding to the builder after build leaves the built item's lists empty, so build copies
        // them.
        builder.auditProperty(AuditProperty.voor("a", "1")).gelinktDocument(new GelinktDocument("n", "t", "u"));

        assertThat(trackItem.status()).isEqualTo(Status.GESTART);
        assertThat(trackItem.startDatum()).isNotNull();
        assertThat(trackItem.auditProperties()).isEmpty();
        assertThat(trackItem.gelinkteDocumenten()).isEmpty();
    }

    @Test
    void elkeWijzigingVerversLaatsteWijziging() {
        List<Consumer<TrackItem>> wijzigingen = List.of(
                item -> item.updateStatusTo(Status.GEFAALD),
                item -> item.toevoegenAuditProperty(AuditProperty.voor("a", "1")),
                item -> item.toevoegenGelinktDocument(new GelinktDocument("n", "t", "u")));
        for (var wijziging : wijzigingen) {
            // Each change gets a fresh item with fixed start and last change, so any update past
            // TIEN_UUR is visible.
            var trackItem = new TrackItem.Builder().startDatum(TIEN_UUR).laatsteWijziging(TIEN_UUR).build();
            wijziging.accept(trackItem);
            assertThat(trackItem.laatsteWijziging()).isAfter(TIEN_UUR);
        }
    }

    @Test
    void duurLooptVanStartTotLaatsteWijzigingZonderFractie() {
        // The gap is 90.7 seconds: duration keeps all 90 700 ms, while durationInSeconds truncates
        // to 90 rather than rounding to 91.
        var trackItem = new TrackItem.Builder().startDatum(TIEN_UUR)
                .laatsteWijziging(TIEN_UUR.plusSeconds(90).plusNanos(700_000_000)).build();
        assertThat(trackItem.duration().toMillis()).isEqualTo(90_700L);
        assertThat(trackItem.durationInSeconds()).isEqualTo(90L);
    }
}
