/*
 * Checks AuditTrack's builder defaults and list copying, which changes refresh laatsteWijziging,
 * and how doorlooptijd is measured. With OK or VERWORPEN, the duration runs from startDatum to
 * laatsteWijziging; with GESTART or GEFAALD it runs from startDatum to now. Status updates, track
 * items and audit properties move laatsteWijziging forward, while a new description or parent
 * reference leaves it unchanged.
 */
package be.altadex.wkltrackandtrace.domain.model;

import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class AuditTrackTest {
    private static final LocalDateTime TIEN_UUR = LocalDateTime.of(2026, 3, 1, 10, 0);

    @Test
    void opentEenTrackEnHoudtZijnVoortgangBij() {
        var auditTrack = new AuditTrack.Builder().type("AANVRAAG").referentie("REF-1")
                .configuratie(AuditTrackConfiguratie.voor(false, true, List.of("batch")))
                .build();
        auditTrack.toevoegenTrackItem(new TrackItem.Builder().referentie("ITEM-1").build());
        auditTrack.toevoegenAuditProperty(AuditProperty.voor("dossier", "D-1"));
        auditTrack.toevoegenAuditProperty(AuditProperty.voor("codes", List.of("a", "b")));
        // In memory a Set value stays a Set, unlike after the store round trip.
        auditTrack.toevoegenAuditProperty(AuditProperty.voor("rollen", Set.of("r")));
        auditTrack.updateStatusTo(Status.OK);

        assertThat(auditTrack.status()).isEqualTo(Status.OK);
        assertThat(auditTrack.trackItems()).extracting(TrackItem::referentie).containsExactly("ITEM-1");
        assertThat(auditTrack.auditProperties()).extracting(AuditProperty::waarde)
                .containsExactly("D-1", List.of("a", "b"), Set.of("r"));
        // configuratie is an Optional, present here because the builder was given one.
        assertThat(auditTrack.configuratie().orElseThrow().completedBy()).containsExactly("batch");
    }

    @Test
    void builderZetStandaardwaardenEnKopieertZijnLijsten() {
        var voor = LocalDateTime.now();
        var builder = new AuditTrack.Builder().auditProperty(AuditProperty.voor("a", "1"));
        var auditTrack = builder.build();
        // Additions to the builder after build do not reach the built track, which keeps only
        // property a and no track items, so build copies its lists.
        builder.auditProperty(AuditProperty.voor("b", "2")).trackItem(new TrackItem.Builder().build());

        assertThat(auditTrack.status()).isEqualTo(Status.GESTART);
        // Without a startDatum, the builder takes the current time, which the test brackets
        // between before and after the build.
        assertThat(auditTrack.startDatum()).isAfterOrEqualTo(voor).isBeforeOrEqualTo(LocalDateTime.now());
        assertThat(auditTrack.laatsteWijziging()).isAfterOrEqualTo(voor);
        assertThat(auditTrack.configuratie()).isEmpty();
        assertThat(auditTrack.auditProperties()).extracting(AuditProperty::naam).containsExactly("a");
        assertThat(auditTrack.trackItems()).isEmpty();
    }

    @Test
    void enkelVoortgangVerversLaatsteWijziging() {
        var auditTrack = new AuditTrack.Builder().laatsteWijziging(TIEN_UUR).build();
        auditTrack.updateOmschrijving("nieuw");
        auditTrack.setParentAuditTrackReferentie("PARENT");
        assertThat(auditTrack.laatsteWijziging()).isEqualTo(TIEN_UUR);

        List<Consumer<AuditTrack>> voortgang = List.of(
                track -> track.updateStatusTo(Status.GEFAALD),
                track -> track.toevoegenTrackItem(new TrackItem.Builder().build()),
                track -> track.toevoegenAuditProperty(AuditProperty.voor("a", "1")));
        // Each step gets a fresh track with the fixed last-change time, so one step's update
        // cannot hide another's.
        for (var stap : voortgang) {
            var track = new AuditTrack.Builder().laatsteWijziging(TIEN_UUR).build();
            stap.accept(track);
            assertThat(track.laatsteWijziging()).isAfter(TIEN_UUR);
        }
    }

    @Test
    void completedByIsEnkelLeesbaar() {
        var configuratie = AuditTrackConfiguratie.voor(true, false, List.of("batch"));
        // completedBy returns an unmodifiable list, so adding to it throws.
        assertThatThrownBy(() -> configuratie.completedBy().add("x")).isInstanceOf(UnsupportedOperationException.class);
    }

    @Test
    void doorlooptijdVanEenVoltooideTrackLooptTotDeLaatsteWijziging() {
        // Five minutes between start and last change gives 300 seconds for both closed statuses.
        for (var status : List.of(Status.OK, Status.VERWORPEN)) {
            var auditTrack = new AuditTrack.Builder().status(status)
                    .startDatum(TIEN_UUR).laatsteWijziging(TIEN_UUR.plusMinutes(5)).build();
            assertThat(auditTrack.doorlooptijd()).isEqualTo(Duration.ofMinutes(5));
            assertThat(auditTrack.doorlooptijdInSeconds()).isEqualTo(300L);
        }
    }

    @Test
    void doorlooptijdVanEenOpenTrackLooptTotNu() {
        // The start is one hour ago, and the last change five minutes after start is ignored for
        // open statuses, so about 3600 seconds result, with 60 seconds allowed for test run time.
        var start = LocalDateTime.now().minusHours(1);
        for (var status : List.of(Status.GESTART, Status.GEFAALD)) {
            var auditTrack = new AuditTrack.Builder().status(status)
                    .startDatum(start).laatsteWijziging(start.plusMinutes(5)).build();
            assertThat(auditTrack.doorlooptijdInSeconds()).isBetween(3600L, 3660L);
        }
    }
}
