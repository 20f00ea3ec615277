/*
 * Holds three settings for an audit track, set once through voor with no setters afterwards;
 * Jackson reads the fields directly.
 */
package be.altadex.wkltrackandtrace.domain.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Collections;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class AuditTrackConfiguratie {
    private boolean directVoltooid;
    private boolean retryable;
    private List<String> completedBy;

    private AuditTrackConfiguratie(boolean directVoltooid, boolean retryable, List<String> completedBy) {
        this.directVoltooid = directVoltooid;
        this.retryable = retryable;
        this.completedBy = completedBy;
    }

    public static AuditTrackConfiguratie voor(boolean directVoltooid, boolean retryable, List<String> completedBy) {
        return new AuditTrackConfiguratie(directVoltooid, retryable, completedBy);
    }

    public boolean directVoltooid() {
        return this.directVoltooid;
    }

    public boolean retryable() {
        return this.retryable;
    }

    /**
     * Wraps the stored list in a read-only view on each call, so callers cannot change it, though
     * changes to the list passed to voor still show through; a null list makes this throw
     * NullPointerException.
     */
    public List<String> completedBy() {
        return Collections.unmodifiableList(this.completedBy);
    }
}
