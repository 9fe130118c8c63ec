// Stands in for ksoap2-android's org.ksoap2.serialization.SoapObject (ksoap2 is not served by any
// registry here): a named element with ordered properties. In a request the properties are the
// call's parameters; in an answer each child element is a property whose value is a SoapObject
// (an element with child elements) or a SoapPrimitive (an element holding only text).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<String>();
    private final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    /** The first property with that name; a missing one throws, as in ksoap2. */
    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return propertyValues.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    String namespace() {
        return namespace;
    }

    String name() {
        return name;
    }

    String propertyName(int index) {
        return propertyNames.get(index);
    }

    /** For example GetUSUARIOS_TR4{p_usuario=1234567; p_contrasena=1234; } */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyValues.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
