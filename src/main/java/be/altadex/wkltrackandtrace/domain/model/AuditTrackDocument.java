/*
 * Stores one AuditTrack as a MongoDB document together with a unique sequence number, an optional
 * TrackCommand and the AuditTracks of documents linked to it as children. The wrapped track is
 * excluded from JSON as a whole; its values are instead exposed at document level through
 * delegating getters, so the JSON is flat. A document is made through Builder.builderVoor, which
 * draws the sequence from the given supplier at build time. linkAsChildAuditTrack ties another
 * document's track beneath this one by updating both sides.
 */
package be.altadex.wkltrackandtrace.domain.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "AuditTrackDocument")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@CompoundIndexes({
        // Single-field indexes cover the lookups by description, reference, parent reference,
        // start date, status, type and child reference; the compound ones pair a property name, at
        // each nesting level, with the start date descending.
        @CompoundIndex(def = "{'auditTrack.omschrijving': 1}"),
        @CompoundIndex(def = "{'auditTrack.referentie': 1}"),
        @CompoundIndex(def = "{'auditTrack.parentAuditTrackReferentie': 1}"),
        @CompoundIndex(def = "{'auditTrack.startDatum': 1}"),
        @CompoundIndex(def = "{'auditTrack.status': 1}"),
        @CompoundIndex(def = "{'auditTrack.type': 1}"),
        @CompoundIndex(def = "{'childAuditTracks.referentie': 1}"),
        @CompoundIndex(def = "{'auditTrack.auditProperties.naam':1,'auditTrack.startDatum' : -1}'"),
        @CompoundIndex(def = "{'childAuditTracks.auditProperties.naam':1,'auditTrack.startDatum' : -1}"),
        @CompoundIndex(def = "{'auditTrack.trackItems.auditProperties.naam':1,'auditTrack.startDatum' : -1}"),
        @CompoundIndex(def = "{'childAuditTracks.trackItems.auditProperties.naam':1,'auditTrack.startDatum' : -1}")
})
public class AuditTrackDocument {
    @Id
    @JsonIgnore
    private ObjectId id;
    // Declared unique, so MongoDB refuses to store a second document with an already used sequence
    // once the index exists.
    @Indexed(unique = true)
    private Integer sequence;
    @JsonIgnore
    private AuditTrack auditTrack;
    private TrackCommand trackCommand;
    // Not filled by the builder; it starts empty and within this class only linkAsChildAuditTrack
    // adds to it.
    private List<AuditTrack> childAuditTracks = new ArrayList<>();

    public AuditTrackDocument() {
    }

    // Sets the sequence by invoking the builder's supplier exactly once, so each build call asks
    // the supplier again; childAuditTracks and trackCommand stay at their defaults.
    private AuditTrackDocument(Builder builder) {
        id = builder.id;
        sequence = builder.sequence();
        Optional.ofNullable(builder.auditTrack).ifPresent(auditTrack -> this.auditTrack = auditTrack);
    }

    public ObjectId id() {
        return id;
    }

    public AuditTrack auditTrack() {
        return this.auditTrack;
    }

    // This and the other delegating getters require auditTrack to be set; with a null track they
    // throw NullPointerException.
    @JsonProperty
    public String parentAuditTrackReferentie() {
        return auditTrack.parentAuditTrackReferentie();
    }

    @JsonProperty
    public List<AuditTrack> childAuditTracks() {
        return childAuditTracks;
    }

    @JsonProperty
    public String type() {
        return auditTrack.type();
    }

    @JsonProperty("startDatumAsComplexStructure")
    public LocalDateTime startDatum() {
        return auditTrack.startDatum();
    }

    @JsonProperty
    public List<AuditProperty> auditProperties() {
        return this.auditTrack.auditProperties();
    }

    @JsonProperty
    public String referentie() {
        return auditTrack.referentie();
    }

    @JsonProperty
    public Status status() {
        return auditTrack.status();
    }

