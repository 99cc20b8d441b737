package cz.norbebex.commontools.utils.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Trida slouzi ke stazeni XML z URL, jeho nacteni do DOM a cteni hodnot pomoci XPath.
 */
public class XMLReader implements Serializable {

    private static final Logger LOG = Logger.getLogger(XMLReader.class.getName());
    /**
     * Not serialized, so a deserialized reader has no document until loadXml is called again.
     */
    private transient Document document;

    public XMLReader() {
    }

    /** Stahne cely obsah z URL jako string v zadanem kodovani.
     *
     * @param url
     * @param encoding
     * @return obsah odpovedi, pro prazdnou odpoved ""
     * @throws IOException
     */
    public String readUrl(final String url, final String encoding) throws IOException {
        LOG.log(Level.FINE, "Reading URL: {0}", url);
        // The whole response is held in memory. An unknown encoding name throws
        // UnsupportedEncodingException, which is an IOException.
        try (InputStream is = new URL(url).openStream()) {
            return new String(is.readAllBytes(), encoding);
        }
    }

    /** Nacte XML ze stringu do DOM dokumentu, ze ktereho cte getNodeValue.
     *
     * @param xml
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public void loadXml(final String xml) throws ParserConfigurationException, SAXException, IOException {
        // The factory keeps its default, which is not namespace aware. Turning that on would
        // change which XPath expressions match elements in a default namespace.
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
    }

    /** Vrati hodnotu XPath vyrazu nad nactenym dokumentem, pokud nic neodpovida tak "".
     *
     * @param xpath
     * @return
     * @throws XPathExpressionException
     */
    public String getNodeValue(final String xpath) throws XPathExpressionException {
        return XPathFactory.newInstance().newXPath().evaluate(xpath, document);
    }
}
