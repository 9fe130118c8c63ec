// Stands in for the Firebase SDK class com.google.firebase.storage.FirebaseStorage
// (in-process replacement for running under Robolectric).
package com.google.firebase.storage;

import java.io.File;

/**
 * Los objetos son archivos bajo la carpeta de la propiedad de sistema "firebase.storage.dir"
 * (por defecto java.io.tmpdir/firebase-storage), con una subcarpeta por bucket (el host de la url
 * gs://). La propiedad se lee en cada operacion, no al crear la instancia.
 */
public class FirebaseStorage {

    /** Nombre de la propiedad de sistema con la carpeta raiz de los buckets. */
    static final String PROPIEDAD_CARPETA = "firebase.storage.dir";

    private static final FirebaseStorage INSTANCIA = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCIA;
    }

    /** "gs://bucket/ruta/opcional" -> la referencia a esa ruta dentro del bucket. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (fullUrl == null || !fullUrl.startsWith("gs://")) {
            throw new IllegalArgumentException("La url de Storage debe empezar con gs:// : " + fullUrl);
        }
        String resto = fullUrl.substring("gs://".length());
        int barra = resto.indexOf('/');
        String bucket = barra < 0 ? resto : resto.substring(0, barra);
        if (bucket.isEmpty()) {
            throw new IllegalArgumentException("La url de Storage no tiene bucket: " + fullUrl);
        }
        return new StorageReference(bucket, "").child(barra < 0 ? "" : resto.substring(barra + 1));
    }

    static File carpetaRaiz() {
        String carpeta = System.getProperty(PROPIEDAD_CARPETA);
        if (carpeta == null || carpeta.isEmpty()) {
            return new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
        }
        return new File(carpeta);
    }
}
