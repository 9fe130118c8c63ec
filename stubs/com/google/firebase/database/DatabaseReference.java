// Stands in for the Firebase SDK class com.google.firebase.database.DatabaseReference
// (in-process replacement for running under Robolectric).
package com.google.firebase.database;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Una ruta dentro del arbol de FirebaseDatabase; no guarda datos propios. */
public class DatabaseReference {

    private final FirebaseDatabase base;
    private final String[] ruta;

    DatabaseReference(FirebaseDatabase base, String[] ruta) {
        this.base = base;
        this.ruta = ruta;
    }

    /** La referencia en la ruta relativa dada (segmentos con '/'; las claves pueden llevar '|'). */
    public DatabaseReference child(String path) {
        String[] partes = FirebaseDatabase.partir(path);
        String[] nueva = Arrays.copyOf(ruta, ruta.length + partes.length);
        System.arraycopy(partes, 0, nueva, ruta.length, partes.length);
        return new DatabaseReference(base, nueva);
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(base, new String[0]);
    }

    /** La ultima parte de la ruta; null en la raiz. */
    public String getKey() {
        return ruta.length == 0 ? null : ruta[ruta.length - 1];
    }

    /** Un hijo nuevo con un id unico y mayor que todos los anteriores; no escribe nada. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.nuevoIdPush());
    }

    /** Reemplaza el valor en esta ruta (un Map da un nodo con hijos; null borra: las pruebas vacian asi una rama). */
    public void setValue(Object value) {
        base.escribir(Collections.singletonMap(ruta, value));
    }

    /**
     * Mezcla: escribe solo las claves dadas (pueden ser rutas relativas con '/'), deja los demas
     * hijos como estan; un valor null borra esa clave y un mapa vacio no cambia nada.
     */
    public void updateChildren(Map<String, Object> update) {
        Map<String[], Object> cambios = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            cambios.put(child(e.getKey()).ruta, e.getValue());
        }
        base.escribir(cambios);
    }

    /** Avisa con los datos que ya hay y despues de cada cambio en esta ruta. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        base.agregar(ruta, listener);
        return listener;
    }

    /** onChildAdded tambien para los hijos que ya existen; despues, cada cambio de los hijos. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        base.agregar(ruta, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        base.quitar(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        base.quitar(listener);
    }
}
