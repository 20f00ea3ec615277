/*
 * Checks AuditTrackDocument in memory. The builder pulls a sequence number on each build, and the
 * document exposes its wrapped AuditTrack's fields directly. Linking a child records the relation
 * on both sides, and Jackson writes the document as a flat set of fields. The document helper
 * gives every track a fixed start and last-change time, so a later last-change value proves that a
 * mutation touched it.
 */
package be.altadex.wkltrackandtrace.domain.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicInteger;

import static org.assertj.core.api.Assertions.assertThat;

class AuditTrackDocumentTest {
    private static final LocalDateTime TIEN_UUR = LocalDateTime.of(2026, 3, 1, 10, 0);

    /**
     * JUnit creates a new test instance per test method by default, so the counter restarts in
     * every test and the first document built gets 42.
     */
    private final AtomicInteger sequence = new AtomicInteger(41);

    /**
     * incrementAndGet returns 42 for the first document built in a test and 43 for the next.
     */
    private AuditTrackDocument document(String referentie) {
        return AuditTrackDocument.Builder.builderVoor(sequence::incrementAndGet)
                .auditTrack(new AuditTrack.Builder().type("AANVRAAG").referentie(referentie).omschrijving("o")
                        .startDatum(TIEN_UUR).laatsteWijziging(TIEN_UUR).build())
                .build();
    }

    @Test
    void nummertEenTrackEnRegistreertZijnCommand() {
        var document = document("REF-1");
        document.toevoegenTrackItem(new TrackItem.Builder().referentie("ITEM-1").build());
        document.registreerTrackCommand(TrackCommand.builder().setService("dossier").setAction("herstart").build());

        // Referentie, type and status read through to the auditTrack; GESTART is the AuditTrack
        // builder's default, since no status was set.
        assertThat(document.sequence()).isEqualTo(42);
        assertThat(document.referentie()).isEqualTo(document.auditTrack().referentie()).isEqualTo("REF-1");
        assertThat(document.type()).isEqualTo("AANVRAAG");
        assertThat(document.status()).isEqualTo(Status.GESTART);
        assertThat(document.trackItems()).extracting(TrackItem::referentie).containsExactly("ITEM-1");
        // Adding the track item moved laatsteWijziging past the fixed TIEN_UUR.
        assertThat(document.laatsteWijziging()).isAfter(TIEN_UUR);
        assertThat(document.trackCommand().action()).isEqualTo("herstart");
    }

    @Test
    void elkeBuildVraagtEenSequenceWaarde() {
        var aanroepen = new AtomicInteger();
        // A supplier is passed, not a value, so each build calls it: the first build gets 1, the
        // second 2, and the counter confirms exactly two calls.
        var builder = AuditTrackDocument.Builder.builderVoor(aanroepen::incrementAndGet)
                .auditTrack(new AuditTrack.Builder().build());

        assertThat(builder.build().sequence()).isEqualTo(1);
        assertThat(builder.build().sequence()).isEqualTo(2);
        assertThat(aanroepen).hasValue(2);
    }

    @Test
    void linktEenChildAuditTrack() {
        var parent = document("PARENT");
        var child = document("CHILD");

        // linkAsChildAuditTrack returns the same child instance it was given.
        assertThat(parent.linkAsChildAuditTrack(child)).isSameAs(child);

        assertThat(child.parentAuditTrackReferentie()).isEqualTo("PARENT");
        // Linking adds one OK track item to the child, with the child's reference and with a
        // description and property that carry the parent's sequence, 42, as text.
        var link = child.trackItems().get(0);
        assertThat(link.referentie()).isEqualTo("CHILD");
        assertThat(link.omschrijving()).isEqualTo("Linken met parent audit track 42");
        assertThat(link.status()).isEqualTo(Status.OK);
        assertThat(link.auditProperties()).singleElement()
                .satisfies(property -> assertThat(property.naam()).isEqualTo("Parent Audit Track Id"))
                .satisfies(property -> assertThat(property.waarde()).isEqualTo("42"));
        // The parent stores the child's AuditTrack, not the child document; it gains no track
        // items of its own and keeps no parent reference.
        assertThat(parent.childAuditTracks()).containsExactly(child.auditTrack());
        assertThat(parent.laatsteWijziging()).isAfter(TIEN_UUR);
        assertThat(parent.trackItems()).isEmpty();
        assertThat(parent.parentAuditTrackReferentie()).isNull();
    }

    @Test
    void schrijftJsonMetDePlatteVeldenVanZijnTrack() throws Exception {
        var parent = document("PARENT");
        parent.registreerTrackCommand(TrackCommand.builder().setService("dossier").build());
        parent.linkAsChildAuditTrack(document("CHILD"));
        parent.auditTrack().updateStatusTo(Status.OK);

        // findAndRegisterModules registers Java time support found on the classpath, which the
        // date fields need.
        JsonNode json = new ObjectMapper().findAndRegisterModules().valueToTree(parent);

        // The exact key set shows the track's fields written at the document's top level, with
        // dates only in their ...AsComplexStructure form, so any added or renamed getter changes
        // this list.
        assertThat(json.fieldNames()).toIterable().containsExactlyInAnyOrder("sequence", "trackCommand",
                "childAuditTracks", "parentAuditTrackReferentie", "type", "startDatumAsComplexStructure",
                "auditProperties", "referentie", "status", "omschrijving", "trackItems",
                "laatsteWijzigingAsComplexStructure", "doorlooptijdAsComplexStructure", "doorlooptijdInSeconds");
        assertThat(json.get("sequence").asInt()).isEqualTo(42);
        assertThat(json.get("status").asText()).isEqualTo("OK");
        assertThat(json.get("trackCommand").get("service").asText()).isEqualTo("dossier");

        // Nested children are plain AuditTrack objects: they carry startDatum as a number plus the
        // structured form, and have no auditTrack or id field.
        var child = json.get("childAuditTracks").get(0);
        assertThat(child.fieldNames()).toIterable().contains("referentie", "parentAuditTrackReferentie",
                "configuratie", "startDatum", "startDatumAsComplexStructure", "laatsteWijziging",
                "laatsteWijzigingAsComplexStructure", "doorlooptijdInSeconds").doesNotContain("auditTrack", "id");
        assertThat(child.get("startDatum").isNumber()).isTrue();
        assertThat(child.get("parentAuditTrackReferentie").asText()).isEqualTo("PARENT");

        // The link track item writes its duration as durationInSeconds, not doorlooptijdInSeconds.
        var trackItem = child.get("trackItems").get(0);
        assertThat(trackItem.fieldNames()).toIterable().contains("omschrijving", "auditProperties", "gelinkteDocumenten",
                "startDatum", "startDatumAsComplexStructure", "laatsteWijziging",
                "laatsteWijzigingAsComplexStructure", "durationInSeconds");
    }
}
