/*
 * A mutable tracking record for one action. A Builder fills it once, and the add and status
 * methods then change it in place, each stamping a new last-change time. Jackson reads and writes
 * the private fields, with both timestamps stored under "...AsComplexStructure" keys. The
 * annotated accessors add the same timestamps as Date under the plain names, plus a duration that
 * is always derived from start and last change rather than stored.
 */
package be.altadex.wkltrackandtrace.domain.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Field visibility ANY is needed because accessors such as referentie() lack the get prefix, so
 * Jackson would not detect them as properties.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class TrackItem {

    /**
     * The list is returned by reference from gelinkteDocumenten(), so changes made through it skip
     * triggerWijziging() and leave laatsteWijziging as it was.
     */
    private List<GelinktDocument> gelinkteDocumenten = new ArrayList<>();
    private List<AuditProperty> auditProperties = new ArrayList<>();

    private String referentie;
    private String actieNaam;
    private String omschrijving;
    private String omschrijvingDetail;
    /**
     * GESTART stays in place after the no-arg constructor and whenever the builder leaves status
     * null.
     */
    private Status status = Status.GESTART;
    private String statusDetail;
    /**
     * This key keeps the plain name startDatum free for the Date written by startDatumAsDate().
     */
    @JsonProperty(value = "startDatumAsComplexStructure")
    private LocalDateTime startDatum = LocalDateTime.now();
    @JsonProperty(value = "laatsteWijzigingAsComplexStructure")
    private LocalDateTime laatsteWijziging = LocalDateTime.now();
    private String opnieuwUitvoerenUrl;

    /**
     * This no-arg path creates an item with every default in place, which field-based
     * deserialization relies on.
     */
    protected TrackItem() {
    }

    private TrackItem(final Builder builder) {
        // The builder's contents are copied, so adding to the builder after build() does not
        // change an item that is already built.
        this.gelinkteDocumenten.clear();
        this.gelinkteDocumenten.addAll(builder.gelinkteDocumenten);
        this.auditProperties.clear();
        this.auditProperties.addAll(builder.auditProperties);
        this.referentie = builder.referentie;
        this.omschrijving = builder.omschrijving;
        this.omschrijvingDetail = builder.omschrijvingDetail;
        this.statusDetail = builder.statusDetail;
        this.opnieuwUitvoerenUrl = builder.opnieuwUitvoerenUrl;
        this.actieNaam = builder.actieNaam;
        // A null builder value keeps the field default, so an item built with nothing set gets
        // GESTART and the construction time for both dates.
        if (builder.status != null) {
            this.status = builder.status;
        }
        if (builder.startDatum != null) {
            this.startDatum = builder.startDatum;
        }
        if (builder.laatsteWijziging != null) {
            this.laatsteWijziging = builder.laatsteWijziging;
        }
    }

    public String referentie() {
        return this.referentie;
    }

    public String omschrijving() {
        return this.omschrijving;
    }

    public String omschrijvingDetail() {
        return this.omschrijvingDetail;
    }

    public Status status() {
        return this.status;
    }

    public String statusDetail() {
        return this.statusDetail;
    }

    public LocalDateTime startDatum() {
        return this.startDatum;
    }

    @JsonProperty("startDatum")
    public Date startDatumAsDate() {
        // The conversion uses the JVM default zone, so the same stored local time maps to
        // different instants on machines in different zones.
        return Date.from(startDatum().atZone(ZoneId.systemDefault()).toInstant());
    }

    public LocalDateTime laatsteWijziging() {
        return this.laatsteWijziging;
    }

    @JsonProperty("laatsteWijziging")
    public Date laatsteWijzigingAsDate() {
        return Date.from(laatsteWijziging().atZone(ZoneId.systemDefault()).toInstant());
    }

    @JsonProperty("durationAsComplexStructure")
    public Duration duration() {
        // Example: start 10:00:00 and last change 10:01:30 give PT1M30S. The result is negative if
        // the builder sets laatsteWijziging before startDatum.
        return Duration.between(this.startDatum, this.laatsteWijziging);
    }

    @JsonProperty("durationInSeconds")
    public Long durationInSeconds() {
        // getSeconds floors toward negative infinity: 1.5 s becomes 1, and -0.5 s becomes -1.
        return duration().getSeconds();
    }

    public String opnieuwUitvoerenUrl() {
        return this.opnieuwUitvoerenUrl;
    }

    public String actieNaam() {
        return this.actieNaam;
    }

    public List<GelinktDocument> gelinkteDocumenten() {
        return this.gelinkteDocumenten;
    }

    /**
     * Each addition moves laatsteWijziging forward and so lengthens duration().
     */
    public void toevoegenGelinktDocument(final GelinktDocument gelinktDocument) {
        this.gelinkteDocumenten.add(gelinktDocument);
        triggerWijziging();
    }

    public List<AuditProperty> auditProperties() {
        return this.auditProperties;
    }

    public void toevoegenAuditProperty(final AuditProperty auditProperty) {
        this.auditProperties.add(auditProperty);
        triggerWijziging();
    }

    /**
     * Only status changes here; statusDetail keeps whatever value it had before.
     */
    public void updateStatusTo(final Status status) {
        this.status = status;
        triggerWijziging();
    }

    /**
     * All three mutators share this step, and it reads the local clock with no zone attached.
     */
    private void triggerWijziging() {
        this.laatsteWijziging = LocalDateTime.now();
    }

    /**
     * Every builder field starts as null, and the constructor replaces null status and dates with
     * its defaults.
     */
    public static final class Builder {

        private final List<GelinktDocument> gelinkteDocumenten = new ArrayList<>();
        private final List<AuditProperty> auditProperties = new ArrayList<>();

        private String referentie;
        private String omschrijving;
        private String omschrijvingDetail;
        private String statusDetail;
        private String opnieuwUitvoerenUrl;
        private String actieNaam;
        private Status status;
        private LocalDateTime startDatum;
        private LocalDateTime laatsteWijziging;

        public Builder gelinktDocument(final GelinktDocument gelinktDocument) {
            this.gelinkteDocumenten.add(gelinktDocument);
            return this;
        }

        public Builder auditProperty(final AuditProperty auditProperty) {
            this.auditProperties.add(auditProperty);
            return this;
        }

        public Builder referentie(final String referentie) {
            this.referentie = referentie;
            return this;
        }

        public Builder omschrijving(final String omschrijving) {
            this.omschrijving = omschrijving;
            return this;
        }

        public Builder omschrijvingDetail(final String omschrijvingDetail) {
            this.omschrijvingDetail = omschrijvingDetail;
            return this;
        }

        public Builder statusDetail(final String statusDetail) {
            this.statusDetail = statusDetail;
            return this;
        }

        public Builder status(final Status status) {
            this.status = status;
            return this;
        }

        public Builder startDatum(final LocalDateTime startDatum) {
            this.startDatum = startDatum;
            return this;
        }

        public Builder laatsteWijziging(final LocalDateTime laatsteWijziging) {
            this.laatsteWijziging = laatsteWijziging;
            return this;
        }

        public Builder opnieuwUitvoerenUrl(final String opnieuwUitvoerenUrl) {
            this.opnieuwUitvoerenUrl = opnieuwUitvoerenUrl;
            return this;
        }

        public Builder actieNaam(final String actieNaam) {
            this.actieNaam = actieNaam;
            return this;
        }

        /**
         * build() can be called repeatedly, and each call yields a separate item; the builder's
         * lists keep their contents between calls.
         */
        public TrackItem build() {
            return new TrackItem(this);
        }
    }
}
