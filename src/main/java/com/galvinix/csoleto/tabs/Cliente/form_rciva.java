/*
 * Shows an RC-IVA calculation form for the claseCliente parcel received as "rciva", whose
 * getDescDispositivo() text is a "|"-separated record. onCreate binds the views, sends all five
 * buttons to ClickBoton, asks for missing permissions, and fills the form through cargaInicial
 * when the intent has extras. Grabar and Eliminar each ask for confirmation and then re-parse that
 * same record. Grabar goes through LeerArchivo, which computes amounts from the record and from
 * what is typed into txtNombre and txtPrima. Eliminar goes through cargaInicial, which resets the
 * other fields to "0". ImpInv downloads a text file from Firebase Storage to external storage, and
 * any parsing failure is shown as a toast.
 */
package com.galvinix.csoleto.tabs.Cliente;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galvinix.csoleto.tabs.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class form_rciva extends AppCompatActivity {
    public Button btnGrabar;
    public Button btnBuscar;
    public Button btnEliminar;
    public Button btnExpInv;
    public Button btnImpInv;
    /**
     * Client parcel from the launching intent; it is set only when extras exist, and both Grabar
     * and Eliminar re-read its getDescDispositivo() text.
     */
    private claseCliente vp_Usuario;
    private Context contexto;
    private EditText txtCodigo;
    private EditText txtSaldoRCIVA;
    private EditText txtNombre;
    private EditText txtPrecio;
    private EditText txtStock;
    private EditText txtUnidad;
    private EditText txtRCIVAaPagar;
    private EditText txtMontoFacturas;
    private EditText txtPrima;
    /**
     * Created when the activity is constructed, before onCreate runs; storageRef is the root that
     * BajarTXTInventariofirebase resolves its DB/ path against.
     */
    FirebaseStorage storage = FirebaseStorage.getInstance();
    StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/");
    ProgressDialog pd;
    /**
     * Set on each import to the remote file being downloaded.
     */
    StorageReference islandRef;
    String dirFirebase;
    File localFile;
    String DirectSD;
    Uri filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_rciva);

        contexto = this;

        btnGrabar = (Button) findViewById(R.id.btnGrabar);
        btnBuscar = (Button) findViewById(R.id.btnBuscar);
        btnEliminar = (Button) findViewById(R.id.btnEliminar);
        btnExpInv = (Button) findViewById(R.id.btnExpInv);
        btnImpInv = (Button) findViewById(R.id.btnImpInv);
        txtCodigo = (EditText) findViewById(R.id.txtCodigo);
        txtNombre = (EditText) findViewById(R.id.txtNombre);
        txtPrecio = (EditText) findViewById(R.id.txtPrecio);
        txtStock = (EditText) findViewById(R.id.txtStock);
        txtUnidad = (EditText) findViewById(R.id.txtUnidad);
        txtSaldoRCIVA = (EditText) findViewById(R.id.txtSaldoRCIVA);
        txtRCIVAaPagar = (EditText) findViewById(R.id.txtRCIVAaPagar);
        txtMontoFacturas = (EditText) findViewById(R.id.txtMontoFacturas);
        txtPrima = (EditText) findViewById(R.id.txtPrima);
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
        btnExpInv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });
        btnImpInv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });
        pd = new ProgressDialog(this);
        pd.setMessage("Cargando....");
        // The request is asynchronous, so parsing below goes ahead without waiting for the user's
        // answer.
        PermisosVersion();
        Bundle parametros = this.getIntent().getExtras();
        if (parametros != null) {
            vp_Usuario = new claseCliente();
            // getParcelable replaces the instance created on the line above; without extras
            // vp_Usuario keeps its default null.
            vp_Usuario = parametros.getParcelable("rciva");
            cargaInicial(vp_Usuario.getDescDispositivo().toString());
        }
    }

    /**
     * Parses the record and resets the form: the seventh field goes to txtSaldoRCIVA, the eighth
     * to txtCodigo, and every other field is set to "0". Example: "a|b|c|d|e|f|150|3|" gives saldo
     * "150" and codigo "3". The record needs at least eight fields, each followed by "|". With
     * fewer, getDato finds no "|" and substring throws; the catch shows a toast and the fields
     * stay as they were.
     */
    public void cargaInicial(String Texto) {
        try {
            // Each step drops one leading field and its "|": CargadatoN holds what is left after N
            // fields.
            String Cargadato1 = Texto.substring(getDato(Texto).length() + 1, Texto.length());
            String Cargadato2 = Cargadato1.substring(getDato(Cargadato1).length() + 1, Cargadato1.length());
            String Cargadato3 = Cargadato2.substring(getDato(Cargadato2).length() + 1, Cargadato2.length());
            String Cargadato4 = Cargadato3.substring(getDato(Cargadato3).length() + 1, Cargadato3.length());
            String Cargadato5 = Cargadato4.substring(getDato(Cargadato4).length() + 1, Cargadato4.length());
            String Cargadato6 = Cargadato5.substring(getDato(Cargadato5).length() + 1, Cargadato5.length());
            String SALDORCIVA = getDato(Cargadato6);
            String Cargadato7 = Cargadato6.substring(SALDORCIVA.length() + 1, Cargadato6.length());
            String CODIGOPS = getDato(Cargadato7);
            String v_saldo1 = Cargadato7.substring(CODIGOPS.length() + 1, Cargadato7.length());

            // Fields are written only after all parsing has succeeded.
            txtCodigo.setText(CODIGOPS);
            txtNombre.setText("0");
            txtPrecio.setText("0");
            txtUnidad.setText("0");
            txtStock.setText("0");
            txtSaldoRCIVA.setText(SALDORCIVA);
            txtRCIVAaPagar.setText("0");
            txtMontoFacturas.setText("0");
            txtPrima.setText("0");
        } catch (Exception ex) {
            Toast.makeText(this, "Error..." + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-parses the record like cargaInicial, then computes the RC-IVA chain from the amount typed
     * into txtNombre, the prima typed into txtPrima, and the record's code and saldo fields.
     * Results go to txtPrecio, txtUnidad, txtStock, txtRCIVAaPagar and txtMontoFacturas.
     * Non-numeric input makes Double.valueOf throw and the catch shows a toast. Fields written
     * before the failing step keep their new values, so txtCodigo is updated whenever parsing
     * succeeds.
     */
    public void LeerArchivo(String Texto) {
        try {
            String Cargadato1 = Texto.substring(getDato(Texto).length() + 1, Texto.length());
            String Cargadato2 = Cargadato1.substring(getDato(Cargadato1).length() + 1, Cargadato1.length());
            String Cargadato3 = Cargadato2.substring(getDato(Cargadato2).length() + 1, Cargadato2.length());
            String Cargadato4 = Cargadato3.substring(getDato(Cargadato3).length() + 1, Cargadato3.length());
            String Cargadato5 = Cargadato4.substring(getDato(Cargadato4).length() + 1, Cargadato4.length());
            String Cargadato6 = Cargadato5.substring(getDato(Cargadato5).length() + 1, Cargadato5.length());
            String SALDORCIVA = getDato(Cargadato6);
            String Cargadato7 = Cargadato6.substring(SALDORCIVA.length() + 1, Cargadato6.length());
            String CODIGOPS = getDato(Cargadato7);
            String v_saldo1 = Cargadato7.substring(CODIGOPS.length() + 1, Cargadato7.length());

            txtCodigo.setText(CODIGOPS);
            // Double.valueOf needs a dot as decimal separator; an empty field throws
            // NumberFormatException.
            Double RC_IVA = Double.valueOf(txtNombre.getText().toString());
            // Example: an amount of 20000 gives about 2542, shown as "2542.00".
            Double RC_IVA_calculo = RC_IVA * 0.12710000000000002;
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
            otherSymbols.setDecimalSeparator('.');
            // The fixed '.' separator keeps the output readable by Double.valueOf in any locale;
            // "#.00" always prints two decimals but no leading zero, so 0.5 becomes ".50".
            DecimalFormat df = new DecimalFormat("#.00",otherSymbols);
            txtPrecio.setText(String.valueOf(df.format(RC_IVA_calculo)));
            Double dpto1 = 0.00, dpto2 = 0.00, dpto3 = 0.00, dpto_total = 0.00;
            Double Tramo1 = 13000.00;
            Double Tramo2 = 25000.00;
            Double Tramo3 = 35000.00;
            Double Exederte1 = 0.01;
            Double Exederte2 = 0.05;
            Double Exederte3 = 0.10;
            // Each threshold applies its rate to the whole excess over it, so the parts stack: for
            // 40000 they are 270, 750 and 500, total 1520; for 20000 only the first is positive,
            // giving 70.
            dpto1 = (RC_IVA - Tramo1) * Exederte1;
            dpto2 = (RC_IVA - Tramo2) * Exederte2;
            dpto3 = (RC_IVA - Tramo3) * Exederte3;
            // Parts from amounts below a threshold are negative and are clamped to zero; an amount
            // exactly at a threshold also gives zero.
            if (dpto1 <= 0) dpto1 = 0.00;
            if (dpto2 <= 0) dpto2 = 0.00;
            if (dpto3 <= 0) dpto3 = 0.00;
            dpto_total = dpto1 + dpto2 + dpto3;

            // String.valueOf on a Double prints it unformatted, e.g. "70.0".
            txtUnidad.setText(String.valueOf(dpto_total));
            // Four times the record's code field; the code must be numeric or the catch fires
            // here.
            Double parte_ded = Double.valueOf(CODIGOPS) * 4.00;
            Double PRIMA_sEGURO = Double.valueOf(txtPrima.getText().toString());
            // With 20000, prima 0 and code 3: resta is about 20000 - 2542 - 70 = 17388, the
            // deduction is 12, and resta2 is about 17376.
            Double resta = RC_IVA - RC_IVA_calculo - dpto_total + PRIMA_sEGURO;
            Double resta2 = 0.00;
            if (resta > parte_ded) {
                resta2 = resta - parte_ded;
            } else {
                resta2 = 0.00;
            }
            // 17376 times 0.13 gives about 2258.88 for txtStock.
            Double finaliza = resta2 * 0.1300;
            DecimalFormat df2 = new DecimalFormat("#.00",otherSymbols);
            txtStock.setText(String.valueOf( df2.format(finaliza)));
            txtSaldoRCIVA.setText(SALDORCIVA);
            // The saldo field must parse as a number; zero or a negative value skips the
            // prorrateo.
            Double PRORRATEO = Double.valueOf(SALDORCIVA);
            Double prorra1 = 0.00;
            if (PRORRATEO > 0)   {
                // A saldo of 130 gives prorra1 of about 1000. After the 0.13 below, RCIVAaPagar
                // therefore drops by about the saldo itself while prorra2 stays above zero.
                prorra1 = PRORRATEO * 7.6923076923076925;
            } else {
                prorra1 = 0.00;
            }

            Double prorra2 = 0.00;
            // Continuing the example with saldo 130: prorra1 is about 1000 and prorra2 about
            // 16376.
            if (resta2 > prorra1)   {
                prorra2 = resta2 - prorra1;
            } else {
                prorra2 = 0.00;
            }

            // About 2128.88, written without DecimalFormat, so extra floating-point digits can
            // appear; txtMontoFacturas gets the base prorra2.
            Double RCIVAaPagar = prorra2 * 0.1300;
            txtRCIVAaPagar.setText(String.valueOf(RCIVAaPagar));
            txtMontoFacturas.setText(String.valueOf( prorra2));


        } catch (Exception ex) {
            Toast.makeText(this, "Error..." + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for the permissions that are not granted, in one request with request code 0.
     */
    public void PermisosVersion() {
        // Android shows one request at a time: the missing permissions go in a single request.
        ArrayList<String> pendientes = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.INTERNET);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_LOGS) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.READ_LOGS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // CALL_PHONE joins the request only while the system shows no rationale for it; once a
            // rationale is due, it is left out.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                pendientes.add(Manifest.permission.CALL_PHONE);
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.CHANGE_NETWORK_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.CHANGE_WIFI_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.GET_ACCOUNTS);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.BLUETOOTH);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_PRIVILEGED) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.BLUETOOTH_PRIVILEGED);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.SEND_SMS);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.READ_SMS);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) !=
                PackageManager.PERMISSION_GRANTED) {
            pendientes.add(Manifest.permission.RECEIVE_SMS);
        }
        // With every permission already granted, the method returns without a request.
        if (!pendientes.isEmpty()) {
            ActivityCompat.requestPermissions(this, pendientes.toArray(new String[0]), 0);
        }
    }

    /**
     * Dispatches on the clicked view's id, since all five buttons share this handler. Each
     * confirmation dialog is non-cancelable, so it closes only through Sí or No, and each No shows
     * a toast naming what was cancelled.
     */
    public void ClickBoton(View view) {
        switch (view.getId()) {
            case R.id.btnGrabar:
                AlertDialog.Builder dialogoConfirmacion = new AlertDialog.Builder(this);
                dialogoConfirmacion.setMessage("¿Desea Calcular el RC-IVA?");
                dialogoConfirmacion.setTitle("Calculo RC-IVA");
                dialogoConfirmacion.setIcon(android.R.drawable.ic_dialog_alert);
                dialogoConfirmacion.setCancelable(false);
                dialogoConfirmacion.setPositiveButton("Sí", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1, int id) {
                                // Recomputes from the stored record and the values typed at this
                                // moment; vp_Usuario must have been set in onCreate.
                                LeerArchivo(vp_Usuario.getDescDispositivo().toString());
                            }
                        });
                dialogoConfirmacion.setNegativeButton("No", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1, int id) {
                                MostrarMensaje("SE CANCELO EL CALCULO");
                            }
                        });
                dialogoConfirmacion.show();
                break;
            case R.id.btnBuscar:

                break;
            case R.id.btnEliminar:
                AlertDialog.Builder dialogoConfirmacion2 = new AlertDialog.Builder(this);
                dialogoConfirmacion2.setMessage("¿Desea limpiar ?");
                dialogoConfirmacion2.setTitle("Limpiar");
                dialogoConfirmacion2.setIcon(android.R.drawable.ic_dialog_alert);
                dialogoConfirmacion2.setCancelable(false);
                dialogoConfirmacion2.setPositiveButton("Sí", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1, int id) {
                                // Clearing re-runs cargaInicial, which restores saldo and code and
                                // zeroes the rest, typed inputs included.
                                cargaInicial(vp_Usuario.getDescDispositivo().toString());
                            }
                        });
                dialogoConfirmacion2.setNegativeButton("No", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1, int id) {
                                MostrarMensaje("SE CANCELO LA LIMPIEZA");
                            }
                        });
                dialogoConfirmacion2.show();
                break;
            case R.id.btnExpInv:
                AlertDialog.Builder dialogoConfirmacion3 = new AlertDialog.Builder(this);
                dialogoConfirmacion3.setMessage("¿Desea exportar el inventario?");
                dialogoConfirmacion3.setTitle("Exportar Inventario");
                dialogoConfirmacion3.setIcon(android.R.drawable.ic_dialog_alert);
                dialogoConfirmacion3.setCancelable(false);
                dialogoConfirmacion3.setPositiveButton("Sí", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1, int id) {

                            }
                        });
                dialogoConfirmacion3.setNegativeButton("No", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1, int id) {
                                MostrarMensaje("Se cancelo el exportado");
                            }
                        });
                dialogoConfirmacion3.show();
                break;
            case R.id.btnImpInv:
                AlertDialog.Builder dialogoConfirmacion4 = new AlertDialog.Builder(this);
                dialogoConfirmacion4.setMessage("¿Desea Importar el inventario?");
                dialogoConfirmacion4.setTitle("Importar Inventario");
                dialogoConfirmacion4.setIcon(android.R.drawable.ic_dialog_alert);
                dialogoConfirmacion4.setCancelable(false);
                dialogoConfirmacion4.setPositiveButton("Sí", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1, int id) {
                                // Starts an asynchronous download; the dialog closes before the
                                // download finishes.
                                BajarTXTInventariofirebase();
                            }
                        });
                dialogoConfirmacion4.setNegativeButton("No", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1, int id) {
                                MostrarMensaje("Se cancelo el importado");
                            }
                        });
                dialogoConfirmacion4.show();
                break;
        }
    }

    /**
     * Downloads DB/ClienteDemoImpInv.txt, relative to storageRef, into
     * Exportados/ClienteDemoImpInv.txt on external storage. getFile returns at once and the
     * listeners run when the transfer ends; success shows nothing and only failure gives a toast.
     * The local localFile hides the field of the same name, so the field is not set here.
     */
    public void BajarTXTInventariofirebase() {
        String rutaFirebase = "DB/" + "ClienteDemoImpInv" + ".txt";
        islandRef = storageRef.child(rutaFirebase);
        DirectSD = "ClienteDemoImpInv";
        // Only this second assignment takes effect: the file name with its .txt extension.
        DirectSD = "ClienteDemoImpInv" + ".txt";

        String pathEnDispositivo = Environment.getExternalStorageDirectory() + "/Exportados/";
        File rutaArchivo = new File(pathEnDispositivo);
        File localFile = new File(rutaArchivo, DirectSD);
        islandRef.getFile(localFile).addOnSuccessListener(new
                                                                  OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                                                      @Override
                                                                      public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                                                      }
                                                                  }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                MostrarMensaje("ERROR al bajar el archivo de importacion");
            }
        });
    }

    private void MostrarMensaje(String Mensaje) {
        Toast.makeText(this, Mensaje, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the text before the first "|", so "150|3|" gives "150" and "|x" gives "". With no
     * "|", indexOf returns -1 and substring throws StringIndexOutOfBoundsException, which is how a
     * short record fails both parsers.
     */
    public String getDato(String Texto) {
        String Dato = Texto;
        Dato = Dato.substring(0, Dato.indexOf("|"));
        return Dato;
    }

    /**
     * True only when the media is mounted read-only; an unmounted or absent volume also gives
     * false.
     */
    public static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * True only for a read-write mount; a read-only mount gives false.
     */
    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * Turns each CRLF pair into LF and leaves a lone CR or LF as it is.
     */
    static String convertToUNIXNewlines(String text) {
        return text.replace("\r\n", "\n");
    }

    /**
     * Normalising first stops an existing CRLF from becoming CR CR LF: a CRLF b LF c becomes a
     * CRLF b CRLF c.
     */
    static String convertToWindowsNewlines(String text) {
        return convertToUNIXNewlines(text).replace("\n", "\r\n");
    }

    /**
     * Only a null result is reported, with both codes in the toast; returned data is otherwise not
     * read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            Toast.makeText(this, "No existen datos devueltos para la busqueda realizada .   | " +
                    "requestCode : " + requestCode + "   |   resultCode :" + resultCode, Toast.LENGTH_SHORT).show();
        }
    }

}
