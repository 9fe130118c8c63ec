// Stands in for the Firebase SDK class com.google.firebase.storage.StorageReference
// (in-process replacement for running under Robolectric).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

/** Una ruta dentro de un bucket; el objeto es el archivo carpetaRaiz/bucket/ruta. */
public class StorageReference {

    private final String bucket;
    private final String ruta;

    StorageReference(String bucket, String ruta) {
        this.bucket = bucket;
        this.ruta = ruta;
    }

    /** La referencia en la ruta relativa dada (segmentos con '/'). */
    public StorageReference child(String pathString) {
        StringBuilder nueva = new StringBuilder(ruta);
        for (String parte : pathString.split("/")) {
            if (!parte.isEmpty()) {
                if (nueva.length() > 0) {
                    nueva.append('/');
                }
                nueva.append(parte);
            }
        }
        return new StorageReference(bucket, nueva.toString());
    }

    /** Copia el contenido de la Uri (file:// o content://) en el objeto. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    /** Copia el objeto al archivo; si el objeto no existe falla y el archivo no se toca. */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(this, destinationFile);
    }

    /** La Uri file:// del objeto; falla si el objeto no existe. */
    public Task<Uri> getDownloadUrl() {
        File objeto = archivo();
        if (!objeto.isFile()) {
            return Tasks.forException(noExiste());
        }
        return Tasks.forResult(Uri.fromFile(objeto));
    }

    File archivo() {
        return new File(new File(FirebaseStorage.carpetaRaiz(), bucket), ruta);
    }

    FileNotFoundException noExiste() {
        return new FileNotFoundException("No existe el objeto gs://" + bucket + "/" + ruta
                + " (archivo " + archivo().getAbsolutePath() + ")");
    }
}
