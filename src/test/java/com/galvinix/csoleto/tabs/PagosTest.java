/*
 * Drives the payment features of MainActivity, form_pagos_head and vista_pagos_line under
 * Robolectric. These cover login dialogs that copy the bank extract from storage and open PDFs,
 * Firebase sync into the local PAGOS table, import from the extract file, and the rules for
 * repeats, arrears, totals and amounts in words. Before each test, antes calls StandIns.start,
 * mounts external storage and clears the Firebase node "Pagos|Pagos". Helpers add payments locally
 * (pago) or in Firebase (nube), write and read storage objects, and click dialog buttons by their
 * visible text with fixed waits. PDFs are checked through text extracted with iText.
 */
package com.galvinix.csoleto.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.Pagos.NumberToLetterConverter;
import com.galvinix.csoleto.tabs.Pagos.clasePagos;
import com.galvinix.csoleto.tabs.Pagos.form_pagos_head;
import com.galvinix.csoleto.tabs.Pagos.pagos_controller;
import com.galvinix.csoleto.tabs.Pagos.vista_pagos_line;
import com.google.firebase.database.FirebaseDatabase;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's payment calls, form_pagos_head and vista_pagos_line. */
@RunWith(RobolectricTestRunner.class)
public class PagosTest {
    /**
     * Application context used for the controllers and intents.
     */
    private Context app;
    /**
     * Exportados on external storage, where copied extracts, books and PDFs are checked.
     */
    private File exportados;

    @Before public void antes() throws Exception {
        StandIns.start("a1b2c3d4e5f60718");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // a device's storage is mounted
        app = RuntimeEnvironment.getApplication();
        exportados = new File(Environment.getExternalStorageDirectory(), "Exportados");
        // Clearing the node keeps payments pushed by one test from reaching the next.
        FirebaseDatabase.getInstance().getReference().child("Pagos|Pagos").setValue(null);
        AppLauncher.esperar(100);
    }

    // ---------------------------------------------------------------- MainActivity's calls

    @Test public void loginPagosSiBajaElExtractoYExportaElPdf() throws Exception {
        // PADRE01 with a student code as password is asked whether to import from the bank. "Sí"
        // copies the extract to Exportados, writes FactExtracto.pdf and opens it with ACTION_VIEW.
        // Totals: 350+350+400 = 1100 paid. The debt is 10 × 400, the amount of the highest cuota,
        // minus 1100, which gives 2900.
        MainActivity a = main();
        pago("A100", "ANA PEREZ", 350, "05/02/2024", 1, "F-001");
        pago("A100", "ANA PEREZ", 350, "05/03/2024", 2, "F-002");
        pago("A100", "ANA PEREZ", 400, "05/04/2024", 3, "F-003");
        escribirObjeto("ExtractosMercantil/ExtractosMercantil.txt", linea("A100", "ANA PEREZ", "350", "05/02/2024", "1", "F-001"));
        a.LoginPagos();
        assertTrue(hay("Extractos Bancarios"));
        EditText clave = (EditText) dialogo().findViewById(R.id.et_password);
        // The checkbox toggles visibility: the first click removes the transformation so the text
        // shows, and the second restores PasswordTransformationMethod.
        dialogo().findViewById(R.id.cb_show_password).performClick();
        assertNull(clave.getTransformationMethod());
        dialogo().findViewById(R.id.cb_show_password).performClick();
        assertTrue(clave.getTransformationMethod() instanceof PasswordTransformationMethod);
        escribir(R.id.et_username, "PADRE01");
        escribir(R.id.et_password, "A100");
        boton("Aceptar");
        assertTrue(hay("IMPORTA BANCO"));
        boton("Sí");
        // The Exportados copy must match the storage object exactly.
        assertEquals(leerObjeto("ExtractosMercantil/ExtractosMercantil.txt"), leer(new File(exportados, "ExtractosMercantil.txt")));
        assertTrue(ShadowToast.showedToast("Documento exportado a PDF"));
        Intent visor = siguiente();
        assertEquals(Intent.ACTION_VIEW, visor.getAction());
        assertEquals("application/pdf", visor.getType());
        File pdf = new File(exportados, "FactExtracto.pdf");
        assertEquals(uri(pdf), visor.getData());
        String t = pdf(pdf);
        assertTrue(t, t.contains("ALUMNO : ANA PEREZ") && t.contains("05/03/2024 F-002 2 350.0") && t.contains("05/04/2024 F-003 3 400.0"));
        assertTrue(t, t.contains("TOTAL A PAGADO : 1100.0") && t.contains("SON : UN MIL CIEN 00/100 BOLIVIANOS"));
        assertTrue(t, t.contains("SALDO DEUDOR : 2900.0") && t.contains("SON : DOS MIL NOVECIENTOS 00/100 BOLIVIANOS"));
        assertTrue(t, t.contains("LA ULTIMA CUOTA VIGENTE ES LA NRO : 1"));
    }

