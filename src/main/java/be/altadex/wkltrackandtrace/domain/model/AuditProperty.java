/*
 * Pairs a name with a value that is a single string, a list of strings or a set of strings, built
 * only through the voor factories and serialized by Jackson from its fields.
 */
package be.altadex.wkltrackandtrace.domain.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;
import java.util.Set;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class AuditProperty {
    private String naam;
    /**
     * Typed as Object so one field can hold any of the three factory inputs; callers of waarde()
     * must check its runtime type before using it.
     */
    private Object waarde;

    private AuditProperty() {
    }

    public static AuditProperty voor(String naam, String waarde) {
        var auditProperty = new AuditProperty();
        auditProperty.naam = naam;
        auditProperty.waarde = waarde;
        return auditProperty;
    }

    public static AuditProperty voor(String naam, List<String> waarde) {
        var auditProperty = new AuditProperty();
        auditProperty.naam = naam;
        auditProperty.waarde = waarde;
        return auditProperty;
    }

    public static AuditProperty voor(String naam, Set<String> waarde) {
        var auditProperty = new AuditProperty();
        auditProperty.naam = naam;
        auditProperty.waarde = waarde;
        return auditProperty;
    }

    public String naam() {
        return naam;
    }

    public Object waarde() {
        return waarde;
    }
}
