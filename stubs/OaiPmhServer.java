package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** STAND-IN: maly funkcni OAI-PMH data provider misto serveru repozitare, napsany jen podle
 * pozadavku, ktere posila Harvester (verb=ListRecords s metadataPrefix nebo resumptionToken).
 * Zaznamy jsou soubory *.xml adresare DIR (serazene podle jmena), kazdy s jednim elementem record;
 * odpovida po PAGE_SIZE zaznamech s resumptionToken na dalsi stranku.
 * Spusteni: java stubs/OaiPmhServer.java DIR [PORT] [PAGE_SIZE]
 */
public class OaiPmhServer {

    private static final String OAI_NS = "http://www.openarchives.org/OAI/2.0/";

    public static void main(final String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        int pageSize = args.length > 2 ? Integer.parseInt(args[2]) : 10;
        HttpServer server = start(Paths.get(args[0]), port, pageSize);
        System.out.println("OAI-PMH stub serves " + args[0] + " at http://localhost:" + server.getAddress().getPort() + "/oai");
    }

    /** Spusti server na 127.0.0.1 (port 0 = volny port). */
    public static HttpServer start(final Path dir, final int port, final int pageSize) throws IOException {
        Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oai", exchange -> {
            try {
                respond(exchange, answer(exchange, dir, pageSize, issuedTokens));
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static String answer(final HttpExchange exchange, final Path dir, final int pageSize, final Set<String> issuedTokens) throws IOException {
        Map<String, String> args = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                args.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String token = args.get("resumptionToken");
        // Only ListRecords is answered here. A real OAI-PMH data provider also serves Identify,
        // ListIdentifiers, GetRecord, ListSets and ListMetadataFormats, which this stub answers
        // with badVerb.
        if (!"ListRecords".equals(args.get("verb"))) {
            return envelope(exchange, "", error("badVerb", "Only ListRecords is supported."));
        }
        // metadataPrefix is only checked for presence, so any prefix is accepted, whereas a real
        // provider answers cannotDisseminateFormat for one it does not support. The arguments
        // from, until and set are ignored. A resumptionToken sent together with other arguments is
        // not rejected as badArgument here, as the protocol requires.
        if (token == null && args.get("metadataPrefix") == null) {
            return envelope(exchange, "", error("badArgument", "metadataPrefix is required."));
        }
        if (token != null && !issuedTokens.contains(token)) {
            return envelope(exchange, "", error("badResumptionToken", "Unknown resumptionToken."));
        }
        List<Path> records;
        try (Stream<Path> files = Files.list(dir)) {
            records = files.filter(f -> f.getFileName().toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
        if (records.isEmpty()) {
            return envelope(exchange, "", error("noRecordsMatch", "No records."));
        }
        int from = token == null ? 0 : Integer.parseInt(token);
        int to = Math.min(from + pageSize, records.size());
        StringBuilder body = new StringBuilder("<ListRecords>");
        for (Path record : records.subList(from, to)) {
            body.append(Files.readString(record, StandardCharsets.UTF_8).replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").trim());
        }
        if (to < records.size()) {
            String next = String.valueOf(to);
            issuedTokens.add(next);
            body.append("<resumptionToken completeListSize=\"" + records.size() + "\" cursor=\"" + from + "\">" + next + "</resumptionToken>");
        } else if (from > 0) {
            body.append("<resumptionToken completeListSize=\"" + records.size() + "\" cursor=\"" + from + "\"/>");
        }
        StringBuilder request = new StringBuilder();
        args.forEach((name, value) -> request.append(' ').append(name).append("=\"").append(escape(value)).append('"'));
        return envelope(exchange, request.toString(), body.append("</ListRecords>").toString());
    }

    private static String error(final String code, final String message) {
        return "<error code=\"" + code + "\">" + message + "</error>";
    }

    private static String escape(final String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String envelope(final HttpExchange exchange, final String requestAttributes, final String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<OAI-PMH xmlns=\"" + OAI_NS + "\">"
                + "<responseDate>" + Instant.now().truncatedTo(ChronoUnit.SECONDS) + "</responseDate>"
                + "<request" + requestAttributes + ">http://" + exchange.getRequestHeaders().getFirst("Host") + "/oai</request>" + content + "</OAI-PMH>\n";
    }

    private static void respond(final HttpExchange exchange, final String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