    /**
     * PADRE01 with an empty password gets an error and nothing opens. SUPERVISOR01 opens
     * form_pagos_head directly with an empty CODIGO. AUDITOR01 answering "No" skips the extract
     * copy but still opens the form for a code with no payments. PADRE01 in the same case gets an
     * error instead.
     */
    @Test public void loginPagosSinDatosNoYCodigoSinPagos() throws Exception {
        MainActivity a = main();
        a.LoginPagos();
        escribir(R.id.et_username, "PADRE01");
        boton("Aceptar");
        assertTrue(ShadowToast.showedToast("ERROR : Debe colocar usuario y contraseña"));
        assertNull(siguiente());
        a.LoginPagos();                              // SUPERVISOR01 sin codigo: form_pagos_head
        escribir(R.id.et_username, "SUPERVISOR01");
        boton("Aceptar");
        Intent f = siguiente();
        assertEquals(form_pagos_head.class.getName(), f.getComponent().getClassName());
        assertEquals("SUPERVISOR01", f.getStringExtra("USUARIO"));
        assertEquals("", f.getStringExtra("CODIGO"));
        a.LoginPagos();                              // "No": sin bajar el extracto; sin pagos, AUDITOR01
        escribir(R.id.et_username, "AUDITOR01");
        escribir(R.id.et_password, "Z999");
        boton("Aceptar");
        boton("No");
        assertTrue(ShadowToast.showedToast("SE CANCELO LA IMPORTACION"));
        assertFalse(new File(exportados, "ExtractosMercantil.txt").exists());
        assertEquals("Z999", siguiente().getStringExtra("CODIGO"));
        // Clears the earlier cancel toast, so the latest-toast check below sees only this
        // attempt's message.
        ShadowToast.reset();
        a.LoginPagos();                              // cualquier otro usuario: el error
        escribir(R.id.et_username, "PADRE01");
        escribir(R.id.et_password, "Z999");
        boton("Aceptar");
        boton("No");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR : los pagos todavia no se han actualizado"));
        assertNull(siguiente());
    }

    /**
     * LoginPagosActualizar with empty fields errors and copies nothing. With a username and
     * password, it announces the update and copies the extract to Exportados.
     */
    @Test public void loginPagosActualizarBajaElExtracto() throws Exception {
        MainActivity a = main();
        escribirObjeto("ExtractosMercantil/ExtractosMercantil.txt", linea("A100", "ANA PEREZ", "350", "05/02/2024", "1", "F-001"));
        a.LoginPagosActualizar();
        assertTrue(hay("Actualiza Extractos Bancarios"));
        boton("Aceptar");
        assertTrue(ShadowToast.showedToast("ERROR : Debe colocar usuario y contraseña"));
        assertFalse(new File(exportados, "ExtractosMercantil.txt").exists());
        a.LoginPagosActualizar();
        escribir(R.id.et_username, "PADRE01");
        escribir(R.id.et_password, "A100");
        boton("Aceptar");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Se procedera a actualizar los datos"));
        assertEquals(leerObjeto("ExtractosMercantil/ExtractosMercantil.txt"), leer(new File(exportados, "ExtractosMercantil.txt")));
    }