    @JsonProperty
    public Integer sequence() {
        return sequence;
    }

    @JsonProperty
    public String omschrijving() {
        return auditTrack.omschrijving();
    }

    @JsonProperty
    public List<TrackItem> trackItems() {
        return auditTrack.trackItems();
    }

    @JsonProperty("laatsteWijzigingAsComplexStructure")
    public LocalDateTime laatsteWijziging() {
        return auditTrack.laatsteWijziging();
    }

    @JsonProperty("doorlooptijdAsComplexStructure")
    public Duration doorlooptijd() {
        return auditTrack.doorlooptijd();
    }

    @JsonProperty("doorlooptijdInSeconds")
    public Long doorlooptijdInSeconds() {
        return auditTrack.doorlooptijdInSeconds();
    }

    public TrackCommand trackCommand() {
        return trackCommand;
    }

    public void toevoegenTrackItem(TrackItem trackItem) {
        this.auditTrack.toevoegenTrackItem(trackItem);
    }

    public void registreerTrackCommand(TrackCommand trackCommand) {
        this.trackCommand = trackCommand;
    }

    /**
     * We linken de, in de parameter, aangegeven AuditTrackDocument aan deze AuditTrackDocument.
     * Hierdoor wordt enkel deze AuditTrackDocument als father-AuditTrackDocument gelinkt en de child-AuditTrackDocument wordt dan
     * zijn child-AuditTrackDocument.
     *
     * @param childAuditTrackDocument de te linken AuditTrackDocument aan deze AuditTrackDocument.
     * @return childAuditTrackDocument de originele doorgegeven AuditTrackDocument. Deze gaat verrijkt zijn
     * met onder andere de gelegde link. Omdat het een originele referentie is, dient ze nog gepersisteerd te worden.
     */
    public AuditTrackDocument linkAsChildAuditTrack(AuditTrackDocument childAuditTrackDocument) {
        // The child records this document's referentie as its parent.
        childAuditTrackDocument.auditTrack().setParentAuditTrackReferentie(this.referentie());
        // For sequence 42 the item reads 'Linken met parent audit track 42' and carries the
        // property 'Parent Audit Track Id' with value '42'.
        var linkTrackItem = new TrackItem.Builder()
                .referentie(childAuditTrackDocument.referentie())
                .omschrijving(String.format("Linken met parent audit track %s", this.sequence()))
                .status(Status.OK)
                .auditProperty(AuditProperty.voor("Parent Audit Track Id", String.valueOf(this.sequence())))
                .build();
        // Goes through the child's AuditTrack, which also moves the child's laatsteWijziging.
        childAuditTrackDocument.toevoegenTrackItem(linkTrackItem);

        // Adds the child's AuditTrack object itself, not a copy, so changes made to it before both
        // documents are saved appear in both.
        this.childAuditTracks.add(childAuditTrackDocument.auditTrack());
        // Needed because adding to childAuditTracks bypasses AuditTrack, so the parent's last
        // change would otherwise stay unchanged.
        this.auditTrack.triggerWijziging();
        return childAuditTrackDocument;
    }

    public static final class Builder {
        private ObjectId id;
        /**
         * Called once per build, not when builderVoor runs.
         */
        private Supplier<Integer> sequenceSupplier;
        private AuditTrack auditTrack;

        private Builder() {
        }

        public static Builder builderVoor(Supplier<Integer> sequenceSupplier) {
            var builder = new Builder();
            builder.sequenceSupplier = sequenceSupplier;
            return builder;
        }

        public Builder id(ObjectId id) {
            this.id = id;
            return this;
        }

        private Integer sequence() {
            return sequenceSupplier.get();
        }

        public Builder auditTrack(AuditTrack auditTrack) {
            this.auditTrack = auditTrack;
            return this;
        }

        public AuditTrackDocument build() {
            return new AuditTrackDocument(this);
        }
    }

}
