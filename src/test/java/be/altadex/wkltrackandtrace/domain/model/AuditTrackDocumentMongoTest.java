/*
 * Round-trips audit track documents through an in-memory MongoDB server on a random local port,
 * using a MongoTemplate wired by hand so no Spring context is needed. Each test gets a fresh
 * server, client and template from startServer, and stopServer releases them, so no data or
 * indexes carry over between tests. The first test saves a linked parent and child, then reads
 * them back by id and by nested fields and expects equal objects. The second checks the collection
 * name and the indexes built from mapping metadata. It also checks that the unique sequence index
 * rejects a second insert with the same number.
 */
package be.altadex.wkltrackandtrace.domain.model;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.convert.MongoCustomConversions;
import org.springframework.data.mongodb.core.index.IndexInfo;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

/**
 * Job 9. mongo-java-server (memory backend) stands in for the MongoDB server, in this process.
 */
class AuditTrackDocumentMongoTest {
    /**
     * Rebuilt for every test; the template depends on the client, which depends on the port the
     * server bound.
     */
    private MongoServer server;
    private MongoClient client;
    private MongoTemplate mongoTemplate;

    @BeforeEach
    void startServer() {
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the system pick a free port, which is read back from getLocalAddress to
        // build the connection string.
        server.bind("localhost", 0);
        client = MongoClients.create("mongodb://localhost:" + server.getLocalAddress().getPort());
        var factory = new SimpleMongoClientDatabaseFactory(client, "tracktrace");
        // No custom converters are registered; the same conversions object feeds both the mapping
        // context and the converter so they agree on which types count as simple values.
        var conversions = new MongoCustomConversions(List.of());
        var mappingContext = new MongoMappingContext();
        // Auto index creation makes the mapping context create the annotated indexes when the
        // entity is first used, which the second test relies on when it lists indexes after one
        // insert.
        mappingContext.setAutoIndexCreation(true);
        mappingContext.setSimpleTypeHolder(conversions.getSimpleTypeHolder());
        // Outside a Spring container nothing calls afterPropertiesSet, so it is called here on
        // both the context and the converter before the template uses them.
        mappingContext.afterPropertiesSet();
        var converter = new MappingMongoConverter(new DefaultDbRefResolver(factory), mappingContext);
        converter.setCustomConversions(conversions);
        converter.afterPropertiesSet();
        mongoTemplate = new MongoTemplate(factory, converter);
    }

    @AfterEach
    void stopServer() {
        // The client closes first, then shutdownNow stops the server, so the next test starts with
        // a fresh server on its own port.
        client.close();
        server.shutdownNow();
    }