    /**
     * The lowercase username still finds Cursos/PROFE1/L500.pdf. After "Sí" copies the extract,
     * the book is copied to Exportados and opened as a PDF.
     */
    @Test public void loginLibretaAlDiaAbreLaLibreta() throws Exception {
        MainActivity a = main();
        pago("L500", "EVA LUNA", 300, "02/02/2024", 1, "F-50");
        escribirObjeto("ExtractosMercantil/ExtractosMercantil.txt", linea("L500", "EVA LUNA", "300", "02/02/2024", "1", "F-50"));
        escribirObjeto("Cursos/PROFE1/L500.pdf", "%PDF-1.4 libreta de L500");
        a.LoginLibreta();
        assertTrue(hay("Ver Libreta"));
        escribir(R.id.et_username, "profe1");
        escribir(R.id.et_password, "L500");
        boton("Aceptar");
        assertTrue(hay("IMPORTA BANCO"));
        boton("Sí");
        assertTrue(new File(exportados, "ExtractosMercantil.txt").exists());
        assertTrue(ShadowToast.showedToast("Acceso concedido puede ver su libreta"));
        File libreta = new File(exportados, "L500.pdf");
        assertEquals("%PDF-1.4 libreta de L500", leer(libreta));
        Intent visor = siguiente();
        assertEquals(uri(libreta), visor.getData());
        assertEquals("application/pdf", visor.getType());
    }

    /**
     * Only N700's pushed payments are stored, and a toast names the newest cuota. A push made
     * after the call is stored too, without calling ActualizaFromFirebase again.
     */
    @Test public void actualizaFromFirebaseGuardaLosPagosDelCodigoUnaVez() throws Exception {
        MainActivity a = main();
        nube("N700", "RUTH VACA", "120.0", "01/03/2024", "1", "F-70");
        nube("N700", "RUTH VACA", "120.0", "01/04/2024", "2", "F-71");
        nube("N800", "OTRO", "99.0", "01/04/2024", "1", "F-80");
        a.ActualizaFromFirebase("N700");
        AppLauncher.esperar(300);
        assertEquals(2, filas("N700").size());
        assertEquals(0, filas("N800").size());
        assertTrue(ShadowToast.showedToast("Se bajo de la NUBE un pago nuevo : RUTH VACA Cuota Nro.: 2"));
        // Arrives after the first sync; the third row shows the listener is still attached.
        nube("N700", "RUTH VACA", "130.0", "01/05/2024", "3", "F-72");
        AppLauncher.esperar(300);
        List<clasePagos> f = filas("N700");
        assertEquals(3, f.size());
        assertEquals(130.0, f.get(2).getMonto(), 0);
        assertEquals("F-72", f.get(2).getNroFactura());
    }

    // ---------------------------------------------------------------- form_pagos_head

    @Test public void formPagosHeadMuestraFechaNombreYSincroniza() throws Exception {
        // form_pagos_head needs the Exportados folder and the PAGOS table that MainActivity's
        // start would leave.
        preparar();
        pago("B200", "CARLA ROJAS", 500, "10/01/2024", 1, "F-20");
        nube("B200", "CARLA ROJAS", "500.0", "10/01/2024", "1", "F-20");
        nube("B200", "CARLA ROJAS", "500.0", "10/02/2024", "2", "F-21");
        nube("C300", "OTRO", "90.0", "10/02/2024", "1", "F-30");
        form_pagos_head f = form("AUDITOR01", "B200");
        // The date field shows today's date in dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), texto(f, R.id.txtFecha));
        assertEquals("B200", texto(f, R.id.txtNit));
        assertEquals("CARLA ROJAS", texto(f, R.id.txtNombreCliente));
        // The local cuota 1 and the identical cloud row stay as one row, and cloud cuota 2 is
        // added, so B200 has 2 rows; C300's push is ignored.
        assertEquals(2, filas("B200").size());
        assertEquals(0, filas("C300").size());
        assertTrue(ShadowToast.showedToast("Se bajo de la NUBE un pago nuevo : CARLA ROJAS Cuota Nro.: 2"));
        f.findViewById(R.id.btnLinea).performClick();     // solo un administrador busca pagos
        assertEquals("ERROR : Usted no es administrador", ShadowToast.getTextOfLatestToast());
        assertNull(siguiente());
    }

