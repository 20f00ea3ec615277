/*
 * Holds one tracked process: its track items, audit properties, identifying strings, status,
 * configuration and start and last-change times, created through the nested Builder. The mutating
 * methods for status, track items and audit properties each move laatsteWijziging to the current
 * time. doorlooptijd measures from startDatum either to that last change, once the status counts
 * as completed, or to now. Jackson reads the fields directly, but the two timestamps are ignored
 * as fields and instead written twice through the annotated getters, once as LocalDateTime and
 * once as Date.
 */
package be.altadex.wkltrackandtrace.domain.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class AuditTrack {
    private List<TrackItem> trackItems = new ArrayList<>();
    private List<AuditProperty> auditProperties = new ArrayList<>();
    private String parentAuditTrackReferentie;
    private AuditTrackConfiguratie configuratie;
    private String type;
    private String referentie;
    private String omschrijving;
    /**
     * Defaults apply whenever the builder leaves status, startDatum or laatsteWijziging null:
     * GESTART and the moment of construction.
     */
    private Status status = Status.GESTART;
    @JsonIgnore
    private LocalDateTime startDatum = LocalDateTime.now();
    @JsonIgnore
    private LocalDateTime laatsteWijziging = LocalDateTime.now();

    protected AuditTrack() {
    }

    /**
     * Copies the builder's lists into this object's own lists, so items added to the builder
     * afterwards do not reach the track; the optional fields only overwrite the defaults when the
     * builder supplied a value.
     */
    private AuditTrack(Builder builder) {
        auditProperties.clear();
        auditProperties.addAll(builder.auditProperties);

        trackItems.clear();
        trackItems.addAll(builder.trackItems);

        type = builder.type;
        referentie = builder.referentie;
        omschrijving = builder.omschrijving;
        Optional.ofNullable(builder.parentAuditTrackReferentie).ifPresent(parentAuditTrackReferentie -> this.parentAuditTrackReferentie = parentAuditTrackReferentie);
        Optional.ofNullable(builder.status).ifPresent(status -> this.status = status);
        Optional.ofNullable(builder.startDatum).ifPresent(startDatum -> this.startDatum = startDatum);
        Optional.ofNullable(builder.laatsteWijziging).ifPresent(laatsteWijziging -> this.laatsteWijziging = laatsteWijziging);
        Optional.ofNullable(builder.configuratie).ifPresent(configuratie -> this.configuratie = configuratie);
    }

    public String parentAuditTrackReferentie() {
        return parentAuditTrackReferentie;
    }

    public void setParentAuditTrackReferentie(String parentAuditTrackReferentie) {
        this.parentAuditTrackReferentie = parentAuditTrackReferentie;
    }

    public String type() {
        return type;
    }

    public String referentie() {
        return referentie;
    }

    public String omschrijving() {
        return omschrijving;
    }

    public void updateOmschrijving(String omschrijving) {
        this.omschrijving = omschrijving;
    }

    public Status status() {
        return status;
    }

    public Optional<AuditTrackConfiguratie> configuratie() {
        return Optional.ofNullable(configuratie);
    }

    /**
     * The LocalDateTime goes out under the AsComplexStructure name, leaving the plain startDatum
     * name to the Date form below.
     */
    @JsonProperty("startDatumAsComplexStructure")
    public LocalDateTime startDatum() {
        return startDatum;
    }

    @JsonProperty("startDatum")
    public Date startDatumAsDate() {
        // Interprets the zone-less LocalDateTime in the JVM's default zone, so the same startDatum
        // can yield different instants on hosts with different zones.
        return Date.from(startDatum().atZone(ZoneId.systemDefault()).toInstant());
    }

    @JsonProperty("laatsteWijzigingAsComplexStructure")
    public LocalDateTime laatsteWijziging() {
        return laatsteWijziging;
    }

    @JsonProperty("laatsteWijziging")
    public Date laatsteWijzigingAsDate() {
        return Date.from(laatsteWijziging().atZone(ZoneId.systemDefault()).toInstant());
    }

    @JsonProperty("doorlooptijdAsComplexStructure")
    public Duration doorlooptijd() {
        // Example: started 10:00:00, last change 10:05:30, status OK gives 5 min 30 s; with
        // GESTART or GEFAALD the end is the current time, so the value keeps growing.
        if (status.isVoltooid()) {
            return Duration.between(startDatum, laatsteWijziging);
        }
        return Duration.between(startDatum, LocalDateTime.now());
    }

    @JsonProperty("doorlooptijdInSeconds")
    public Long doorlooptijdInSeconds() {
        // getSeconds drops any fraction, so 90.7 seconds becomes 90.
        return doorlooptijd().getSeconds();
    }

    /**
     * Returns the live list; adding through it skips triggerWijziging, unlike toevoegenTrackItem.
     */
    public List<TrackItem> trackItems() {
        return trackItems;
    }

    public void updateStatusTo(Status status) {
        this.status = status;
        triggerWijziging();
    }

    public void toevoegenTrackItem(TrackItem trackItem) {
        trackItems.add(trackItem);
        triggerWijziging();
    }

    public List<AuditProperty> auditProperties() {
        return this.auditProperties;
    }

    public void toevoegenAuditProperty(AuditProperty auditProperty) {
        this.auditProperties.add(auditProperty);
        triggerWijziging();
    }

    /**
     * Package-private so AuditTrackDocument can mark the track changed when a child is linked;
     * updateOmschrijving and setParentAuditTrackReferentie do not call it.
     */
    void triggerWijziging() {
        laatsteWijziging = LocalDateTime.now();
    }

    /**
     * Collects values for the private constructor; the list setters append, so calling trackItem
     * twice yields two items, while the other setters keep the last value passed.
     */
    public static class Builder {
        private List<TrackItem> trackItems = new ArrayList<>();
        private List<AuditProperty> auditProperties = new ArrayList<>();
        private String parentAuditTrackReferentie;
        private String type;
        private String referentie;
        private String omschrijving;
        private Status status;
        private LocalDateTime startDatum;
        private LocalDateTime laatsteWijziging;
        private AuditTrackConfiguratie configuratie;

        public Builder trackItem(TrackItem trackItem) {
            this.trackItems.add(trackItem);
            return this;
        }

        public Builder auditProperty(AuditProperty auditProperty) {
            this.auditProperties.add(auditProperty);
            return this;
        }

        public Builder configuratie(AuditTrackConfiguratie configuratie) {
            this.configuratie = configuratie;
            return this;
        }

        public Builder parentAuditTrackReferentie(String parentAuditTrackReferentie) {
            this.parentAuditTrackReferentie = parentAuditTrackReferentie;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder referentie(String referentie) {
            this.referentie = referentie;
            return this;
        }

        public Builder omschrijving(String omschrijving) {
            this.omschrijving = omschrijving;
            return this;
        }

        public Builder status(Status status) {
            this.status = status;
            return this;
        }

        public Builder startDatum(LocalDateTime startDatum) {
            this.startDatum = startDatum;
            return this;
        }

        public Builder laatsteWijziging(LocalDateTime laatsteWijziging) {
            this.laatsteWijziging = laatsteWijziging;
            return this;
        }

        public AuditTrack build() {
            return new AuditTrack(this);
        }
    }
}
