// Stands in for the Firebase SDK class com.google.firebase.storage.FileDownloadTask
// (in-process replacement for running under Robolectric).
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * La copia se hace al crear la tarea (dentro de getFile): a un temporal en la carpeta del destino
 * y despues se renombra. Si el objeto no existe la tarea falla y el destino no se crea ni se toca.
 * Los listeners los llama la Task de play-services en el hilo principal, tambien si se agregan
 * cuando la tarea ya termino.
 */
public class FileDownloadTask {

    /** Lo que recibe onSuccess; los llamadores no le piden nada. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    private final Task<TaskSnapshot> tarea;

    FileDownloadTask(StorageReference referencia, File destino) {
        TaskCompletionSource<TaskSnapshot> fuente = new TaskCompletionSource<>();
        try {
            File objeto = referencia.archivo();
            if (!objeto.isFile()) {
                throw referencia.noExiste();
            }
            bajar(objeto, destino);
            fuente.setResult(new TaskSnapshot());
        } catch (Exception e) {
            fuente.setException(e);
        }
        tarea = fuente.getTask();
    }

    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        tarea.addOnSuccessListener(listener);
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        tarea.addOnFailureListener(listener);
        return this;
    }

    private static void bajar(File objeto, File destino) throws IOException {
        File carpeta = destino.getAbsoluteFile().getParentFile();
        File temporal = File.createTempFile(".descarga", ".tmp", carpeta);
        try {
            Files.copy(objeto.toPath(), temporal.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(temporal.toPath(), destino.toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            temporal.delete();
        }
    }
}
