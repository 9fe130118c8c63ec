/*
 * Keeps a local payments table in step with a Realtime Database node, imports bank extract text
 * files and prints one student's payment statement to PDF. On creation it reads the user and the
 * student code from the launching intent, fills the form and attaches a value listener; its first
 * event with children attaches a single child listener. That child listener parses each remote
 * payment and inserts it locally when no local row has the same date, installment and code. Every
 * button routes through ClickBoton, which checks the user name and an empty code before the
 * import, download and search actions, and confirms them with dialogs. Each of the three storage
 * flows downloads a text file into the Exportados folder first and continues only in the success
 * callback, where the file is parsed into local rows, merged with an imported file and
 * re-uploaded, or replaced by a typed installment number and re-uploaded.
 */
package com.galvinix.csoleto.tabs.Pagos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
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
import com.galvinix.csoleto.tabs.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Implements TextToSpeech.OnInitListener because onCreate passes this activity as the engine's
 * init callback; onInit only reports a missing or unsupported language.
 */
public class form_pagos_head extends AppCompatActivity implements TextToSpeech.OnInitListener  {

    public Button btnDosificacion;
    public Button btnCliente;
    public Button btnLinea;
    public Button btnNuevo;
    public Button btnGrabar;
    public Button btnNumFactura;
    public Button btnAnular;
    public Button btnExportar;
    public Button btnVistaPrevia;
    public Button btnSalir;
    private EditText txtAutorizacion;
    private EditText txtLlave;
    private EditText txtFechaLimiteEmision;
    private EditText txtNit;
    private EditText txtNombreCliente;
    private EditText txtFecha;
    private EditText txtTotal;
    private EditText txtNumFactura;
    private EditText txtCodigoControl;
    private EditText txtLiteral;
    private EditText txtLeyenda;
    private TextView tvEstado;
    public RadioButton rbContado;
    public RadioButton rbCredito;
    public Button btnImportBanco;
    public Button btnImpFactFtp;
    protected ArrayList<clasePagos> obj_txHeadLines;
    /**
     * Holds the payment last returned by the search screen in onActivityResult; onCreate starts it
     * as an empty instance.
     */
    protected clasePagos obj_txHead;
    /**
     * Set to this activity in onCreate; RegistrarBaseDatos, ActualizarBaseDatos and
     * Existe_Factura_Q1 hand it to every pagos_controller they create, including the ones created
     * from Firebase callbacks.
     */
    private Context contexto;
    private int filas;

    /**
     * Request code for the file chooser opened by the bank import. onActivityResult treats only
     * results with this code as an import; the search screen is started with code 0 and is
     * recognised by its PAGOS extra instead.
     */
    private int VALOR_RETORNO = 1;

    /**
     * Taken from the USUARIO and CODIGO intent extras; together the two decide which buttons act
     * and which remote payments are copied into the local table.
     */
    public String vp_Usuario;
    public String vp_Codigo;

    /**
     * Scratch fields written by both child-listener callbacks while parsing one remote payment;
     * each pass over a node overwrites all ten before any of them is read.
     */
    private String p_Atributo1, p_Atributo2, p_Atributo3, p_CodCta, p_Codigo, p_Fecha, p_Monto, p_Nombre, p_NroCuota, p_NroFactura;

    /**
     * File name of the statement PDF; crearFichero and AbrirAdobeReader both resolve it inside the
     * Exportados folder of external storage, so the two must keep the same directory.
     */
    private static final String NOMBRE_DOCUMENTO = "FactPagos.pdf";
    private static final String NOMBRE_DIRECTORIO = "Exportados";

    /**
     * Node whose children are single payments of ten string fields each; the listeners read it and
     * GuardarPagosFirebase adds new children to it.
     */
    private DatabaseReference rootPagos = FirebaseDatabase.getInstance().getReference().child("Pagos|Pagos");
    // The screen's payments listeners: one of each, released in onDestroy
    private ValueEventListener valueEventListener;
    private ChildEventListener escuchaPagos;
    private DatabaseReference rootPagoLinea;

    private TextToSpeech textToSpeech;

    private static final String ETIQUETA_ERROR = "ERROR";

    /**
     * Source of the upload in progress, reassigned just before each putFile call.
     */
    Uri filePath;
    FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Root of the storage bucket; every download and upload path in this class is built from it
     * under the ExtractosMercantil prefix.
     */
    StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/");
    /**
     * Shared by the three download methods; each one points it at its own text file just before
     * calling getFile.
     */
    StorageReference islandRef;
    File localFile;

    /**
     * File name (base plus .txt) of the download in progress, rebuilt by each download method
     * before it builds the local target file.
     */
    String DirectSD;

    /**
     * Shared progress dialog, shown before each upload and dismissed in both its success and its
     * failure callback.
     */
    ProgressDialog pd;

