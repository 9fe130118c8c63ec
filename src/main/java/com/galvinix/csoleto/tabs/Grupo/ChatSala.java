/*
 * Shows one group notice as a text bubble and an image bubble, and lets the user replace either
 * one. Both live in Firebase Storage at ChatSala/<IRN>/<IRN>.txt and ChatSala/<IRN>/<IRN>.jpg, and
 * are cached on external storage under Exportados/<IRN>.txt and .jpg. On start, CargarAviso
 * fetches the image from Storage and reads the text from the cache, downloading it only when no
 * cached copy exists. Sending text writes it to the cache and uploads that file; picking an image
 * uploads the picked URI. After a successful upload the screen is cleared and rebuilt, and the IRN
 * is written to the Realtime Database under NroAviso/Nro.
 */
package com.galvinix.csoleto.tabs.Grupo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.GestorImagenes.SingleTouchImageViewActivity;
import com.galvinix.csoleto.tabs.Mensaje.claseMensaje;
import com.galvinix.csoleto.tabs.Mensaje.mensaje_controller;
import com.galvinix.csoleto.tabs.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatSala extends AppCompatActivity
{
    /**
     * Realtime Database node whose Nro child GuardarFirebaseNroAviso overwrites with the group IRN
     * after every successful upload.
     */
    private DatabaseReference rootAviso = FirebaseDatabase.getInstance().getReference().child("NroAviso");
    /**
     * Reassigned by each download method to the object it is about to fetch, so it only refers to
     * the most recent download.
     */
    StorageReference islandRef;
    FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Bucket root that every upload and download path is resolved against, for example
     * ChatSala/<IRN>/<IRN>.jpg.
     */
    StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/");
    /**
     * Shared by SubirStorageTXT, where it holds a file URI for the cached text, and
     * onActivityResult, where it holds the content URI of the picked image.
     */
    Uri filePath;
    private Context contexto;
    private claseCliente vp_Usuario;
    private claseGrupo vp_Aviso;

    String Android_ID;

    ArrayList<claseMensaje> ListaMensaje;

    EditText txtFocus;
    String Opcion;

    ImageView ChooseBoton;
    /**
     * Overwritten by most loading methods with a file name or a storage path. Each method sets it
     * before reading it, so no method depends on a value left by another.
     */
    String DirectSD;
    RelativeLayout layout_2;
    ImageView sendButton;
    EditText messageArea;
    ScrollView scrollView;

    private String temp_key;

    private String chat_Mensaje, chat_Nombre, chat_FechaHora, chat_ID, chat_Grupo;
    private String user_name,room_name,sala_name;
    /**
     * Last temporary file created by DescargaImagen or DescargaAdicionaImagen.
     */
    File localFile;
    /**
     * The request code must differ from the 0 used to open the image viewer in addImageBox.
     */
    int PICK_IMAGE_REQUEST = 111;
    LinearLayout layout;
    ProgressDialog pd;
    ImageView imgView;
    /**
     * Storage path of the most recent upload, rebuilt before each putFile.
     */
    String dirFirebase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_sala);
        Toolbar toolbarChat = (Toolbar) findViewById(R.id.toolbar_ChatGrupo);
        setSupportActionBar(toolbarChat);

        Opcion = "Bucle";
        //Guardo el contexto
        this.contexto = this;
        //ID de telefono
        this.Android_ID = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        //Recibo los datos del usuario objeto
        Bundle bundle = getIntent().getExtras();
        // The parcelable user must carry a non-null name, because the toast calls toString on
        // getnNomCliente.
        if (bundle != null) {
            claseCliente usuario = new claseCliente();
            usuario = bundle.getParcelable("Usuario");
            vp_Usuario = usuario;
            this.Android_ID = usuario.getNitCliente();
            //Mensaje de Usuario Loggeado
            MostrarMensaje("Usuario Loggeado : " + usuario.getnNomCliente().toString());
        }

        txtFocus = findViewById(R.id.txtFocusChatGrupo);
        // This invisible field takes the initial focus, and TYPE_NULL stops it from accepting
        // typed text.
        txtFocus.requestFocus();
        txtFocus.setInputType(InputType.TYPE_NULL);
        ChooseBoton = (ImageView) findViewById(R.id.emoji_buttonGrupo);
        ListaMensaje = new ArrayList<>();
        layout = (LinearLayout) findViewById(R.id.layout1Grupo);
        layout_2 = (RelativeLayout) findViewById(R.id.layout2Grupo);
        sendButton = (ImageView) findViewById(R.id.sendButtonGrupo);
        messageArea = (EditText) findViewById(R.id.messageAreaGrupo);
        scrollView = (ScrollView) findViewById(R.id.scrollViewGrupo);

        // All three string extras are required: get returns null for a missing key, and toString
        // on it throws. The "Aviso" extra must also be present, because CargarAviso and every
        // later load read its IRN.
        user_name = getIntent().getExtras().get("user_name").toString();
        room_name = getIntent().getExtras().get("room_name").toString();
        sala_name = getIntent().getExtras().get("sala_name").toString();
        vp_Aviso = getIntent().getParcelableExtra("Aviso");
        setTitle(sala_name);

        pd = new ProgressDialog(this);
        pd.setMessage("Cargando....");
        // Loading starts before the listeners are attached. Its results arrive asynchronously
        // through Storage callbacks.
        CargarAviso();

        ChooseBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Opens an image picker. The chosen URI comes back to onActivityResult under
                // PICK_IMAGE_REQUEST (111).
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE_REQUEST);

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Input that is empty or only whitespace is ignored. Other input is sent
                // untrimmed, and the field is cleared at once, before the upload finishes.
                if (!messageArea.getText().toString().trim().equals(""))
                {
                    SubirStorageTXT(vp_Aviso.getIRNGrupo().toString(),messageArea.getText().toString());
                    messageArea.setText("");
                    Opcion = "Add";
                }
            }

        });

    }

    /**
     * Raw map update: only the Nro child changes, and any other children under NroAviso stay as
     * they are.
     */
    public void GuardarFirebaseNroAviso(String nro)
    {
        Map map = new HashMap();
        map.put("Nro", nro);
        rootAviso.updateChildren(map);
    }
    /**
     * True only for MEDIA_MOUNTED_READ_ONLY. Together with isExternalStorageAvailable, it gates
     * the local write in SubirStorageTXT.
     */
    public static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }
    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * Collapses CRLF pairs to LF. A lone CR is left unchanged.
     */
    static String convertToUNIXNewlines(String textoUsuario) {
        return textoUsuario.replace("\r\n", "\n");
    }

    /**
     * Normalises to LF first so that existing CRLF pairs do not become CR CR LF. For example,
     * "a\r\nb\nc" becomes "a\nb\nc" and then "a\r\nb\r\nc".
     */
    static String convertToWindowsNewlines(String textoUsuario) {
        String textoConvertido = convertToUNIXNewlines(textoUsuario);
        return textoConvertido.replace("\n", "\r\n");
    }

    /**
     * Writes the message to Exportados/<IRN>.txt and uploads that file. filePath is a field shared
     * with onActivityResult, so it is cleared first: when the local write is skipped or throws,
     * nothing is uploaded and the user is told.
     */
    public void SubirStorageTXT(String vDirectFirebase, String Contenido)
    {
        filePath = null;


        try {
            if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
                File myFile;

                // Exportados is not created here. If it is missing, opening the stream throws, the
                // catch logs it and filePath stays null.
                File miCarpeta = new File(Environment.getExternalStorageDirectory() + "/Exportados/");

                myFile = new File(miCarpeta, vDirectFirebase + ".txt");
                myFile.delete();
                // FileOutputStream truncates the file or creates it. This throws
                // FileNotFoundException, which is an IOException, when the Exportados folder does
                // not exist.
                OutputStreamWriter myOutWriter = new OutputStreamWriter(new FileOutputStream(myFile));
                myOutWriter.write(convertToWindowsNewlines(Contenido));
                myOutWriter.close();
                filePath = Uri.fromFile(myFile);

            }
        }catch (IOException e) {
            e.printStackTrace();
        }

        // filePath is non-null only when the write above completed, so the upload always sends the
        // file that was just written.
        if (filePath != null) {
            pd.show();
            File myFile;
            myFile = new File(filePath.getPath());
            dirFirebase = "ChatSala/" + vp_Aviso.getIRNGrupo() + "/" + vp_Aviso.getIRNGrupo() + ".txt";
            StorageReference childRef = storageRef.child(dirFirebase);
            //uploading the image
            UploadTask uploadTask = childRef.putFile(filePath);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    pd.dismiss();
                    Toast.makeText(ChatSala.this, "Carga exitosa !", Toast.LENGTH_SHORT).show();
                    // The old bubbles are cleared before the rebuild. The image comes from the
                    // cache because it has not changed, and the text is read from the local file
                    // that now holds the new message.
                    layout.removeAllViews();
                    CargarAvisoImagenSD(vp_Aviso.getIRNGrupo().toString(),2);
                    CargarAvisoTXTSD(vp_Aviso.getIRNGrupo().toString(), 2);
                    messageArea.setText("");
                    // Records the changed group's IRN only after a successful upload.
                    GuardarFirebaseNroAviso(vp_Aviso.getIRNGrupo().toString());

                }

            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            pd.dismiss();
                            Toast.makeText(ChatSala.this, "Carga Fallo " + exception, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        else
        {
            MostrarMensaje("No se pudo grabar el aviso en la tarjeta SD");
        }
    }

    /**
     * Downloads any Storage path into a temporary file and re-encodes it as a JPEG at quality 85.
     * It writes the result to Exportados under the part of the path after the second slash, and
     * adds no view.
     */
    public void DescargaImagen(final String vDirectFirebase, final int tipo)
    {
        // Create a reference with an initial file path and name
        islandRef = storageRef.child(vDirectFirebase);
        DirectSD = vDirectFirebase;
        // For example, "ChatSala/7/7.jpg" gives "7.jpg" (see getNombreArchivo).
        final String NombreFile = getNombreArchivo(vDirectFirebase);

        try {
            final File localFileAux = File.createTempFile("imageTemp", "jpg");
            localFile = localFileAux;

            islandRef.getFile(localFileAux).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                    try {
                        Bitmap myBitmap = BitmapFactory.decodeFile(localFileAux.getAbsolutePath());

                        DirectSD = getNombreArchivo(vDirectFirebase);
                        String fileName = Environment.getExternalStorageDirectory() + "/Exportados/" ;
                        File miCarpeta = new File(fileName);
                        //Se crea el archivo
                        File file = new File(miCarpeta,DirectSD);
                        try {
                           FileOutputStream out = new FileOutputStream(file);
                            // If decodeFile could not decode the download, myBitmap is null. The
                            // resulting exception is caught just below and shown as a save error.
                            myBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            Toast.makeText(ChatSala.this,"Error al guardar en tarjeta SD ",Toast.LENGTH_SHORT).show();
                        }

                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {

                    Toast.makeText(ChatSala.this, "Error al bajar iamgen", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(ChatSala.this, "Error al bajar iamgen ", Toast.LENGTH_SHORT).show();
        }
    }

    public void CargarAviso()
    {
        // Type 2 shows both items as left-aligned bubble_out entries. The image is downloaded
        // every time, since it may have been replaced since it was cached.
        DescargaAdicionaImagen(vp_Aviso.getIRNGrupo().toString(),2);
        // The text is read synchronously when cached, while the image view is added only when its
        // download finishes. This means the text bubble usually appears above the image bubble
        // here.
        CargarAvisoTXTSD(vp_Aviso.getIRNGrupo().toString(), 2);
    }

    /**
     * Uses the cached Exportados/<IRN>.txt when present; otherwise DescargaAdicionaTXT downloads
     * it first. Any read error is swallowed, and no bubble is added.
     */
    public void CargarAvisoTXTSD(String vDirectFirebase, int tipo)
    {
        final String NombreFileAux = vDirectFirebase + ".txt";
        DirectSD = vDirectFirebase + ".txt";
        String fileName = Environment.getExternalStorageDirectory() + "/Exportados/" ;
        File miCarpeta = new File(fileName);
        File file = new File(miCarpeta,DirectSD);
        try {
            if (!file.exists())
            {
                DescargaAdicionaTXT(vDirectFirebase,tipo);

            }
            else
            {
                try {
                        BufferedReader br = null;
                        try {
                            String fileNameBien = Environment.getExternalStorageDirectory() + "/Exportados/" + vDirectFirebase + ".txt";
                            File f = new File(fileNameBien);
                            br = new BufferedReader(new FileReader(f));

                            // Only the first line of the file is shown. readLine strips the CRLF
                            // that convertToWindowsNewlines wrote, and returns null for an empty
                            // file.
                            addMessageBox(br.readLine(), tipo);

                        }  catch (Exception e) {
                            }
                    }catch (Exception e) {
                    }
                }

        } catch (Exception e) {
            Toast.makeText(ChatSala.this,"Error al guardar en tarjeta SD ",Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Downloads the text straight into the cache path Exportados/<IRN>.txt, so the next
     * CargarAvisoTXTSD call finds it locally. It then shows the first line.
     */
    public void DescargaAdicionaTXT(String vDirectFirebase, final int vTipo)
    {
        islandRef = storageRef.child("ChatSala/" + vDirectFirebase + "/" + vDirectFirebase + ".txt");
        DirectSD = "ChatSala/"+ vDirectFirebase + "/" + vDirectFirebase + ".txt";
        final String NombreFile = vDirectFirebase + ".txt";
        String fileName = Environment.getExternalStorageDirectory() + "/Exportados/" ;
        File miCarpeta = new File(fileName);
        //Se crea el archivo
        final File localFileAux = new File(miCarpeta,vDirectFirebase + ".txt");
        // A failed download or read is silent: no bubble and no message.
        islandRef.getFile(localFileAux).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                try {
                    String fileNameBien = Environment.getExternalStorageDirectory() + "/Exportados/" + vDirectFirebase + ".txt";
                    File f = new File(fileNameBien);
                    BufferedReader br = new BufferedReader(new FileReader(f));
                    addMessageBox(br.readLine(), vTipo);
                } catch (Exception e) {
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
            }
        });
    }

    /**
     * Shows Exportados/<IRN>.jpg from the cache, or downloads it when missing.
     */
    public void CargarAvisoImagenSD(String vDirectFirebase, int tipo)
    {
        final String NombreFileAux = vDirectFirebase + ".jpg";
        DirectSD = vDirectFirebase + ".jpg";
        String fileName = Environment.getExternalStorageDirectory() + "/Exportados/" ;
        File miCarpeta = new File(fileName);
        File file = new File(miCarpeta,DirectSD);

        try {
            BitmapFactory.Options opciones = new BitmapFactory.Options();
            opciones.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bmp = null;

            // A missing file makes the open throw FileNotFoundException. This is caught here, so
            // bmp stays null and the exists check below takes the download branch.
            try (FileInputStream imagen = new FileInputStream(file))
            {
                bmp = BitmapFactory.decodeStream(imagen, null, opciones);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if (!file.exists())
            {
                // DescargaAdicionaImagen calls back here on failure only when the cached file
                // exists. That guard keeps a failing download from looping between the two
                // methods.
                DescargaAdicionaImagen(vDirectFirebase,tipo);

            }
            else
            {
                // If the file exists but cannot be decoded, bmp is null and an empty image bubble
                // is added.
                addImageBox(bmp, tipo, NombreFileAux);

            }

        } catch (Exception e) {
            Toast.makeText(ChatSala.this,"Error al guardar en tarjeta SD ",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as CargarAvisoImagenSD, but the cached name is taken from a full path using
     * getNombreArchivo. The download branch receives that full path unchanged.
     */
    public void CargarImagenSD(String vDirectFirebase, int tipo)
    {
        final String NombreFile = getNombreArchivo(vDirectFirebase);
        DirectSD = getNombreArchivo(vDirectFirebase);
        String fileName = Environment.getExternalStorageDirectory() + "/Exportados/" ;
        File miCarpeta = new File(fileName);
        File file = new File(miCarpeta,DirectSD);

        try {
            BitmapFactory.Options opciones = new BitmapFactory.Options();
            opciones.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bmp = null;

            try (FileInputStream imagen = new FileInputStream(file))
            {
                bmp = BitmapFactory.decodeStream(imagen, null, opciones);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if (!file.exists())
            {
                DescargaAdicionaImagen(vDirectFirebase,tipo);
            }
            else
            {
                addImageBox(bmp, tipo, NombreFile);

            }

        } catch (Exception e) {
            Toast.makeText(ChatSala.this,"Error al guardar en tarjeta SD ",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Always fetches ChatSala/<IRN>/<IRN>.jpg from Storage, even when a cached copy exists. On
     * success it refreshes the cache and adds the bubble.
     */
    public void DescargaAdicionaImagen(String vDirectFirebase, final int vTipo)
    {
        islandRef = storageRef.child("ChatSala/" + vDirectFirebase + "/" + vDirectFirebase + ".jpg");
        DirectSD = "ChatSala/"+ vDirectFirebase + "/" + vDirectFirebase + ".jpg";
        final String NombreFile = vDirectFirebase + ".jpg";
        try {
            final File localFileAux = File.createTempFile("imageTemp", "jpg");
            localFile = localFileAux;

            islandRef.getFile(localFileAux).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    try {
                        Bitmap myBitmap = BitmapFactory.decodeFile(localFileAux.getAbsolutePath());
                        // The temporary file is removed once it has been decoded; from then on the
                        // bitmap and the cached JPEG are the only copies.
                        localFileAux.delete();
                        DirectSD = vDirectFirebase + ".jpg";
                        String fileName = Environment.getExternalStorageDirectory() + "/Exportados/" ;
                        File miCarpeta = new File(fileName);
                        //Se crea el archivo
                        File file = new File(miCarpeta,DirectSD);
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            myBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                            // The bubble is added only after compress returns. If decoding failed,
                            // compress throws on the null bitmap, and neither the cache nor the
                            // view is updated.
                            addImageBox(myBitmap, vTipo, NombreFile);
                            out.flush();
                            out.close();

                        } catch (Exception e) {
                            Toast.makeText(ChatSala.this,"Error al guardar en tarjeta SD ",Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // The temporary file is removed on failure too, so failed attempts do not
                    // leave files behind.
                    localFileAux.delete();
                    // Without the download, the cached copy is shown if there is one.
                    if (new File(Environment.getExternalStorageDirectory() + "/Exportados/", NombreFile).exists())
                        CargarAvisoImagenSD(vDirectFirebase, vTipo);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(ChatSala.this, "Error al bajar imagen ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * NombreFile is the cached file name passed to the viewer when the image is tapped.
     */
    public void addImageBox(Bitmap Bitmap_Image, int type, final String NombreFile)
    {
        ImageView imageView = new ImageView(this);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), Bitmap_Image);
        imageView.setImageDrawable(drawable);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;

        // Type 1 is drawn right-aligned with bubble_in; any other value is drawn left-aligned with
        // bubble_out. Every caller shown passes 2.
        if(type == 1) {
            lp.gravity = Gravity.RIGHT;
            imageView.setBackgroundResource(R.drawable.bubble_in);
        }
        else{
            lp.gravity = Gravity.LEFT;
            imageView.setBackgroundResource(R.drawable.bubble_out);
        }
        imageView.setLayoutParams(lp);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                intent = new Intent(ChatSala.this, SingleTouchImageViewActivity.class);
                intent.putExtra("imagen", NombreFile.toString());
                // Request code 0 does not match PICK_IMAGE_REQUEST, so onActivityResult ignores
                // the viewer's result.
                startActivityForResult(intent, 0);
            }
        });
        layout.addView(imageView);
        // Scrolls to the newest bubble after each addition.
        scrollView.fullScroll(View.FOCUS_DOWN);

    }

    // Devuelve lo que sigue a la segunda "/" de la ruta
    public String getNombreArchivo (String dato)
        {
        // indexOf returns -1 when there is no slash, and the +1 then starts at 0. So
        // "ChatSala/7/7.jpg" gives "7.jpg", "a/b" gives "b", and "abc" gives "abc".
        int pos = dato.indexOf("/")+1;
        String resto = dato.substring((pos),(dato.length()));
        pos = resto.indexOf("/") + 1;
        String NombreFile = resto.substring(pos,(resto.length()));
        return NombreFile;
        }


    /**
     * A message counts as present when its IRNContacto1, text and FechaHora all equal those of one
     * list entry. A null list gives false, and every list entry must have non-null values for
     * these three fields, because equals is called on them.
     */
    public boolean ExisteMensajeGrupoCache(claseMensaje Mensaje)
    {
        boolean encontrado =false;
        if (ListaMensaje!=null)
        {
            // The loop does not stop at the first match; later items can only confirm it.
            for (claseMensaje item : ListaMensaje)
            {

                String IRN_item = item.getIRNContacto1();
                String IRN_mensaje = Mensaje.getIRNContacto1();
                String Mensaje_item = item.getMensaje();
                String Mensaje_mensaje = Mensaje.getMensaje();
                String FechaHora_item = item.getFechaHora();
                String FechaHora_mensaje = Mensaje.getFechaHora();
                if ((IRN_item.equals(IRN_mensaje)) && (Mensaje_item.equals(Mensaje_mensaje)) && (FechaHora_item.equals(FechaHora_mensaje)) )
                {
                    encontrado =  true;
                }
            }
        }
        return encontrado;
    }

    /**
     * Builds a text bubble using the same alignment and background rules as addImageBox.
     */
    public void addMessageBox(String message, int type)
    {
        TextView textView = new TextView(this);
        textView.setText(message);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        if(type == 1) {
            lp.gravity = Gravity.RIGHT;
            textView.setBackgroundResource(R.drawable.bubble_in);
        }
        else{
            lp.gravity = Gravity.LEFT;
            textView.setBackgroundResource(R.drawable.bubble_out);
        }
        textView.setLayoutParams(lp);
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping a bubble repeats its full text in a long toast.
                MostrarMensaje(textView.getText().toString());
            }
        });
        layout.addView(textView);
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    public void GuardaMensajeFirebase()
    {

    }

    public void GuardarMensajeBD(final String ex_Mensaje)
    {

    }

    private void append_chat_conversation(DataSnapshot dataSnapshot) {

    }

    /**
     * Creates a controller, calls create_table_MENSAJE and then Insert for each message. Any
     * exception is swallowed, so a failed insert produces no message.
     */
    private void RegistrarMensajeBD(claseMensaje Mensaje)
    {
        try
        {
            mensaje_controller usdbh = new mensaje_controller(this.contexto);
            usdbh.create_table_MENSAJE();
            usdbh.Insert(Mensaje);
        }
        catch (Exception e)
        {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_grupo, menu);
        return true;
    }

    private void MostrarMensaje (String mensaje)
    {
        Toast.makeText(this,mensaje, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Both menu items only show a toast. Any other item goes to the superclass.
        switch(id)
        {
            case R.id.menu_info:
                Toast.makeText(this, "Archivos adjuntos", Toast.LENGTH_SHORT).show();
                return true;

            case R.id.menu_vaciar:
                Toast.makeText(this, "Opcion deshabilitada", Toast.LENGTH_SHORT).show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Interceptamos el botón para atrás
        if(keyCode== KeyEvent.KEYCODE_BACK)
        {

            // The room data and message list are cleared before finish. Returning true stops the
            // default back handling.
            room_name = "";
            user_name = "";
            ListaMensaje =null;

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void VaciarChat()
    {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick from the chooser with a data URI is handled; the viewer's request
        // code 0 falls through.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            try {
                // The bitmap is not used further. If the URI cannot be read as an image, this
                // throws and the catch skips the upload.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                if (filePath != null) {
                    pd.show();
                    File myFile;
                    myFile = new File(filePath.getPath());
                    dirFirebase = "ChatSala/" + vp_Aviso.getIRNGrupo() + "/" + vp_Aviso.getIRNGrupo() + ".jpg";
                    StorageReference childRef = storageRef.child(dirFirebase);
                    //uploading the image
                    UploadTask uploadTask = childRef.putFile(filePath);
                    uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            pd.dismiss();
                            Toast.makeText(ChatSala.this, "Carga exitosa !", Toast.LENGTH_SHORT).show();
                            layout.removeAllViews();
                            // The image is downloaded rather than read from the cache, because the
                            // cache still holds the image that was just replaced.
                            DescargaAdicionaImagen(vp_Aviso.getIRNGrupo().toString(), 2);
                            CargarAvisoTXTSD(vp_Aviso.getIRNGrupo().toString(), 2);
                            messageArea.setText("");
                            // As with text uploads, the IRN is recorded only after Storage
                            // confirms the upload.
                            GuardarFirebaseNroAviso(vp_Aviso.getIRNGrupo().toString());

                        }

                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    pd.dismiss();
                                    Toast.makeText(ChatSala.this, "Carga Fallo " + exception, Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    Toast.makeText(this, "Seleccione una imagen", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    }
