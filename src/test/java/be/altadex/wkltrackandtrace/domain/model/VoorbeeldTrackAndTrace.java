/*
 * Builds a parent and a child audit track document from one counter, giving the parent sequence 1
 * and the child 2. It gives the parent a completed track item with a linked PDF and a retry
 * command. It then links the child, marks the parent OK and prints the parent as indented JSON.
 * The child appears only nested inside the parent's childAuditTracks, since only the parent is
 * written out.
 */
package be.altadex.wkltrackandtrace.domain.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Example: a parent and a child audit track document, linked, written as JSON.
 */
public class VoorbeeldTrackAndTrace {
    public static void main(String[] args) throws Exception {
        var sequence = new AtomicInteger(1);
        var parent = AuditTrackDocument.Builder.builderVoor(sequence::getAndIncrement)
                .auditTrack(new AuditTrack.Builder().type("AANVRAAG").referentie("AANVRAAG-1").omschrijving("Aanvraag vergunning").build())
                .build();
        var child = AuditTrackDocument.Builder.builderVoor(sequence::getAndIncrement)
                .auditTrack(new AuditTrack.Builder().type("BRIEF").referentie("BRIEF-1").omschrijving("Ontvangstbevestiging").build())
                .build();

        var trackItem = new TrackItem.Builder().referentie("AANVRAAG-1").actieNaam("registreer").omschrijving("Aanvraag geregistreerd").build();
        // The template's {type} and {naam} become pdf and aanvraag.pdf, giving
        // /documenten/pdf/aanvraag.pdf.
        trackItem.toevoegenGelinktDocument(new GelinktDocument("aanvraag.pdf", "pdf", "/documenten/{type}/{naam}"));
        trackItem.updateStatusTo(Status.OK);
        parent.toevoegenTrackItem(trackItem);
        parent.registreerTrackCommand(TrackCommand.builder()
                .setService("vergunning").setAction("registreer").setCommandClass("RegistreerAanvraagCommand")
                .setSerializedCommand("{\"aanvraag\":\"AANVRAAG-1\"}").setRetryUrl("/vergunning/registreer/AANVRAAG-1").build());
        // The child gets its own link track item naming parent sequence 1 and its parent reference
        // AANVRAAG-1.
        parent.linkAsChildAuditTrack(child);
        parent.auditTrack().updateStatusTo(Status.OK);

        // findAndRegisterModules registers Java time support found on the classpath for the date
        // fields.
        var objectMapper = new ObjectMapper().findAndRegisterModules().enable(SerializationFeature.INDENT_OUTPUT);
        System.out.println(objectMapper.writeValueAsString(parent));
    }
}
