// Stands in for the Firebase SDK class com.google.firebase.database.DatabaseError
// (in-process replacement for running under Robolectric).
package com.google.firebase.database;

public class DatabaseError {

    private final String mensaje;

    DatabaseError(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getMessage() {
        return mensaje;
    }
}
