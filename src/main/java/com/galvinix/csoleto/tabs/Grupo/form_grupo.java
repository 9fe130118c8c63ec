/*
 * Shows one stored record in a form and lets its admin change its name, delete it or pick a
 * picture for it. onCreate fills the fields with defaults based on the device identifier; when
 * extras are passed, it loads the stored record through grupo_controller and shows the picture
 * cached on external storage. Every button goes through ClickBoton. Saving and deleting first ask
 * for confirmation, then change the local database and call CreaSubeTXTfromSQLite, which rewrites
 * a pipe-separated export file and uploads it to Firebase Storage. A picked picture is uploaded
 * first, and only after a successful upload is it saved locally and shown rounded. The admin
 * checks compare Android_ID with vpAdminGrupo, so onCreate must set both before any button is
 * used.
 */
package com.galvinix.csoleto.tabs.Grupo;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class form_grupo extends AppCompatActivity {

    public Button   btnGrabar;
    public Button   btnBuscar;
    public Button   btnEliminar;
    private EditText txtNitCliente;
    private EditText txtNomCliente;
    private EditText txtCelular;
    /**
     * Record received in the "grupo" extra; GuardarAviso, EliminarAviso and the picture upload
     * read its IRNGrupo and NomGrupo.
     */
    private claseGrupo vp_Aviso;
    private claseCliente vp_Usuario;
    String DirectSD;
    ListView  lista;
    private ImageView ChooseBoton;
    private Context contexto;
    public String       vpNombreGrupo;
    public String       vpAdminGrupo;
    public String       Android_ID;
    ArrayAdapter adaptador;
    /**
     * Request code passed to the image chooser; onActivityResult uses it to tell a picked picture
     * from other results.
     */
    int PICK_IMAGE_REQUEST = 111;
    FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Root of Firebase Storage; the export goes under "DB/" and pictures go under "PerfilGrupos/".
     */
    StorageReference storageRef= storage.getReferenceFromUrl("gs://your-project-id.appspot.com/");
    String dirFirebase;
    /**
     * Shared by both uploads: it holds the export file's Uri or the Uri of the picture just
     * picked, whichever was set last.
     */
    Uri filePath;
    private DatabaseReference rootGrupo;
    File localFile;
    StorageReference islandRef;
    /**
     * Shown before each upload and dismissed in both the success and the failure listener.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_grupo);

        contexto = this;
        btnGrabar = (Button) findViewById(R.id.btnGrabarGrupo);
        btnBuscar = (Button) findViewById(R.id.btnBuscarGrupo);
        btnEliminar = (Button) findViewById(R.id.btnEliminarGrupo);
        txtNitCliente = (EditText) findViewById(R.id.txtAdminGrupo);
        txtNomCliente = (EditText) findViewById(R.id.txtNomGrupo);
        txtCelular = (EditText) findViewById(R.id.txtCelularGrupo);
        ChooseBoton = (ImageView) findViewById(R.id.btnFotoGrupo);

        // All four views share ClickBoton, which chooses the action by the clicked view's id.
        btnGrabar.setOnClickListener(new View.OnClickListener() {            @Override            public void onClick(View v) {                ClickBoton(v);            }        });
        btnBuscar.setOnClickListener(new View.OnClickListener() {            @Override            public void onClick(View v) {ClickBoton(v);            }        });
        btnEliminar.setOnClickListener(new View.OnClickListener() {            @Override            public void onClick(View v) {                ClickBoton(v);            }        });
        ChooseBoton.setOnClickListener(new View.OnClickListener() {            @Override            public void onClick(View v) {                ClickBoton(v);            }        });

        pd = new ProgressDialog(this);
        pd.setMessage("Cargando....");

        // The device ID is the default identity. The photo button, GuardarAviso and GuardarGrupo
        // compare it with vpAdminGrupo, the stored admin ID that txtCelular shows.
        Android_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Defaults when the screen opens without extras: the device identifier acts as both admin
        // and current user, so the admin checks pass.
        txtNitCliente.setText("Admin");
        txtNomCliente.setText("Anonimo");
        txtCelular.setText(Android_ID);
        vpAdminGrupo = Android_ID;
        vpNombreGrupo = "Grupo";
        // Extras mean an existing record is being opened, so the defaults above are replaced with
        // stored values.
        Bundle objetoEnviado = getIntent().getExtras();
        if (objetoEnviado != null) {
            vp_Aviso = new claseGrupo();
            claseGrupo Paso_Aviso = objetoEnviado.getParcelable("grupo");
            vp_Aviso = Paso_Aviso;
            Toast.makeText(this, Paso_Aviso.getNomGrupo().toString(), Toast.LENGTH_SHORT).show();
            claseGrupo xGrupo = new claseGrupo();
            // Looks up the stored record matching the passed one and shows its values, so the form
            // and vpAdminGrupo reflect the database rather than the parcel.
            xGrupo = new grupo_controller(contexto).list_by_GRUPO_NombreGrupo2(Paso_Aviso);
            txtNitCliente.setText(xGrupo.getAdmin1());
            txtNomCliente.setText(xGrupo.getNomGrupo());
            vpNombreGrupo = xGrupo.getNomGrupo();
            txtCelular.setText(xGrupo.getIRNAdmin1());
            vpAdminGrupo = xGrupo.getIRNAdmin1();
            // The cached picture's name is IRNGrupo, a dash and the name, e.g. G1-Amigos gives
            // G1-Amigos.jpg; onActivityResult writes the file under the same name.
            CargarImagenSD(xGrupo.getIRNGrupo() + "-" + xGrupo.getNomGrupo());
            vp_Usuario = new claseCliente();
            // The "Usuario" extra is read together with "grupo"; its NitCliente becomes
            // Android_ID, which the admin checks then compare with vpAdminGrupo.
            vp_Usuario = objetoEnviado.getParcelable("Usuario");
            Android_ID = vp_Usuario.getNitCliente();
        }
    }

    private void Buscar(String parteoTodo) {
        claseGrupo vpGrupo = new claseGrupo();
        // Puts % on both sides of the text, the SQL LIKE wildcard, so e.g. ami becomes %ami% and
        // matches names containing it anywhere.
        vpGrupo.setNomGrupo("%"+parteoTodo+"%");
        grupo_controller auxGrupo = new grupo_controller(getApplicationContext());
        ArrayList<claseGrupo> Lista_Grupos = new ArrayList<>();
        Lista_Grupos = auxGrupo.list_by_GRUPO_NombreGrupo(vpGrupo);
        adaptador = new grupo_adapter(form_grupo.this, R.layout.grupo_line, Lista_Grupos);
        lista.setAdapter(adaptador);
    }

    public void ClickBoton(View v) {
        int id = v.getId();

        switch (id) {
            // Saving asks for confirmation first; because the dialog cannot be cancelled, only Sí
            // or No closes it.
            case R.id.btnGrabarGrupo:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("¿Desea Grabar el Aviso ?");
                builder.setTitle("Grabar Aviso");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setCancelable(false);
                builder.setPositiveButton("Sí",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GuardarAviso();
                            }
                        });
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MostrarMensaje("SE CANCELO EL GRABADO");
                            }
                        });
                builder.show();
                break;

            case R.id.btnEliminarGrupo:
                AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
                mbuilder.setMessage("¿Desea eliminar el Aviso?");
                mbuilder.setTitle("Eliminar Aviso");
                mbuilder.setIcon(android.R.drawable.ic_dialog_alert);
                mbuilder.setCancelable(false);
                mbuilder.setPositiveButton("Sí",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The export is rebuilt and uploaded only when the delete actually
                                // happened; EliminarAviso shows its own message when it does not.
                                if (EliminarAviso()) {
                                    CreaSubeTXTfromSQLite();
                                    MostrarMensaje("AVISO ELIMINADO");
                                }
                            }
                        });
                mbuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MostrarMensaje("SE CANCELO LA ELIMINACION");

                            }
                        });
                mbuilder.show();
                break;

            case R.id.btnBuscarGrupo:
                MostrarMensaje("OPCION DESHABILITADA");
                break;

            case R.id.btnFotoGrupo:

                // Only the stored admin may open the picker; the result comes back to
                // onActivityResult with PICK_IMAGE_REQUEST.
                if(Android_ID.equals(vpAdminGrupo)) {

                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE_REQUEST);
                }
                else
                    MostrarMensaje("No puede cambiar la imagen del perfil de otro usuario");

                break;
        }
    }
    //************************************************************************************
    public static boolean isExternalStorageReadOnly() {
        // True only in the read-only mounted state; CreaSubeTXTfromSQLite writes only when storage
        // is mounted and this returns false.
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }
    //************************************************************************************
    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }
    //************************************************************************************
    private void CreaSubeTXTfromSQLite() {
        // One line per row in the local table, in the order IRNGrupo|NomGrupo|IRNAdmin1|Admin1|
        // with a trailing pipe, e.g. G1|Amigos|abc|Ana|.
        String Texto = "";
        grupo_controller xAvisos = new grupo_controller(getApplicationContext());
        ArrayList<claseGrupo> Lista_Avisos = xAvisos.list_by_Grupos();

        for(claseGrupo vpA: Lista_Avisos)
            Texto = Texto+vpA.getIRNGrupo().toString()+"|"+vpA.getNomGrupo().toString()+"|"+vpA.getIRNAdmin1().toString()+"|"+vpA.getAdmin1().toString()+"|"+  "\n";
        try {

            // When storage is not writable the write is skipped, and the upload below still runs
            // with whatever file already exists at that path.
            if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {

                // The old file is deleted first so the new content fully replaces it.
                File ruta_sd = new File(Environment.getExternalStorageDirectory() + "/Exportados/", "RHAvisos.txt");
                ruta_sd.delete();
                OutputStreamWriter fout =
                        new OutputStreamWriter(
                                new FileOutputStream(ruta_sd));
                // Line ends are converted to CRLF before writing.
                fout.write(convertToWindowsNewlines(Texto));
                fout.close();
                Toast.makeText(getBaseContext(), "Se grabo en la direccion : "+ruta_sd.getPath(), Toast.LENGTH_SHORT).show();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // A file that could not be written is not uploaded over the shared export.
            MostrarMensaje("Error al grabar RHAvisos.txt : " + ex.getMessage());
            return;
        }

        try{
            filePath = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Exportados/","RHAvisos.txt"));
            if(filePath != null){
                pd.show();
                File file = new File(filePath.getPath());
                // The upload always goes to the fixed path DB/RHAvisos.txt, so each export
                // replaces the previous one there.
                StorageReference riversRef = storageRef.child("DB/RHAvisos.txt");

                riversRef
                        .putFile(filePath)
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                                pd.dismiss();
                                Toast.makeText(form_grupo.this, "Carga exitosa !", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                pd.dismiss();
                                Toast.makeText(form_grupo.this, "Carga Fallo " + exception, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
            else {
                Toast.makeText(this, "Seleccione un archivo", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception exception){
            exception.printStackTrace();}
    }
    //************************************************************************************
    private void MostrarMensaje(String Mensaje) {
        Toast.makeText(this, Mensaje, Toast.LENGTH_LONG).show();
    }
    //************************************************************************************
    private void RegistrarBaseDatos(claseGrupo vpGrupo) {
        try {
            grupo_controller auxGrupo = new grupo_controller(contexto);

            // create_table_Grupo is called before every write, here and in ActualizarBaseDatos.
            auxGrupo.create_table_Grupo();
            auxGrupo.Insert(vpGrupo);
            MostrarMensaje("GUARDO AL GRUPO CORRECTAMENTE");
        } catch (Exception e) {
            MostrarMensaje("ERROR AL GUARDAR AL GRUPO :" + e.toString());
        }
    }
    //************************************************************************************
    // Devuelve la parte anterior al separador |
    public String getAndroid_ID(String vpIntento){
        // Example: "abc|Ana" gives "abc"; without a "|", indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        return vpIntento.substring(0,vpIntento.indexOf("|"));
    }
    //************************************************************************************
    // Devuelve la parte posterior al separador |
    public String getAndroid_Nombre(String vpIntento){
        // Example: "abc|Ana" gives "Ana"; without a "|", indexOf returns -1, the start becomes 0
        // and the whole string is returned.
        return vpIntento.substring(vpIntento.indexOf("|")+1,vpIntento.length());
    }
    //************************************************************************************
    static String convertToUNIXNewlines(String textWithWindowsNewlines) {
        // Only CRLF pairs are replaced; a lone CR stays as it is.
        return textWithWindowsNewlines.replace("\r\n", "\n");
    }
    //************************************************************************************
    static String convertToWindowsNewlines(String textWithUNIXNewlines) {
        // Normalizing to LF first keeps existing CRLF pairs from becoming CR CR LF, e.g.
        // "a\r\nb\n" becomes "a\nb\n" and then "a\r\nb\r\n".
        return convertToUNIXNewlines(textWithUNIXNewlines).replace("\n", "\r\n");
    }
    //************************************************************************************
    private void ActualizarBaseDatos(claseGrupo vpAviso) {
        try {
            grupo_controller auxAvisos = new grupo_controller(contexto);

            auxAvisos.create_table_Grupo();
            // Success or failure is reported only as a toast; the caller goes on in both cases.
            auxAvisos.Update(vpAviso);
            MostrarMensaje("ACTUALIZO EL AVISO CORRECTAMENTE");
        } catch (Exception e) {
            MostrarMensaje("ERROR AL ACTUALIZAR EL AVISO :" + e.toString());
        }
    }
    //************************************************************************************
    /** Returns true only when the stored aviso was deleted. */
    public boolean EliminarAviso(){
        try {
            // Existence is decided by scanning all stored rows for the same IRNGrupo before
            // deleting.
            if(Existe_Grupo(vp_Aviso)){
                grupo_controller auxAviso = new grupo_controller(contexto);
                auxAviso.Delete(vp_Aviso);
                MostrarMensaje("SE ELIMINO EL AVISO CORRECTAMENTE");
                return true;
            }
            else{
                MostrarMensaje("El AVISO NO existe ");
            }
        } catch (Exception e) {MostrarMensaje("Error en el AVISO "+e.toString());}
        return false;
    }
    //************************************************************************************
    public void GuardarAviso(){
        try {
            // Only the stored admin may save. Admin and name must be non-empty. A value of only
            // spaces still passes.
            if(!Android_ID.equals(vpAdminGrupo)) {MostrarMensaje("No puede modificar Avisos donde usted no es el admin");}
            else if ((!txtNitCliente.getText().toString().equals("")) && (!txtNomCliente.getText().toString().equals(""))) {
                // Keeps the received record's IRNGrupo so Update targets the same record; the
                // admin identifier comes from txtCelular, the admin name from txtNitCliente with
                // spaces trimmed, the state is set to Activo and the count to 0.
                claseGrupo Usuario = new claseGrupo(0,vp_Aviso.getIRNGrupo().toString(),txtNomCliente.getText().toString(),txtCelular.getText().toString(),txtNitCliente.getText().toString().trim(),"Activo",0);
                ActualizarBaseDatos(Usuario);
                // After the local update, the export file is rebuilt and uploaded so the remote
                // copy matches the database.
                CreaSubeTXTfromSQLite();
                MostrarMensaje("El Perfil fue actualizado");
            }//IF
            else{MostrarMensaje("Existe valores vacios !!!");}
        } catch (Exception e) {MostrarMensaje("Error en el USUARIO"+e.toString());}
    }
    //************************************************************************************
    public void GuardarGrupo(){
        try {
            // Only the stored admin may save.
            if(Android_ID.equals(vpAdminGrupo)) {
                if ((!txtNitCliente.getText().toString().equals("")) && (!txtNomCliente.getText().toString().equals(""))) {
                    // This temporary record only supplies the admin values used as the lookup key;
                    // its empty IRNGrupo is not stored.
                    claseGrupo Usuario = new claseGrupo(0,"",txtNomCliente.getText().toString(),txtCelular.getText().toString(),txtNitCliente.getText().toString().trim(),"Activo",0);
                    claseGrupo xGrupo = new claseGrupo();
                    xGrupo = new grupo_controller(contexto).list_by_GRUPO_Admin2(Usuario);
                    // Rebuilt from the stored record's IRNGrupo and admin values, with only the
                    // name taken from the form.
                    Usuario = new claseGrupo(0,xGrupo.getIRNGrupo(),txtNomCliente.getText().toString(),xGrupo.getIRNAdmin1(),xGrupo.getAdmin1(),"Activo",0);
                    ActualizarBaseDatos(Usuario);
                    // Besides the local update, the same values are pushed to Firebase Realtime
                    // Database.
                    GuardarUsuarioFirebase(Usuario);
                    MostrarMensaje("El Perfil fue actualizado");
                }
                else{
                    MostrarMensaje("Existe valores vacios !!!");
                }//else
            }//If Android
            else{MostrarMensaje("No puede modificar Grupos donde usted no es el admin de la Red Social CHATi");}
        } catch (Exception e) {MostrarMensaje("Error en el USUARIO"+e.toString());}
    }
    //************************************************************************************
    public boolean Existe_Cliente_Q1(claseCliente vpCliente){
        return false;
    }
    //************************************************************************************
    public void GuardarUsuarioFirebase(claseGrupo vpGrupo){
        Map<String, Object> valores3= new HashMap<String, Object>();

        // Both references point to the same child, "Grupo|Grupo".
        rootGrupo = FirebaseDatabase.getInstance().getReference().child("Grupo|Grupo");


        DatabaseReference roottrabajo= FirebaseDatabase.getInstance().getReference().child("Grupo|Grupo");


        roottrabajo.updateChildren(valores3);
        // There is one child per admin identifier, so saving again for the same admin overwrites
        // these four keys; updateChildren merges keys and leaves other children untouched.
        DatabaseReference messageRoot = roottrabajo.child(vpGrupo.getIRNAdmin1());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Admin", vpGrupo.getAdmin1().toString());
        map.put("ID", vpGrupo.getIRNGrupo());
        map.put("IDAdmin", vpGrupo.getIRNAdmin1());
        map.put("Nombre", vpGrupo.getNomGrupo());
        messageRoot.updateChildren(map);

    }
    //************************************************************************************
    public boolean Existe_Grupo(claseGrupo vpGrupo){
        boolean Existe=false;
        grupo_controller xGrupos = new grupo_controller(contexto);
        ArrayList<claseGrupo> Lista_Grupos = xGrupos.list_by_Grupos();

        // Checks every row without stopping early, matching on IRNGrupo with equals.
        for(claseGrupo vpUsu: Lista_Grupos)
            if(vpUsu.getIRNGrupo().equals(vpGrupo.getIRNGrupo())){Existe=true;}
        return Existe;
    }
    //************************************************************************************
    public void CargarImagenSD(String GrupoImagen){

        String ExtStorageDirectory = Environment.getExternalStorageDirectory()+ "/Exportados/";
        File dir = new File(ExtStorageDirectory);
        File file = new File(dir, GrupoImagen+".jpg");
        try {
            // When no cached file exists, nothing happens and the view keeps its layout image.
            if(file.exists()) {
                Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Exportados/", GrupoImagen+".jpg"));
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                // The picture is scaled to 600x600 and then cut round before being shown.
                bitmap = getRoundedCornerBitmap(resizeImage(bitmap,600,600));
                ChooseBoton.setImageBitmap(bitmap);}
        } catch (Exception e) {Toast.makeText(this, "Error al guardar en tarjeta SD ", Toast.LENGTH_SHORT).show();  }
    }
    //************************************************************************************
    public static Bitmap resizeImage(Bitmap superImagenASer, int anchoNuevo, int altoNuevo) {
        // creamos una matriz para el escalado y especificamos el escalado
        int nanchura = superImagenASer.getWidth();
        int nalturaa = superImagenASer.getHeight();
        Matrix scaleMatrix = new Matrix();
        // Each axis gets its own factor, so the aspect ratio is not kept: e.g. 1200x800 gives
        // factors 0.5 and 0.75, and the result is 600x600.
        scaleMatrix.postScale((float) anchoNuevo / nanchura, (float) altoNuevo / nalturaa);

        // Creamos nuestro bitmap re-escalado con la matriz
        Bitmap superImagenRedimensionada = Bitmap.createBitmap(superImagenASer, 0, 0, nanchura, nalturaa, scaleMatrix, true);
        return superImagenRedimensionada;
    }
    //************************************************************************************
    // Función para redondear las esquinas
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // The radius is far larger than half of either side, and drawRoundRect clamps it to half
        // the size, so a 600x600 input becomes a full circle.
        final float roundPx = 1000;
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the area outside the shape stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the shape was painted, so the color above only
        // supplies the mask's opacity.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
    //************************************************************************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns null data; the codes are shown and nothing else runs.
        if (data == null) {
            Toast.makeText(this, "No existen datos devueltos para la busqueda realizada .   | requestCode : "+requestCode+"   |   resultCode :"+resultCode, Toast.LENGTH_SHORT).show();
            return;
        }

        // Any other successful request is treated as a picker that returns a "cliente" parcel,
        // whose values fill the three text fields.
        if ((resultCode == RESULT_OK) && (requestCode != PICK_IMAGE_REQUEST) ){
            claseCliente respuesta = new claseCliente();
            respuesta = data.getParcelableExtra("cliente");
            txtNitCliente.setText(respuesta.getNitCliente());
            txtNomCliente.setText(respuesta.getnNomCliente().trim());
            txtCelular.setText(respuesta.getCelular().trim());
        }
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null )
        {
            filePath = data.getData();
            try {
                // The bitmap is decoded before the upload so the success listener can save and
                // show the same image.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                if(filePath != null)
                {
                    pd.show();
                    File file = new File(filePath.getPath());
                    // The remote name uses the same IRNGrupo-name pattern as the local cache that
                    // CargarImagenSD reads.
                    dirFirebase = "PerfilGrupos/"+vp_Aviso.getIRNGrupo().toString()+"-"+vp_Aviso.getNomGrupo().toString()+".jpg";
                    StorageReference riversRef = storageRef.child(dirFirebase);
                    riversRef
                            .putFile(filePath)
                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                                    pd.dismiss();
                                    Toast.makeText(form_grupo.this, "Carga exitosa !", Toast.LENGTH_SHORT).show();

                                    String ExtStorageDirectory = Environment.getExternalStorageDirectory()+ "/Exportados/";
                                    File dir = new File(ExtStorageDirectory);
                                    File file = new File(dir, vp_Aviso.getIRNGrupo().toString()+"-"+vp_Aviso.getNomGrupo().toString()+".jpg");
                                    try {
                                        // The local copy is written only after the upload
                                        // succeeds, as JPEG at quality 85 and at full size; only
                                        // the image shown is scaled and rounded.
                                        FileOutputStream outStream = new FileOutputStream(file);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                                        Bitmap roundedBitmap = getRoundedCornerBitmap(resizeImage(bitmap,600,600));
                                        ChooseBoton.setImageBitmap(roundedBitmap);
                                        outStream.flush();
                                        outStream.close();
                                        Toast.makeText(form_grupo.this, "Guardo en tarjeta SD Correctamente ", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Toast.makeText(form_grupo.this, "Error al guardar en tarjeta SD ", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception exception) {
                                    pd.dismiss();
                                    Toast.makeText(form_grupo.this, "Carga Fallo " + exception, Toast.LENGTH_SHORT).show();

                                }
                            });
                }
                else {
                    Toast.makeText(this, "Seleccione una imagen", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception exception){
                exception.printStackTrace();
                pd.dismiss();
                MostrarMensaje("Error al cargar la imagen : " + exception);
            }



        }
    }
    //************************************************************************************
    public void ListarCliente(){
    }
}
