/*
 * Lists the four states of an audit track, each tied to a fixed key string that forKey maps back
 * to the constant.
 */
package be.altadex.wkltrackandtrace.domain.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum Status {
    GESTART("minerva.tnt.ui.STATUS_GESTART"),
    OK("minerva.tnt.ui.STATUS_OK"),
    GEFAALD("minerva.tnt.ui.STATUS_GEFAALD"),
    VERWORPEN("minerva.tnt.ui.STATUS_VERWORPEN");

    private String key;

    Status(String key) {
        this.key = key;
    }

    /**
     * Searches the constants in order; a key matching none, null included, raises
     * IllegalArgumentException.
     */
    public static Status forKey(String key) {
        return Arrays.stream(Status.values())
                .filter(status -> status.key().equals(key))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Ongekende key voor Status"));
    }

    public static Set<Status> voltooideStatussen = new HashSet<>(Arrays.asList(OK, VERWORPEN));

    public String key() {
        return this.key;
    }

    /**
     * True only for OK and VERWORPEN; GESTART and GEFAALD count as not completed, which keeps
     * doorlooptijd running.
     */
    public boolean isVoltooid() {
        return voltooideStatussen.contains(this);
    }
}