    static final int READ_BLOCK_SIZE = 100;
    String dirFirebase;
    /**
     * Installment number written to CuotaVigente.txt; the prompt's OK button sets it from the
     * typed value and Cancel resets it to 1.
     */
    private int vp_CuotaNuevaVigente = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_pagos_head);

        contexto = this;

        obj_txHead = null;
        obj_txHead = new clasePagos();

        btnDosificacion = (Button) findViewById(R.id.btnDosificacion);
        btnCliente = (Button) findViewById(R.id.btnCliente);
        btnLinea = (Button) findViewById(R.id.btnLinea);
        btnGrabar = (Button) findViewById(R.id.btnGrabar);
        btnNumFactura = (Button) findViewById(R.id.btnNumFactura);
        btnNuevo = (Button) findViewById(R.id.btnNuevo);
        btnAnular = (Button) findViewById(R.id.btnAnular);
        btnExportar = (Button) findViewById(R.id.btnExportar);
        btnVistaPrevia = (Button) findViewById(R.id.btnVistaPrevia);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnImportBanco = (Button) findViewById(R.id.btnImportBanco);
        btnImpFactFtp = (Button) findViewById(R.id.btnImpFactFtp);

        txtAutorizacion = (EditText) findViewById(R.id.txtAutorizacion);
        txtLlave = (EditText) findViewById(R.id.txtLlave);
        txtFechaLimiteEmision = (EditText) findViewById(R.id.txtFechaLimiteEmision);
        txtNit = (EditText) findViewById(R.id.txtNit);
        txtNombreCliente = (EditText) findViewById(R.id.txtNombreCliente);
        txtFecha = (EditText) findViewById(R.id.txtFecha);
        txtTotal = (EditText) findViewById(R.id.txtTotal);
        txtNumFactura = (EditText) findViewById(R.id.txtNumFactura);
        txtCodigoControl = (EditText) findViewById(R.id.txtCodigoControl);
        txtLiteral = (EditText) findViewById(R.id.txtLiteral);
        txtLeyenda = (EditText) findViewById(R.id.txtLeyenda);
        tvEstado = (TextView) findViewById(R.id.tvEstado);
        rbContado = (RadioButton) findViewById(R.id.rbContado);
        rbCredito = (RadioButton) findViewById(R.id.rbCredito);

        // All twelve buttons share ClickBoton, which tells them apart by view id.
        btnDosificacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        btnCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        btnLinea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        btnGrabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        btnNumFactura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        btnNuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        btnAnular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        btnExportar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        btnVistaPrevia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        btnImportBanco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        btnImpFactFtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickBoton(v);
            }
        });

        // Passing this activity as the listener makes onInit run once the engine has finished
        // starting.
        textToSpeech = new TextToSpeech(this, this);

        // Created once here and reused by every upload; it stays hidden until an upload starts.
        pd = new ProgressDialog(this);
        pd.setMessage("Cargando....");

        Date date_actual = new Date();
        // Day/month/year pattern, the same one DatosCorrectos parses back and the btnNuevo case
        // writes again.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String vp_fecha_long = dateFormat.format(date_actual);

        txtFecha.setText(vp_fecha_long );

        // Both extras must be present: Bundle.get returns null for a missing key and toString then
        // throws, which ends onCreate.
        vp_Usuario = getIntent().getExtras().get("USUARIO").toString();
        vp_Codigo =  getIntent().getExtras().get("CODIGO").toString();

        // The student code is shown in the NIT field; the PDF button and ExportarPDF later read
        // the code back from this field, not from vp_Codigo.
        txtNit.setText(vp_Codigo.toString());
        // Final copy so the anonymous listener below can read the code captured at creation time.
        final String Global_Codigo = vp_Codigo;

        clasePagos obj_head = new clasePagos();
        obj_head.setCodigo(txtNit.getText().toString());

        // The name comes from the single row this controller call returns for the code now in the
        // NIT field.
        clasePagos obj_valTop = new pagos_controller(this).list_by_PAGOS_CodAlumno_Top1(obj_head);

        txtNombreCliente.setText(obj_valTop.getNombre());

        // Runs on every change of the payments node. With a non-empty code and at least one child,
        // it attaches the child listener if none is attached yet. An empty code or an empty node
        // leaves the screen without a child listener until a later event brings children.
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!Global_Codigo.equals("")) {
                    // The loop only requires at least one child; after the first pass escuchaPagos
                    // is set and the later passes do nothing.
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {

                        // The child listener already hears every payment, old and new: it is added once.
                        if (escuchaPagos == null) escuchaPagos = rootPagos.addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                                // Reads a payment's fields by position. A snapshot's children come
                                // in key order, which for the keys written by GuardarPagosFirebase
                                // is Atributo1, Atributo2, Atributo3, CodCta, Codigo, Fecha,
                                // Monto, Nombre, NroCuota, NroFactura: the order read below.
                                Iterator i = dataSnapshot.getChildren().iterator();
                                clasePagos obj_item;
                                // Each pass consumes ten children, so a node holding exactly those
                                // ten fields is handled in one pass.
                                while (i.hasNext()) {

                                    p_Atributo1 = (String) ((DataSnapshot) i.next()).getValue();
                                    p_Atributo2 = (String) ((DataSnapshot) i.next()).getValue();
                                    p_Atributo3 = (String) ((DataSnapshot) i.next()).getValue();
                                    p_CodCta = (String) ((DataSnapshot) i.next()).getValue();
                                    p_Codigo = (String) ((DataSnapshot) i.next()).getValue();
                                    p_Fecha = (String) ((DataSnapshot) i.next()).getValue();
                                    p_Monto = (String) ((DataSnapshot) i.next()).getValue();
                                    p_Nombre = (String) ((DataSnapshot) i.next()).getValue();
                                    p_NroCuota = (String) ((DataSnapshot) i.next()).getValue();
                                    p_NroFactura = (String) ((DataSnapshot) i.next()).getValue();

                                    // Remote values are strings: Atributo1, Atributo2 and NroCuota
                                    // are parsed as integers and Monto as a double, so a stored
                                    // "150.0" becomes 150.0.
                                    obj_item = new clasePagos(0, Integer.valueOf(p_Atributo1) , Integer.valueOf(p_Atributo2) , p_Codigo , p_Nombre , p_CodCta , Double.valueOf(p_Monto) , p_Fecha , Integer.valueOf(p_NroCuota) , p_NroFactura , p_Atributo3 );

                                    // A payment of this screen's own student is stored locally
                                    // unless a row with the same date, installment and code is
                                    // already there.
                                    if (p_Codigo.equals(vp_Codigo) )
                                    {
                                        if (!Existe_Factura_Q1(obj_item)) {

                                            RegistrarBaseDatos(obj_item);

                                            MostrarMensaje("Se bajo de la NUBE un pago nuevo : " + p_Nombre.toString() +  " Cuota Nro.: " + String.valueOf(p_NroCuota));
                                        }
                                    }else{
                                        //Si es el administrador
                                        if (vp_Usuario.equals("ADMIN2017") && vp_Codigo.equals("ADMIN2017") ) {

                                                // Payments of other students are copied only when
                                                // both the user and the code equal the administrator
                                                // name, so such a session mirrors the whole node.
                                                if (!Existe_Factura_Q1(obj_item)) {

                                                    RegistrarBaseDatos(obj_item);

                                                    MostrarMensaje("Se bajo de la NUBE un pago nuevo : " + p_Nombre.toString() + " Cuota Nro.: " + String.valueOf(p_NroCuota));
                                                }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                                // A changed node goes through the same parsing and the same
                                // duplicate check as an added one. It adds a row only when its
                                // date, installment and code match no local row; a row that
                                // already matches is left as it is and is not updated.
                                Iterator i = dataSnapshot.getChildren().iterator();
                                clasePagos obj_item;
                                while (i.hasNext()) {

                                    p_Atributo1 = (String) ((DataSnapshot) i.next()).getValue();
                                    p_Atributo2 = (String) ((DataSnapshot) i.next()).getValue();
                                    p_Atributo3 = (String) ((DataSnapshot) i.next()).getValue();
                                    p_CodCta = (String) ((DataSnapshot) i.next()).getValue();
                                    p_Codigo = (String) ((DataSnapshot) i.next()).getValue();
                                    p_Fecha = (String) ((DataSnapshot) i.next()).getValue();
                                    p_Monto = (String) ((DataSnapshot) i.next()).getValue();
                                    p_Nombre = (String) ((DataSnapshot) i.next()).getValue();
                                    p_NroCuota = (String) ((DataSnapshot) i.next()).getValue();
                                    p_NroFactura = (String) ((DataSnapshot) i.next()).getValue();

                                    obj_item = new clasePagos(0, Integer.valueOf(p_Atributo1) , Integer.valueOf(p_Atributo2) , p_Codigo , p_Nombre , p_CodCta , Double.valueOf(p_Monto) , p_Fecha , Integer.valueOf(p_NroCuota) , p_NroFactura , p_Atributo3 );

                                    if (p_Codigo.equals(vp_Codigo) )
                                    {
                                        if (!Existe_Factura_Q1(obj_item)) {

                                            RegistrarBaseDatos(obj_item);

                                            MostrarMensaje("Se bajo de la NUBE un pago nuevo : " + p_Nombre.toString() + " Cuota Nro.: " + String.valueOf(p_NroCuota));

                                        }

                                    }else{
                                        //Si es el administrador
                                        if (vp_Usuario.equals("ADMIN2017") && vp_Codigo.equals("ADMIN2017") ) {

                                            if (!Existe_Factura_Q1(obj_item)) {

                                                RegistrarBaseDatos(obj_item);

                                                MostrarMensaje("Se bajo de la NUBE un pago nuevo : " + p_Nombre.toString() + " Cuota Nro.: " + String.valueOf(p_NroCuota));
                                            }
                                        }
                                    }

                                }
                            }

                            @Override
                            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                            }

                            @Override
                            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }

                        });
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // Event Listener Attach
        rootPagos.addValueEventListener(valueEventListener);

    }

    /**
     * Dispatches on the clicked view's id. Several cases share one gate, and because && binds
     * tighter than ||, it reports an error when the user is neither of the two privileged names or
     * when the code is not empty.
     */
    public void ClickBoton(View view){
        switch (view.getId()) {
            case R.id.btnDosificacion:

                break;
            case R.id.btnCliente:

                break;
            case R.id.btnLinea:
                // Worked case: a privileged user opened with an empty code passes and reaches the
                // search screen, while the same user opened with a student code gets the error.
                if (!vp_Usuario.equals("CONTAB2017") && !vp_Usuario.equals("ADMIN2017") || !vp_Codigo.equals("")) {
                    MostrarMensaje("ERROR : Usted no es administrador");
                }else {
                    BuscarFactura();
                }

                break;
            case R.id.btnGrabar:
                MostrarMensaje("Esta opcion no esta disponible !!");
                break;
            case R.id.btnNumFactura:
                // Same gate and same search screen as the btnLinea case.
                if (!vp_Usuario.equals("CONTAB2017") && !vp_Usuario.equals("ADMIN2017") || !vp_Codigo.equals("")) {
                    MostrarMensaje("ERROR : Usted no es administrador");
                }else {
                    BuscarFactura();
                }
                break;
            case R.id.btnNuevo:
                // Clearing the form requires an authorization number; this class fills that field
                // only from a payment returned by the search screen.
                if (!txtAutorizacion.getText().toString().trim().equals(""))
                {
                    txtNit.setText("");
                    txtNombreCliente.setText("");
                    // The total is reset to "0", which DatosCorrectos rejects just like an empty
                    // total.
                    txtTotal.setText("0");
                    txtLiteral.setText("");
                    txtCodigoControl.setText("");
                    tvEstado.setText("VALIDA");
                    // Fecha actual
                    Date date_actual = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    String vp_fecha_long = dateFormat.format(date_actual);

                    txtFecha.setText(vp_fecha_long );
                }else{
                    MostrarMensaje("Debe seleccionar una Autorizacion");
                }
                break;
            case R.id.btnAnular:
                // Only the first letter of the state label is checked: any state not starting with
                // A opens the confirmation. The confirmed action updates the current installment
                // number, not the shown payment.
                if (!tvEstado.getText().toString().substring(0, 1).equals("A"))
                {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("¿ Desea Actualizar la ultima cuota vigente ?");
                    builder.setTitle("ACTUALIZAR CUOTA VIGENTE");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Sí",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,  int id) {
                                    // Starts the download of CuotaVigente.txt. The number prompt
                                    // appears only after that download succeeds, hence the warning
                                    // about the delay.
                                    ActualizaCuotaVigentefirebase();

                                    MostrarMensaje("Este proceso puede tardar unos minutos !!");

                                }
                            }
                    );
                    builder.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MostrarMensaje("SE CANCELO LA ACTUALIZACION");
                                }
                            }
                    );
                    AlertDialog alert11 = builder.show();
                }else{
                    MostrarMensaje("La factura ya esta Anulada ...");
                }

                break;
            case R.id.btnExportar:

                // The gate is checked inside the Yes handler, so every user sees the dialog, but
                // only a privileged user with an empty code starts the download.
                final  AlertDialog.Builder builder  = new AlertDialog.Builder(this);
                builder.setMessage("¿ Desea actualizar la BD local ?");
                builder.setTitle("ACTUALIZA B.D.");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Sí",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (!vp_Usuario.equals("CONTAB2017") && !vp_Usuario.equals("ADMIN2017") || !vp_Codigo.equals("")) {
                                    MostrarMensaje("ERROR : Usted no es administrador");
                                }else{
                                    MostrarMensaje("AVISO : Actualizacion de la BD puede tardar unos minutos !!.... Actualizando ...");
                                    // Downloads the shared extract and hands it to LeerArchivo,
                                    // which inserts only the rows not yet in the local table.
                                    BajarTXTfirebase(vp_Usuario, vp_Codigo);
                                }


                            }
                        }
                );
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MostrarMensaje("SE CANCELO LA ACTUALIZACION");
                            }
                        }
                );
                AlertDialog alert11 = builder.show();


                break;

            case R.id.btnVistaPrevia:
                MostrarMensaje("Esta opcion no esta disponible !!");
                break;
            case R.id.btnSalir:
                this.Salir();
                break;
            case R.id.btnImportBanco:

                final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setMessage("¿ Desea Importar el extracto Bancario ?");
                builder2.setTitle("IMPORTA BANCO");
                builder2.setIcon(android.R.drawable.ic_dialog_alert);
                builder2.setCancelable(false);
                builder2.setPositiveButton(
                        "Sí",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Same gate as the other privileged actions, checked after
                                // confirmation.
                                if (!vp_Usuario.equals("CONTAB2017") && !vp_Usuario.equals("ADMIN2017") || !vp_Codigo.equals("")) {
                                    MostrarMensaje("ERROR : Usted no es administrador");
                                }else {
                                    // Opens a chooser for any file type; the chosen content comes
                                    // back to onActivityResult under VALOR_RETORNO.
                                    Intent intcarga = new Intent();
                                    intcarga.setType("*/*");
                                    intcarga.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(intcarga, "Choose File"), VALOR_RETORNO);
                                }

                            }
                        }
                );
                builder2.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MostrarMensaje("SE CANCELO LA IMPORTACION");
                            }
                        }
                );
                AlertDialog alert22 = builder2.show();

                break;

            case R.id.btnImpFactFtp:

                final AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                builder3.setMessage("¿Desea Imprimir Extracto a PDF?");
                builder3.setTitle("IMPRIMIR EXTRACTO");
                builder3.setIcon(android.R.drawable.ic_dialog_alert);
                builder3.setCancelable(false);
                builder3.setPositiveButton(
                        "Sí",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The PDF lists the payments of the code in the NIT field, so an
                                // empty field stops here.
                                if (!txtNit.getText().toString().equals("")) {
                                    ExportarPDF();
                                } else {
                                    MostrarMensaje("ERROR : Debe seleccionar al menos 1 pago !!!");
                                }
                            }
                        }
                );
                builder3.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MostrarMensaje("Se cancelo la impresion");
                            }
                        }
                );
                AlertDialog alert33 = builder3.show();
                break;
        }

    }

    /**
     * Downloads the shared extract into Exportados and, once the download succeeds, parses it into
     * local rows. On failure the callback does nothing, so no message appears.
     */
    public void BajarTXTfirebase(String vUsuario, String vp_Codigo) {
        String Exp = "";
        String archivo = "";

        Exp = "ExtractosMercantil";

        islandRef = storageRef.child("ExtractosMercantil/" + Exp + ".txt");

        DirectSD = Exp;

        DirectSD = DirectSD + ".txt";
        //Especificacion de la carpeta en el SD

        // Gets the Android external storage directory.
        File externalStorage = Environment.getExternalStorageDirectory();

        // Gets the Exportados folder.
        String ruta_exportados = externalStorage.toString() + "/Exportados/";
        // LeerArchivo and CrearTxt read back this same folder and file name, so the three must
        // stay in step.
        File rutaMAIN = new File(ruta_exportados);

        archivo = DirectSD;
        File localFile = new File(rutaMAIN, archivo);

        // LeerArchivo runs in the success callback, after the file is fully written; running it
        // any earlier would read an old file or a missing one.
        islandRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot bytes) {


                try {

                    LeerArchivo();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }

    /**
     * First refreshes the local extract from storage, then on success merges it with the imported
     * file and uploads the result, so the merge starts from the latest remote copy.
     */
    public void ActualizaTXTfirebase(final File vp_fileLocal) {
        String Exp = "";

        Exp = "ExtractosMercantil";

        // This is the same storage file BajarTXTfirebase downloads, so imports and downloads share
        // one extract.
        islandRef = storageRef.child("ExtractosMercantil/" + Exp + ".txt");

        DirectSD = Exp;

        DirectSD = DirectSD + ".txt";
        //Especificacion de la carpeta en el SD

        // Gets the Android external storage directory.
        File externalStorage = Environment.getExternalStorageDirectory();

        // Gets the Exportados folder.
        String ruta_exportados = externalStorage.toString() + "/Exportados/";
        File rutaMAIN = new File(ruta_exportados);

        // The download overwrites the local extract, so CrearTxt starts from the remote copy and
        // not from an older local one.
        File localFile = new File(rutaMAIN, DirectSD);

        islandRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot bytes) {


                try {

                    CrearTxt(vp_fileLocal);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });


    }

    /**
     * Downloads CuotaVigente.txt and, on success, shows the prompt for a new number;
     * CrearTxtCuotaVigente then writes the typed number over the downloaded file.
     */
    public void ActualizaCuotaVigentefirebase() {
        String Exp = "";

        Exp = "CuotaVigente";

        islandRef = storageRef.child("ExtractosMercantil/" + Exp + ".txt");

        DirectSD = Exp;

        DirectSD = DirectSD + ".txt";
        //Especificacion de la carpeta en el SD

        // Gets the Android external storage directory.
        File externalStorage = Environment.getExternalStorageDirectory();

        // Gets the Exportados folder.
        String ruta_exportados = externalStorage.toString() + "/Exportados/";
        File rutaMAIN = new File(ruta_exportados);

        File localFile = new File(rutaMAIN, DirectSD);

        islandRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot bytes) {


                try {

                    CrearTxtCuotaVigente();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });


    }

    /**
     * Returns the text before the first "|". Callers append a trailing "|" to each line so the
     * last field is terminated too; with no "|", indexOf gives -1 and substring throws. For "5|7"
     * plus "|" it returns "5".
     */
    public String getDato(String strlinea){

        String strdato = strlinea.substring( 0, strlinea.indexOf("|") );
        return strdato;

    }

    /**
     * Imports a fixed series of numbered bank files from Exportados/Banco, parsing each line as
     * LeerArchivo does, and writes each new payment both as a local row and as a new Firebase
     * node. Any exception, including one file of the series being missing, jumps to the catch and
     * ends the whole run; files already processed stay imported.
     */
    public void CargarMasivo()
    {
        String slinea = "";

        try {

            for(int i=1; i <= 131; i++ ) {

                // The names run from "AA (1).0037" to "AA (131).0037".
                String archivo = "AA (" + String.valueOf(i) + ").0037";
                String ruta_exportados = Environment.getExternalStorageDirectory() + "/Exportados/Banco/" + archivo;
                File rutaMAIN = new File(ruta_exportados);

                BufferedReader fbrin = new BufferedReader(new FileReader(rutaMAIN));
                slinea = fbrin.readLine();

                while (slinea != null) {

                    // Line layout is
                    // Atributo1|Atributo2|Codigo|Nombre|CodCta|Monto|Fecha|NroCuota|NroFactura|Atributo3.
                    // Each step takes a field and cuts it, with its separator, off the front:
                    // "1|2|C9|..." gives "1" and leaves "2|C9|...".
                    slinea = slinea + "|";

                    String vp_Atributo1 = getDato(slinea);
                    slinea = slinea.substring( vp_Atributo1.length()+1 , slinea.length());

                    String vp_Atributo2 = getDato(slinea);
                    slinea = slinea.substring(vp_Atributo2.length()+1, slinea.length());

                    String vp_Codigo = getDato(slinea);
                    slinea = slinea.substring(vp_Codigo.length()+1, slinea.length());

                    String vp_Nombre = getDato(slinea);
                    slinea = slinea.substring(vp_Nombre.length()+1, slinea.length());

                    String vp_CodCta = getDato(slinea);
                    slinea = slinea.substring(vp_CodCta.length()+1, slinea.length());

                    String vp_Monto = getDato(slinea);
                    slinea = slinea.substring(vp_Monto.length()+1, slinea.length());

                    String vp_Fecha = getDato(slinea);
                    slinea = slinea.substring(vp_Fecha.length()+1, slinea.length());

                    String vp_NroCuota = getDato(slinea);
                    slinea = slinea.substring(vp_NroCuota.length()+1, slinea.length());

                    String vp_NroFactura = getDato(slinea);
                    slinea = slinea.substring(vp_NroFactura.length()+1, slinea.length());

                    String vp_Atributo3 = getDato(slinea);

                    // A record whose code field is empty creates no payment.
                    if (!vp_Codigo.equals("")) {

                        clasePagos obj_item = new clasePagos(0, Integer.valueOf(vp_Atributo1) , Integer.valueOf(vp_Atributo2) , vp_Codigo , vp_Nombre , vp_CodCta , Double.valueOf(vp_Monto) , vp_Fecha , Integer.valueOf(vp_NroCuota) , vp_NroFactura , vp_Atributo3 );

                        if (!Existe_Factura_Q1(obj_item)) {

                            RegistrarBaseDatos(obj_item);

                            // Unlike LeerArchivo, this path also pushes the payment to the
                            // payments node, where the child listener sees it again. Because the
                            // local row was written first, the listener's duplicate check keeps it
                            // from being inserted twice.
                            GuardarPagosFirebase(obj_item);

                            MostrarMensaje("Se registro un pago nuevo : " + vp_Nombre.toString() + " Cuota Nro.: " + vp_NroCuota);

                        }else{
                            Toast.makeText(this, "El pago ya existe no se actualizaran sus datos", Toast.LENGTH_LONG).show();
                        }


                    }

                    slinea = fbrin.readLine();
                }
                fbrin.close();
                // Shown once per file, after all of that file's lines are done.
                MostrarMensaje("Importacion del Banco correcta .. !!");

            }

        } catch (Exception ex) {
            Toast.makeText(this, "Error..." + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses ExtractosMercantil.txt from Exportados with the same layout as CargarMasivo and
     * inserts each new payment into the local table only; payments already present keep their
     * stored data. The success message appears even when every line was a duplicate.
     */
    public void LeerArchivo()
    {
        String slinea = "";

        try {

            String ruta_exportados = Environment.getExternalStorageDirectory() + "/Exportados/" + "ExtractosMercantil.txt";
            File rutaMAIN = new File(ruta_exportados);

                // A missing or unreadable file goes to the catch, and only a toast reports it.
                BufferedReader fbrin = new BufferedReader(new FileReader(rutaMAIN));
                slinea = fbrin.readLine();

                while (slinea != null) {

                    slinea = slinea + "|";

                    String vp_Atributo1 = getDato(slinea);
                    slinea = slinea.substring( vp_Atributo1.length()+1 , slinea.length());

                    String vp_Atributo2 = getDato(slinea);
                    slinea = slinea.substring(vp_Atributo2.length()+1, slinea.length());

                    String vp_Codigo = getDato(slinea);
                    slinea = slinea.substring(vp_Codigo.length()+1, slinea.length());

                    String vp_Nombre = getDato(slinea);
                    slinea = slinea.substring(vp_Nombre.length()+1, slinea.length());

                    String vp_CodCta = getDato(slinea);
                    slinea = slinea.substring(vp_CodCta.length()+1, slinea.length());

                    String vp_Monto = getDato(slinea);
                    slinea = slinea.substring(vp_Monto.length()+1, slinea.length());

                    String vp_Fecha = getDato(slinea);
                    slinea = slinea.substring(vp_Fecha.length()+1, slinea.length());

                    String vp_NroCuota = getDato(slinea);
                    slinea = slinea.substring(vp_NroCuota.length()+1, slinea.length());

                    String vp_NroFactura = getDato(slinea);
                    slinea = slinea.substring(vp_NroFactura.length()+1, slinea.length());

                    String vp_Atributo3 = getDato(slinea);

                    if (!vp_Codigo.equals("")) {

                        clasePagos obj_item = new clasePagos(0, Integer.valueOf(vp_Atributo1) , Integer.valueOf(vp_Atributo2) , vp_Codigo , vp_Nombre , vp_CodCta , Double.valueOf(vp_Monto) , vp_Fecha , Integer.valueOf(vp_NroCuota) , vp_NroFactura , vp_Atributo3 );

                        if (!Existe_Factura_Q1(obj_item)) {

                            RegistrarBaseDatos(obj_item);

                            MostrarMensaje("Se registro un pago nuevo : " + vp_Nombre.toString() + " Cuota Nro.: " + vp_NroCuota);

                        }else{
                            Toast.makeText(this, "El pago ya existe no se actualizaran sus datos", Toast.LENGTH_LONG).show();
                        }


                    }

                    slinea = fbrin.readLine();
                }
                fbrin.close();

            MostrarMensaje("Importacion del Banco correcta .. !!");

        } catch (Exception ex) {
            Toast.makeText(this, "Error..." + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes a payment as a new child of the payments node, under a key from push(). Every value
     * is stored as a string under the key names the child listener reads back in key order.
     */
    public void GuardarPagosFirebase(clasePagos obj_pagos)
    {

        HashMap<String, Object> update = new HashMap<String, Object>();
        // push().getKey() makes the key on the device without a server round trip, so the new node
        // can be addressed before anything is written.
        String key_node = rootPagos.push().getKey();
        rootPagos.updateChildren(update);

        DatabaseReference node_root = rootPagos.child(key_node);
        Map<String, Object> map_insertar = new HashMap<String, Object>();

            map_insertar.put("Atributo1", obj_pagos.getAtributo1().toString() );
            map_insertar.put("Atributo2", obj_pagos.getAtributo2().toString() );
            map_insertar.put("Atributo3", obj_pagos.getAtributo3().toString() );
            map_insertar.put("CodCta", obj_pagos.getCodCta().toString() );
            map_insertar.put("Codigo",obj_pagos.getCodigo().toString() );
            map_insertar.put("Fecha", obj_pagos.getFecha().toString() );
            // Monto is written with String.valueOf, so 150.0 becomes "150.0", which Double.valueOf
            // in the listener parses back.
            map_insertar.put("Monto", String.valueOf(obj_pagos.getMonto()) );
            map_insertar.put("Nombre", obj_pagos.getNombre().toString() );
            map_insertar.put("NroCuota", obj_pagos.getNroCuota().toString() );
            map_insertar.put("NroFactura", obj_pagos.getNroFactura().toString() );


        node_root.updateChildren(map_insertar);

    }

    /**
     * Returns false when either date fails to parse with the dd/MM/yyyy pattern, when the date is
     * after the emission limit, or when any required field is empty; NIT and total also fail on
     * "0". A date equal to the limit passes, since after() is strict.
     */
    public boolean DatosCorrectos()
    {
        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
        Date fechaactual = null;
        Date fechalimite = null;
        try {
            fechaactual = dateformat.parse(txtFecha.getText().toString());
            fechalimite = dateformat.parse(txtFechaLimiteEmision.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        boolean retorno = true;
        if (fechaactual == null || fechalimite == null || fechaactual.after(fechalimite)) {
            retorno = false;
        }

        if (txtFecha.getText().toString().equals("")) { retorno = false; }
        if (txtNit.getText().toString().equals("") || txtNit.getText().toString().equals("0")) { retorno = false; }
        if (txtNumFactura.getText().toString().equals("")) { retorno = false; }
        if (txtLlave.getText().toString().equals("")) { retorno = false; }
        if (txtAutorizacion.getText().toString().equals("")) { retorno = false; }
        if (txtLiteral.getText().toString().equals("")) { retorno = false; }
        if (txtFechaLimiteEmision.getText().toString().equals("")) { retorno = false; }
        if (txtLeyenda.getText().toString().equals("")) { retorno = false; }
        if (txtTotal.getText().toString().equals("") || txtTotal.getText().toString().equals("0")) { retorno = false; }
        return retorno;
    }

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
     * Turns Windows line ends into plain "\n".
     */
    static String convertToUNIXNewlines(String data)  {
        return data.replace("\r\n", "\n");
    }

    /**
     * Normalising first keeps an existing "\r\n" from becoming "\r\r\n": "a\r\nb\n" becomes
     * "a\nb\n" and then "a\r\nb\r\n".
     */
    static String convertToWindowsNewlines(String data)  {
        return convertToUNIXNewlines(data).replace("\n","\r\n");
    }

    /**
     * Builds the new extract as the downloaded extract followed by the imported file, each line
     * ended with "\n". It writes this over the local extract with Windows line ends and uploads it
     * to the same storage path, replacing the remote copy.
     */
    private void CrearTxt(final File vp_fileLocal)
    {
        //Lectura del primer archivo firebase
        String texto="";

        String slinea = "";
        try {

            //Leer firebase
            String ruta_exportados = Environment.getExternalStorageDirectory() + "/Exportados/"+"ExtractosMercantil" + ".txt"; //ruta completa del fichero

            File rutaMAIN = new File(ruta_exportados);

            BufferedReader fbrin = new BufferedReader(new FileReader(rutaMAIN));
            slinea = fbrin.readLine();
            // The downloaded lines come first and the imported records follow them; repeated
            // records are left to the duplicate check of LeerArchivo when the extract is read.
            while (slinea!=null) {
                slinea = slinea + "\n";
                texto = texto + slinea;
                slinea = fbrin.readLine();
            }
            fbrin.close();

            //Leer archivo import carga
            ruta_exportados = vp_fileLocal.getAbsolutePath();
            rutaMAIN = new File(ruta_exportados);
            fbrin = new BufferedReader(new FileReader(rutaMAIN));
            slinea = fbrin.readLine();
            while (slinea!=null) {
                slinea = slinea + "\n";
                texto = texto + slinea;
                slinea = fbrin.readLine();
            }

            fbrin.close();

        }catch (Exception ex)
        {
            Toast.makeText(this,"Error..." + ex.toString(), Toast.LENGTH_SHORT).show();
            // The extract is neither rewritten nor uploaded with what was read so far
            return;
        }


        try {
            // The rewrite happens only while external storage is mounted writable; otherwise the
            // upload below sends the downloaded extract unchanged.
            if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {


                File logFile = new File(Environment.getExternalStorageDirectory() + "/Exportados/", "ExtractosMercantil" + ".txt");
                // Deleting first makes the writer start from an empty file.
                logFile.delete();

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(logFile));

                outputStreamWriter.write(convertToWindowsNewlines(texto));
                outputStreamWriter.close();

                Toast.makeText(getBaseContext(), "Se grabo en la direccion : " +  logFile.getPath() , Toast.LENGTH_SHORT).show();

            }

        } catch (IOException e) {
            e.printStackTrace();

        }

        //Subir obtener url de subida al Firebase
        try {
            // Uploads the local file just written, or the downloaded one when the rewrite was
            // skipped or failed.
            filePath = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Exportados/","ExtractosMercantil" + ".txt"));
            if(filePath != null){
                // The dialog stays up until one of the two upload callbacks dismisses it.
                pd.show();
                StorageReference ref = storageRef.child("ExtractosMercantil/" + "ExtractosMercantil" + ".txt");
                ref.putFile(filePath)
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                pd.dismiss();
                                Toast.makeText(form_pagos_head.this,"Carga exitosa !",Toast.LENGTH_SHORT).show();
                                // Announces the finished upload by voice through Reproducir.
                                Reproducir("Carga a la nube exitosa" );

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                pd.dismiss();
                                Toast.makeText(form_pagos_head.this,"Carga Fallo "+e,Toast.LENGTH_SHORT).show();
                            }
                        });
            }else{
                Toast.makeText(this,"Seleccione un archivo",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Prompts for the current installment number, writes it alone into CuotaVigente.txt and
     * uploads that over the remote copy. OK with a non-number stops after a message; Cancel writes
     * and uploads 1.
     */
    private void CrearTxtCuotaVigente()
    {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Ultima Cuota Vigente:");

        // Set an EditText view to get user input
        final EditText input_field = new EditText(this);
        alert.setView(input_field);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                try {
                    // The input is trimmed, so " 7 " is stored as 7; an empty field throws
                    // NumberFormatException and ends the handler before anything is written.
                    vp_CuotaNuevaVigente = Integer.valueOf(String.valueOf(input_field.getText().toString().trim()));
                } catch (NumberFormatException e) {
                    MostrarMensaje("ERROR : La cuota vigente debe ser un numero");
                    return;
                }

                String valor = "";
                valor = String.valueOf(vp_CuotaNuevaVigente);


                try {
                    if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {

                        // The file holds only the number, such as "7", so the newline conversion
                        // has no line ends to change.
                        File logFile = new File(Environment.getExternalStorageDirectory() + "/Exportados/", "CuotaVigente" + ".txt");
                        logFile.delete();

                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(logFile));

                        outputStreamWriter.write(convertToWindowsNewlines(valor));
                        outputStreamWriter.close();

                        Toast.makeText(getBaseContext(), "Se grabo en la direccion : " +  logFile.getPath() , Toast.LENGTH_SHORT).show();

                    }

                } catch (IOException e) {
                    e.printStackTrace();

                }

                //Subir archivo ahora
                final File fileinputLocal= new File(Environment.getExternalStorageDirectory() + "/Exportados/","CuotaVigente" + ".txt");

                try {
                    //Subir obtener url de subida al Firebase
                    filePath = Uri.fromFile(fileinputLocal);
                    if(filePath != null){
                        pd.show();
                        // Uploads to the same storage path ActualizaCuotaVigentefirebase downloads
                        // from, replacing that file.
                        StorageReference ref = storageRef.child("ExtractosMercantil/" + "CuotaVigente" + ".txt");
                        ref.putFile(filePath)
                                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        pd.dismiss();
                                        Toast.makeText(form_pagos_head.this,"Carga exitosa !",Toast.LENGTH_SHORT).show();
                                        Reproducir("Carga a la nube exitosa" );

                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        pd.dismiss();
                                        Toast.makeText(form_pagos_head.this,"Carga Fallo "+e,Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }else{
                        Toast.makeText(form_pagos_head.this,"Seleccione un archivo",Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel does more than close the prompt: it resets the value to 1 and writes and
                // uploads that, so a cancelled prompt still replaces the remote number.
                vp_CuotaNuevaVigente = 1;

                String valor = "";
                valor = String.valueOf(vp_CuotaNuevaVigente);


                try {
                    if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {

                        File logFile = new File(Environment.getExternalStorageDirectory() + "/Exportados/", "CuotaVigente" + ".txt");
                        logFile.delete();

                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(logFile));

                        outputStreamWriter.write(convertToWindowsNewlines(valor));
                        outputStreamWriter.close();

                        Toast.makeText(getBaseContext(), "Se grabo en la direccion : " +  logFile.getPath() , Toast.LENGTH_SHORT).show();

                    }

                } catch (IOException e) {
                    e.printStackTrace();

                }

                //Subir archivo ahora
                final File fileinputLocal= new File(Environment.getExternalStorageDirectory() + "/Exportados/","CuotaVigente" + ".txt");

                try {
                    //Subir obtener url de subida al Firebase
                    filePath = Uri.fromFile(fileinputLocal);
                    if(filePath != null){
                        pd.show();
                        StorageReference ref = storageRef.child("ExtractosMercantil/" + "CuotaVigente" + ".txt");
                        ref.putFile(filePath)
                                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        pd.dismiss();
                                        Toast.makeText(form_pagos_head.this,"Carga exitosa !",Toast.LENGTH_SHORT).show();
                                        Reproducir("Carga a la nube exitosa" );

                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        pd.dismiss();
                                        Toast.makeText(form_pagos_head.this,"Carga Fallo "+e,Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }else{
                        Toast.makeText(form_pagos_head.this,"Seleccione un archivo",Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                dialog.cancel();
            }
        });

        alert.show();

    }

    /**
     * Long toast used for the user messages of this screen.
     */
    private void MostrarMensaje(String mensaje){
        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
    }

    /**
     * Inserts one payment through a fresh pagos_controller after calling create_table_Pagos on
     * another. Any exception becomes a toast and does not reach the caller, so one bad row does
     * not stop an import loop.
     */
    private void RegistrarBaseDatos(clasePagos obj_pagos){

        try {

            new pagos_controller(contexto).create_table_Pagos();
            new pagos_controller(contexto).Insert(obj_pagos);

            Toast.makeText(this, "GUARDO EL PAGO CORRECTAMENTE", Toast.LENGTH_LONG).show();

        } catch (Exception ex) {
            Toast.makeText(this, "ERROR AL GUARDAR LA LINEA:" + ex.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same pattern as RegistrarBaseDatos, but calls Update on the controller.
     */
    private void ActualizarBaseDatos(clasePagos obj_pagos){

        try {

            new pagos_controller(contexto).create_table_Pagos();
            new pagos_controller(contexto).Update(obj_pagos);

            Toast.makeText(this, "ACTUALIZO EL PAGO CORRECTAMENTE", Toast.LENGTH_LONG).show();

        } catch (Exception ex) {
            Toast.makeText(this, "ERROR AL ACTUALIZAR EL PAGO :" + ex.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Loads the local rows for the payment's student code and returns true if any of them matches.
     * Date and code are compared as text exactly as stored, and the installment numbers by equals
     * on their boxed values.
     */
    public boolean Existe_Factura_Q1(clasePagos objhead)
    {
        // Un pago existe si coincide en fecha, cuota y codigo de alumno
        boolean Existe = false;
        ArrayList<clasePagos > lst;
        lst = new pagos_controller(contexto).list_by_PAGOS_CodAlumno(objhead);

        for (clasePagos obj : lst)
        {
            if (obj.getFecha().equals(objhead.getFecha()) && obj.getNroCuota().equals(objhead.getNroCuota()) && obj.getCodigo().equals(objhead.getCodigo())) {
                Existe = true;
            }
        }
        return  Existe;
    }

    /**
     * Opens the payment search screen with request code 0; onActivityResult recognises its result
     * by the PAGOS extra, not by the code.
     */
    public void BuscarFactura() {

        Intent intdesde = new Intent(this, vista_pagos_line.class);
        startActivityForResult(intdesde, 0 );

    }

    /**
     * Clears the invoice fields and sets NIT and total to "0", two values DatosCorrectos rejects.
     */
    public void InicializaCampos(){
        txtLeyenda.setText("");
        txtCodigoControl.setText("");
        txtLiteral.setText("");

        txtLlave.setText("");
        txtNit.setText("0");
        txtNombreCliente.setText("");
        txtTotal.setText("0");
    }

    /**
     * Reads the local payments of the code in the NIT field and writes a statement with a header,
     * one table row per payment, the total paid and a balance. It then closes the file and opens
     * it in a PDF viewer.
     */
    public void ExportarPDF() {

        clasePagos obj_head = new clasePagos();
        obj_head.setCodigo(txtNit.getText().toString());

        pagos_controller obj_ctrl = new pagos_controller(this);

        ArrayList<clasePagos > obj_linea = new ArrayList<>();

        obj_linea = obj_ctrl.list_by_PAGOS_CodAlumno(obj_head);

        // Each row overwrites the name field, so the printed name is the last row's; with no rows
        // the field keeps its earlier text.
        for (clasePagos objhead : obj_linea)
        {
            txtNombreCliente.setText(objhead.getNombre());
        }


        // Creamos el documento.
        Document documento = new Document();

        try {

            // crearFichero only builds the path; if the Exportados folder is missing,
            // FileOutputStream fails with an IOException that is caught below.
            File f = crearFichero(NOMBRE_DOCUMENTO);

            // Asociamos un flujo de salida hacia el fichero al documento.
            PdfWriter writer = PdfWriter.getInstance(documento, new FileOutputStream(f));

            // Abrimos el documento.
            documento.open();

            // Insertamos data en el PDF

            //1. CREAR CABECERA - cuadro de texto

            // 1.1 Fuentes (negrita)
            BaseFont f_bold = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.WINANSI, BaseFont.EMBEDDED);

            // 1.2 Tamaños de las fuentes
            Font resaltado = new Font(f_bold, 30);

            // 1.4 Creando la cabecera
            Paragraph texto = new Paragraph("INSTITUTO MODELO", resaltado );
            texto.setAlignment(Element.ALIGN_CENTER);
            documento.add( texto );

            texto = new Paragraph("CONGREGACION EDUCATIVA NACIONAL");
            texto.setAlignment(Element.ALIGN_CENTER);
            documento.add( texto );

            texto = new Paragraph("EXTRACTO DE PAGOS DE MENSUALIDADES");
            texto.setAlignment(Element.ALIGN_CENTER);
            documento.add( texto );

            texto = new Paragraph("COD. COL.: " + txtNit.getText().toString() );
            texto.setAlignment(Element.ALIGN_CENTER);
            documento.add( texto );

            texto = new Paragraph("ALUMNO : " + txtNombreCliente.getText().toString() );
            texto.setAlignment(Element.ALIGN_CENTER);
            documento.add( texto );

            texto = new Paragraph("--------------------------------------------------------" );
            texto.setAlignment(Element.ALIGN_CENTER);
            documento.add( texto );

            // COLUMNAS PRINCIPALES
            texto = new Paragraph(" " );
            texto.setAlignment(Element.ALIGN_CENTER);
            documento.add( texto );

            // Relative widths for the five columns, adding up to 4.55 parts; the first column gets
            // 0.55 of them, about 12% of the table width.
            float[] tamano_detalle = new float[]{0.55f,1.25f,1.25f,0.75f,0.75f};
            PdfPTable tabla2 = new PdfPTable(5);
            tabla2.setWidths(tamano_detalle);
            // addCell(String) copies the default cell, so setting the alignment before each call
            // styles only the cell added next.
            tabla2.getDefaultCell().setBorder(Rectangle.BOX);

            //Encabezado
            tabla2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);tabla2.addCell(" ");
            tabla2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);tabla2.addCell("FECHA");
            tabla2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);  tabla2.addCell("FACTURA");
            tabla2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT); tabla2.addCell("CUOTA");
            tabla2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT); tabla2.addCell("MONTO");

            //Lineas de pagos
            int contador = 1;
            double vp_total = 0;
            double ultimoMonto = 0;
            // contador numbers the rows from 1, vp_total sums every amount, and ultimoMonto keeps
            // only the amount of the last row listed.
            for (clasePagos obj : obj_linea)
            {
                tabla2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);  tabla2.addCell(String.valueOf(contador));
                tabla2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);  tabla2.addCell(String.valueOf(obj.getFecha()));
                tabla2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT); tabla2.addCell(obj.getNroFactura());
                tabla2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT); tabla2.addCell(String.valueOf(obj.getNroCuota()));
                tabla2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT); tabla2.addCell(String.valueOf(obj.getMonto()));
                vp_total = vp_total + obj.getMonto();
                ultimoMonto = obj.getMonto();
                contador = contador + 1;

            }

            // The table is added after all rows, in the order the controller returned them.
            documento.add(tabla2);

            texto = new Paragraph(" " );
            texto.setAlignment(Element.ALIGN_CENTER);
            documento.add( texto );

            texto = new Paragraph("--------------------------------------------------------" );
            texto.setAlignment(Element.ALIGN_CENTER);
            documento.add( texto );
            //Total
            resaltado = new Font(f_bold, 15);
            // String.valueOf of a double prints 600 as 600.0.
            texto = new Paragraph("TOTAL A PAGADO : "+String.valueOf(vp_total), resaltado);
            texto.setIndentationLeft(10);
            documento.add( texto );

            // NumberToLetterConverter writes the total in words for the SON line.
            texto = new Paragraph("SON : " + NumberToLetterConverter.convertNumberToLetter(vp_total) );
            texto.setIndentationLeft(10);
            documento.add( texto );

            //Total saldo
            double vp_totalSaldo = 0;
            // The balance is ten times the last listed amount minus the total: three payments of
            // 200 give a total of 600 and a balance of 2000 - 600 = 1400. With no payments both
            // are 0.
            vp_totalSaldo = (ultimoMonto * 10) - vp_total;
            resaltado = new Font(f_bold, 20);
            texto = new Paragraph("SALDO DEUDOR : "+String.valueOf(vp_totalSaldo), resaltado);
            texto.setIndentationLeft(10);
            documento.add( texto );

            texto = new Paragraph("SON : " + NumberToLetterConverter.convertNumberToLetter(vp_totalSaldo) );
            texto.setIndentationLeft(10);
            documento.add( texto );

            // Cerramos el documento antes de mostrarlo.
            documento.close();

            MostrarMensaje("Documento exportado a PDF");

            // The viewer is opened only after close, which finishes writing the file.
            AbrirAdobeReader();

        } catch (DocumentException e) {

            Log.e(ETIQUETA_ERROR, e.getMessage());
            MostrarMensaje("ERROR al exportar a PDF : " + e);

        } catch (IOException e) {

            Log.e(ETIQUETA_ERROR, e.getMessage());
            MostrarMensaje("ERROR al exportar a PDF : " + e);

        } finally {

            // Also runs after a failure, so an exception does not leave the document open.
            documento.close();

        }

    }

    /**
     * Opens Exportados/FactPagos.pdf in an app that handles application/pdf, passing a
     * FileProvider content Uri with read permission. A missing file, or no app able to open it, is
     * reported by toast.
     */
    public void AbrirAdobeReader(){
        File file = new File(Environment.getExternalStorageDirectory()+ "/Exportados/"+NOMBRE_DOCUMENTO);
        if (file.exists()) {
            // The authority is the package name plus ".fileprovider"; FileProvider builds a Uri
            // only for files under the paths configured for that authority.
            Uri path = FileProvider.getUriForFile(form_pagos_head.this, form_pagos_head.this.getPackageName() + ".fileprovider", file);
            Intent objectIntent = new Intent(Intent.ACTION_VIEW);

            objectIntent.setDataAndType(path, "application/pdf");
            objectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            objectIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(objectIntent);
            } catch(Exception ex) {
                MostrarMensaje("Error en el Archivo ...");
                Log.e("error", "" + ex);

            }
        }else{
            MostrarMensaje("Archivo no fue encontrado...");
        }

    }

    /**
     * Returns Exportados/<name> under external storage and creates neither the folder nor the
     * file.
     */
    public static File crearFichero(String nombreFichero) throws IOException {
        File ruta = new File(Environment.getExternalStorageDirectory(), NOMBRE_DIRECTORIO + "/");
        return new File(ruta, nombreFichero);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            if (data.hasExtra("PAGOS") ) {

                if (resultCode == RESULT_OK) {
                        //Cargar el pago seleccionado
                        obj_txHead = data.getParcelableExtra("PAGOS");
                        // Fills the form from the returned payment: Atributo3 goes to the
                        // authorization field, the date to both the date and the limit-date
                        // fields, and the installment number to the control-code field.
                        txtNumFactura.setText(obj_txHead.getNroFactura());

                        txtAutorizacion.setText(obj_txHead.getAtributo3());
                        txtFechaLimiteEmision.setText(obj_txHead.getFecha());
                        txtNit.setText(obj_txHead.getCodigo());
                        txtNombreCliente.setText(obj_txHead.getNombre());
                        txtFecha.setText(obj_txHead.getFecha());
                        txtCodigoControl.setText(String.valueOf(obj_txHead.getNroCuota()));
                        tvEstado.setText("VALIDA");
                        rbContado.setChecked(true); rbCredito.setChecked(false);
                        // The total and its words both come from Monto, so 150.0 shows as "150.0".
                        txtTotal.setText(String.valueOf(obj_txHead.getMonto()));
                        txtLiteral.setText(NumberToLetterConverter.convertNumberToLetter(obj_txHead.getMonto()));


                }
            }else{
                if (resultCode == RESULT_OK) {
                    if (requestCode == VALOR_RETORNO) {
                        Uri filePath = data.getData();

                        // The chooser gives a content:// Uri, not a path: its content is copied to a file
                        final File fileinput= new File(getCacheDir(), "ImportBanco.txt");
                        // Copies in 8192-byte blocks until read returns -1. Try-with-resources
                        // closes both streams even when the copy fails, and a failure ends the
                        // import before any download starts.
                        try (InputStream entrada = getContentResolver().openInputStream(filePath);
                             OutputStream salida = new FileOutputStream(fileinput)) {
                            byte[] bloque = new byte[8192];
                            for (int leidos; (leidos = entrada.read(bloque)) > 0; ) salida.write(bloque, 0, leidos);
                        } catch (Exception ex) {
                            MostrarMensaje("ERROR al leer el archivo : " + ex);
                            return;
                        }
                        // The cache copy outlives this method, because CrearTxt reads it later
                        // inside the download callback.
                        MostrarMensaje("AVISO : La importacion puede tardar unos minutos !!.... Actualizando ...");
                        //Actualiza archivo aqui
                        ActualizaTXTfirebase(fileinput);

                    }
                }
            }
        }else{
            Toast.makeText(this, "No existen datos devueltos para la busqueda realizada .   | requestCode : " + requestCode + "   |   resultCode :" + resultCode , Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Selects a Spanish locale and speaks the text, replacing anything already being spoken.
     */
    public void Reproducir(String texto) {
        Locale loc = new Locale("spa", "ESP");
        textToSpeech.setLanguage(loc);
        speak(texto.toString());

    }

    @Override
    public void onInit(int status) {
        // The "|" evaluates both comparisons; either result reports the language problem by toast.
        if (status == TextToSpeech.LANG_MISSING_DATA | status == TextToSpeech.LANG_NOT_SUPPORTED){
            Toast.makeText(this,"ERROR LANG_MISSING_DATA | LANG_NOT_SUPPORTED", Toast.LENGTH_SHORT).show();
        }
    }

    private void speak(String text){
        // QUEUE_FLUSH drops any pending utterance. Rate and pitch are set after speak, so they
        // apply to the utterances that follow.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        float pitch = 0;
        float speed = 0;
        textToSpeech.setSpeechRate(speed);
        textToSpeech.setPitch(pitch);
    }

    @Override
    public void onDestroy() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        rootPagos.removeEventListener(valueEventListener);
        if (escuchaPagos != null) rootPagos.removeEventListener(escuchaPagos);
        super.onDestroy();
    }

    /**
     * Returns RESULT_OK with an empty intent to the caller and closes the screen.
     */
    private void Salir() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private void CargarNuevaFactura() {

    }

    public void GuardarFactura(){


    }

    public void EliminarFactura() {

    }

    public void Anular() {

    }

    private void CrearTxtVentas() {

    }

    //Exportaciones
    private void GoToImprimir(){

    }

    private void GoToLineas(){

    }

}
