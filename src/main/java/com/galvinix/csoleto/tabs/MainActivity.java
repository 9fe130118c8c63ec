package com.galvinix.csoleto.tabs;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.melnykov.fab.FloatingActionButton;
import com.galvinix.csoleto.tabs.Chat.MainChat;
import com.galvinix.csoleto.tabs.Chat.ProgressIntentService;
import com.galvinix.csoleto.tabs.Cliente.Cliente_controller;
import com.galvinix.csoleto.tabs.Cliente.asistencia_ws;
import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.Cliente.form_cliente;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica29_Controller;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica36_Controller;
import com.galvinix.csoleto.tabs.Grupo.claseGrupo;
import com.galvinix.csoleto.tabs.Grupo.grupo_controller;
import com.galvinix.csoleto.tabs.Marcajes.Marcajes_Controller;
import com.galvinix.csoleto.tabs.Mensaje.mensaje_controller;
import com.galvinix.csoleto.tabs.Pagos.NumberToLetterConverter;
import com.galvinix.csoleto.tabs.Pagos.clasePagos;
import com.galvinix.csoleto.tabs.Pagos.form_pagos_head;
import com.galvinix.csoleto.tabs.Pagos.pagos_controller;
import com.galvinix.csoleto.tabs.Room.room_controller;
import com.galvinix.csoleto.tabs.TabsSheet.PagerAdapter;
import com.galvinix.csoleto.tabs.TabsSheet.TabFragment2;
import com.galvinix.csoleto.tabs.TabsSheet.TabFragment4;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Single activity hosting the tab pager and every dialog, download, upload and PDF helper below;
 * all helpers run on the main thread unless noted, and Firebase task listeners also call back on
 * it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Floating button; its click goes through ClickBoton, which matches the view id.
     */
    public FloatingActionButton btnFlotante;
    /**
     * Title used by GuardarAviso, GuardarGrupo and CrearGrupo; starts as "Aviso 1" in onCreate and
     * is replaced by the text typed in InputBox.
     */
    private String name;
    /**
     * Root of the Realtime Database; only CrearGrupo writes here, adding a key named after the
     * current title.
     */
    private DatabaseReference root = FirebaseDatabase.getInstance().getReference().getRoot();

    /**
     * Set only when the launching intent carries extras; GuardarAviso and the menu_estado branch
     * dereference it, so they need an activity started with a "Usuario" extra.
     */
    private claseCliente vp_Usuario;
    /**
     * Assigned on each GuardarUsuarioFirebase call to the "Usuario|Usuario" node.
     */
    private DatabaseReference rootUsuario;
    /**
     * Assigned on each GuardarGrupoFirebase call to the "Grupo|Grupo" node.
     */
    private DatabaseReference rootGrupo;
    /**
     * Payment node watched by ActualizaFromFirebase; the '|' is part of the child key, not a path
     * separator.
     */
    private DatabaseReference rootPagos = FirebaseDatabase.getInstance().getReference().child("Pagos|Pagos");
    /**
     * Lowest quota number that counts as up to date; stays 1 until LeerArchivoCuotaVigente reads
     * CuotaVigente.txt, and is read by Existe_Cuota_Pagada and printed by ExportarPDF.
     */
    private int vp_CuotaVigente = 1;

    /**
     * Folder under external storage root where every downloaded, generated or exported file is
     * placed; created by crearDir.
     */
    private static final String NOMBRE_DIRECTORIO = "Exportados";
    /**
     * Fixed name of the payment extract, so each ExportarPDF call overwrites the previous one.
     */
    private static final String NOMBRE_DOCUMENTO = "FactExtracto.pdf";
    private static final String ETIQUETA_ERROR = "ERROR";

    //CARGA DE ARCHIVOS FIREBASE STORAGE
    ProgressDialog pd;
    /**
     * storage and storageRef are set once in the constructor; islandRef, localFile and DirectSD
     * are overwritten by every download helper, so only the latest call's values remain in them.
     */
    FirebaseStorage storage;
    StorageReference storageRef;
    StorageReference islandRef;
    Uri filePath;
    /**
     * IMEI and Android_ID both start as the device's ANDROID_ID secure setting; Android_ID is then
     * replaced by the user's NIT when the intent carries a user.
     */
    String IMEI,Android_ID,DirectSD;
    /**
     * Temp file of the latest DescargaImagen call.
     */
    File localFile;
    /**
     * Holds this activity; the payment helpers pass it to their controllers.
     */
    private Context contexto;

    //VARIABLES TEMPORALES
    private String p_Atributo1;
    /**
     * These fields and p_Atributo1 receive one payment's ten values in ActualizaFromFirebase's
     * child listener; each payment overwrites the previous one's values.
     */
    private String p_Atributo2;
    private String p_Atributo3;
    private String p_CodCta;
    private String p_Codigo;
    private String p_Fecha;
    private String p_Monto;
    private String p_Nombre;
    private String p_NroCuota;
    private String p_NroFactura;

    //GOOGLE CONTACTOS
    private Uri contactUri;

    /**
     * Storage is bound when the activity object is created, before onCreate, so storageRef is
     * ready for any helper; every Storage path below is resolved as a child of this bucket root.
     */
    public MainActivity() {
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/");
    }

    /**
     * Order matters here: permissions are requested, the folder and tables are created, and the
     * user is taken from the intent before the UI and service start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Asks for all missing permissions in one request; the request is asynchronous, so the
        // file steps below may run before the user answers.
        PermisosVersion();

        name = "Aviso 1";//TITULO DEL AVISO POR DEFECTO

        contexto=this;//CONTEXTO
        btnFlotante = (FloatingActionButton) findViewById (R.id.btnFlotante);
        btnFlotante.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                ClickBoton(arg0);
            }
        });

        // Chained assignment: both fields get the same ANDROID_ID string.
        IMEI = Android_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        CrearBaseDatos();
        crearDir();


        // A non-null extras bundle is expected to hold a "Usuario" parcelable; if it is absent,
        // getParcelable returns null and getNitCliente throws.
        Bundle extras = getIntent ().getExtras ();
        if (extras != null) {
            claseCliente vp_UsuarioAux = new claseCliente ();
            vp_UsuarioAux  = extras.getParcelable("Usuario");
            vp_Usuario =vp_UsuarioAux;
            Android_ID=vp_UsuarioAux.getNitCliente();

            Intent intent = new Intent(this, TabFragment4.class);
            intent.putExtra("Usuario", vp_UsuarioAux);

            Intent intent1 = new Intent(this, TabFragment2.class);
            intent1.putExtra("Usuario", vp_UsuarioAux);
        }

        // Shared progress dialog; CreaSubeTXTfromSQLite shows it during the upload and both upload
        // listeners dismiss it.
        pd=new ProgressDialog(this);
        pd.setMessage("Cargando....");

        // The filter matches the two actions used with ProgressIntentService, so the receiver
        // hears its local broadcasts.
        IntentFilter mStatusIntentFilter = new IntentFilter("com.herprogramacion.memoryout.action.RUN_INTENT_SERVICE");
        mStatusIntentFilter.addAction("com.herprogramacion.memoryout.action.RUN_SERVICE");
        ResponseReceiver mResponseReceiver = new ResponseReceiver();

        // Local broadcasts stay within this app; the receiver is registered for the activity's
        // lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(mResponseReceiver, mStatusIntentFilter);

        // The action set here is one of the two actions in the filter above.
        Intent intentTint= new Intent(this, ProgressIntentService.class);
        intentTint.setAction("com.herprogramacion.memoryout.action.RUN_INTENT_SERVICE");

        MainActivity.this.startService(intentTint);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Three tabs are added in order; the adapter gets the tab count, so pager position i and
        // tab position i stay in step.
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("RRHH"));
        tabLayout.addTab(tabLayout.newTab().setText("AVISOS"));
        tabLayout.addTab(tabLayout.newTab().setText("INFO"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        // Swiping the pager moves the tab indicator; the tab listener below does the reverse, so
        // both stay in sync either way.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        btnFlotante.setFocusable(true);
    }
    /**
     * Reads the telephony device ID through TelephonyManager; the caller's app needs phone-state
     * permission for the call to succeed.
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    public void ClickBoton(View v) {
        // Dispatches on view id; only the floating button is handled, other ids fall through with
        // no action.
        switch(v.getId()) {
            case R.id.btnFlotante: AbreInputBox();
                break;
        }
    }
    /**
     * The floating button only shows this note; InputBox, which would create an aviso, is not
     * reached from here.
     */
    public void AbreInputBox(){
        MostrarMensaje("NOTA : Esta version no crea Avisos");
    }
    /**
     * Downloads PerfilGrupos/<p_IRN>.jpg from Storage into a temp file, then re-encodes it as a
     * JPEG into Exportados/<p_IRN>.jpg; e.g. p_IRN "7-Reunion" gives Exportados/7-Reunion.jpg.
     */
    public void DescargaImagen(String p_IRN){
        islandRef = storageRef.child("PerfilGrupos/" + p_IRN + ".jpg");//CARPETA DE BAJADA FIREBASE

        DirectSD=p_IRN;
        try {
            // The callback reads this final local rather than the localFile field, so overlapping
            // calls from LeerArchivoTXT each decode their own temp file.
            final File localFileAux = File.createTempFile("imageTemp", "jpg");
            localFile=localFileAux;
            islandRef.getFile(localFile)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                            // Successfully downloaded data to local file

                            try {
                                // decodeFile returns null for data that is not an image, and
                                // compress then throws; the inner catch turns that into the
                                // SD-card toast.
                                Bitmap bitmap = BitmapFactory.decodeFile(localFileAux.getAbsolutePath());
                                DirectSD=p_IRN + ".jpg";
                                // The Exportados folder must exist already; FileOutputStream
                                // creates the file but not the folder.
                                String dir=Environment.getExternalStorageDirectory() + "/" + NOMBRE_DIRECTORIO + "/";//ruta de salida
                                File file = new File(dir);
                                File file_name = new File(file,DirectSD);//direccion de la imagen
                                FileOutputStream fOut = null;
                                try {
                                    fOut = new FileOutputStream(file_name);
                                    // Quality 85 of 100 re-encodes the image rather than copying
                                    // the downloaded bytes.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG,85,fOut);
                                    fOut.flush();
                                    fOut.close();
                                } catch (Exception e) {
                                    //SI HAY ALGUN ERROR TE LO MUESTRA EN UN TOAST
                                    Toast.makeText(getApplicationContext(), "Error al guardar en tarjeta SD ", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                }
            });
        } catch (IOException e) {
            // Reached only when the temp file cannot be created; download failures go to the empty
            // failure listener and show nothing.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error al bajar imagen ", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Instance registered in onCreate for both ProgressIntentService actions; its onReceive takes
     * no action on them.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    /**
     * True only when the system reports an active network that is connected; it does not prove a
     * remote host can be reached.
     */
    private boolean isNetDisponible() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return (activeNetwork != null && activeNetwork.isConnected());
    }
    /**
     * Blocks until one ping exits, so callers must run it off the main thread, as menu_estado
     * does; any failure to start or wait returns false.
     */
    public Boolean isOnlineNet() {
        try {
            // The host comes from the "rhmovil.ping.host" system property when set, else from the
            // built-in default name.
            Process p = java.lang.Runtime.getRuntime().exec("ping -c 1 " + System.getProperty("rhmovil.ping.host", "www.google.es"));

            // ping's exit code 0 means a reply came back; any other code, such as no reply or an
            // unknown host, gives false.
            int val     = p.waitFor();
            boolean reachable   = (val == 0);
            return reachable;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
    ////////////////////////////////
    private class BajaUsuariosFtp extends AsyncTask<String, Float, Integer> {
        private String Android_ID =  Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);

        protected void onPreExecute() {
        }

        /**
         * Runs on a worker thread: connects, logs in, switches to binary and passive mode, copies
         * the remote MovilGPSUser.txt into Exportados, then logs out; every failure is swallowed
         * and the result is always null. LeerUsuarios reads the file this writes, so it must run
         * after this task has finished.
         */
        protected Integer doInBackground(String... args) {
            FTPClient mFTPClient = null;
            try {
                mFTPClient = new FTPClient();

                mFTPClient.connect(InetAddress.getByName("203.0.113.10"));

                mFTPClient.login("FTP_USER", "FTP_PASSWORD");
                mFTPClient.changeWorkingDirectory("/");
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                // Passive mode makes the client open the data connection itself, which is needed
                // behind NAT on mobile networks.
                mFTPClient.enterLocalPassiveMode();

                // An existing local copy is truncated and replaced by the download.
                String RutaLocal = Environment.getExternalStorageDirectory() + "/" + NOMBRE_DIRECTORIO + "/MovilGPSUser.txt";
                OutputStream out = new FileOutputStream(RutaLocal);
                String remoteFile1 = "/MovilGPSUser.txt";

                mFTPClient.retrieveFile(remoteFile1, out);
                out.close();

                mFTPClient.logout();
                mFTPClient.disconnect();

            } catch (Exception ex) {
            }

            return null;
        }

        protected void onPostExecute(Integer result) {
        }
    }
    ////////////////////////GUARDA EN FIREBASE CODIGOS DE AVISOS///////////////
    private void GuardarAviso() {

        // Timestamp such as "05/03/2024 14:07:09" in 24-hour form, stored with the new aviso.
        String p_DateTime = DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date().getTime()).toString();

        //GUARDA AVISO EN LA BASE DE DATOS LOCAL
        String p_IRN = GetNumeroGrupo();
        // The aviso uses the next number from GetNumeroGrupo, the typed title, the user's NIT and
        // the timestamp, with state "Activo".
        claseGrupo vp_Grupo = new claseGrupo(0,p_IRN,name,vp_Usuario.getNitCliente(),p_DateTime,"Activo",0);

        // Titles must be unique: a title already in the local table is refused and nothing is
        // saved or uploaded.
        if (!Existe_Aviso (vp_Grupo)) {
            RegistrarGrupoBD(vp_Grupo);
            GuardarAvisoStorageFirebase(vp_Grupo);
        } else {
            MostrarMensaje ("NOTA : El TITULO del aviso esta repetido, cambielo por favor !!");
        }
    }
    /**
     * Takes the aviso but does not use it: it re-exports and uploads the whole local table, which
     * already contains the new row.
     */
    public void GuardarAvisoStorageFirebase(claseGrupo vp_Grupo) {
        //GUARDA LA BDLOCAL EN STORAGE DIRECTORIO AVISOS
        CreaSubeTXTfromSQLite();
    }
    /**
     * Writes every local group row as "IRNGrupo|NomGrupo|IRNAdmin1|Admin1|" lines into
     * Exportados/RHAvisos.txt and uploads it to DB/RHAvisos.txt; LeerArchivoTXT parses the same
     * four fields back in this order after DescargarAvisosTXT.
     */
    private void CreaSubeTXTfromSQLite(){
        ArrayList<claseGrupo> clase_1_List = new ArrayList<claseGrupo>();

        grupo_controller ejb_vp_Grupo = new grupo_controller(getApplicationContext());
        clase_1_List = ejb_vp_Grupo.list_by_Grupos();
        String LINEA="";
        for (claseGrupo Objclase_1 : clase_1_List) {
            // Each row ends with '|' and a newline; e.g. a row 7, "Reunion", 55, "Admin" gives
            // "7|Reunion|55|Admin|\n". A '|' inside a value would shift the fields when the file
            // is parsed.
            LINEA = LINEA+Objclase_1.getIRNGrupo().toString()+"|"+Objclase_1.getNomGrupo().toString()+"|"+Objclase_1.getIRNAdmin1().toString()+"|"+Objclase_1.getAdmin1().toString()+"|"+ "\n";
        }
        try {
            // The file is written only when storage is mounted writable; the upload below runs
            // either way and sends whatever file is present.
            if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
                File stLoc = null;
                String MlocalPath=Environment.getExternalStorageDirectory() + "/" + NOMBRE_DIRECTORIO + "/";
                stLoc = new File(MlocalPath,"RHAvisos.txt");
                // The old file is deleted first so no leftover content remains beyond the new
                // text.
                stLoc.delete();
                OutputStreamWriter out =
                        new OutputStreamWriter(new FileOutputStream(stLoc));
                // Lines are stored with CRLF endings; BufferedReader.readLine accepts both CRLF
                // and LF when the file is read back.
                out.write(convertToWindowsNewlines(LINEA));
                out.close();
                Toast.makeText(getBaseContext(), "Se grabo en la direccion : " + stLoc.getPath(), Toast.LENGTH_SHORT).show();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Uri.fromFile always yields a file URI for this fixed path, whether or not the file
            // exists.
            filePath=Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + NOMBRE_DIRECTORIO + "/", "RHAvisos.txt"));

            if(filePath!=null){
                // The dialog stays up until one of the two listeners below dismisses it.
                pd.show();
                File Fichero = new File(filePath.getPath());
                // Fixed remote path, so each upload replaces the shared aviso list for every
                // device reading it.
                StorageReference riversRef = storageRef.child("DB/"+ "RHAvisos.txt");

                riversRef.putFile(filePath)
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                pd.dismiss();
                                Toast.makeText(MainActivity.this, "Carga exitosa !", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                pd.dismiss();
                                Toast.makeText(MainActivity.this, "Carga Fallo " + exception, Toast.LENGTH_SHORT).show();
                            }
                        });
            }else{
                Toast.makeText(this, "Seleccione un archivo", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    ////////////////////////GUARDA EN FIREBASE CODIGOS DE GRUPO
    private void GuardarGrupo() {

        //GUARDA GRUPO EN LA BASE DE DATOS LOCAL
        String p_IRN = GetNumeroGrupo();
        // Group record keyed by this device's Android_ID as admin and named with the user's stored
        // name.
        claseGrupo vp_Grupo = new claseGrupo(0,p_IRN,name,Android_ID,GetNombreUsuario(),"Activo",0);

        // Existe_Grupo matches on the admin ID, so each admin can own one group.
        if (!Existe_Grupo (vp_Grupo)) {
            RegistrarGrupoBD(vp_Grupo);
            // Passes "IRN|title" so GuardarGrupoFirebase can split it back into its two parts.
            GuardarGrupoFirebase(vp_Grupo.getIRNGrupo()+"|"+vp_Grupo.getNomGrupo());
        } else {
            MostrarMensaje ("Usted solo puede crear 1 Grupo !!");
        }
    }
    /**
     * Returns the controller's next group number as text; "1" when the controller returns 0 or
     * throws.
     */
    public String GetNumeroGrupo(){
        String Codigo="1";

        try {
            long vp_ID=0;
            grupo_controller ejb_vp_Grupo = new grupo_controller(getApplicationContext());
            vp_ID =  ejb_vp_Grupo.Get_Nuevo_Num_Grupo();

            // Zero is treated as no number yet, so the first group gets "1".
            if (vp_ID != 0) {
                Codigo = String.valueOf(vp_ID);
            }
            if (Codigo.toString().equals("")) {
                Codigo = "1";
            }
        }catch (Exception e) {
        }
        return Codigo;
    }
    /**
     * Looks up the client whose NIT equals the trimmed Android_ID and returns its stored name.
     */
    public String GetNombreUsuario(){
        String Nombre="";

        // Only the NIT and the IMEI are filled; the other fields are blanks for the lookup.
        claseCliente vp_Usuario = new claseCliente(0, Android_ID.toString().trim(), "", "0", IMEI, "", "", "", "", "");
        Cliente_controller ejb_vp_Usuario = new Cliente_controller(this);
        vp_Usuario = ejb_vp_Usuario.list_by_CLIENTE6(vp_Usuario);

        Nombre=vp_Usuario.getnNomCliente().toString();

        return Nombre;
    }
    /**
     * Creates the table if needed before inserting; any failure is swallowed, so the caller cannot
     * tell whether the row was saved.
     */
    private void RegistrarGrupoBD(claseGrupo vp_Grupo) {
        try{
            grupo_controller ejb_vp_Grupo = new grupo_controller(getApplicationContext());
            // Table creation is repeated here so the insert does not depend on CrearBaseDatos
            // having succeeded.
            ejb_vp_Grupo.create_table_Grupo();
            ejb_vp_Grupo.Insert(vp_Grupo);

        } catch (Exception e){
        }
    }
    /**
     * Empties the group table; LeerArchivoTXT calls this before reloading the full list from the
     * file.
     */
    private void BorrarAvisosBD_All() {
        try{
            grupo_controller ejb_vp_Grupo = new grupo_controller(getApplicationContext());
            ejb_vp_Grupo.Delete_All();

        } catch (Exception e){
        }
    }
    /**
     * Long toast used as the common message path for the helpers below.
     */
    private void MostrarMensaje(String p_Mensaje) {
        Toast.makeText(this,p_Mensaje, Toast.LENGTH_LONG).show();
    }
    /**
     * True when any group returned by the title query has exactly the same title (case-sensitive
     * String.equals); the loop keeps going after a match, which does not change the result.
     */
    public boolean Existe_Aviso(claseGrupo vp_Miembro){
        boolean vp_Existe=false;

        grupo_controller vp_Grupo = new grupo_controller (getApplicationContext());
        ArrayList<claseGrupo> vp_List = new ArrayList<claseGrupo>();

        // The controller query narrows the list; the loop re-checks the title in Java.
        vp_List = vp_Grupo.list_by_GRUPO_NombreGrupo_Igual (vp_Miembro);

        for (claseGrupo vp_Miembro_l : vp_List){
            // Titles are compared exactly, so "Aviso" and "aviso " count as different avisos.
            if (vp_Miembro_l.getNomGrupo().equals(vp_Miembro.getNomGrupo())){
                vp_Existe=true;
            }
        }
        return vp_Existe;
    }
    /**
     * True when any listed group has the same admin ID as the candidate.
     */
    public boolean Existe_Grupo(claseGrupo vp_Miembro){
        boolean vp_Existe=false;

        grupo_controller vp_Grupo = new grupo_controller (getApplicationContext());
        ArrayList<claseGrupo> vp_List = new ArrayList<claseGrupo>();

        // Query by admin; the loop confirms the admin ID with equals.
        vp_List = vp_Grupo.list_by_GRUPO_Admin (vp_Miembro);

        for (claseGrupo vp_Miembro_l : vp_List){
            if (vp_Miembro_l.getIRNAdmin1().equals(vp_Miembro.getIRNAdmin1())){
                vp_Existe=true;
            }
        }
        return vp_Existe;
    }
    /**
     * Splits "IRN|title" and writes one child under "Grupo|Grupo" keyed by this device's
     * Android_ID, holding the admin name, the IRN, the admin ID and the title.
     */
    public void GuardarGrupoFirebase(String valor) {

        //FIREBASE
        String vp_Android_ID=getAndroid_ID(valor);
        String vp_Android_Nombre=getAndroid_Nombre(valor);

        // Reloads the user record by Android_ID to get the admin name written to the node.
        claseCliente vp_UsuarioAux = new claseCliente(0, Android_ID.toString().trim(), "", "0", IMEI, "", "", "", "", "");
        Cliente_controller ejb_vp_Usuario = new Cliente_controller(this);
        vp_UsuarioAux = ejb_vp_Usuario.list_by_CLIENTE6(vp_UsuarioAux);

        // The node key contains '|', which Firebase accepts within a single key.
        rootGrupo=FirebaseDatabase.getInstance().getReference().child("Grupo|Grupo");

        Map<String, Object> map = new HashMap<String, Object>();
        rootGrupo.updateChildren(map);

        // updateChildren merges: only these four fields are replaced, and other children of the
        // node stay as they are.
        DatabaseReference message_root2 = rootGrupo.child(Android_ID);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("Admin",vp_UsuarioAux.getnNomCliente().toString());
        map3.put("ID",vp_Android_ID);
        map3.put("IDAdmin",Android_ID.toString());
        map3.put("Nombre",vp_Android_Nombre);
        message_root2.updateChildren(map3);
        //FIREBASE

    }
    /**
     * Adds a root-level key named after the current title with an empty value; the title must be
     * non-empty and free of '.', '#', '$', '[', ']' and '/', which Firebase rejects in keys.
     */
    public void CrearGrupo(){
        //FIREBASE
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(name,"");
        root.updateChildren(map);
        //FIREBASE
    }
    /**
     * Asks for an aviso title; Crear Aviso stores the text in name and runs GuardarAviso, Cancelar
     * only closes the dialog.
     */
    public void InputBox(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Titulo del Aviso : ");

        final EditText input_field = new EditText(this);
        alert.setView(input_field);

        alert.setPositiveButton("Crear Aviso", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty text is accepted and becomes the title.
                name = input_field.getText().toString();//Aviso
                GuardarAviso();
            }
        });
        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        alert.show();
    }
    /**
     * Opens the system contact picker; request code 1 is the code that onActivityResult handles.
     */
    public void AbrirContatosTelefono(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData (ContactsContract.Contacts.CONTENT_URI);

        startActivityForResult(intent,1);
    }
    /**
     * Code attached to the permission request in PermisosVersion.
     */
    private static final int REQUEST_CODE=0;
    /**
     * Each check adds its permission to the list only when it is not already granted, so a second
     * run asks only for what is still missing.
     */
    public void PermisosVersion(){
        // Android shows one request at a time: the missing permissions go in a single request.
        ArrayList<String> pendientes = new ArrayList<String>();
        if (    ContextCompat.checkSelfPermission (MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.INTERNET);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.READ_LOGS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//VERSION MAYOR (5)
            // CALL_PHONE is queued only when no rationale is due; after an earlier denial the
            // platform says a rationale is due, and the permission is then left out of the
            // request.
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.CALL_PHONE)) {

                pendientes.add(android.Manifest.permission.CALL_PHONE);

            }
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CHANGE_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.CHANGE_NETWORK_STATE);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.CHANGE_WIFI_STATE);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.GET_ACCOUNTS);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.BLUETOOTH);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_PRIVILEGED) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.BLUETOOTH_PRIVILEGED);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.SEND_SMS);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.READ_SMS);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {

            pendientes.add(Manifest.permission.RECEIVE_SMS);
        }
        // With nothing missing no request is made, and no permission dialog appears.
        if (!pendientes.isEmpty()) {
            ActivityCompat.requestPermissions(MainActivity.this, pendientes.toArray(new String[0]), REQUEST_CODE);
        }
    }
    /**
     * Creates Exportados under external storage root if it is not a directory; mkdir makes only
     * that last level and its result is ignored.
     */
    public void crearDir() {
        File folder = new File(Environment.getExternalStorageDirectory() + "/"+NOMBRE_DIRECTORIO);
        if (!folder.isDirectory()) {
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path + "/"+NOMBRE_DIRECTORIO);
            // Every file helper writes into this folder, so onCreate runs this before any download
            // or export.
            file.mkdir();
        }
    }
    /**
     * Creates the local tables in a fixed order inside one try; if one create throws, the tables
     * after it are skipped and nothing is reported.
     */
    private void CrearBaseDatos(){
        try {
            Marcajes_Controller lo_Marcajes_ejb=new Marcajes_Controller(getApplicationContext());
            lo_Marcajes_ejb.create_table_MARCAJES();

            ClaseGenerica29_Controller lo_Vacaciones_ejb=new ClaseGenerica29_Controller(getApplicationContext());
            lo_Vacaciones_ejb.create_table_VACACIONES();

            ClaseGenerica36_Controller ejb_Horario_Movil=new ClaseGenerica36_Controller(getApplicationContext());
            ejb_Horario_Movil.create_table_Asistencia();

            Cliente_controller ejb_vp_Cliente = new Cliente_controller(getApplicationContext());
            ejb_vp_Cliente.create_table_CLIENTE();

            room_controller ejb_vp_Chat = new room_controller(getApplicationContext());
            ejb_vp_Chat.create_table_CHAT();

            mensaje_controller ejb_vp_Mensaje = new mensaje_controller(getApplicationContext());
            ejb_vp_Mensaje.create_table_MENSAJE();

            grupo_controller ejb_vp_Grupo = new grupo_controller(getApplicationContext());
            ejb_vp_Grupo.create_table_Grupo();

            pagos_controller ejb_vp_Pagos = new pagos_controller(getApplicationContext());
            ejb_vp_Pagos.create_table_Pagos();
        }catch (Exception e){

        }
    }
    /**
     * Inflates the action-bar menu whose items onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    /**
     * Request code 0 is not handled by onActivityResult, so the chat's result is ignored.
     */
    public void AbrirChat(){
        startActivityForResult(new Intent(this, MainChat.class), 0);
    }
    /////////////////////////////////////////
    public void LeerUsuarios(){
        // Reads Exportados/MovilGPSUser.txt, the file BajaUsuariosFtp downloads, one "ID|Nombre"
        // line at a time; a missing file or a bad line stops the read silently.
        try{
            String path=Environment.getExternalStorageDirectory() + "/"+NOMBRE_DIRECTORIO+"/MovilGPSUser.txt";
            File file = new File(path);
            BufferedReader fin = new BufferedReader(
                    new FileReader(file));
            // readLine returns null at end of file, which ends the loop; an empty file saves
            // nothing.
            String linea = fin.readLine();
            while(linea!=null){
                String Valor = linea;
                GuardarUsuario(Valor);
                linea = fin.readLine();
            }
            fin.close();
        }catch (Exception e){
        }
    }
    /**
     * Text before the first '|'; e.g. "42|Nombre" gives "42". Without a '|', indexOf is -1 and
     * substring throws.
     */
    public String getAndroid_ID(String valor){
        String nombre="";
        nombre=valor.substring(0, valor.indexOf("|"));
        return nombre;
    }
    /**
     * Text after the first '|'; e.g. "42|Nombre" gives "Nombre", and "42|a|b" gives "a|b".
     */
    public String getAndroid_Nombre(String valor){
        String nombre="";
        nombre=valor.substring(valor.indexOf("|")+1, valor.length());
        return nombre;
    }
    /**
     * Splits one "ID|Nombre" line, then saves the user locally and in Firebase only if no local
     * client has that ID.
     */
    public void GuardarUsuario(String valor) {
        String vp_Android_ID=getAndroid_ID(valor);
        String vp_Android_Nombre=getAndroid_Nombre(valor);

        // The ID is trimmed for the local record; the device's IMEI field value is stored with
        // every user.
        claseCliente vp_UsuarioAux = new claseCliente(0, vp_Android_ID.toString().trim(), vp_Android_Nombre.toString(), "0", IMEI, "", "", "", "", "");

        // Existence is checked by NIT, so re-reading the same file adds no duplicates.
        if (!Existe_Cliente(vp_UsuarioAux)) {
            RegistrarBaseDatos(vp_UsuarioAux);
            GuardarUsuarioFirebase(vp_Android_ID+"|"+vp_Android_Nombre);
        }
    }
    /**
     * Writes ID and Nombre under "Usuario|Usuario/<ID>", merging with any fields already there.
     */
    public void GuardarUsuarioFirebase(String valor) {

        //FIREBASE
        String vp_Android_ID=getAndroid_ID(valor);
        String vp_Android_Nombre=getAndroid_Nombre(valor);

        // Key with '|' inside, as for the group node.
        rootUsuario=FirebaseDatabase.getInstance().getReference().child("Usuario|Usuario");

        Map<String, Object> map = new HashMap<String, Object>();
        rootUsuario.updateChildren(map);

        // The ID becomes the child key, so it must not contain characters Firebase rejects in
        // keys.
        DatabaseReference message_root2 = rootUsuario.child(vp_Android_ID);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("ID",vp_Android_ID);
        map3.put("Nombre",vp_Android_Nombre);
        message_root2.updateChildren(map3);
        //FIREBASE
    }
    /////////////////////////////////////////////// PAGOS /////////////////////////////////////////
    public boolean Existe_Factura_Q1(clasePagos vp_Miembro){
        boolean vp_Existe=false;
        pagos_controller ejb_vp_Pagos= new pagos_controller(contexto);
        ArrayList<clasePagos> lstXML = new ArrayList<clasePagos>();

        // Lists the payments for the candidate's code; the loop then matches date, quota number
        // and code together.
        lstXML = ejb_vp_Pagos.list_by_PAGOS_CodAlumno(vp_Miembro);

        for (clasePagos vclase_1 : lstXML){
            // A payment is a duplicate only when date, quota number and code are all equal; the
            // same quota on another date counts as new.
            if (vclase_1.getFecha().equals(vp_Miembro.getFecha()) && vclase_1.getNroCuota().equals(vp_Miembro.getNroCuota()) &&  vclase_1.getCodigo().equals(vp_Miembro.getCodigo())) {
                vp_Existe=true;
            }
        }
        return vp_Existe;
    }
    /**
     * Creates the payment table if needed, inserts the row, and reports either outcome by toast.
     */
    private void RegistrarPagosBaseDatos(clasePagos vp_Pagos) {
        try{
            pagos_controller ejb_vp_Pagos = new pagos_controller(contexto);
            ejb_vp_Pagos.create_table_Pagos();
            ejb_vp_Pagos.Insert(vp_Pagos);
            Toast.makeText(this, "GUARDO EL PAGO CORRECTAMENTE", Toast.LENGTH_LONG).show();
        } catch (Exception e){
            Toast.makeText(this, "ERROR AL GUARDAR LA LINEA:" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * True when the code has a paid quota numbered at or above vp_CuotaVigente; e.g. current quota
     * 4 and highest paid 3 gives false, highest paid 4 gives true.
     */
    public boolean Existe_Cuota_Pagada(clasePagos vp_Miembro){
        boolean vp_Existe=false;
        pagos_controller ejb_vp_Pagos= new pagos_controller(contexto);
        ArrayList<clasePagos> lstXML = new ArrayList<clasePagos>();

        // The controller returns the highest-quota rows for the code; only those are compared
        // below.
        lstXML = ejb_vp_Pagos.list_by_MaxPAGOS_CodAlumno(vp_Miembro);

        for (clasePagos vclase_1 : lstXML){
            // getNroCuota is compared as a number, so quota 10 counts as at or above 4.
            if (vclase_1.getNroCuota() >= vp_CuotaVigente && vclase_1.getCodigo().equals(vp_Miembro.getCodigo())) {
                vp_Existe=true;
            }
        }
        return vp_Existe;
    }
    //////////////////////////////////////// USUARIOS ///////////////////
    private void RegistrarBaseDatos(claseCliente vp_Usuario) {
        // Ensures the client table exists, then inserts; failures are swallowed.
        try{
            Cliente_controller ejb_vp_Miembro = new Cliente_controller(getApplicationContext());
            ejb_vp_Miembro.create_table_CLIENTE();
            ejb_vp_Miembro.Insert(vp_Usuario);

        } catch (Exception e){
        }
    }
    /**
     * True when any stored client has the candidate's NIT; every client is loaded and compared in
     * Java.
     */
    public boolean Existe_Cliente(claseCliente vp_UsuarioAux){
        boolean vp_Existe=false;

            Cliente_controller vp_Miembro = new Cliente_controller (getApplicationContext());
            ArrayList<claseCliente> vp_List = new ArrayList<claseCliente>();

            // Lists all clients with no filter, so the cost grows with the size of the table.
            vp_List = vp_Miembro.list_by_CLIENTE2 ();

            for (claseCliente vp_Miembro_l : vp_List){
                if (vp_Miembro_l.getNitCliente().equals(vp_UsuarioAux.getNitCliente())){
                    vp_Existe=true;
                }
            }
        return vp_Existe;
    }
    /**
     * Opens the client form with request code 0, which onActivityResult ignores.
     */
    public void AbrirContactos(){
        startActivityForResult(new Intent(this, form_cliente.class), 0);
    }
    /**
     * Login popup for payment extracts; the dialog is not cancelable, so only its two buttons
     * close it.
     */
    public void LoginPagos(){

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.login_popup, null);

        final EditText etUsername = (EditText) view.findViewById(R.id.et_username);
        final EditText etPassword = (EditText) view.findViewById(R.id.et_password);
        CheckBox cbShowPassword =(CheckBox) view.findViewById(R.id.cb_show_password);

        // Checked shows the password as plain text by removing the transformation; unchecked masks
        // it again.
        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPassword.setTransformationMethod(null);
                }else{
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Extractos Bancarios");
        builder.setView(view);

        builder.setCancelable(false);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getBaseContext(), "Cancelo transaccion", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {//login
                String vUsuario = etUsername.getText().toString();
                final String vCodigo = etPassword.getText().toString();
                // This branch runs when either field is empty; a SUPERVISOR01 or AUDITOR01 user
                // name can then only arrive with an empty code and still goes to AbrePagos.
                if (vUsuario.equals("") || vCodigo.equals("")) {
                    if (vUsuario.equals("SUPERVISOR01") || vUsuario.equals("AUDITOR01")) {
                        AbrePagos(vUsuario, vCodigo);
                    } else {
                        MostrarMensaje("ERROR : Debe colocar usuario y contraseña");
                    }
                } else {

                    // Copies into finals so the nested confirmation listeners can use them.
                    final String finalVUsuario = vUsuario;
                    final String finalVCodigo = vCodigo;
                    AlertDialog.Builder confirmacion = new AlertDialog.Builder(MainActivity.this);
                    confirmacion.setMessage ("¿ Desea sincronizar los datos con el Banco antes de ver el extracto ?");
                    confirmacion.setTitle ("IMPORTA BANCO");
                    confirmacion.setIcon (android.R.drawable.ic_dialog_alert);
                    confirmacion.setCancelable (false);
                    confirmacion.setPositiveButton ("Sí", new
                            DialogInterface.OnClickListener () {
                                public void onClick (
                                        DialogInterface dialogo,
                                        int id) {
                                    // Sí first downloads the bank text file and opens payments
                                    // only after the download succeeds; if it fails nothing
                                    // happens.
                                    BajarTXTfirebase_AbrePago(finalVUsuario, finalVCodigo);
                                }
                            });
                    confirmacion.setNegativeButton ("No", new
                            DialogInterface.OnClickListener () {
                                public void onClick (
                                        DialogInterface dialogo,
                                        int id) {
                                    MostrarMensaje ("SE CANCELO LA IMPORTACION");
                                    // No skips the download and opens payments from the local
                                    // table as it is.
                                    AbrePagos(finalVUsuario, finalVCodigo);
                                }
                            });
                    confirmacion.show ();
                }
            }
        });
        builder.create().show();
    }
    /**
     * Same popup as LoginPagos, but Aceptar only downloads the bank file and does not open
     * payments.
     */
    public void LoginPagosActualizar(){
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.login_popup, null);

        final EditText etUsername = (EditText) view.findViewById(R.id.et_username);
        final EditText etPassword = (EditText) view.findViewById(R.id.et_password);
        CheckBox cbShowPassword =(CheckBox) view.findViewById(R.id.cb_show_password);

        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPassword.setTransformationMethod(null);
                }else{
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Actualiza Extractos Bancarios");
        builder.setView(view);

        builder.setCancelable(false);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getBaseContext(), "Cancelo transaccion", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {//login
                String vUsuario = etUsername.getText().toString();
                String vCodigo = etPassword.getText().toString();
                // Both fields must be non-empty; otherwise only an error toast is shown.
                if (vUsuario.equals("") || vCodigo.equals("")){
                        MostrarMensaje("ERROR : Debe colocar usuario y contraseña");
                }else{
                    if (!vCodigo.equals("")) {
                        MostrarMensaje("Se procedera a actualizar los datos... este proceso puede tardar unos minutos ..una vez haya finalizado la actualizacion vuelva a consultar !!!");
                        // The toast appears before the download starts; completion is not
                        // reported, so the user checks again later.
                        BajarTXTfirebase(vUsuario,vCodigo);
                    }else{
                        MostrarMensaje("ERROR : Debe colocar contraseña");
                    }
                }
            }
        });
        builder.create().show();
    }
    /**
     * Downloads ExtractosMercantil/ExtractosMercantil.txt into Exportados, overwriting the local
     * copy, then runs AbrePagos with the same user and code.
     */
    public void BajarTXTfirebase_AbrePago(final String vUsuario,final String vCodigo) {
        islandRef = storageRef.child("ExtractosMercantil/" + "ExtractosMercantil" + ".txt");//CARPETA DE BAJADA FIREBASE

        DirectSD="ExtractosMercantil";
        DirectSD="ExtractosMercantil"+".txt";
        String dir=Environment.getExternalStorageDirectory() + "/" + NOMBRE_DIRECTORIO + "/";//ruta de salida
        File file = new File(dir);
        File file_name = new File(file,DirectSD);//direccion del archivo

        // getFile writes straight to the target file; the listener runs on the main thread once
        // the write is done.
        islandRef.getFile(file_name)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        // Successfully downloaded data to local file

                        try {
                            // AbrePagos reads the local payment table.
                            AbrePagos(vUsuario, vCodigo);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
            }
        });
    }
    /**
     * Same download as BajarTXTfirebase_AbrePago; on success it checks Mora for the code and
     * downloads the PDF passbook only when the code is not in arrears.
     */
    public void BajarTXTfirebase_ValidaLibreta(final String vUsuario,final String vCodigo) {
        islandRef = storageRef.child("ExtractosMercantil/" + "ExtractosMercantil" + ".txt");//CARPETA DE BAJADA FIREBASE

        DirectSD="ExtractosMercantil";
        DirectSD="ExtractosMercantil"+".txt";
        String dir=Environment.getExternalStorageDirectory() + "/" + NOMBRE_DIRECTORIO + "/";//ruta de salida
        File file = new File(dir);
        File file_name = new File(file,DirectSD);//direccion del archivo

        islandRef.getFile(file_name)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        // Successfully downloaded data to local file

                        try {
                                //VALIDA LA LIBRETA AQUI
                                if(!Mora(vCodigo)){
                                    // The PDF download is asynchronous, so the access message
                                    // appears before the file arrives; a download failure shows
                                    // its own error later.
                                    DescargaPDFLibreta(vUsuario,vCodigo);
                                    MostrarMensaje("Acceso concedido puede ver su libreta");
                                }else{
                                    MostrarMensaje("ERROR : Usted esta en MORA");
                                }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
            }
        });
    }
    /**
     * Refreshes the local ExtractosMercantil.txt; success and failure both end silently.
     */
    public void BajarTXTfirebase(final String vUsuario,final String vCodigo) {
            islandRef = storageRef.child("ExtractosMercantil/" + "ExtractosMercantil" + ".txt");//CARPETA DE BAJADA FIREBASE

            DirectSD="ExtractosMercantil";
            DirectSD="ExtractosMercantil"+".txt";
            String dir=Environment.getExternalStorageDirectory() + "/" + NOMBRE_DIRECTORIO + "/";//ruta de salida
            File file = new File(dir);
            File file_name = new File(file,DirectSD);//direccion del archivo

            // Overwrites any earlier copy in Exportados on success.
            islandRef.getFile(file_name)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                }
            });
    }
    /**
     * True only for the read-only mounted state; unmounted or removed storage gives false here
     * too.
     */
    public static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }
    /**
     * True only when storage is mounted with read and write access.
     */
    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }
    /**
     * Turns each CRLF into LF; lone CR characters are left as they are.
     */
    static String convertToUNIXNewlines(
            String windowsString
    ) {
        return windowsString.replace(
                "\r\n",
                "\n"
        );
    }
    /**
     * Normalizes to LF first so existing CRLF pairs are not doubled; e.g. "a\r\nb\n" becomes
     * "a\nb\n" and then "a\r\nb\r\n".
     */
    static String convertToWindowsNewlines(
            String windowsString
    ) {
        return convertToUNIXNewlines(windowsString).replace(
                "\n",
                "\r\n"
        );
    }
    /**
     * Downloads ExtractosMercantil/CuotaVigente.txt into Exportados and, on success, loads its
     * number into vp_CuotaVigente.
     */
    public void BajarCuotafirebase() {
        islandRef = storageRef.child("ExtractosMercantil/" + "CuotaVigente" + ".txt");//CARPETA DE BAJADA FIREBASE

        DirectSD="CuotaVigente";
        DirectSD="CuotaVigente"+".txt";
        String dir=Environment.getExternalStorageDirectory() + "/" + NOMBRE_DIRECTORIO + "/";//ruta de salida
        File file = new File(dir);
        File file_name = new File(file,DirectSD);//direccion del archivo

        islandRef.getFile(file_name)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        // Successfully downloaded data to local file

                        try {
                            // Parse errors are reported by LeerArchivoCuotaVigente's own toast.
                            LeerArchivoCuotaVigente();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
            }
        });
    }

    /**
     * Returns the text before the first '|'; LeerArchivoTXT calls it once per field after
     * appending a trailing '|'.
     */
    public String getDato(String valor){
        String nombre="";
        nombre=valor.substring(0, valor.indexOf("|"));
        return nombre;
    }

    /**
     * Rebuilds the local aviso table from Exportados/RHAvisos.txt: the table is emptied, then
     * every line is parsed into a group, its image download is started, and it is inserted or
     * updated.
     */
    public void LeerArchivoTXT(){//CODIGOS DE AVISOS
         // Because the table is emptied first, the update branch below is taken only when the file
         // repeats a title already inserted in this pass, or when the delete failed.
         BorrarAvisosBD_All();
        try{
            String path=Environment.getExternalStorageDirectory() + "/"+NOMBRE_DIRECTORIO+"/RHAvisos.txt";
            File file = new File(path);
            BufferedReader fin = new BufferedReader(new FileReader(file));
            String linea = fin.readLine();
            boolean vp_Existe=false;
            while(linea!=null){
                // Appending '|' means the fourth field also ends in '|'; lines written by
                // CreaSubeTXTfromSQLite already end in '|', so they simply end in "||".
                String  valor=linea+"|";//IRN|NOMBRE|IRNADMIN|ADMIN|
                String vp_IRN=getDato(valor);
                // Cuts the first field and its '|'; e.g. "7|Reunion|55|Admin|" leaves
                // "Reunion|55|Admin|", then the next two cuts leave "Admin|" and getDato yields
                // "Admin".
                valor=valor.substring(vp_IRN.length()+1, valor.length());

                String vp_Nombre=getDato(valor);
                valor=valor.substring(vp_Nombre.length()+1, valor.length());

                String vp_Codigo=getDato(valor);
                valor=valor.substring(vp_Codigo.length()+1, valor.length());

                String vp_Admin=getDato(valor);

                claseGrupo vp_Grupo = new claseGrupo(0,vp_IRN,vp_Nombre,vp_Codigo,vp_Admin,"Activo",0);

                // The image name is "<IRN>-<title>", e.g. "7-Reunion"; each download runs on its
                // own and a failure does not stop the loop.
                DescargaImagen(vp_IRN +"-"+vp_Nombre);

                // A new title is inserted and announced with a toast; a repeated one updates the
                // stored row.
                if (!Existe_Aviso(vp_Grupo)){
                    RegistrarGrupoBD(vp_Grupo);
                    MostrarMensaje ("Se registro un aviso nuevo : " + vp_Nombre.toString());
                    vp_Existe=true;
                }else{
                    ActualizarBaseDatosAvisos(vp_Grupo);
                }
                linea = fin.readLine();
                // Set on every line, so the error below shows only when the file has no lines at
                // all.
                vp_Existe=true;
            }
            fin.close();
            // A missing file throws instead and ends in the catch toast.
            if (vp_Existe==false){
                MostrarMensaje ("ERROR : El codigo no existe !!!");
            }
        }catch (Exception e){
            Toast.makeText(this, "Error..." + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Ensures the table exists, then updates the stored row matching this group; errors are shown
     * in a toast.
     */
    private void ActualizarBaseDatosAvisos(claseGrupo vp_Grupo) {
        try{
            grupo_controller ejb_vp_Grupo = new grupo_controller (contexto);
            ejb_vp_Grupo.create_table_Grupo();
            ejb_vp_Grupo.Update(vp_Grupo);
        } catch (Exception e){
            Toast.makeText(this, "ERROR AL ACTUALIZAR EL AVISO:" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Reads the first line of Exportados/CuotaVigente.txt as a whole number into vp_CuotaVigente;
     * e.g. "5" sets it to 5.
     */
    public void LeerArchivoCuotaVigente(){
        try{
            String path=Environment.getExternalStorageDirectory() + "/"+NOMBRE_DIRECTORIO+"/CuotaVigente.txt";
            File file = new File(path);
            BufferedReader fin = new BufferedReader(new FileReader(file));
            String linea = fin.readLine();

            // An empty file (null line) or text such as " 5" throws; the catch shows a toast and
            // the previous value stays.
            vp_CuotaVigente=Integer.valueOf(linea);
            fin.close();
        }catch (Exception e){
            Toast.makeText(this, "Error..." + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
    /////////////////////// VER LIBRETA /////////////////
    public void LoginLibreta(){
        // Passbook login popup; unlike LoginPagos it does not check for empty fields before asking
        // about the bank import.
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.login_popup, null);

        final EditText etUsername = (EditText) view.findViewById(R.id.et_username);
        final EditText etPassword = (EditText) view.findViewById(R.id.et_password);
        CheckBox cbShowPassword =(CheckBox) view.findViewById(R.id.cb_show_password);

        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPassword.setTransformationMethod(null);
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ver Libreta");
        builder.setView(view);

        builder.setCancelable(false);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getBaseContext(), "Cancelo transaccion", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {//login
                String vUsuario = etUsername.getText().toString();
                String vCodigo = etPassword.getText().toString();

                final String finalVUsuario = vUsuario;
                final String finalVCodigo = vCodigo;

                AlertDialog.Builder confirmacion = new AlertDialog.Builder(MainActivity.this);
                confirmacion.setMessage ("¿ Desea sincronizar los datos con el Banco antes de ver el extracto ?");
                confirmacion.setTitle ("IMPORTA BANCO");
                confirmacion.setIcon (android.R.drawable.ic_dialog_alert);
                confirmacion.setCancelable (false);
                // Sí downloads the bank file first and checks arrears in the download's success
                // listener.
                confirmacion.setPositiveButton ("Sí", new
                        DialogInterface.OnClickListener () {
                            public void onClick (
                                    DialogInterface dialogo,
                                    int id) {
                                BajarTXTfirebase_ValidaLibreta(finalVUsuario,finalVCodigo);

                            }
                        });
                // No checks arrears at once against the local payment table.
                confirmacion.setNegativeButton ("No", new
                        DialogInterface.OnClickListener () {
                            public void onClick (
                                    DialogInterface dialogo,
                                    int id) {
                                MostrarMensaje ("SE CANCELO LA IMPORTACION DEL BANCO");
                                //VALIDA LA LIBRETA AQUI
                                if(!Mora(finalVCodigo)){
                                    DescargaPDFLibreta(finalVUsuario,finalVCodigo);
                                    // Shown as soon as the download has been started, before the
                                    // PDF has arrived.
                                    MostrarMensaje("Acceso concedido puede ver su libreta");
                                }else{
                                    MostrarMensaje("ERROR : Usted esta en MORA");
                                }
                            }
                        });
                confirmacion.show ();
            }
        });
        builder.create().show();
    }
    /**
     * True when the code has no paid quota at or above vp_CuotaVigente; e.g. current quota 1 and
     * no payments at all gives true.
     */
    public boolean Mora(String vCodigo){
        boolean vp_Mora=false;

        clasePagos vclase_1 = new clasePagos();
        vclase_1.setCodigo(vCodigo);
        // Only the code is set on the probe; Existe_Cuota_Pagada ignores the other fields.
        if (!Existe_Cuota_Pagada(vclase_1)){
            vp_Mora=true;
        }

        return vp_Mora;
    }
    /**
     * Downloads the shared DB/RHAvisos.txt that CreaSubeTXTfromSQLite uploads, then rebuilds the
     * local aviso table from it.
     */
    public void DescargarAvisosTXT(){
        islandRef = storageRef.child("DB/" + "RHAvisos" + ".txt");//CARPETA DE BAJADA FIREBASE

        DirectSD="RHAvisos"+".txt";
        String dir=Environment.getExternalStorageDirectory() + "/" + NOMBRE_DIRECTORIO + "/";//ruta de salida
        File file = new File(dir);
        File file_name = new File(file,DirectSD);//direccion del archivo

        islandRef.getFile(file_name)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        // Successfully downloaded data to local file

                        try {
                            // Errors inside LeerArchivoTXT are caught and shown there; this catch
                            // covers anything left over.
                            LeerArchivoTXT();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                MostrarMensaje ("ERROR al bajar el TXT  !!");
            }
        });
    }
    /**
     * Downloads Cursos/<USER>/<code>.pdf into Exportados/<code>.pdf and opens it; e.g. user " ab "
     * and code "123 " give Cursos/AB/123.pdf and Exportados/123.pdf.
     */
    public void DescargaPDFLibreta(String vUsuario,String vCodigo) {
        String vCarpetaCurso="";
        final String vCodigoTrim=vCodigo.trim();
        // The user name is trimmed and upper-cased to form the folder; the code is trimmed but
        // keeps its case.
        vCarpetaCurso="Cursos/"+vUsuario.trim().toUpperCase()+"/";
        islandRef = storageRef.child(vCarpetaCurso + vCodigoTrim + ".pdf");//CARPETA DE BAJADA FIREBASE

        DirectSD=vCodigoTrim + ".pdf";
        String dir=Environment.getExternalStorageDirectory() + "/" + NOMBRE_DIRECTORIO + "/";//ruta de salida
        File file = new File(dir);
        File file_name = new File(file,DirectSD);//direccion del archivo

        // The file is named by the code, so each user's code keeps its own local copy.
        islandRef.getFile(file_name)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        // Successfully downloaded data to local file

                        try {
                            MostrarMensaje ("Documento exportado a PDF");
                            // Passes the trimmed code so the viewer looks for the same file name
                            // that was just written.
                            AbrirAdobeReaderFile(vCodigoTrim);//ABRE LA LIBRETA
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                MostrarMensaje ("ERROR al bajar el PDF  !!");
            }
        });
    }
    /**
     * Opens Exportados/<code>.pdf in an external PDF viewer, or shows a not-found message when the
     * file is absent.
     */
    public void AbrirAdobeReaderFile(String vCodigo){
        File file = new File(Environment.getExternalStorageDirectory() + "/" + NOMBRE_DIRECTORIO + "/" + vCodigo + ".pdf");

        if(file.exists()){
            // The authority "<package>.fileprovider" must match the provider declared by the app,
            // and the file must lie under a path configured for it, or getUriForFile throws before
            // the try below.
            Uri path = FileProvider.getUriForFile(MainActivity.this, MainActivity.this.getPackageName() + ".fileprovider", file);

            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(path, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Lets the receiving app read the content URI even though it does not hold the storage
            // permission.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try{
                // With no app able to open PDFs, startActivity throws and the catch shows the
                // error toast.
                startActivity(pdfIntent);
            }catch(Exception e){
                MostrarMensaje("Error en el Archivo ...");
                Log.e("error", "" + e);
            }
        }else{
            MostrarMensaje("Archivo no fue encontrado...");
        }
    }
    ////////////////// PAGOS ///////////////////////
    public void AbrePagos(String vUsuario,String vCodigo){

        // Looks up one payment row for the code; a row with a non-null code leads to the PDF
        // extract.
        clasePagos vclase_1 = new clasePagos();
        vclase_1.setCodigo(vCodigo);
        pagos_controller ejb_vp_Pagos= new pagos_controller(this);
        // The returned object replaces the probe, so its code is null when no payment was found.
        vclase_1 = ejb_vp_Pagos.list_by_PAGOS_CodAlumno_Top1(vclase_1);
        // Any stored payment is enough to build the extract, even with some transfers still
        // missing, hence the warning.
        if(vclase_1.getCodigo() != null){
            MostrarMensaje("ADVERTENCIA : Si el extracto le falta algun pago favor actualizar las transferencias !!");
            ExportarPDF(vclase_1);//EXTRACTO MANUAL
        }else{
            // With no payments, only the two named users open the payment entry form, receiving
            // the user and code as extras.
            if (vUsuario.equals("AUDITOR01") || vUsuario.equals("SUPERVISOR01")) {
                Intent intent11 = new Intent(this, form_pagos_head.class);
                intent11.putExtra("USUARIO", vUsuario);
                intent11.putExtra("CODIGO", vCodigo);
                startActivityForResult(intent11, 0);
            } else {
                MostrarMensaje("ERROR : los pagos todavia no se han actualizado ..favor actualice las trasnferencias bancarias, una vez haya finalizado la actualizacion vuelva a consultar !!!");
            }
        }
    }
    /**
     * Watches the payment node and saves locally, without duplicates, each payment whose code
     * equals vCodigo, both those already present and those added or changed later.
     */
    public void ActualizaFromFirebase(String vCodigo) {
        // addValueEventListener keeps firing on every change; the child listener below is attached
        // once on the first snapshot that has children, and nothing removes either listener.
        rootPagos.addValueEventListener(new ValueEventListener() {
            // One child listener for this call: it already hears every payment, old and new.
            ChildEventListener escuchaPagos;
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // With an empty payment node the loop does not run and no child listener is
                // attached until a payment appears.
                for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {

                    // Firebase first replays every existing child to onChildAdded, then reports
                    // new ones; the null check keeps later value changes from adding more
                    // listeners.
                    if (escuchaPagos == null) escuchaPagos = rootPagos.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                            // Cada pago trae sus campos en orden: uno por cada next()
                            Iterator<DataSnapshot> campos = dataSnapshot.getChildren().iterator();
                            while (campos.hasNext()) {
                                // Each payment needs exactly ten children, read in the order the
                                // snapshot returns them; fewer makes next() throw, and any value
                                // not stored as a string fails the cast.
                                p_Atributo1 = (String) campos.next().getValue();
                                p_Atributo2 = (String) campos.next().getValue();
                                p_Atributo3 = (String) campos.next().getValue();
                                p_CodCta = (String) campos.next().getValue();
                                p_Codigo = (String) campos.next().getValue();
                                p_Fecha = (String) campos.next().getValue();
                                p_Monto = (String) campos.next().getValue();
                                p_Nombre = (String) campos.next().getValue();
                                p_NroCuota = (String) campos.next().getValue();
                                p_NroFactura = (String) campos.next().getValue();

                                // Text values are parsed here: the first two attributes and the
                                // quota as int, the amount as double; e.g. "350.5" becomes 350.5,
                                // while an empty string throws.
                                clasePagos vclase_1 = new clasePagos(0, Integer.valueOf(p_Atributo1), Integer.valueOf(p_Atributo2), p_Codigo, p_Nombre, p_CodCta, Double.valueOf(p_Monto), p_Fecha, Integer.valueOf(p_NroCuota), p_NroFactura, p_Atributo3);
                                // Only payments for the code passed in are stored; others are
                                // parsed and dropped.
                                if (p_Codigo.equals(vCodigo)) {
                                    if (!Existe_Factura_Q1(vclase_1)) {
                                        RegistrarPagosBaseDatos(vclase_1);
                                        MostrarMensaje("Se bajo de la NUBE un pago nuevo : " + p_Nombre.toString() + " Cuota Nro.: " + String.valueOf(p_NroCuota));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                            // A changed payment is handled like a new one: it is stored only if no
                            // local row with the same date, quota and code exists.
                            Iterator<DataSnapshot> campos = dataSnapshot.getChildren().iterator();
                            while (campos.hasNext()) {
                                p_Atributo1 = (String) campos.next().getValue();
                                p_Atributo2 = (String) campos.next().getValue();
                                p_Atributo3 = (String) campos.next().getValue();
                                p_CodCta = (String) campos.next().getValue();
                                p_Codigo = (String) campos.next().getValue();
                                p_Fecha = (String) campos.next().getValue();
                                p_Monto = (String) campos.next().getValue();
                                p_Nombre = (String) campos.next().getValue();
                                p_NroCuota = (String) campos.next().getValue();
                                p_NroFactura = (String) campos.next().getValue();

                                clasePagos vclase_1 = new clasePagos(0, Integer.valueOf(p_Atributo1), Integer.valueOf(p_Atributo2), p_Codigo, p_Nombre, p_CodCta, Double.valueOf(p_Monto), p_Fecha, Integer.valueOf(p_NroCuota), p_NroFactura, p_Atributo3);
                                if (p_Codigo.equals(vCodigo)) {
                                    if (!Existe_Factura_Q1(vclase_1)) {
                                        RegistrarPagosBaseDatos(vclase_1);
                                        MostrarMensaje("Se bajo de la NUBE un pago nuevo : " + p_Nombre.toString() + " Cuota Nro.: " + String.valueOf(p_NroCuota));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Builds Exportados/FactExtracto.pdf from every local payment with the given code, adding a
     * header, a five-column table, the total, the balance and the current quota, then opens it.
     */
    public void ExportarPDF(clasePagos vclase_11){
        clasePagos vclase_1 = new clasePagos();
        vclase_1.setCodigo(vclase_11.getCodigo().toString());

        pagos_controller ejb_vp_Pagos= new pagos_controller(MainActivity.this);
        ArrayList<clasePagos> lst_Pagos = new ArrayList<clasePagos> ();
        // Only the code is set on the probe; the list contains all payments for it, in the order
        // the controller returns them.
        lst_Pagos = ejb_vp_Pagos.list_by_PAGOS_CodAlumno (vclase_1);

        Document documento = new Document();
        try {

            // Creamos el fichero con el nombre que deseemos.
            File f = crearFichero(NOMBRE_DOCUMENTO);

            // Creamos el flujo de datos de salida al fichero para el documento.
            FileOutputStream ficheroPdf = null;
            // Creates or truncates the file; the Exportados folder must already exist.
            ficheroPdf = new FileOutputStream(f);

            // Asociamos el flujo que acabamos de crear al documento.
            PdfWriter.getInstance(documento, ficheroPdf);

            // Abrimos el documento.
            documento.open();

            // CP1252 covers the accented Spanish characters used in the texts.
            BaseFont fuente = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252, BaseFont.EMBEDDED);
            Font titulo = new Font(fuente, 30);
            Paragraph pColTit = new Paragraph("UNIDAD EDUCATIVA MODELO", titulo);

            pColTit.setAlignment(Paragraph.ALIGN_CENTER);
            documento.add(pColTit);

            Paragraph pSinOpeT1 = new Paragraph("ASOCIACION EDUCATIVA EJEMPLO");
            pSinOpeT1.setAlignment(Paragraph.ALIGN_CENTER);
            documento.add(pSinOpeT1);

            Paragraph pSinOpe2 = new Paragraph("EXTRACTO DE PAGOS DE MENSUALIDADES");
            pSinOpe2.setAlignment(Paragraph.ALIGN_CENTER);
            documento.add(pSinOpe2);

            Paragraph pNomCom = new Paragraph("COD. COL.: "+ vclase_11.getCodigo().toString());
            pNomCom.setAlignment(Paragraph.ALIGN_CENTER);
            documento.add(pNomCom);

            Paragraph pAlumno = new Paragraph("ALUMNO : " + vclase_11.getNombre().toString());
            pAlumno.setAlignment(Paragraph.ALIGN_CENTER);
            documento.add(pAlumno);

            Paragraph pGuion = new Paragraph("--------------------------------------------------------");
            pGuion.setAlignment(Paragraph.ALIGN_CENTER);
            documento.add(pGuion);

            Paragraph pEspacio = new Paragraph(" ");
            pEspacio.setAlignment(Paragraph.ALIGN_CENTER);
            documento.add(pEspacio);

            int colum=5;
            float porcentaje = (float)0.55;
            float porcentaje2 = (float)1.25;
            float porcentaje3 = (float)0.75;

            // Relative widths 0.55:1.25:1.25:0.75:0.75 of 4.55 in all; e.g. the counter column
            // gets 0.55/4.55, about 12% of the table width.
            final float propColum[] = {porcentaje,porcentaje2,porcentaje2,porcentaje3,porcentaje3};
            PdfPTable table = new PdfPTable(colum);
            table.setWidths(propColum);

            int border = Rectangle.BOX;
            table.getDefaultCell().setBorder(border);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);

            // Header row: a blank cell over the counter column, then date, invoice, quota and
            // amount.
            table.addCell(" ");

            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
            table.addCell("FECHA");

            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell("FACTURA");

            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell("CUOTA");

            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell("MONTO");

            double vTotal=0;
            double vUltimaCuota=0;
            int vContador=0;

            // One row per payment, numbered from 1; an empty list leaves only the header row and
            // zero totals.
            for (clasePagos Objclase : lst_Pagos) {

                vContador=vContador+1;

                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
                table.addCell(String.valueOf(vContador));

                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
                table.addCell(String.valueOf(Objclase.getFecha()));

                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                table.addCell(Objclase.getNroFactura());

                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(String.valueOf(Objclase.getNroCuota()));

                // Ends as the amount of the last row in list order, which the balance below is
                // based on.
                vUltimaCuota=Objclase.getMonto();
                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(String.valueOf(Objclase.getMonto()));

                // Sum of all amounts; e.g. three payments of 350 give 1050.
                vTotal=vTotal+Objclase.getMonto();
            }
            documento.add(table);

            documento.add(pEspacio);

            Paragraph pGuion2 = new Paragraph("--------------------------------------------------------");
            pGuion2.setAlignment(Paragraph.ALIGN_CENTER);
            documento.add(pGuion2);

            Font tituloTotal = new Font(fuente, 15);
            Paragraph pTotal = new Paragraph("TOTAL A PAGADO : " + String.valueOf(vTotal), tituloTotal);
            pTotal.setIndentationLeft(10);//margen izquierdo
            documento.add(pTotal);

            Paragraph pSon = new Paragraph("SON : " + NumberToLetterConverter.convertNumberToLetter(vTotal));
            pSon.setIndentationLeft(10);//margen izquierdo
            documento.add(pSon);

            Font tituloSaldo = new Font(fuente, 20);
            // El saldo asume 10 cuotas del monto de la ultima cuota pagada
            double vSaldo=vUltimaCuota*10-vTotal;
            // E.g. a last amount of 350 and a total of 1050 give 350*10-1050 = 2450; more than ten
            // payments of that amount make it negative.
            Paragraph pSaldo = new Paragraph("SALDO DEUDOR : " + String.valueOf(vSaldo), tituloSaldo);
            pSaldo.setIndentationLeft(10);//margen izquierdo
            documento.add(pSaldo);

            Paragraph pSonSaldo = new Paragraph("SON : " + NumberToLetterConverter.convertNumberToLetter(vSaldo));
            pSonSaldo.setIndentationLeft(10);//margen izquierdo
            documento.add(pSonSaldo);

            Font tituloCuotVig = new Font(fuente, 20);
            // Shows the value loaded from CuotaVigente.txt, or 1 if it has not been loaded.
            Paragraph pCuotVig = new Paragraph("LA ULTIMA CUOTA VIGENTE ES LA NRO : " + String.valueOf(vp_CuotaVigente), tituloCuotVig);
            pCuotVig.setIndentationLeft(10);//margen izquierdo
            documento.add(pCuotVig);

            // Cerramos el documento antes de mostrarlo.
            documento.close();
            MostrarMensaje ("Documento exportado a PDF");
            // Runs after close so the viewer opens a complete file.
            AbrirAdobeReader();
        }catch(DocumentException e){
            Log.e(ETIQUETA_ERROR, e.getMessage());
            MostrarMensaje ("ERROR al exportar a PDF : " + e);
        }catch(IOException e ){
            Log.e(ETIQUETA_ERROR, e.getMessage());
            MostrarMensaje ("ERROR al exportar a PDF : " + e);
        }finally{
            // Closes the document when an exception skipped the close in the try.
            documento.close();
        }
    }
    /**
     * Opens the fixed extract file FactExtracto.pdf in the same way AbrirAdobeReaderFile opens a
     * passbook.
     */
    public void AbrirAdobeReader(){
        File file = new File(Environment.getExternalStorageDirectory() + "/" + NOMBRE_DIRECTORIO + "/" + NOMBRE_DOCUMENTO);

        if(file.exists()){
            Uri path = FileProvider.getUriForFile(MainActivity.this, MainActivity.this.getPackageName() + ".fileprovider", file);

            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(path, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try{
                startActivity(pdfIntent);
            }catch(Exception e){
                MostrarMensaje("Error en el Archivo ...");
                Log.e("error", "" + e);
            }
        }else{
            MostrarMensaje("Archivo no fue encontrado...");
        }
    }
    /**
     * Only builds the path Exportados/<nombreFichero>; no file is created until a stream opens it.
     */
    public static File crearFichero(String nombreFichero) throws IOException{
        File ruta = new File(Environment.getExternalStorageDirectory(), NOMBRE_DIRECTORIO + "/");
        return new File(ruta, nombreFichero);
    }
    ////////////////// FINAL PAGOS /////////////////////
    public void AbrirCalendario(){

        // Opens a fixed calendar web page through whatever app handles ACTION_VIEW for web URIs.
        Uri webPage = Uri.parse("https://calendar.google.com/calendar/embed?src=agenda%40colegio.example&ctz=America/La_Paz");
        Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
        startActivity(intent);
    }
    /**
     * Menu actions: menu_llamar reloads the avisos from Storage, and menu_estado checks
     * connectivity and then starts the attendance refresh.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            // The download runs asynchronously, so this message shows before the avisos are
            // loaded.
            case R.id.menu_llamar:
                DescargarAvisosTXT();
                MostrarMensaje ("Actualizando Avisos ...");
                return true;
            case R.id.menu_estado:
                // The ping waits on the network: it runs off the main thread, the rest back on it.
                new Thread(new Runnable() { public void run() { final boolean enLinea = isOnlineNet();
                runOnUiThread(new Runnable() { public void run() {
                if (enLinea) {
                    String p_DateTime = DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date().getTime()).toString();

                    // Reads day, month and year by position from the "dd/MM/yyyy" string; e.g.
                    // "05/03/2024" gives 5, "03" and "2024".
                    int p_dia_actual = Integer.valueOf(p_DateTime.substring(0, 2));

                    String MesB=p_DateTime.substring(3, 5);
                    String AnioB=p_DateTime.substring(6, 10);

                    int B_Mes=Integer.valueOf(MesB);
                    int B_Anio=Integer.valueOf(AnioB);

                    // Antes del dia 24 se consulta el mes anterior
                    if (p_dia_actual < 24) {
                        // Wraps January back: day 5 of month 1 in year Y queries month 12 of year
                        // Y-1, while day 24 or later keeps the current month.
                        B_Mes = Integer.valueOf(MesB) - 1;
                        if (B_Mes == 0) {
                            B_Mes = 12;
                            B_Anio = B_Anio - 1;
                        }
                    }
                    // The month is sent unpadded, e.g. "3" rather than "03".
                    MesB = String.valueOf(B_Mes);
                    AnioB = String.valueOf(B_Anio);

                    // Needs vp_Usuario from the launching intent; this runs on the main thread
                    // through runOnUiThread.
                    new asistencia_ws(MainActivity.this, R.layout.tab_fragment_4, vp_Usuario.getNitCliente().toString(), vp_Usuario.getCelular().toString(), MesB, AnioB);

                    MostrarMensaje("AVISO : Actualizando Asistencia ..." );
                }else{
                    MostrarMensaje ("AVISO :  No tiene internet no se pudieron actualizar los datos de asistencia, vacaciones y enviar los marcajes");
                }
                }}); }}).start();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
    /**
     * Stores the chosen contact's URI only for request code 1 with RESULT_OK; other results are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // check if the request code is same as what is passed  here it is 1
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // getData() method will have the Content Uri of the selected contact
            contactUri = data.getData();
        }
    }
    /**
     * Back is consumed here and ends the app's task instead of just this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Salir();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void Salir()
    {
        // Finishes this activity and every activity below it in the same task.
        finishAffinity();
    }
    public void ActualizarContactos(){

    }
}
