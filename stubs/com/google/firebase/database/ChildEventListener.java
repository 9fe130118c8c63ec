// Stands in for the Firebase SDK interface com.google.firebase.database.ChildEventListener
// (in-process replacement for running under Robolectric).
package com.google.firebase.database;

public interface ChildEventListener {

    // Tambien para los hijos que ya existen al registrar el listener. previousChildName es la
    // clave del hijo anterior en orden de claves (null para el primero).
    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    // Con el orden por clave ningun hijo cambia de lugar: esta replica nunca lo llama.
    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    // En proceso no hay permisos que revocar: esta replica nunca lo llama.
    void onCancelled(DatabaseError databaseError);
}
