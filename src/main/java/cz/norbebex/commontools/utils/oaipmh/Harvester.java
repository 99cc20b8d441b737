/*
 * Downloads an OAI-PMH ListRecords result page by page and saves each page as a numbered XML file
 * in a target directory. The public harvestIt starts from the server URL plus the command and
 * repeatedly calls the private harvestIt. That method fetches one page, checks it for an error
 * code or a busy marker, writes it, and returns the next URL built from the resumption token, or
 * null to stop. The file counter is instance state, so numbering continues across harvests on the
 * same object.
 */
package cz.norbebex.commontools.utils.oaipmh;

import cz.norbebex.commontools.utils.StringUtils;
import cz.norbebex.commontools.utils.xml.XMLReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/** Trida slouzi k harvestovani dat prostrednictvim protokolu OAI-PMH.
 * Metoda vraci list s cestami k "harvestovanym" souborum. Harvestovani pokracuje stranku po strance podle resumptionToken.
 */
public class Harvester implements Serializable {

    private static final Logger LOG = Logger.getLogger(Harvester.class
            .getName());
    private final String OAIPMH_SERVER_URL;
    private final String OAIPMH_COMMAND;
    private final String DESTINATION_DIRECTORY;
    private final String ENCODING_INPUT_XML;
    private final String ENCODING_OUTPUT_XML;
    /**
     * Next file number; it is incremented each time a non-empty page arrives, whether or not that
     * page is then saved.
     */
    private int countXML;
    private final int countOfFileNameZeros;
    /**
     * An empty token value ends the loop, while any value found at the error or busy path stops
     * harvesting without saving the page.
     */
    private static final String XML_RESUMPTION_TOKEN_PATH = "//ListRecords/resumptionToken/text()";
    private static final String XML_ERROR_PATH = "//error/@code";
    private static final String XML_BUSSY_PATH = "//XML";

    public Harvester(final String oaipmhServerUrl,
            final String oaipmhCommand,
            final String destinationDirectory,
            final String encodingInputXML,
            final String encodingOutputXML)
            throws IOException {
        OAIPMH_SERVER_URL = oaipmhServerUrl;
        OAIPMH_COMMAND = oaipmhCommand;
        DESTINATION_DIRECTORY = destinationDirectory;
        ENCODING_INPUT_XML = encodingInputXML;
        ENCODING_OUTPUT_XML = encodingOutputXML;
        countOfFileNameZeros = 6;
        //prvni soubor musi mit cislo 1
        countXML = 1;

        File destination = new File(destinationDirectory);
        if (!destination.isDirectory()) {
            // mkdir creates only the last path element, so the parent directory must already exist
            // or the constructor throws.
            if (!destination.mkdir()) {
                throw new IOException("Cilovy adresar neni adresar a nejde zalozit. - " + destinationDirectory);
            }
        }
    }

    public final List<File> harvestIt(boolean cleanOnFail, String fileNameStaticPart)
            throws ParserConfigurationException, SAXException, IOException,
            XPathExpressionException {
        if (fileNameStaticPart == null) {
            // Without a static part, file names start with the current local date and time to the
            // minute, so two new instances started in the same minute write the same names.
            fileNameStaticPart = (new SimpleDateFormat("yyyy-MM-dd--HH-mm--")).
                    format(new Date());
        }
        List<File> exit = new LinkedList<File>();

        try {
            String url = OAIPMH_SERVER_URL + OAIPMH_COMMAND;
            // Each iteration handles one page. A null here means there is no further token, an
            // empty response, an OAI error or a busy server, and all of these return the files
            // collected so far.
            while (url != null) {
                url = this.harvestIt(url, fileNameStaticPart, exit);
            }
            return exit;
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
            // With cleanOnFail, every file recorded so far is deleted, including one that failed
            // mid-write; either way the caller gets null rather than a partial list.
            if (cleanOnFail) {
                for (int i = 0; i < exit.size(); i++) {
                    exit.get(i).delete();
                }
            }
        }
        return null;
    }

    /** Stahne jednu stranku a vrati URL dalsi stranky podle resumptionToken, nebo null. */
    private String harvestIt(final String url, final String fileNameStaticPart, final List<File> exit)
            throws ParserConfigurationException, SAXException, IOException,
            XPathExpressionException {
        LOG.log(Level.INFO, "Harvesting data, URL: {0}", url);
        XMLReader xmlReader = new XMLReader();
        //ZAZNAM SE STAHUJE JAKO STRING
        String xml = xmlReader.readUrl(url, ENCODING_INPUT_XML);
        // An empty response stops harvesting without an exception, so the caller cannot tell it
        // from a normal end.
        if (xml.length() == 0) { //Server return empty value. Maybe internal server error.
            LOG.log(Level.WARNING, "Server return empty value. Maybe internal server error.");
            return null;
        }
        else {
            //cislo souboru se doplni nulami na 6 mist
            String xmlFileName = DESTINATION_DIRECTORY + File.separatorChar
                    + fileNameStaticPart
                    + StringUtils.getFormatedNumber("", countOfFileNameZeros, countXML++, "") + ".xml";
            //ZAPISUJEME DO SOUBORU S POUZIM UDANEHO KODOVANI
            xmlReader.loadXml(xml);
            // The file name is built before these checks, so the counter advances even for a
            // rejected page; for example, directory "out", static part "run-" and counter 12 give
            // out/run-000012.xml.
            String error = xmlReader.getNodeValue(XML_ERROR_PATH);
            String bussy = xmlReader.getNodeValue(XML_BUSSY_PATH);
            if (error.equals("")) {
                if (bussy.equals("")) {
                    File xmlFile = new File(xmlFileName);
                    BufferedWriter outXML = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), ENCODING_OUTPUT_XML));
                    // The file is listed before writing, so cleanup on failure also removes a
                    // partly written file.
                    exit.add(xmlFile);
                    try {
                        outXML.write(xml);
                    } finally {
                        outXML.close();
                    }
                    String resumptionToken = xmlReader.getNodeValue(XML_RESUMPTION_TOKEN_PATH);
                    if (!resumptionToken.equals("")) {
                        // The next URL always appends /oai?verb=ListRecords and the URL-encoded
                        // token to the server URL alone, independent of OAIPMH_COMMAND.
                        return OAIPMH_SERVER_URL
                                + "/oai?verb=ListRecords&resumptionToken="
                                + URLEncoder.encode(resumptionToken, StandardCharsets.UTF_8);
                    }
                } else {
                    LOG.log(Level.WARNING, "SERVER IS BUSSY: {0}", bussy);
                }

            } else {
                LOG.log(Level.SEVERE, "OAI-ERROR: {0}", error);
            }
        }
        return null;
    }
}
