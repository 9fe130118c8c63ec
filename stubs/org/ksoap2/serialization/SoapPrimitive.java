// Stands in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive (ksoap2 is not served by
// any registry here): an answer element that holds only text; toString gives that text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