    /**
     * ADMIN2017 first hits the empty-selection check on btnNuevo. btnNumFactura then opens
     * vista_pagos_line for a result. Filtering by "MARIA" leaves one row, and picking it fills the
     * form with the invoice, code, name, total and the total in words. btnNuevo then clears the
     * form, and the total goes back to "0".
     */
    @Test public void buscarPagoEnVistaPagosLineLlenaElFormulario() throws Exception {
        preparar();
        pago("G100", "MARIA LOPEZ", 1234.5, "03/03/2024", 4, "F-44");
        pago("G200", "PEDRO SOLIZ", 100, "03/03/2024", 1, "F-45");
        form_pagos_head f = form("ADMIN2017", "");
        f.findViewById(R.id.btnNuevo).performClick();
        assertEquals("Debe seleccionar una Autorizacion", ShadowToast.getTextOfLatestToast());
        f.findViewById(R.id.btnNumFactura).performClick();
        Intent pedido = siguiente();
        vista_pagos_line v = Robolectric.buildActivity(vista_pagos_line.class, pedido).setup().visible().get();
        ((TextView) v.findViewById(R.id.txtbatchsource_buscar_pagos)).setText("MARIA");
        ListView lista = v.findViewById(R.id.listabatchsource_pagos);
        // Lays out the list's children, so getChildAt returns the rendered row views.
        shadowOf(lista).populateItems();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("MARIA LOPEZ", ((TextView) lista.getChildAt(0).findViewById(R.id.pagos_text1)).getText().toString());
        assertEquals("Cuota: 4 - 03/03/2024", ((TextView) lista.getChildAt(0).findViewById(R.id.pagos_text2)).getText().toString());
        shadowOf(lista).performItemClick(0);
        assertTrue(v.isFinishing());
        // Hands the picked row back to form_pagos_head as the result for the original request
        // intent.
        shadowOf(f).receiveResult(pedido, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        assertEquals("F-44", texto(f, R.id.txtNumFactura));
        assertEquals("G100", texto(f, R.id.txtNit));
        assertEquals("MARIA LOPEZ", texto(f, R.id.txtNombreCliente));
        assertEquals("1234.5", texto(f, R.id.txtTotal));
        assertEquals("UN MIL DOSCIENTOS TREINTA Y CUATRO 50/100 BOLIVIANOS", texto(f, R.id.txtLiteral));
        assertEquals("AUT-1", texto(f, R.id.txtAutorizacion));
        f.findViewById(R.id.btnNuevo).performClick();
        assertEquals("", texto(f, R.id.txtNit));
        assertEquals("0", texto(f, R.id.txtTotal));
        assertEquals("", texto(f, R.id.txtLiteral));
    }

    /**
     * btnAnular asks, and "Sí" opens an input. An empty entry is rejected, leaving the stored
     * cuota at "1". Entering 4 writes "4" both to Exportados/CuotaVigente.txt and to the storage
     * object.
     */
    @Test public void anularActualizaLaCuotaVigente() throws Exception {
        preparar();
        escribirObjeto("ExtractosMercantil/CuotaVigente.txt", "1");
        form_pagos_head f = form("AUDITOR01", "B200");
        f.findViewById(R.id.btnAnular).performClick();
        assertTrue(hay("ACTUALIZAR CUOTA VIGENTE"));
        boton("Sí");
        assertTrue(hay("Ultima Cuota Vigente:"));
        boton("OK");   // empty: not a number
        assertTrue(ShadowToast.showedToast("ERROR : La cuota vigente debe ser un numero"));
        assertEquals("1", leerObjeto("ExtractosMercantil/CuotaVigente.txt"));
        f.findViewById(R.id.btnAnular).performClick();
        boton("Sí");
        ((EditText) buscar(dialogo().getWindow().getDecorView(), EditText.class)).setText("4");
        boton("OK");
        assertEquals("4", leer(new File(exportados, "CuotaVigente.txt")));
        assertEquals("4", leerObjeto("ExtractosMercantil/CuotaVigente.txt"));
        assertTrue(ShadowToast.showedToast("Carga exitosa !"));
    }

    @Test public void exportarRefrescaLaTablaDesdeElExtracto() throws Exception {
        preparar();
        // Line by line: the first D400 row is stored, and the row with an empty code is skipped.
        // The exact repeat is refused with a "ya existe" toast, and F-12 (new date) is stored. The
        // four-field line raises an "Error..." toast and reading stops there. So F-13 is never
        // stored and the success toast never shows.
        escribirObjeto("ExtractosMercantil/ExtractosMercantil.txt",
                linea("D400", "LUIS ROCA", "250.5", "10/01/2024", "1", "F-10") + "\r\n"
                + linea("", "SIN CODIGO", "10", "10/01/2024", "1", "F-11") + "\r\n"
                + linea("D400", "LUIS ROCA", "250.5", "10/01/2024", "1", "F-10") + "\r\n"
                + linea("D400", "LUIS ROCA", "260", "10/02/2024", "1", "F-12") + "\r\n"
                + "1|0|D400|LINEA CORTA\r\n"
                + linea("D400", "LUIS ROCA", "270", "10/03/2024", "3", "F-13") + "\r\n");
        form_pagos_head f = form("CONTAB2017", "");
        f.findViewById(R.id.btnExportar).performClick();
        assertTrue(hay("ACTUALIZA B.D."));
        boton("Sí");
        List<clasePagos> d = filas("D400");
        assertEquals(2, d.size());                                  // el repetido no, la linea corta corta
        // Field mapping from "1|0|cod|nom|CTA-1|monto|fecha|cuota|fac|AUT-1": Atributo1 1, Nombre,
        // CodCta, Monto, Fecha, NroCuota, NroFactura, then Atributo3 AUT-1.
        clasePagos p = d.get(0);
        assertEquals(Integer.valueOf(1), p.getAtributo1());
        assertEquals("LUIS ROCA", p.getNombre());
        assertEquals("CTA-1", p.getCodCta());
        assertEquals(250.5, p.getMonto(), 0);
        assertEquals("10/01/2024", p.getFecha());
        assertEquals(Integer.valueOf(1), p.getNroCuota());
        assertEquals("F-10", p.getNroFactura());
        assertEquals("AUT-1", p.getAtributo3());
        assertEquals("10/02/2024", d.get(1).getFecha());
        assertEquals(2, new pagos_controller(app).list_by_PAGOS().size());        // sin codigo: no
        assertTrue(ShadowToast.showedToast("El pago ya existe no se actualizaran sus datos"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error..."));
        assertFalse(ShadowToast.showedToast("Importacion del Banco correcta .. !!"));
    }

    @Test public void importarBancoAgregaElArchivoAlExtractoYLoSube() throws Exception {
        preparar();
        String l1 = linea("H100", "JOSE PAZ", "200", "01/06/2024", "1", "F-1");
        String l2 = linea("H100", "JOSE PAZ", "200", "01/07/2024", "2", "F-2");
        escribirObjeto("ExtractosMercantil/ExtractosMercantil.txt", l1 + "\r\n");
        File banco = new File(Environment.getExternalStorageDirectory(), "Download/banco.0037");   // picked with the chooser
        banco.getParentFile().mkdirs();
        Files.write(banco.toPath(), (l2 + "\n").getBytes(StandardCharsets.UTF_8));
        form_pagos_head f = form("ADMIN2017", "");
        f.findViewById(R.id.btnImportBanco).performClick();
        assertTrue(hay("IMPORTA BANCO"));
        boton("Sí");
        Intent selector = siguiente();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        shadowOf(f).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(uri(banco)));
        AppLauncher.esperar(300);
        assertEquals(l1 + "\r\n" + l2 + "\r\n", leerObjeto("ExtractosMercantil/ExtractosMercantil.txt"));
        assertTrue(ShadowToast.showedToast("Carga exitosa !"));
    }

    /**
     * FactPagos.pdf for K100: 150+150 = 300 paid, and the debt is 10 × 150 − 300 = 1200.
     */
    @Test public void imprimirExtractoDelCodigo() throws Exception {
        preparar();
        pago("K100", "ROSA CHOQUE", 150, "01/02/2024", 1, "F-91");
        pago("K100", "ROSA CHOQUE", 150, "01/03/2024", 2, "F-92");
        form_pagos_head f = form("AUDITOR01", "K100");
        f.findViewById(R.id.btnImpFactFtp).performClick();
        assertTrue(hay("IMPRIMIR EXTRACTO"));
        boton("Sí");
        File pdf = new File(exportados, "FactPagos.pdf");
        assertEquals(uri(pdf), siguiente().getData());
        String t = pdf(pdf);
        assertTrue(t, t.contains("COD. COL.: K100") && t.contains("ALUMNO : ROSA CHOQUE") && t.contains("01/03/2024 F-92 2 150.0"));
        assertTrue(t, t.contains("TOTAL A PAGADO : 300.0") && t.contains("SON : TRESCIENTOS 00/100 BOLIVIANOS"));
        assertTrue(t, t.contains("SALDO DEUDOR : 1200.0") && t.contains("SON : UN MIL DOSCIENTOS 00/100 BOLIVIANOS"));
    }

    /**
     * btnGrabar and btnVistaPrevia only show the unavailable toast. btnSalir finishes with
     * RESULT_OK.
     */
    @Test public void grabarVistaPreviaYSalir() throws Exception {
        preparar();
        form_pagos_head f = form("AUDITOR01", "B200");
        f.findViewById(R.id.btnGrabar).performClick();
        assertEquals("Esta opcion no esta disponible !!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        f.findViewById(R.id.btnVistaPrevia).performClick();
        assertEquals("Esta opcion no esta disponible !!", ShadowToast.getTextOfLatestToast());
        f.findViewById(R.id.btnSalir).performClick();
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
    }

    // ---------------------------------------------------------------- the rules

    @Test public void reglaDePagoRepetido() throws Exception {
        MainActivity a = main();
        pago("R100", "IVAN SOSA", 80, "01/01/2024", 1, "F-1");      // ya en la tabla local
        nube("R100", "IVAN SOSA", "80.0", "01/01/2024", "1", "F-1");  // el mismo: no
        nube("R100", "IVAN SOSA", "80.0", "01/01/2024", "1", "F-9");  // otra factura, misma fecha y cuota: repetido
        nube("R100", "IVAN SOSA", "80.0", "15/01/2024", "1", "F-2");  // misma cuota, otra fecha: nuevo
        nube("R100", "IVAN SOSA", "80.0", "01/01/2024", "2", "F-3");  // misma fecha, otra cuota: nuevo
        a.ActualizaFromFirebase("R100");
        AppLauncher.esperar(300);
        List<clasePagos> r = filas("R100");
        // A cloud row repeats when code, date and cuota all match an existing one, whatever its
        // invoice. So F-9 is dropped and F-2 and F-3 are added.
        assertEquals(3, r.size());
        // The local F-1 stays first: a repeat is skipped, not replaced.
        assertEquals("F-1", r.get(0).getNroFactura());
    }

    /**
     * With the vigente cuota at 3, M1 (highest cuota 3) and M3 (cuota 4) get their books. M2
     * (cuota 2) and M4 (no payments) get the MORA error and no viewer. The "Sí"/"No" answer to the
     * import question does not change the outcome.
     */
    @Test public void reglaDeMora() throws Exception {
        MainActivity a = main();
        escribirObjeto("ExtractosMercantil/ExtractosMercantil.txt", "");
        escribirObjeto("ExtractosMercantil/CuotaVigente.txt", "3");
        pago("M1", "AL DIA", 100, "01/03/2024", 3, "F-3");
        pago("M1", "AL DIA", 100, "01/01/2024", 1, "F-1");          // la mayor cuota cuenta, no la ultima guardada
        pago("M2", "ATRASADO", 100, "01/02/2024", 2, "F-2");
        pago("M3", "ADELANTADO", 100, "01/04/2024", 4, "F-4");
        for (String c : new String[]{"M1", "M2", "M3", "M4"}) escribirObjeto("Cursos/PROFE1/" + c + ".pdf", "%PDF " + c);
        // Called after the cuota object is written and before any login, with a wait for it to
        // finish.
        a.BajarCuotafirebase();
        AppLauncher.esperar(200);
        String[][] casos = {{"M1", "Sí", "si"}, {"M2", "Sí", "no"}, {"M3", "No", "si"}, {"M4", "No", "no"}};
        for (String[] c : casos) {
            ShadowToast.reset();
            a.LoginLibreta();
            escribir(R.id.et_username, "PROFE1");
            escribir(R.id.et_password, c[0]);
            boton("Aceptar");
            boton(c[1]);
            Intent visor = siguiente();
            if (c[2].equals("si")) {
                assertEquals(c[0], uri(new File(exportados, c[0] + ".pdf")), visor.getData());
            } else {
                assertNull(c[0], visor);
                assertTrue(c[0], ShadowToast.showedToast("ERROR : Usted esta en MORA"));
            }
        }
    }

    /**
     * T1 totals 200 + 100.5 = 300.5 paid, and its debt is 10 × 100.5 − 300.5 = 704.5. T2 pays 12 ×
     * 100 = 1200 against 10 × 100, so the debt is −200 and prints with MENOS.
     */
    @Test public void reglaDeTotalesYSaldoDelPdf() throws Exception {
        MainActivity a = main();
        pago("T1", "DOS CUOTAS", 100.5, "01/02/2024", 2, "F-2");     // el saldo usa el monto de la mayor cuota
        pago("T1", "DOS CUOTAS", 200, "01/01/2024", 1, "F-1");
        for (int i = 1; i <= 12; i++) pago("T2", "DOCE CUOTAS", 100, "01/01/2024", i, "F-" + i);
        File pdf = new File(exportados, "FactExtracto.pdf");
        // AbrePagos writes FactExtracto.pdf directly; the file is read right after the call.
        a.AbrePagos("PADRE01", "T1");
        String t = pdf(pdf);
        // Cuota 1 prints first although it was inserted second.
        assertTrue(t, t.contains("1 01/01/2024 F-1 1 200.0") && t.contains("2 01/02/2024 F-2 2 100.5"));
        assertTrue(t, t.contains("TOTAL A PAGADO : 300.5") && t.contains("SON : TRESCIENTOS 50/100 BOLIVIANOS"));
        assertTrue(t, t.contains("SALDO DEUDOR : 704.5") && t.contains("SON : SETECIENTOS CUATRO 50/100 BOLIVIANOS"));
        a.AbrePagos("PADRE01", "T2");
        t = pdf(pdf);
        assertTrue(t, t.contains("12 01/01/2024 F-12 12 100.0") && t.contains("TOTAL A PAGADO : 1200.0"));
        assertTrue(t, t.contains("SALDO DEUDOR : -200.0") && t.contains("SON : MENOS DOSCIENTOS 00/100 BOLIVIANOS"));
    }

    @Test public void reglaDelMontoEnLetras() {
        // 2001001.999 rounds up to ...DOS 00/100, and −0.001 rounds to CERO with no MENOS.
        String[][] casos = {{"0", "CERO 00/100"}, {"1", "UNO 00/100"}, {"15", "QUINCE 00/100"},
                {"21", "VEINTIUNO 00/100"}, {"100", "CIEN 00/100"}, {"101", "CIENTO UNO 00/100"},
                {"1001", "UN MIL UNO 00/100"}, {"21000", "VEINTIUN MIL 00/100"}, {"100000", "CIEN MIL 00/100"},
                {"1000000", "UN MILLON 00/100"}, {"31000000", "TREINTA Y UN MILLONES 00/100"},
                {"2001001.999", "DOS MILLONES UN MIL DOS 00/100"}, {"0.5", "CERO 50/100"}, {"-0.001", "CERO 00/100"},
                {"-75.25", "MENOS SETENTA Y CINCO 25/100"}};
        for (String[] c : casos) {
            assertEquals(c[0], c[1] + " BOLIVIANOS", NumberToLetterConverter.convertNumberToLetter(Double.parseDouble(c[0])));
        }
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity main() throws Exception {
        // The user's IMEI field holds the same value as the Android ID passed to StandIns.start in
        // antes.
        claseCliente u = new claseCliente(0, "1234567", "JUAN CARLOS PEREZ MAMANI", "1234", "a1b2c3d4e5f60718", "", "0", "0", "100", "");
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("Usuario", u)).setup().visible().get();
        // After the start's background work, toasts and started intents are cleared so each test
        // sees only its own.
        AppLauncher.esperar(300);
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return a;
    }

    /** What MainActivity's start leaves for form_pagos_head: the Exportados folder and the PAGOS table. */
    private void preparar() {
        exportados.mkdirs();
        // Creates the PAGOS table that the controllers read and write.
        new pagos_controller(app).create_table_Pagos();
    }

    private form_pagos_head form(String usuario, String codigo) throws Exception {
        Intent i = new Intent(app, form_pagos_head.class).putExtra("USUARIO", usuario).putExtra("CODIGO", codigo);
        form_pagos_head f = Robolectric.buildActivity(form_pagos_head.class, i).setup().visible().get();
        // Gives the form's Firebase sync time to store rows and raise its toast.
        AppLauncher.esperar(300);
        return f;
    }

    private void pago(String cod, String nom, double monto, String fecha, int cuota, String fac) {
        // Fixed account CTA-1 and authorization AUT-1, which the form shows as txtAutorizacion
        // once a payment is picked.
        new pagos_controller(app).Insert(new clasePagos(0, 1, 0, cod, nom, "CTA-1", monto, fecha, cuota, fac, "AUT-1"));
    }

    private List<clasePagos> filas(String cod) {
        // Query key with only Codigo set. Tests index the result by position, relying on the order
        // the controller returns.
        clasePagos p = new clasePagos();
        p.setCodigo(cod);
        return new pagos_controller(app).list_by_PAGOS_CodAlumno(p);
    }

    private static void nube(String cod, String nom, String monto, String fecha, String cuota, String fac) {
        Map<String, Object> m = new HashMap<>();
        // Every value is a string, with keys named after the payment fields.
        m.put("Atributo1", "1"); m.put("Atributo2", "0"); m.put("Atributo3", "AUT-1"); m.put("CodCta", "CTA-1");
        m.put("Codigo", cod); m.put("Fecha", fecha); m.put("Monto", monto); m.put("Nombre", nom);
        m.put("NroCuota", cuota); m.put("NroFactura", fac);
        // push creates a child with a new generated key, and updateChildren writes all fields of
        // that payment at once.
        FirebaseDatabase.getInstance().getReference().child("Pagos|Pagos").push().updateChildren(m);
    }

    /** A line of ExtractosMercantil.txt as form_pagos_head.LeerArchivo reads it. */
    private static String linea(String cod, String nom, String monto, String fecha, String cuota, String fac) {
        // Ten fields separated by "|"; the four-field line in the export test falls short of this.
        return "1|0|" + cod + "|" + nom + "|CTA-1|" + monto + "|" + fecha + "|" + cuota + "|" + fac + "|AUT-1";
    }

    private static void escribirObjeto(String ruta, String texto) throws Exception {
        // Writes the local file behind a storage path, so the app reads it as that object.
        Files.write(StandIns.objeto(ruta).toPath(), texto.getBytes(StandardCharsets.UTF_8));
    }

    private static String leerObjeto(String ruta) throws Exception {
        return leer(StandIns.objeto(ruta));
    }

    private static String leer(File f) throws Exception {
        // UTF-8 on both the write and the read, so texts compare exactly.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static String pdf(File f) throws Exception {
        PdfReader r = new PdfReader(f.getAbsolutePath());
        StringBuilder s = new StringBuilder();
        // iText pages are numbered from 1; a newline separates the text of each page.
        for (int p = 1; p <= r.getNumberOfPages(); p++) s.append(PdfTextExtractor.getTextFromPage(r, p)).append('\n');
        r.close();
        return s.toString();
    }

    private static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    private static boolean hay(String texto) {
        // True only when the latest dialog is still showing and contains a view with that text.
        return dialogo().isShowing() && AppLauncher.porTexto(dialogo().getWindow().getDecorView(), texto) != null;
    }

    private static void escribir(int id, String texto) {
        ((TextView) dialogo().findViewById(id)).setText(texto);
    }

    private static void boton(String texto) throws Exception {
        // Finds the button by its visible text; the 200 ms wait lets the click's handler and its
        // work run.
        AppLauncher.porTexto(dialogo().getWindow().getDecorView(), texto).performClick();
        AppLauncher.esperar(200);
    }

    /** The content:// Uri that the app's FileProvider gives a file (a PDF viewer or a chooser hands it on). */
    private static Uri uri(File f) {
        return androidx.core.content.FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.galvinix.csoleto.tabs.fileprovider", f);
    }

    private static Intent siguiente() {
        // Removes and returns the next started intent from the application's queue, or null when
        // none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View buscar(View v, Class<?> tipo) {
        // Depth-first search that also tests the root; it returns the first view of the type, or
        // null.
        if (tipo.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View h = buscar(((ViewGroup) v).getChildAt(i), tipo);
                if (h != null) return h;
            }
        }
        return null;
    }
}
