/*
 * Runs the login screen. It fills the ID and password fields from the device's Android ID and the
 * locally stored user, checks typed credentials against the local CLIENTE table through
 * Cliente_controller, and then opens MainActivity or the client form. When the user is missing, it
 * offers a sync through usuario_ws; a separate path downloads a pipe-delimited users file from
 * Firebase Storage and inserts rows not yet stored. Profile photos are downloaded into an
 * Exportados folder on external storage, then scaled and rounded into the logo view. onCreate must
 * run first, since it sets contexto, the view fields, the IMEI field and the tables that every
 * later lookup relies on.
 */
package com.galvinix.csoleto.tabs.Cliente;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica29_Controller;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica36_Controller;
import com.galvinix.csoleto.tabs.Grupo.grupo_controller;
import com.galvinix.csoleto.tabs.MainActivity;
import com.galvinix.csoleto.tabs.Marcajes.Marcajes_Controller;
import com.galvinix.csoleto.tabs.Mensaje.mensaje_controller;
import com.galvinix.csoleto.tabs.R;
import com.galvinix.csoleto.tabs.Room.room_controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class form_login extends AppCompatActivity {
    /**
     * Firebase Storage handle; storageRef is the bucket root from which profile photos and the
     * users file are resolved by child path.
     */
    FirebaseStorage storage = FirebaseStorage.getInstance();
    StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/");
    /**
     * islandRef, localFile and DirectSD hold the reference, temp file and file name of the most
     * recent download; each new DescargaImagen or BajarTXTUsuariosfirebase call overwrites them.
     */
    StorageReference islandRef;
    File localFile;
    String DirectSD;
    public Button btnGrabar,btnCambiaPass;
    private EditText txtIDMovil,txtPassword;
    private ImageView iLogo;
    /**
     * Set to this activity in onCreate and passed to every Cliente_controller built here; it is
     * null until onCreate assigns it.
     */
    private Context contexto;
    /**
     * onCreate copies Android_ID into IMEI, so the value sent to the web services and stored per
     * user as IMEI is the Android ID, not a telephony identifier.
     */
    public String Android_ID,IMEI;
    private DatabaseReference rootUsuario;
    private LinearLayout layoutAnimado;

    /**
     * Reads the device ID from the telephony service; the annotation only silences the lint check,
     * and the call still needs the phone-state permission at run time.
     */
    public static String getImei(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        @SuppressLint("MissingPermission") String deviceId = manager.getDeviceId();
        return deviceId;
    }
    /**
     * finishAffinity closes this activity and the ones below it in the task that share its
     * affinity.
     */
    public void Salir(){
        finishAffinity();
    }
    /**
     * Collects each listed permission that is not yet granted and asks for all of them in one
     * request with request code 0. The request is asynchronous, so onCreate goes on with the ID
     * and database setup before the user answers.
     */
    public void PermisosVersion(){
        // Android shows one request at a time: the missing permissions go in a single request.
        ArrayList<String> pendientes = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // BLOQUE DE INTERNET
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(android.Manifest.permission.INTERNET);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.READ_LOGS);
        }

        // CALL_PHONE is checked only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {

                // shouldShowRequestPermissionRationale is false on the first ask and after "don't
                // ask again", and true after a plain denial, so CALL_PHONE joins the request in
                // the first two cases and is left out after a single refusal.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CALL_PHONE)) {

                    pendientes.add(Manifest.permission.CALL_PHONE);
                }
            }
        }

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CHANGE_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.CHANGE_NETWORK_STATE);
        }


        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.CHANGE_WIFI_STATE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.GET_ACCOUNTS);
        }
        //BLUETOOT
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.BLUETOOTH);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_PRIVILEGED) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.BLUETOOTH_PRIVILEGED);
        }
        //  SMS
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(android.Manifest.permission.SEND_SMS);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.READ_SMS);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(android.Manifest.permission.RECEIVE_SMS);
        }
        // An empty list means every permission is already granted, so no dialog appears.
        if (!pendientes.isEmpty()) {
            ActivityCompat.requestPermissions(this, pendientes.toArray(new String[0]), 0);
        }
    }
    /**
     * Shared click handler for both buttons, dispatched by view ID. Both branches first check the
     * typed ID and password against the local table and, when there is no match, offer the same
     * sync dialog.
     */
    public void ClickBoton(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // Login branch: the ping and a possible usuario_ws refresh run alongside, while
                // the IMEI check and the jump to MainActivity happen at once with the local data,
                // without waiting for the server.
                if(UsuarioValido()==true){
                    claseCliente oclaseCliente2 = new claseCliente(0,
                            txtIDMovil.getText().toString().trim(),
                            "",
                            txtPassword.getText().toString().trim(),
                            IMEI,
                            "","","",
                            "","");
                    // The ping waits on the network: it runs off the main thread, the rest back on it.
                    final String vIDMovil = txtIDMovil.getText().toString(), vPassword = txtPassword.getText().toString();
                    // The texts are captured at the click, so edits made while the ping runs do
                    // not change what usuario_ws receives; the ping blocks, so it runs on a worker
                    // thread and the result is handled back on the UI thread.
                    new Thread(new Runnable() { public void run() { final boolean enLinea = isOnlineNet();
                    runOnUiThread(new Runnable() { public void run() {
                    if (enLinea == true) {
                        new usuario_ws(form_login.this, R.layout.form_login,
                                vIDMovil,
                                vPassword,
                                IMEI);
                    }else{
                        MostrarMensaje("AVISO :  No tiene internet no se pudieron actualizar los datos del usuario");
                    }
                    }}); }}).start();
                    // getIMEI_Usuario returns "0" when no stored user matches, and otherwise the
                    // stored IMEI; a mismatch with this device's ID only warns, and login still
                    // proceeds.
                    String VIMEI=this.getIMEI_Usuario(oclaseCliente2);
                    if(!IMEI.equals(VIMEI)){
                        MostrarMensaje("AVISO : Con este dispositivo no podra marcar asistencia.");
                    }
                    // The posted UI runnable cannot run until this click handler returns, so
                    // irMain always reads the stored user before usuario_ws is even created.
                    this.irMain();
                    MostrarMensaje( "Acceso concedido !!!");
                }else{
                    // Unknown user: the dialog cannot be dismissed by back or an outside touch;
                    // "Sí" starts usuario_ws through BajarUsuarioBD with the typed values, and
                    // "No" only shows a toast.
                    AlertDialog.Builder builder = new AlertDialog.Builder(form_login.this);
                    builder.setMessage("¿ Este usuario no existe, Desea sincronizar los datos con el servidor ?");
                    builder.setTitle("USUARIO NO EXISTE");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MostrarMensaje("AVISO : Este proceso puede tardar unos minutos !!!");
                            BajarUsuarioBD();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MostrarMensaje("SE CANCELO LA IMPORTACION");
                        }
                    });
                    builder.show();
                }
                break;
            case R.id.btnCambiarPassword:
                // Change-password branch: the IMEI web service is called only when the stored IMEI
                // equals this device's ID, but form_cliente opens for any valid user.
                if(UsuarioValido()==true){
                    claseCliente oclaseCliente = new claseCliente(0,
                            txtIDMovil.getText().toString().trim(),
                            "",
                            txtPassword.getText().toString().trim(),
                            IMEI,
                            "","","",
                            "","");
                    String VIMEI=this.getIMEI_Usuario(oclaseCliente);
                    // On a mismatch the IMEI service is skipped without a message, and the form
                    // still opens below.
                    if(IMEI.equals(VIMEI)){
                        new Thread(new Runnable() { public void run() { final boolean enLinea = isOnlineNet();
                        runOnUiThread(new Runnable() { public void run() {
                        if (enLinea == true) {
                            new IMEI_ws(form_login.this, R.layout.tab_fragment_4);
                        }else{
                            MostrarMensaje("AVISO :  No tiene internet no se pudieron actualizar los datos del usuario");
                        }
                        }}); }}).start();
                    }
                    // The record passed in the "cliente" extra is the stored one, re-read with the
                    // typed ID and password.
                    claseCliente usuario = new Cliente_controller(contexto).list_by_Usuario_Password(oclaseCliente);
                    Intent xintent ;
                    xintent = new Intent(getApplicationContext(), form_cliente.class);
                    xintent.putExtra("cliente", usuario);
                    startActivityForResult(xintent, 0);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(form_login.this);
                    builder.setMessage("¿ Este usuario no existe, Desea sincronizar los datos con el servidor ?");
                    builder.setTitle("USUARIO NO EXISTE");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MostrarMensaje("AVISO : Este proceso puede tardar unos minutos !!!");
                            BajarUsuarioBD();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MostrarMensaje("SE CANCELO LA IMPORTACION");
                        }
                    });
                    builder.show();
                }
                break;
        }
    }
    /**
     * Builds a modal dialog from password_popup. The checkbox shows or masks both entries
     * together, and Aceptar compares the two entries and reports by toast whether they match.
     */
    public void CambiaPassword() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.password_popup, null);
        final EditText txtPassword1 = (EditText) dialogView.findViewById(R.id.txtPassword1);
        final EditText txtPassword2 = (EditText) dialogView.findViewById(R.id.txtPassword2);
        CheckBox cb_show_password = (CheckBox) dialogView.findViewById(R.id.cb_show_password12);
        cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A null transformation shows plain text; the password transformation masks it
                    // again.
                    txtPassword1.setTransformationMethod(null);
                    txtPassword2.setTransformationMethod(null);
                } else {
                    txtPassword1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    txtPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(form_login.this);
        builder.setTitle("Cambie su contraseña");
        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Toast.makeText(getBaseContext(), "Cancelo transaccion", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pass1=(txtPassword1).getText().toString();
                String pass2=(txtPassword2).getText().toString();
                // Only the equality of the two entries decides which message appears; nothing is
                // written here.
                if(pass1.equals(pass2)){
                    MostrarMensaje("NOTA.- Cambio realizado con Exito !!");
                }else{
                    MostrarMensaje("ERROR.- No coinciden las contraseñas !!");
                }
            }
        });
        AlertDialog dialogo = builder.create();
        dialogo.show();
    }
    /**
     * True only when there is an active network that reports itself connected; with no active
     * network it returns false.
     */
    private boolean isNetDisponible() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }
    public Boolean isOnlineNet() {

        try {
            Process p = java.lang.Runtime.getRuntime().exec("ping -c 1 " + System.getProperty("rhmovil.ping.host", "www.google.es"));

            int val           = p.waitFor();
            boolean reachable = (val == 0);
            return reachable;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
    /**
     * Starts usuario_ws with the current field texts and IMEI, without a connectivity check first.
     */
    public void BajarUsuarioBD() {
        new usuario_ws(this, R.layout.form_login,txtIDMovil.getText().toString(),txtPassword.getText().toString(),IMEI);
    }
    //----------------------------BAJAR IMAGEN SD------------------------------------------------
    public void CargarImagenSD(String UsuarioID) {
        // Shows the user's photo from Exportados/<ID>.jpg, or the default logo when the ID would
        // resolve outside that folder (for example "../x") or the file is missing. A found photo
        // is scaled to 600x600 and clipped round. Any exception is swallowed, leaving the logo as
        // it was.
        String  path = Environment.getExternalStorageDirectory()+"/Exportados/";
        File imgFile = new  File(path);
        File imagen=new File(imgFile, UsuarioID+".jpg");
        try {
            // The containment check comes first, so an ID that leaves the folder never reaches the
            // file read.
            if(!dentroDeCarpeta(imgFile, imagen) || !imagen.exists()){
                iLogo.setImageResource(R.drawable.logo_main);
            }else {
                String   CarpetaDestino =Environment.getExternalStorageDirectory()+"/Exportados/";
                File logo=new File(CarpetaDestino + UsuarioID+".jpg");
                Uri myUri = Uri.fromFile(logo);
                // getBitmap loads the full-size file before resizeImage scales it.
                Bitmap bMap = (MediaStore.Images.Media.getBitmap(getContentResolver(), myUri));
                int witdh = 600;
                int height = 600;
                bMap = resizeImage(bMap, witdh, height);
                Bitmap imageRounded = getRoundedCornerBitmap(bMap);
                iLogo.setImageBitmap(imageRounded);
            }
        }catch (Exception ex){
        }
    }
    /**
     * Canonical paths resolve ".." and symbolic links, and the appended separator keeps a sibling
     * folder such as Exportados2 from passing as inside Exportados. An IOException counts as
     * outside.
     */
    private static boolean dentroDeCarpeta(File carpeta, File archivo) {
        try {
            String base = carpeta.getCanonicalPath() + File.separator;
            return archivo.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Fetches PerfilUsuarios/<ID>.jpg from Storage into a temp file and, on success, re-encodes it
     * as JPEG at quality 85 into Exportados/<ID>.jpg, then refreshes the logo with CargarImagenSD.
     * IDs that would escape Exportados return before any download, and a failed download is
     * ignored. The ID field's watcher calls it on every edit, so typing starts one download per
     * keystroke.
     */
    public void DescargaImagen(String UsuarioID) {
                   String CarpetaBase = Environment.getExternalStorageDirectory()+"/Exportados/";
                   if (!dentroDeCarpeta(new File(CarpetaBase), new File(CarpetaBase, UsuarioID+".jpg"))) {
                       return;
                   }
                   // The same ID names the remote PerfilUsuarios/<ID>.jpg and the local
                   // Exportados/<ID>.jpg.
                   islandRef = storageRef.child("PerfilUsuarios/"+UsuarioID+".jpg");
                   DirectSD =UsuarioID;
                   try {
                       // The success callback uses this final local, not the localFile field, so a
                       // later call that overwrites the field does not change which file this
                       // download decodes.
                       final File localFileAux = File.createTempFile("imageTemp", "jpg");
                       localFile = localFileAux;
                       islandRef.getFile(localFileAux)
                               .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {

                                   @Override
                                   public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                                       try {
                                           // decodeFile returns null for an unreadable image;
                                           // compress then throws, and the inner catch reports it
                                           // as a save error.
                                           Bitmap bitMap = BitmapFactory.decodeFile(localFileAux.getAbsolutePath());
                                           DirectSD=UsuarioID+".jpg";
                                           String  CarpetaDestino =Environment.getExternalStorageDirectory()+"/Exportados/";
                                           File directorio =new  File(CarpetaDestino);
                                           File imagen=new File(directorio, DirectSD);
                                           try {
                                               FileOutputStream miFileStream = new FileOutputStream(imagen);
                                               bitMap.compress(Bitmap.CompressFormat.JPEG, 85, miFileStream);
                                               miFileStream.flush();
                                               miFileStream.close();
                                               // The logo reloads only after the file is written
                                               // and closed, so CargarImagenSD reads the complete
                                               // image.
                                               CargarImagenSD(UsuarioID);
                                           }
                                           catch (Exception ex){
                                               Toast.makeText(getApplicationContext(), "Error al guardar en tarjeta SD ", Toast.LENGTH_SHORT).show();

                                           }
                                       } catch (Exception e) {
                                           e.printStackTrace();
                                       }
                                   }
                               }).addOnFailureListener(new OnFailureListener() {
                           @Override
                           public void onFailure(Exception exception) {
                           }
                       });
                   } catch (IOException e) {
                       e.printStackTrace();
                       Toast.makeText(getApplicationContext(), "Error al bajar imagen ", Toast.LENGTH_SHORT).show();
                   }
    }


    //----------------------VALIDAR USUARIO-----------------------------------
    private boolean UsuarioValido() {
        // Valid means the local table holds a user for the trimmed ID and password typed in;
        // Existe_Usuario does the check.
        boolean lLogin;
        claseCliente cliente=new claseCliente(0,
                txtIDMovil.getText().toString().trim(),
                "",
                txtPassword.getText().toString().trim(),
                IMEI,"","","","","");

        lLogin=this.Existe_Usuario(cliente);

        return lLogin;
    }
    //============================BAJAR TXT USUARIOS==========================================
    public void BajarTXTUsuariosfirebase() {
        // Downloads DB/TR4iUsuarios.txt directly into Exportados and imports it with
        // LeerArchivoUsuarios only on success; a failed download shows nothing.
        islandRef = storageRef.child("DB/"+"TR4iUsuarios"+".txt");
        DirectSD="TR4iUsuarios";
        DirectSD="TR4iUsuarios"+".txt";
        String  CarpetaDestino =Environment.getExternalStorageDirectory()+"/Exportados/";
        File directorio =new  File(CarpetaDestino);
        File archivo=new File(directorio, DirectSD);
        islandRef.getFile(archivo).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        try {
                            LeerArchivoUsuarios();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
            }
        });
    }
    /**
     * Returns the text before the first "|". With no "|", indexOf gives -1 and substring throws,
     * so LeerArchivoUsuarios appends one to each line.
     */
    public String getDato(String sLinea) {
        String sdato = "";
        int iNumero = 0;
        iNumero = sLinea.indexOf("|");
        sdato = sLinea.substring(0, iNumero);
        return sdato;
    }
    /**
     * Reads Exportados/TR4iUsuarios.txt line by line and inserts each user not already stored,
     * pairing it with this device's IMEI. Any error stops the import at that line and shows it in
     * a toast; rows inserted before it stay.
     */
    public void LeerArchivoUsuarios() {
        String sNombreUsuario = "";
        String sPassword = "";
        String sIMEI = "";
        String sID="";
        String sNombreFicheroLocal="";
        String nRuta=Environment.getExternalStorageDirectory()+"/Exportados/";
        sNombreFicheroLocal="TR4iUsuarios";
        String nnombre_fichero=nRuta+sNombreFicheroLocal+".txt";
        File  file = new File(nnombre_fichero);
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = br.readLine();
            // Cada linea: ID|NombreUsuario|Password
            while (line != null) {
                // The trailing "|" gives the last field a delimiter. Example: "7|Ana|x" becomes
                // "7|Ana|x|", giving ID "7", name "Ana" and password "x". A line holding only "7"
                // gives ID "7" and then fails on the empty remainder.
                line = line + "|";
                sID=getDato(line);
                // Each field and its "|" are cut off the front before the next getDato call.
                line = line.substring((sID.length() + 1), line.length());
                sNombreUsuario =getDato(line);
                line = line.substring((sNombreUsuario.length() + 1), line.length());
                sPassword=getDato(line);
                sIMEI=IMEI;

                claseCliente cliente=new claseCliente(0,
                        sID,
                        sNombreUsuario,
                        sPassword,
                        sIMEI,
                        "","","",
                        "","");
                // Rows already matching on ID and password are skipped, not updated.
                if(this.Existe_Usuario(cliente)==false){
                    this.RegistrarBaseDatos(cliente);
                }
                line = br.readLine();
                }
                br.close();
            MostrarMensaje("Importacion del servidor correcta .. !!");
        }catch (Exception e)
        {
            Toast.makeText(this, "Error..." + e.toString(),  Toast.LENGTH_SHORT).show();
        }
    }

   /**
    * Creates Exportados under external storage when it is not already a directory; mkdir makes
    * only that one level, and its result is not checked. Downloads and CargarImagenSD write to and
    * read from this folder.
    */
   public void crearDir() {
        File f = new File(Environment.getExternalStorageDirectory() + "/Exportados");
        if (!f.isDirectory()) {
            String nPath = Environment.getExternalStorageDirectory().toString();
            nPath += "/Exportados";
            File folder = new File(nPath);
            folder.mkdir();
        }
    }

    //----------------------MOSTRAR MENSAJE-----------------------------------
    private void MostrarMensaje(String mensaje) {
        // Long toast on this activity; callers on worker threads go through runOnUiThread, as
        // ClickBoton does.
        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
    }

    //----------------------INSERTAR EN LA BASE DE DATOS-----------------------------------
    private void RegistrarBaseDatos(claseCliente cliente) {
        // create_table_CLIENTE is called before every insert, and a failure in either step is
        // reported by toast instead of being thrown.
        try {
            new Cliente_controller(contexto).create_table_CLIENTE();

            new Cliente_controller(contexto).Insert(cliente);
        } catch (Exception ex) {
            Toast.makeText(this, "ERROR AL GUARDAR AL USUARIO :" + ex.toString(), Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Part of an "ID|Nombre" string before the first "|"; throws when there is no "|".
     */
    public String getAndroid_ID(String sLinea) {
        String sdato = "";
        int iNumero = 0;
        iNumero = sLinea.indexOf("|");
        sdato = sLinea.substring(0, iNumero);
        return sdato;
    }
    /**
     * Part after the first "|". With no "|", indexOf gives -1, so the index becomes 0 and the
     * whole string comes back. Example: "abc|Nombre1" gives "Nombre1".
     */
    public String getAndroid_Nombre(String sLinea) {
        String sdato = "";
        int iNumero = 0;
        iNumero = sLinea.indexOf("|");
        sdato = sLinea.substring(iNumero + 1, sLinea.length());
        return sdato;
    }
    /**
     * Converts only CRLF pairs; a lone "\r" stays.
     */
    static String convertToUNIXNewlines(String cadena) {
        return cadena.replace("\r\n", "\n");
    }
    static String convertToWindowsNewlines(String cadena) {
        // Normalising first keeps existing CRLF pairs from turning into CR CR LF. Example:
        // "a\r\nb\nc" becomes "a\nb\nc" and then "a\r\nb\r\nc".
        cadena = convertToUNIXNewlines(cadena);
        return cadena.replace("\n", "\r\n");
    }
    //============================CAMBIO DE TAMAÑO DE IMAGEN============

    public static Bitmap resizeImage(Bitmap originalBitmap, int newWidth, int newHeight){
        // Width and height scale independently, so the aspect ratio is not kept: 1200x900 gets
        // factors 0.5 and about 0.667, giving 600x600. The last createBitmap argument turns on
        // filtering.
        int originalWidth = originalBitmap.getWidth();
        int originalHeigth = originalBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float)newWidth/originalWidth, (float)newHeight/originalHeigth);
        Bitmap resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeigth, matrix, true);
        return resizedBitmap;
    }
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // Paints a filled rounded rectangle on a transparent ARGB_8888 canvas, then draws the
        // photo with SRC_IN, so its pixels survive only where that shape was painted and the rest
        // stays transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // The radius is far beyond half of the 600-pixel side that CargarImagenSD passes in, so
        // the corners meet and a square image is clipped to a circle.
        final float roundPx = 1000;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, so the paint
        // colour itself never shows.
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
    /**
     * Same create-then-write pattern as RegistrarBaseDatos, but it calls Update and reports
     * success as well as failure.
     */
    private void ActualizarBaseDatos(claseCliente cliente) {
        try {
            new Cliente_controller(contexto).create_table_CLIENTE();
            new Cliente_controller(contexto).Update(cliente);
            Toast.makeText(this, "ACTUALIZO AL USUARIO CORRECTAMENTE", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(this, "ERROR AL ACTUALIZAR AL USUARIO :" + ex.toString(), Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Saves the typed user only when the typed ID equals this device's Android ID: the local row
     * is updated and "ID|name" is pushed to Firebase. Empty fields stop early with a toast. On any
     * exception it tries once more by inserting instead of updating, under the same ID condition.
     */
    public void GuardarCliente() {
        claseCliente oclaseCliente;
        try {
            if (txtIDMovil.getText().toString().equals("") || txtPassword.getText().toString().equals("")) {
                Toast.makeText(form_login.this, "Existe valores vacios !!!", Toast.LENGTH_LONG).show();
                return;
            }
            oclaseCliente = new claseCliente(0,
                    txtIDMovil.getText().toString().trim(),
                    "",
                    txtPassword.getText().toString(),
                    IMEI,
                    "","","",
                    "","");
            // Only this device's own ID can be changed; any other ID is refused with a toast.
            if (this.Android_ID.equals(txtIDMovil.getText().toString().trim())) {
                Toast.makeText(form_login.this, "El USUARIO ya existe se actualizaran sus datos", Toast.LENGTH_LONG).show();
                // The contacts see the stored user's name, never the password
                String nombre = new Cliente_controller(contexto).list_by_Usuario_Password(oclaseCliente).getnNomCliente();
                ActualizarBaseDatos(oclaseCliente);
                // The name comes from the stored row, read before the update.
                GuardarUsuarioFirebase(txtIDMovil.getText().toString().trim()+"|"+nombre);
            } else {
                Toast.makeText(form_login.this, "No puede modificar usuarios de la Red Social CHATi", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(form_login.this, "Error en el USUARIO" + ex.toString(), Toast.LENGTH_LONG).show();
            // The fallback inserts a row with the same ID and password; an exception thrown here
            // is not caught.
            claseCliente oclaseCliente2 = new claseCliente(0,
                    txtIDMovil.getText().toString().trim(),
                    "",
                    txtPassword.getText().toString().trim(),
                    IMEI,
                    "","","",
                    "","");
            if (this.Android_ID.equals(txtIDMovil.getText().toString().trim())) {
                Toast.makeText(form_login.this, "El USUARIO ya existe se actualizaran sus datos", Toast.LENGTH_LONG).show();
                String nombre = new Cliente_controller(contexto).list_by_Usuario_Password(oclaseCliente2).getnNomCliente();
                this.RegistrarBaseDatos(oclaseCliente2);
                GuardarUsuarioFirebase(txtIDMovil.getText().toString().trim()+"|"+nombre);
            }
        }
    }
    /**
     * Expects "ID|Nombre" and writes the ID and Nombre fields under the "Usuario|Usuario" node at
     * the child named by the ID. updateChildren merges the given keys and leaves the node's other
     * children in place.
     */
    public void GuardarUsuarioFirebase(String sMovil) {
        //USUARIOS
        String sAndroid_ID=this.getAndroid_ID(sMovil);
        String sAndroid_Nombre=this.getAndroid_Nombre(sMovil);
        // The node key contains a literal "|", so both halves form one child name.
        rootUsuario  = FirebaseDatabase.getInstance().getReference().child("Usuario|Usuario");
        Map<String,Object> map = new HashMap<>();
        rootUsuario.updateChildren(map);
        DatabaseReference newUsuario = rootUsuario.child(sAndroid_ID);
        Map<String, Object> mapU = new HashMap<>();
        mapU.put("ID",sAndroid_ID);
        mapU.put("Nombre",sAndroid_Nombre);
        newUsuario.updateChildren(mapU);
    }
    public String DesCifradoAES128(String sCadena) {
       // resta 128 al codigo de cada caracter
       String sEncryRetorno = "";
       int KEY;
       for ( int i = 0; i < sCadena.length(); i++) {
            String parte = (sCadena.substring(i, (i + 1)));
            // Codes under 128 go negative and wrap on the char cast: 65 gives 65473, while 200
            // gives 72.
            KEY = parte.charAt(0) - 128;
            sEncryRetorno = sEncryRetorno + (char) KEY;
        }
        return sEncryRetorno;
    }
    /**
     * Looks up the stored user for the given ID and password; the NIT field carries the ID and
     * Celular carries the password, as onCreate's setters and field fill show. Returns the stored,
     * trimmed IMEI when both match, and "0" otherwise.
     */
    public String getIMEI_Usuario(claseCliente cliente) {
        String IMEI="0";
        String sNitCliente1="";
        String sNitCliente2="";
        String sCelular1="";
        String sCelular2="";
        claseCliente cliente1 = new Cliente_controller(contexto).list_by_Usuario_Password(cliente);
        sNitCliente1=cliente.getNitCliente();
        sNitCliente2=cliente1.getNitCliente();
        sCelular1=cliente.getCelular();
        sCelular2=cliente1.getCelular();
        // Equality on both fields means the lookup returned this same ID and password; any other
        // result leaves "0".
        if (sNitCliente1.equals(sNitCliente2) && sCelular1.equals(sCelular2)) {
            IMEI = cliente1.getIMEI().toString().trim();
        }
        return IMEI;
    }
    /**
     * Same lookup as getIMEI_Usuario, but it answers only whether the stored ID and password equal
     * the given ones; UsuarioValido and LeerArchivoUsuarios both rely on it.
     */
    public boolean Existe_Usuario(claseCliente cliente) {
        claseCliente cliente1;
        boolean lex = false;
        String sNitCliente1="";
        String sNitCliente2="";
        String sCelular1="";
        String sCelular2="";
        cliente1 = new Cliente_controller(contexto).list_by_Usuario_Password(cliente);
        sNitCliente1=cliente.getNitCliente();
        sNitCliente2=cliente1.getNitCliente();
        sCelular1=cliente.getCelular();
        sCelular2=cliente1.getCelular();
        if (sNitCliente1.equals(sNitCliente2) && sCelular1.equals(sCelular2)){
            lex=true;
        }
        return lex;
    }
    /**
     * True when any row from list_by_CLIENTE2 has the same NIT; the loop scans every row even
     * after a match, which does not change the result.
     */
    public boolean Existe_Cliente(claseCliente cliente){
        boolean lex = false;
        for (claseCliente oclaseCliente : new Cliente_controller(contexto).list_by_CLIENTE2()) {
            if (oclaseCliente.getNitCliente().equals(cliente.getNitCliente()) == true) {
                lex=true;
            }
        }
        return lex;
    }

    /**
     * Same NIT match, over the rows that list_by_CLIENTE3 returns for the given client.
     */
    public boolean Existe_Cliente_Q1(claseCliente cliente) {
        boolean lex = false;
        for (claseCliente oclaseCliente : new Cliente_controller(contexto).list_by_CLIENTE3(cliente)) {
            if (oclaseCliente.getNitCliente().equals(cliente.getNitCliente()) == true) {
                lex=true;
            }
        }
        return lex;
    }
    /**
     * Re-reads the full stored record for the typed ID and password and hands it to MainActivity
     * in the "Usuario" extra. The request code is 0 and onActivityResult only calls super, so no
     * result is used.
     */
    public void irMain() {
        claseCliente xclaseCliente = new claseCliente(0,
                txtIDMovil.getText().toString().trim(),
                "",
                txtPassword.getText().toString().trim(),
                IMEI,"","","","","");
        xclaseCliente=new Cliente_controller(contexto).list_by_Usuario_Password(xclaseCliente);
        Intent xintent = new Intent(this, MainActivity.class);
        xintent.putExtra("Usuario", xclaseCliente);
        startActivityForResult(xintent, 0);
    }
    /**
     * Opens vista_cliente with request code 0.
     */
    public void BuscarCliente(){
        Intent xintent ;
        xintent = new Intent(this, vista_cliente.class);
        startActivityForResult(xintent, 0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * Order matters: views are bound before listeners and defaults; CrearBaseDatos runs before the
     * Cliente_controller lookup, so the CLIENTE table exists; crearDir runs before any download
     * can write into Exportados. The stored user, found by the device ID and the default password,
     * then replaces the defaults in both fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_login);
        this.contexto = this;
        this.btnGrabar = (Button) findViewById(R.id.btnLogin);
        this.btnCambiaPass = (Button) findViewById(R.id.btnCambiarPassword);
        this.txtIDMovil = (EditText) findViewById(R.id.txtIDMovil);
        this.txtPassword = (EditText) findViewById(R.id.txtPassword);
        this.iLogo = (ImageView) findViewById(R.id.logo);
        // This checkbox toggles masking on the login password field only.
        CheckBox cb_show_password = (CheckBox) findViewById(R.id.cb_show_passwordLogin);
        cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // show password
                    txtPassword.setTransformationMethod(null);
                } else {
                    // hide password
                    txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        btnGrabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });
        btnCambiaPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });
        PermisosVersion();
        // The Android ID serves as both the default login ID and the IMEI value.
        Android_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        IMEI=Android_ID;
        txtIDMovil.setText(Android_ID);
        txtPassword.setText("CHANGE_ME_PASSWORD");
        CrearBaseDatos();
        crearDir();
        claseCliente usuario = null;
        claseCliente cliente = new claseCliente();
        cliente.setNitCliente(this.Android_ID);
        cliente.setNomCliente("Desconocido");
        cliente.setCelular("CHANGE_ME_PASSWORD");
        // Lookup by the device ID and the default password; a stored user found here refills both
        // fields with its own values.
        try {
            usuario = new Cliente_controller(contexto).list_by_Usuario_Password(cliente);
        } catch (Exception ex) {
            // The form keeps the device's ID and the default password
            usuario = cliente;
            MostrarMensaje("ERROR al leer el usuario : " + ex);
        }
        txtIDMovil.setText(usuario.getNitCliente());
        txtPassword.setText(usuario.getCelular());
        // The watcher is attached only after the fields are filled, so the setText calls above
        // start no photo download. From here on, every change to the ID field calls DescargaImagen
        // with the trimmed text.
        TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DescargaImagen(txtIDMovil.getText().toString().trim());
            }
            @Override
            public void beforeTextChanged(CharSequence s,int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editableText) {
            }
        };
        txtIDMovil.addTextChangedListener(fieldValidatorTextWatcher);
    }
    /**
     * Creates the app's local tables in sequence; a failing call skips the ones after it, and the
     * exception is swallowed without a message.
     */
    private void CrearBaseDatos() {
        try {
            Marcajes_Controller marcajes_controller = new Marcajes_Controller(getApplicationContext());
            marcajes_controller.create_table_MARCAJES();
            ClaseGenerica29_Controller vacaciones_controller = new ClaseGenerica29_Controller(getApplicationContext());
            vacaciones_controller.create_table_VACACIONES();
            ClaseGenerica36_Controller asistencia_controller = new ClaseGenerica36_Controller(getApplicationContext());
            asistencia_controller.create_table_Asistencia();
            //------------Apertura de BASE las tablas---------------------------
            Cliente_controller controller_cliente = new Cliente_controller(getApplicationContext());
            controller_cliente.create_table_CLIENTE();
            room_controller controller_room = new room_controller(getApplicationContext());
            controller_room.create_table_CHAT();
            mensaje_controller controller_chat = new mensaje_controller(getApplicationContext());
            controller_chat.create_table_MENSAJE();
            grupo_controller grupo = new grupo_controller(getApplicationContext());
            grupo.create_table_Grupo();
        } catch (Exception ex) {
        }
    }
}
