// Stands in for ksoap2-android's org.ksoap2.SoapEnvelope (ksoap2 is not served by any registry
// here). Writes the SOAP 1.1 Envelope/Body around the request and reads the answer's Body with the
// JDK's DOM parser; the body content itself is written and read by SoapSerializationEnvelope.
package org.ksoap2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version the app uses. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public int version;
    /** The answer's body content: a SoapObject, or a SoapFault when the service answered a Fault. */
    public Object bodyIn;
    /** The request's body content, set by setOutputSoapObject. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("Solo se admite SOAP 1.1 (VER11): " + version);
        }
        this.version = version;
    }

    /** Writes the whole request document, UTF-8. */
    public void write(OutputStream out) throws IOException {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(XSD).append("\">");
        xml.append("<v:Body>");
        writeBody(xml);
        xml.append("</v:Body></v:Envelope>");
        out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads an answer document into bodyIn. A Fault in the body becomes a SoapFault in bodyIn (the
     * callers test for it); anything that is not a SOAP 1.1 envelope throws IOException.
     */
    public void parse(InputStream in) throws IOException {
        Document doc;
        try {
            // newDefaultInstance: always the JDK's own parser, also inside Robolectric.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Respuesta SOAP no legible: " + e.getMessage(), e);
        }
        Element envelope = doc.getDocumentElement();
        if (!ENV.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName())) {
            throw new IOException("La respuesta no es un sobre SOAP 1.1: " + envelope.getTagName());
        }
        Element body = null;
        for (Element e = firstElement(envelope); e != null; e = nextElement(e)) {
            if (ENV.equals(e.getNamespaceURI()) && "Body".equals(e.getLocalName())) {
                body = e;
            }
        }
        if (body == null) {
            throw new IOException("La respuesta SOAP no tiene Body");
        }
        Element content = firstElement(body);
        if (content == null) {
            bodyIn = null;
        } else if (ENV.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
            bodyIn = new SoapFault(childText(content, "faultcode"), childText(content, "faultstring"));
        } else {
            bodyIn = readBody(content);
        }
    }

    /** Appends the body's content (the request element) to xml. */
    protected abstract void writeBody(StringBuilder xml);

    /** Turns the answer's body element into the value stored in bodyIn. */
    protected abstract Object readBody(Element element);

    protected static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    protected static Element nextElement(Node node) {
        for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String localName) {
        for (Element e = firstElement(parent); e != null; e = nextElement(e)) {
            if (localName.equals(e.getLocalName())) {
                return e.getTextContent();
            }
        }
        return null;
    }

    protected static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
