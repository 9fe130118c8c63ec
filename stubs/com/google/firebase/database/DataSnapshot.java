// Stands in for the Firebase SDK class com.google.firebase.database.DataSnapshot
// (in-process replacement for running under Robolectric).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * Copia fija de un nodo del arbol en el momento del evento. El nodo es null (no existe), una hoja
 * (String u otro valor tal como se escribio) o un SortedMap de hijos en orden de claves; los nodos
 * del arbol nunca se modifican despues de publicados, asi que basta con guardar la referencia.
 */
public class DataSnapshot {

    private final String clave;
    private final Object nodo;

    DataSnapshot(String clave, Object nodo) {
        this.clave = clave;
        this.nodo = nodo;
    }

    /** La ultima parte de la ruta; null en la raiz. */
    public String getKey() {
        return clave;
    }

    /** La hoja tal como se escribio; para un nodo con hijos, un Map (en orden de claves). */
    public Object getValue() {
        return copiar(nodo);
    }

    /** Los hijos en orden de claves (los llamadores los leen por posicion). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> hijos = new ArrayList<>();
        if (nodo instanceof SortedMap) {
            for (Map.Entry<String, Object> e : hijos(nodo).entrySet()) {
                hijos.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return hijos;
    }

    @SuppressWarnings("unchecked")
    static SortedMap<String, Object> hijos(Object nodo) {
        return (SortedMap<String, Object>) nodo;
    }

    private static Object copiar(Object nodo) {
        if (!(nodo instanceof SortedMap)) {
            return nodo;
        }
        Map<String, Object> mapa = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : hijos(nodo).entrySet()) {
            mapa.put(e.getKey(), copiar(e.getValue()));
        }
        return mapa;
    }
}
