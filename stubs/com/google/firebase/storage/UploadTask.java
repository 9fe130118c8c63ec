// Stands in for the Firebase SDK class com.google.firebase.storage.UploadTask
// (in-process replacement for running under Robolectric).
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * La copia se hace al crear la tarea (dentro de putFile): a un temporal en la carpeta del objeto
 * y despues se renombra, asi un objeto nunca queda a medias. Los listeners los llama la Task de
 * play-services en el hilo principal, tambien si se agregan cuando la tarea ya termino.
 */
public class UploadTask {

    /** Lo que recibe onSuccess; los llamadores no le piden nada. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    private final Task<TaskSnapshot> tarea;

    UploadTask(StorageReference referencia, Uri origen) {
        TaskCompletionSource<TaskSnapshot> fuente = new TaskCompletionSource<>();
        try {
            subir(origen, referencia.archivo());
            fuente.setResult(new TaskSnapshot());
        } catch (Exception e) {
            fuente.setException(e);
        }
        tarea = fuente.getTask();
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        tarea.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        tarea.addOnFailureListener(listener);
        return this;
    }

    private static void subir(Uri origen, File objeto) throws IOException {
        File carpeta = objeto.getParentFile();
        if (!carpeta.isDirectory() && !carpeta.mkdirs()) {
            throw new IOException("No se pudo crear la carpeta " + carpeta);
        }
        try (InputStream entrada = abrir(origen)) {
            File temporal = File.createTempFile(".subida", ".tmp", carpeta);
            try {
                Files.copy(entrada, temporal.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Files.move(temporal.toPath(), objeto.toPath(),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } finally {
                temporal.delete();
            }
        }
    }

    private static InputStream abrir(Uri origen) throws IOException {
        if (origen == null) {
            throw new FileNotFoundException("No hay archivo para subir (Uri null)");
        }
        if (origen.getScheme() == null || "file".equals(origen.getScheme())) {
            return new FileInputStream(origen.getPath());
        }
        // content:// y otros: por el ContentResolver de la aplicacion (la API no recibe Context).
        Context aplicacion;
        try {
            aplicacion = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IOException("No se pudo obtener la aplicacion para leer " + origen, e);
        }
        if (aplicacion == null) {
            throw new IOException("No hay aplicacion para leer " + origen);
        }
        InputStream entrada = aplicacion.getContentResolver().openInputStream(origen);
        if (entrada == null) {
            throw new FileNotFoundException("No se pudo abrir " + origen);
        }
        return entrada;
    }
}
