/*
 * Screen for editing one locally stored client record through Cliente_controller, keyed by a NIT
 * that starts as the device's secure Android ID. onCreate fills the form with defaults, or with
 * the stored record and its cached photo when the activity is started with a "cliente" parcelable
 * extra. All four clickable views forward to ClickBoton, where only the save button acts: it opens
 * a confirmation dialog that leads to GuardarCliente and then an update-or-insert. The shared
 * Android_ID field gates saving and deleting, and it also names the photo files. onActivityResult
 * handles both a search result and a picked image; the image is uploaded to Firebase Storage and
 * then cached as a JPEG under the external Exportados directory, which is where CargarImagenSD
 * reads it back.
 */
package com.galvinix.csoleto.tabs.Cliente;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.galvinix.csoleto.tabs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class form_cliente extends AppCompatActivity {

    //Context
    private Context contexto;
    /**
     * Ownership key for this screen. It starts as the device's secure ANDROID_ID and is replaced
     * by the stored NIT when a client is passed in. Saving and deleting only proceed when the NIT
     * field, trimmed, equals it, and it names the uploaded and cached photo files.
     */
    public String Android_ID;

    public Button btnEliminar;
    public Button btnBuscar;
    public Button btnGrabar;

    private EditText txtNitCliente;
    private EditText txtNomCliente;
    private EditText txtCelular;
    private EditText txtIMEI;
    private EditText txtDispositivo;
    private EditText txtLatitud;
    private EditText txtLongitud;
    private EditText txtRadio;
    private EditText txtDescDispositivo;
    private ImageView ChooseBoton;
    // Selección de imagen
    int PICK_IMAGE_REQUEST = 111;
    /**
     * URI of the most recently picked image, set in onActivityResult before the upload starts.
     */
    Uri filePath;
    //Creacion de Base de Datos
    private DatabaseReference rootUsuario;
    // Firebase
    FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Root reference of the storage bucket; uploads are created as children of it under the
     * PerfilUsuarios folder.
     */
    StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/");
    StorageReference islandRef;
    //ProgreassDialog
    ProgressDialog pd;
    File localFile;
    String DirectSD, dirFirebase;
    /**
     * Binds the views, wires the listeners, prepares the progress dialog, then fills the form.
     * Without a "cliente" extra the fields get defaults; with one, the stored record is fetched
     * and shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Layout
        setContentView(R.layout.form_cliente);

        //Context
        contexto = this;

        //Botones
        btnGrabar = (Button) findViewById(R.id.btnGrabar);
        btnBuscar = (Button) findViewById(R.id.btnBuscar);
        btnEliminar = (Button) findViewById(R.id.btnEliminar);

        //TextEdit
        txtNitCliente = (EditText) findViewById(R.id.txtNitCliente);
        txtNomCliente = (EditText) findViewById(R.id.txtNomCliente);
        txtCelular = (EditText) findViewById(R.id.txtCelular);
        txtIMEI = (EditText) findViewById(R.id.txtIMEI);
        txtDispositivo = (EditText) findViewById(R.id.txtDispositivo);
        txtLatitud = (EditText) findViewById(R.id.txtLatitud);
        txtLongitud = (EditText) findViewById(R.id.txtLongitud);
        txtRadio = (EditText) findViewById(R.id.txtRadio);
        txtDescDispositivo = (EditText) findViewById(R.id.txtDescDispositivo);

        //IMAGEN
        ChooseBoton = (ImageView) findViewById(R.id.btnFoto) ;

        // Each listener passes its own view, so ClickBoton can tell the buttons apart by view id.
        btnGrabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        btnEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });


        ChooseBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });


        //Nombre del PROGRESSDIALOG
        pd = new ProgressDialog(this);
        pd.setMessage("Cargando....");

        //Obtener ID del celular
        Android_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // The NIT is prefilled with the device ID and the other fields get non-empty placeholders.
        // A fresh save therefore passes both the empty-field check and the ownership check in
        // GuardarCliente.
        txtNitCliente.setText(Android_ID);
        txtNomCliente.setText("Desconocido");
        txtCelular.setText("0");
        txtIMEI.setText("0");
        txtDispositivo.setText("0");
        txtLatitud.setText("0");
        txtLongitud.setText("0");
        txtRadio.setText("0");
        txtDescDispositivo.setText("0");

        Bundle bundle = getIntent().getExtras();
        // The extras are only read when a bundle exists. The passed client is used as a lookup key
        // for list_by_CLIENTE6, and the fields are filled from the stored row rather than from the
        // passed object.
        if (bundle != null) {
            claseCliente m = new claseCliente();
            m = bundle.getParcelable("cliente");
            Toast.makeText(this, m.getnNomCliente(), Toast.LENGTH_SHORT).show();
            claseCliente usuario = new claseCliente();
            usuario = new Cliente_controller(contexto).list_by_CLIENTE6(m);
            // Adopting the stored NIT as Android_ID makes this record the one GuardarCliente
            // allows to be saved. It also makes the photo cached under Android_ID match the name
            // CargarImagenSD looks up.
            Android_ID = usuario.getNitCliente();
            txtNitCliente.setText(usuario.getNitCliente());
            txtNomCliente.setText(usuario.getnNomCliente());
            txtCelular.setText(usuario.getCelular());
            txtIMEI.setText(usuario.getIMEI());
            txtDispositivo.setText(usuario.getDispositivo());
            txtLatitud.setText(usuario.getLatitud());
            txtLongitud.setText(usuario.getLongitud());
            txtRadio.setText(usuario.getRadio());
            txtDescDispositivo.setText(usuario.getDescDispositivo());

            //AGREGAR FOTO
            CargarImagenSD(usuario.getNitCliente());

        }


    }

    //Validación de Botones
    public void ClickBoton(View v) {
        // Dispatches on view id. Only btnGrabar does real work, and only after the user confirms
        // in a dialog; btnBuscar, btnEliminar and btnFoto just show a message.
        AlertDialog.Builder builder;
        switch (v.getId()) {
            case R.id.btnGrabar:
                builder = new AlertDialog.Builder(this);
                builder.setMessage("¿Desea Grabar el Usuario?");
                builder.setTitle("Grabar Usuario");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                // A non-cancelable dialog forces an explicit Sí or No. Leaving it with back or an
                // outside tap is not possible, so one of the two handlers always runs.
                builder.setCancelable(false);
                builder.setPositiveButton("Sí",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                GuardarCliente();
                            }
                        });
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                MostrarMensaje("SE CANCELO EL GRABADO");
                            }
                        });
                builder.show();
                break;
            case R.id.btnBuscar:
                MostrarMensaje("ERROR : Opcion deshabilitada");
                break;
            case R.id.btnEliminar:
                MostrarMensaje("ERROR : Opcion deshabilitada");
                break;
            case R.id.btnFoto:
                 MostrarMensaje("Opcion deshabilitada: todavia no puede subir su foto");
                break;

        }
    }

    //Método para mostrar mensaje
    private void MostrarMensaje(String Mensaje) {
        Toast.makeText(this, Mensaje, Toast.LENGTH_LONG).show();
    }

    //Método para registrar el usuario en la base de datos
    private void RegistrarBaseDatos(claseCliente clase) {
        // Ensures the table exists before inserting. Any exception from either call is caught and
        // shown in a toast, so a failed insert does not propagate to the caller.
        try {
            new Cliente_controller(contexto).create_table_CLIENTE();
            new Cliente_controller(contexto).Insert(clase);
            Toast.makeText(this, "GUARDO AL USUARIO CORRECTAMENTE", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this, "ERROR AL GUARDAR AL USUARIO :" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    //Método para obtener el ID de la String
    public String getAndroid_ID(String Cadena) {
        // Returns the text before the first '|', for example "abc|Juan" gives "abc". With no '|',
        // indexOf returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
        String cadenaID = "";
        cadenaID = Cadena.substring(0, Cadena.indexOf("|"));

        return cadenaID;
    }

    //Método para obtener el NOMBRE de la String
    public String getAndroid_Nombre(String Cadena) {
        // Returns the text after the first '|', for example "abc|Juan" gives "Juan". With no '|',
        // the start index is -1 + 1 = 0, so the whole string is returned.
        String cadenaNombre = "";
        cadenaNombre = Cadena.substring(Cadena.indexOf("|") + 1, Cadena.length());
        return cadenaNombre;
    }

    //Método para actualizar el txt del usuario
    private void ActualizarTXT() {
        // Rebuilds a text export of every stored client as "NIT|Name" lines, converts the line
        // endings to CRLF, and writes it under Exportados in external storage with Android_ID in
        // the file name. Only IOException is caught here.
        String Datos = "";
        try {

            //Obtener datos del usuario
            List<claseCliente> clase
                    = new Cliente_controller(contexto).list_by_CLIENTE2();
            for (claseCliente cliente : clase) {
                Datos = Datos + cliente.getNitCliente() + "|" + cliente.getnNomCliente() + "\n";
            }
            File file = new File(Environment.getExternalStorageDirectory() + "/Exportados/", "ZarzoGPSUser" + Android_ID + ".txt");
            // Any previous export is removed first, so the file holds just the current table
            // contents.
            file.delete();
            OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(file));
            fout.write(convertToWindowsNewlines(Datos));
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Collapses CRLF pairs into single LF characters; a lone CR is left as it is.
     */
    static String convertToUNIXNewlines(final String input) {
        return input.replace("\r\n", "\n");
    }

    static String convertToWindowsNewlines(final String input) {
        // The text is normalized to LF first so existing CRLF pairs are not doubled. For example,
        // "a\r\nb\n" becomes "a\nb\n" and then "a\r\nb\r\n", instead of "a\r\r\nb\r\n".
        return convertToUNIXNewlines(input).replace("\n", "\r\n");
    }

    //Método para actualizar al usuario en la base de datos
    private void ActualizarBaseDatos(claseCliente clase) {
        // Works as update-or-insert. It creates the table if needed and tries Update; a count of 0
        // means no row matched, so the record is inserted instead.
        try {
            new Cliente_controller(contexto).create_table_CLIENTE();
            if (new Cliente_controller(contexto).Update(clase) == 0) {
                // Not stored yet: the record is inserted
                RegistrarBaseDatos(clase);
                // Returning here skips the update toast, because RegistrarBaseDatos shows its own
                // success or error message.
                return;
            }
            Toast.makeText(this, "ACTUALIZO AL USUARIO CORRECTAMENTE", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this, "ERROR AL ACTUALIZAR AL USUARIO :" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    //Método Existe Cliente
    public boolean Existe_Cliente(claseCliente cliente) {
        // Linear scan over all stored clients, comparing NIT strings exactly (case-sensitive, not
        // trimmed). The loop does not stop at the first match, but the result is the same.
        boolean existe = false;
        List<claseCliente> users
                = new Cliente_controller(contexto).list_by_CLIENTE2();

        for (claseCliente pro : users) {
            if (pro.getNitCliente().equals(cliente.getNitCliente())) {
                existe = true;
            }
        }

        return existe;
    }

    //Método Existe Cliente
    public boolean Existe_Cliente_Q1(claseCliente cliente) {
        // Same exact NIT comparison as Existe_Cliente, but over the rows list_by_CLIENTE3 returns
        // for this client instead of over the whole table.
        boolean existe = false;
        List<claseCliente> users
                = new Cliente_controller(contexto).list_by_CLIENTE3(cliente);

        for (claseCliente pro : users) {
            if (pro.getNitCliente().equals(cliente.getNitCliente())) {
                existe = true;
            }
        }

        return existe;
    }

    //Método Actualizar Cliente
    public void GuardarCliente() {
        // Builds a claseCliente from the form with id 0 and a trimmed NIT. It requires a non-empty
        // NIT and name; the emptiness check uses the untrimmed text, so a NIT of spaces passes it.
        // Only a NIT equal to Android_ID goes on to update-or-insert.
        claseCliente cliente;
        try {
            // Ejecuta el try si todas los campos no están vacios
            if (txtNitCliente.getText().toString().equals("") == false && txtNomCliente.getText().toString().equals("") == false) {
                cliente = new claseCliente(0, txtNitCliente.getText().toString().trim(),
                        txtNomCliente.getText().toString(), txtCelular.getText().toString(), txtIMEI.getText().toString(), txtDispositivo.getText().toString(), txtLatitud.getText().toString(), txtLongitud.getText().toString(),
                        txtRadio.getText().toString(), txtDescDispositivo.getText().toString());
                // For example, with Android_ID "abc", typing " abc " still matches after trimming,
                // but "abd" is rejected with a message and nothing is written.
                if (Android_ID.equals(txtNitCliente.getText().toString().trim())) {
                    Toast.makeText(this, "El USUARIO ya existe se actualizaran sus datos", Toast.LENGTH_LONG).show();
                    ActualizarBaseDatos(cliente);
                } else {
                    Toast.makeText(this, "No puede modificar usuarios de la Red Social CHATi", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Existe valores vacios !!!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error en el USUARIO" + e.toString(), Toast.LENGTH_LONG).show();

            // If anything in the block above throws, the record is rebuilt from the form. When the
            // NIT still matches Android_ID, it is inserted directly through RegistrarBaseDatos
            // rather than updated.
            cliente = new claseCliente(0, txtNitCliente.getText().toString().trim(),
                    txtNomCliente.getText().toString(), txtCelular.getText().toString(), txtIMEI.getText().toString(), txtDispositivo.getText().toString(), txtLatitud.getText().toString(), txtLongitud.getText().toString(),
                    txtRadio.getText().toString(), txtDescDispositivo.getText().toString());
            if (Android_ID.equals(txtNitCliente.getText().toString().trim())) {
                Toast.makeText(this, "El USUARIO ya existe se actualizaran sus datos", Toast.LENGTH_LONG).show();
                RegistrarBaseDatos(cliente);
            }
        }

    }

    //Método EliminarUsuario
    public void EliminarCliente() {
        // Deletes the stored client whose NIT equals Android_ID. Existence is checked first with
        // Existe_Cliente, and any exception ends in an error toast.
        claseCliente cliente;
        try {
            // Solo se permite eliminar el usuario de este dispositivo
            if (Android_ID.equals(txtNitCliente.getText().toString().trim())) {
                // Only the NIT, name and phone are filled; the remaining fields are empty strings.
                // Existe_Cliente compares only the NIT.
                cliente = new claseCliente(0, txtNitCliente.getText().toString().trim(),
                        txtNomCliente.getText().toString(), txtCelular.getText().toString(), "", "", "", "", "", "");
                if (Existe_Cliente(cliente) == true) {
                    new Cliente_controller(contexto).create_table_CLIENTE();
                    new Cliente_controller(contexto).Delete(cliente);
                    Toast.makeText(this, "SE ELIMINO EL CLIENTE CORRECTAMENTE", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "El USUARIO NO existe ", Toast.LENGTH_LONG).show();
                    ActualizarBaseDatos(cliente);
                }
            } else {
                Toast.makeText(this, "No puede eliminar usuarios de la Red Socia CHATi !", Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            Toast.makeText(this, "Error en el USUARIO" + e.toString(), Toast.LENGTH_LONG).show();

        }

    }






    //Método para buscar una coincidencia
    public void BuscarCliente() {
        // Opens the client list with request code 0. Its result reaches the first branch of
        // onActivityResult, because 0 differs from PICK_IMAGE_REQUEST.
        Intent visor = new Intent(this, vista_cliente.class);
        startActivityForResult(visor, 0);
    }

    //Metodo para listar lod datos del usuario
    public void ListarCliente() {
    }




    //Método para cargar la imagen del usuario
    public void CargarImagenSD(String NumeroArchivo) {
        // Loads the photo cached at Exportados/<name>.jpg in external storage, scales it to
        // 600x600, masks it round, and shows it in ChooseBoton. If the file does not exist, the
        // current image is left unchanged.
        String rutaSD = Environment.getExternalStorageDirectory() + "/Exportados/";
        File archivoSD = null;
        File rutaArchivoSD = new File(rutaSD);
        archivoSD = new File(rutaArchivoSD, NumeroArchivo + ".jpg");

        try {
            if (archivoSD.exists() == true) {
                Uri mUri = Uri.fromFile(new File(rutaSD + NumeroArchivo + ".jpg"));
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mUri);
                Bitmap bitmap2 = resizeImage(bitmap, 600, 600);
                bitmap2 = getRoundedCornerBitmap(bitmap2);
                ChooseBoton.setImageBitmap(bitmap2);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error al guardar en tarjeta SD ", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The width and height factors are computed separately, so the aspect ratio is not kept. For
     * example, 1200x800 gives factors 0.5 and 0.75, and the result is 600x600. The filter flag
     * smooths the scaled pixels.
     */
    public static Bitmap resizeImage(Bitmap im, int width, int height) {

        int oriWidth = im.getWidth();
        int oriHeight = im.getHeight();

        float scaleWidth = ((float) width) / oriWidth;
        float scaleHeight = ((float) height) / oriHeight;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(im, 0, 0, oriWidth,oriHeight, matrix, true);
        return resizedBitmap;
    }

    /**
     * Draws an opaque rounded-rectangle mask on a transparent ARGB_8888 bitmap of the same size,
     * then paints the source through it. The 1000-pixel corner radius is larger than half of the
     * 600-pixel side that resizeImage produces.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap BitmapOrg)    {

        Bitmap output = Bitmap.createBitmap(BitmapOrg.getWidth(), BitmapOrg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, BitmapOrg.getWidth(), BitmapOrg.getHeight());
        final RectF rectF = new RectF(rect); float roundPx = 1000;
        paint.setAntiAlias(true); canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color); canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // With SRC_IN, source pixels are kept only where the mask is opaque. The mask's gray color
        // therefore never shows; only its shape matters, and the area outside it stays
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(BitmapOrg, rect, rect, paint); return output;
    }

    /**
     * Handles two kinds of result. Any OK result whose request code is not PICK_IMAGE_REQUEST is
     * treated as a chosen client; a picked image starts an upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Si no hay datos suministrados
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent ends handling here, after a toast that includes both codes. This also
        // covers results that return no data at all.
        if (data == null) {
            Toast.makeText(this, "No existen datos devueltos para la busqueda realizada . " + "  | " + "requestCode : " + requestCode + "   " + "|   resultCode :" + resultCode, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the NIT, name and phone are copied from the returned "cliente" parcelable. The name
        // and phone are trimmed, but the NIT is not.
        if (resultCode == RESULT_OK && requestCode != PICK_IMAGE_REQUEST) {
            //Obtención de datos suministrados por la lista
            claseCliente usuario = new claseCliente();
            usuario = data.getParcelableExtra("cliente");
            txtNitCliente.setText(usuario.getNitCliente());
            txtNomCliente.setText(usuario.getnNomCliente().trim());
            txtCelular.setText(usuario.getCelular().trim());

        }

        // The bitmap is decoded before the upload starts, so the success callback can write it to
        // external storage and show it without reading the URI again.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            try {
                //Obtencion del drawable
                final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                if (filePath != null) {
                    //Cargado del Progress Dialog
                    pd.show();
                    File getImage = new File(filePath.getPath());
                    // The remote object is named after Android_ID. A later upload from the same
                    // device ID therefore writes to the same path.
                    dirFirebase = "PerfilUsuarios/" + Android_ID + ".jpg";
                    //Tomar Referencia Storage Firebase
                    StorageReference riversRef = storageRef.child(dirFirebase);
                    // putFile runs asynchronously and the progress dialog stays up until one of
                    // the two listeners dismisses it. The local copy is written only after a
                    // successful upload.
                    riversRef.putFile(filePath)
                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    //Cierre del cuadro de Progreso y Envio de Mensaje
                                    pd.dismiss();
                                    Toast.makeText(form_cliente.this, "Carga exitosa !", Toast.LENGTH_SHORT).show();
                                    //Obtencion Directorio SD
                                    String rutaSD = Environment.getExternalStorageDirectory() + "/Exportados/";
                                    File archivoSD = null;
                                    File rutaArchivoSD = new File(rutaSD);
                                    // The same name CargarImagenSD looks up, so after onCreate has
                                    // set Android_ID to the stored NIT, the next load of this
                                    // client finds the cached photo.
                                    archivoSD = new File(rutaArchivoSD, Android_ID + ".jpg");

                                    try {

                                        //Escribir
                                        FileOutputStream fOut = new FileOutputStream(archivoSD);
                                        // The full-size bitmap is saved as JPEG at quality 85,
                                        // while the view gets a separate 600x600 rounded copy. The
                                        // stream is flushed and closed only after the preview is
                                        // set.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                                        Bitmap bitmap2 = resizeImage(bitmap, 600, 600);
                                        bitmap2 = getRoundedCornerBitmap(bitmap2);
                                        ChooseBoton.setImageBitmap(bitmap2);
                                        //Cerrar
                                        fOut.flush();
                                        fOut.close();
                                        Toast.makeText(form_cliente.this, "Guardo en tarjeta SD Correctamente ", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Toast.makeText(form_cliente.this, "Error al guardar en tarjeta SD ", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }) .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception exception) {
                                    pd.dismiss();
                                    Toast.makeText(form_cliente.this, "Carga Fallo " + exception, Toast.LENGTH_SHORT).show();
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


    /**
     * Splits an "ID|Name" string with the two helpers above, then writes the ID and Name fields
     * under child ID of the "Usuario|Usuario" node in the Realtime Database.
     */
    public void GuardarUsuarioFirebase(String user_name) {
        String ID = getAndroid_ID(user_name);
        String Nombre = getAndroid_Nombre(user_name);
        //Creacion de rootUsuario
        rootUsuario = FirebaseDatabase.getInstance().getReference().child("Usuario|Usuario");
        HashMap<String, Object> members = new HashMap<>();
        rootUsuario.updateChildren(members);

        //Actualizar campos del Usuario
        DatabaseReference generalUserReference = rootUsuario.child(ID);

        Map<String, Object> datosUsuario = new HashMap<>();
        datosUsuario.put("ID", ID);
        datosUsuario.put("Nombre", Nombre);

        // updateChildren writes only the given keys, so other fields already stored under this ID
        // are kept. For example, "abc|Juan" sets ID "abc" and Nombre "Juan" under node abc.
        generalUserReference.updateChildren(datosUsuario);
    }

}
