/*
 * Checks Status.forKey: it finds a status by its UI key string, whether taken from key() or
 * written out, and throws IllegalArgumentException for the bare enum name or null rather than
 * returning null.
 */
package be.altadex.wkltrackandtrace.domain.model;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class StatusTest {

    @Test
    void vindtEenStatusOpZijnUiKey() {
        assertThat(Status.forKey(Status.VERWORPEN.key())).isEqualTo(Status.VERWORPEN);
        assertThat(Status.forKey("minerva.tnt.ui.STATUS_GEFAALD")).isEqualTo(Status.GEFAALD);
    }

    @Test
    void eenOnbekendeOfLegeKeyWordtGeweigerd() {
        assertThatThrownBy(() -> Status.forKey("GEFAALD")).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> Status.forKey(null)).isInstanceOf(IllegalArgumentException.class);
    }
}
