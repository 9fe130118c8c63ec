// Stands in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2 is
// not served by any registry here): writes the request SoapObject as the body element
// (<method xmlns=namespace> with one child element per property, text values) and reads the
// answer's body element back into SoapObject / SoapPrimitive trees.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String XMLNS = "http://www.w3.org/2000/xmlns/";

    /** true: the parameters are written in the method's namespace, as .NET services read them. */
    public boolean dotNet;
    /** false: each parameter carries its xsi type (i:type="d:string"). */
    public boolean implicitTypes;
    /**
     * ksoap2 adds id/root attributes to multi-referenced objects; requests here hold text values
     * only, so there is nothing to adorn either way.
     */
    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean value) {
        addAdornments = value;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first property of the answer element (for GetUSUARIOS_TR4Response, its
     * GetUSUARIOS_TR4Result), or null when it has none. A Fault answer is thrown.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    @Override
    protected void writeBody(StringBuilder xml) {
        SoapObject request = (SoapObject) bodyOut;
        String tag;
        if (dotNet) {
            // Default namespace: the method element and its parameters are all in it.
            tag = request.name();
            xml.append('<').append(tag).append(" xmlns=\"").append(escape(request.namespace())).append("\">");
        } else {
            // Only the method element is qualified; the parameters are unqualified.
            tag = "n0:" + request.name();
            xml.append('<').append(tag).append(" xmlns:n0=\"").append(escape(request.namespace())).append("\">");
        }
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.propertyName(i);
            Object value = request.getProperty(i);
            xml.append('<').append(name);
            if (value == null) {
                xml.append(" i:nil=\"true\" />");
                continue;
            }
            if (!implicitTypes) {
                xml.append(" i:type=\"").append(xsdType(value)).append('"');
            }
            xml.append('>').append(escape(value.toString())).append("</").append(name).append('>');
        }
        xml.append("</").append(tag).append('>');
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "d:int";
        if (value instanceof Long) return "d:long";
        if (value instanceof Double) return "d:double";
        if (value instanceof Float) return "d:float";
        if (value instanceof Boolean) return "d:boolean";
        return "d:string";
    }

    @Override
    protected Object readBody(Element element) {
        return readObject(element);
    }

    private static SoapObject readObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child = firstElement(element); child != null; child = nextElement(child)) {
            object.addProperty(child.getLocalName(), readValue(child));
        }
        return object;
    }

    /**
     * An element with child elements is a SoapObject; one with only text is a SoapPrimitive. An
     * element with no content is an empty SoapObject when it declares namespaces for the content
     * it could hold (a WCF empty list: <XResult xmlns:a=".." xmlns:i=".."/>), else the empty text.
     */
    private static Object readValue(Element element) {
        if (firstElement(element) != null) {
            return readObject(element);
        }
        String text = element.getTextContent();
        if (text.trim().isEmpty() && declaresNamespaces(element)) {
            return readObject(element);
        }
        return new SoapPrimitive(text);
    }

    private static boolean declaresNamespaces(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (XMLNS.equals(attributes.item(i).getNamespaceURI())) {
                return true;
            }
        }
        return false;
    }
}
