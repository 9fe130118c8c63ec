// Stands in for the Firebase SDK interface com.google.firebase.database.ValueEventListener
// (in-process replacement for running under Robolectric).
package com.google.firebase.database;

public interface ValueEventListener {

    // Se llama con los datos que ya hay y despues de cada cambio, siempre en el hilo principal.
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