    @Test
    void bewaartEnVindtDocumentenMetAlHunGeneesteWaarden() {
        // getAndIncrement hands out 1 to the parent and 2 to the child, because the parent is
        // built first.
        var sequence = new AtomicInteger(1);
        // The start time carries 123 milliseconds, so the later exact check on startDatum shows
        // that millisecond precision survives storage.
        var start = LocalDateTime.of(2026, 3, 1, 10, 0, 0, 123_000_000);
        var parent = AuditTrackDocument.Builder.builderVoor(sequence::getAndIncrement)
                .auditTrack(new AuditTrack.Builder()
                        .type("AANVRAAG").referentie("REF-1").omschrijving("Aanvraag").startDatum(start)
                        .configuratie(AuditTrackConfiguratie.voor(true, false, List.of("batch", "gebruiker")))
                        .auditProperty(AuditProperty.voor("dossier", "D-1"))
                        .auditProperty(AuditProperty.voor("codes", List.of("a", "b")))
                        .auditProperty(AuditProperty.voor("rollen", Set.of("r")))
                        .build())
                .build();
        // A failed track item with a linked document and a property, plus a track command, fill
        // every nested structure the document holds so the round trip covers them all.
        parent.toevoegenTrackItem(new TrackItem.Builder()
                .referentie("ITEM-1").actieNaam("ontvang").status(Status.GEFAALD)
                .gelinktDocument(new GelinktDocument("a.pdf", "pdf", "/docs/{type}/{naam}"))
                .auditProperty(AuditProperty.voor("bron", "mail"))
                .build());
        parent.registreerTrackCommand(TrackCommand.builder()
                .setService("dossier").setAction("herstart").setCommandClass("HerstartCommand")
                .setSerializedCommand("{}").setRetryUrl("/retry/1").build());
        var child = AuditTrackDocument.Builder.builderVoor(sequence::getAndIncrement)
                .auditTrack(new AuditTrack.Builder().type("BRIEF").referentie("REF-2").build())
                .build();
        // Linking sets the child's parent reference to REF-1 and gives the child a link track
        // item; the queries below search on these fields after both documents are saved
        // separately.
        parent.linkAsChildAuditTrack(child);
        parent.auditTrack().updateStatusTo(Status.OK);

        mongoTemplate.save(parent);
        mongoTemplate.save(child);

        var gelezen = mongoTemplate.findById(parent.id(), AuditTrackDocument.class);
        // Dates are compared after truncation to milliseconds because storage keeps only that
        // precision; property values are ignored here because the Set value reads back as a List
        // and is checked separately below.
        assertThat(gelezen).usingRecursiveComparison()
                .withComparatorForType((a, b) -> a.truncatedTo(ChronoUnit.MILLIS).compareTo(b.truncatedTo(ChronoUnit.MILLIS)),
                        LocalDateTime.class)
                .ignoringFields("auditTrack.auditProperties.waarde")
                .isEqualTo(parent);
        // The string stays a string, the list stays a list, and the one-element Set comes back as
        // List.of("r").
        assertThat(gelezen.auditProperties()).extracting(AuditProperty::waarde)
                .containsExactly("D-1", List.of("a", "b"), List.of("r"));
        assertThat(gelezen.startDatum()).isEqualTo(start);

        // These queries on auditTrack.referentie and auditTrack.parentAuditTrackReferentie show
        // that both fields are stored nested under auditTrack.
        var opReferentie = mongoTemplate.findOne(query(where("auditTrack.referentie").is("REF-2")), AuditTrackDocument.class);
        var opParent = mongoTemplate.find(query(where("auditTrack.parentAuditTrackReferentie").is("REF-1")), AuditTrackDocument.class);
        assertThat(opReferentie.id()).isEqualTo(child.id());
        assertThat(opParent).extracting(AuditTrackDocument::id).containsExactly(child.id());
        // The child's first track item is the link item, whose description ends in the parent's
        // sequence, 1.
        assertThat(opReferentie.trackItems().get(0).omschrijving()).isEqualTo("Linken met parent audit track 1");
    }

    @Test
    void collectieHeeftDeAangegevenIndexenEnWeigertEenDubbeleSequence() {
        // The supplier always returns 7, so this document and the duplicate below share sequence
        // 7.
        mongoTemplate.insert(AuditTrackDocument.Builder.builderVoor(() -> 7)
                .auditTrack(new AuditTrack.Builder().referentie("REF-7").build()).build());

        assertThat(mongoTemplate.getCollectionName(AuditTrackDocument.class)).isEqualTo("AuditTrackDocument");
        var indexen = mongoTemplate.indexOps(AuditTrackDocument.class).getIndexInfo();
        // Each index is reduced to its ordered field keys, and contains allows indexes beyond
        // those listed; both compound indexes pair a property-name path with
        // auditTrack.startDatum.
        assertThat(indexen).extracting(index -> index.getIndexFields().stream().map(f -> f.getKey()).toList())
                .contains(List.of("sequence"), List.of("auditTrack.referentie"),
                        List.of("auditTrack.parentAuditTrackReferentie"),
                        List.of("auditTrack.auditProperties.naam", "auditTrack.startDatum"),
                        List.of("childAuditTracks.trackItems.auditProperties.naam", "auditTrack.startDatum"));
        // The count covers every index the collection reports, so adding or dropping an index
        // annotation changes it.
        assertThat(indexen).hasSize(13);
        // Only the sequence index is unique, which is what makes the insert below fail.
        assertThat(indexen).filteredOn(IndexInfo::isUnique).extracting(IndexInfo::getName).containsExactly("sequence");

        var dubbel = AuditTrackDocument.Builder.builderVoor(() -> 7)
                .auditTrack(new AuditTrack.Builder().referentie("REF-8").build()).build();
        // The second insert with sequence 7 breaks the unique sequence index, and Spring reports
        // the driver error as DuplicateKeyException.
        assertThatThrownBy(() -> mongoTemplate.insert(dubbel)).isInstanceOf(DuplicateKeyException.class);
    }
}
