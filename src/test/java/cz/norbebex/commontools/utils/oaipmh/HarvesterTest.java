/*
 * Runs Harvester against the OaiPmhServer from stubs on a free loopback port, serving records
 * written into a temporary directory. Each test checks the returned file list and what remains in
 * the destination. The cases cover paging through resumption tokens, constant stack depth across
 * pages, an OAI error response, and a broken page with and without cleanup. A destination that is
 * a regular file is covered too.
 */
package cz.norbebex.commontools.utils.oaipmh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import stubs.OaiPmhServer;

/** Harvester proti stand-in OAI-PMH serveru ze stubs/. */
class HarvesterTest {

    /**
     * oaiErrorStopsWithoutFiles drops metadataPrefix from this path to provoke an error.
     */
    private static final String LIST_RECORDS = "/oai?verb=ListRecords&metadataPrefix=oai_dc";

    @TempDir
    Path dir;
    /**
     * This is set by serve, and tests that never call serve leave it null, hence the check in
     * stopServer.
     */
    private HttpServer server;

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Spusti server nad zaznamy record1..recordN a vrati jeho URL. */
    private String serve(final int pageSize, final String... records) throws IOException {
        // createDirectory fails if the folder exists, so serve can run only once per test.
        Path recordDir = Files.createDirectory(dir.resolve("records"));
        for (int i = 0; i < records.length; i++) {
            Files.writeString(recordDir.resolve("record" + (i + 1) + ".xml"), records[i]);
        }
        // Port 0 lets the system pick a free port, which is read back from the server address.
        server = OaiPmhServer.start(recordDir, 0, pageSize);
        return "http://localhost:" + server.getAddress().getPort();
    }

    private static String record(final int i) {
        // Each record carries a distinct identifier oai:test:i, which the tests count in the
        // harvested files.
        return "<record><header><identifier>oai:test:" + i + "</identifier></header></record>";
    }

    private File[] written(final Path destination) {
        // listFiles returns null for a missing directory, so the tests also require Harvester to
        // create the destination even when it writes nothing.
        return destination.toFile().listFiles();
    }

    @Test
    void harvestsAllPagesIntoNumberedFiles() throws Exception {
        // Five records at two per page give three pages (1-2, 3-4, 5), hence three files numbered
        // from 000001.
        String url = serve(2, record(1), record(2), record(3), record(4), record(5));
        Path destination = dir.resolve("out");
        List<File> files = new Harvester(url, LIST_RECORDS, destination.toString(), "UTF-8", "UTF-8").harvestIt(true, "page");
        assertEquals(List.of("page000001.xml", "page000002.xml", "page000003.xml"), files.stream().map(File::getName).toList());
        String all = "";
        for (File file : files) {
            all += Files.readString(file.toPath());
        }
        for (int i = 1; i <= 5; i++) {
            // The trailing < keeps one identifier from matching a longer one, and limit -1 keeps a
            // final empty piece. The piece count minus one is therefore the exact number of
            // occurrences, which must be 1 for every record across all pages.
            assertEquals(1, all.split("oai:test:" + i + "<", -1).length - 1, "record " + i);
        }
        assertEquals(3, written(destination).length);
    }

    /** Kazda stranka se stahuje ve stejne hloubce zasobniku, jinak by dlouhy seznam skoncil StackOverflowError. */
    @Test
    void pagesDoNotDeepenTheStack() throws Exception {
        String url = serve(1, record(1), record(2), record(3));
        List<Integer> depths = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(final LogRecord logRecord) {
                // Records the stack depth at each log call from Harvester. The assertions below
                // expect one call per page.
                depths.add(Thread.currentThread().getStackTrace().length);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger log = Logger.getLogger(Harvester.class.getName());
        log.addHandler(handler);
        try {
            assertEquals(3, new Harvester(url, LIST_RECORDS, dir.resolve("out").toString(), "UTF-8", "UTF-8").harvestIt(true, "x").size());
        } finally {
            log.removeHandler(handler);
        }
        // Three records at one per page give three pages, so there are three log records and all
        // of them must show the same depth.
        assertEquals(3, depths.size());
        assertEquals(List.of(depths.get(0), depths.get(0), depths.get(0)), depths);
    }

    @Test
    void oaiErrorStopsWithoutFiles() throws Exception {
        String url = serve(2, record(1));
        Path destination = dir.resolve("out");
        // Without metadataPrefix the server answers with an OAI error. Harvester then returns an
        // empty list, not null, and writes nothing.
        assertEquals(List.of(), new Harvester(url, "/oai?verb=ListRecords", destination.toString(), "UTF-8", "UTF-8").harvestIt(true, "x"));
        assertEquals(0, written(destination).length);
    }

    @Test
    void unparsablePageFailsAndCleansOnRequest() throws Exception {
        // The second record is unclosed XML, so page 2 of 3 cannot be parsed.
        String url = serve(1, record(1), "<record><header>", record(3));
        Path cleaned = dir.resolve("cleaned");
        // With true the page written before the failure is deleted. With false, as below, that one
        // file stays.
        assertNull(new Harvester(url, LIST_RECORDS, cleaned.toString(), "UTF-8", "UTF-8").harvestIt(true, "x"));
        assertEquals(0, written(cleaned).length);
        Path kept = dir.resolve("kept");
        assertNull(new Harvester(url, LIST_RECORDS, kept.toString(), "UTF-8", "UTF-8").harvestIt(false, "x"));
        assertEquals(1, written(kept).length);
    }

    @Test
    void destinationThatIsAFileIsRefused() throws Exception {
        Path file = Files.writeString(dir.resolve("file.txt"), "");
        // The constructor itself rejects an existing regular file as destination and leaves the
        // file in place.
        assertThrows(IOException.class, () -> new Harvester("http://localhost", LIST_RECORDS, file.toString(), "UTF-8", "UTF-8"));
        assertTrue(Files.isRegularFile(file));
    }
}
