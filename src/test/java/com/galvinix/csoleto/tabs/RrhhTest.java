package com.galvinix.csoleto.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvinix.csoleto.tabs.Chat.VerPdf;
import com.galvinix.csoleto.tabs.Cliente.Cliente_controller;
import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.Cliente.form_login;
import com.galvinix.csoleto.tabs.Cliente.form_rciva;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica29;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica29_Controller;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica36;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica36_Controller;
import com.galvinix.csoleto.tabs.Marcajes.Marcajes_Controller;
import com.galvinix.csoleto.tabs.Marcajes.claseMarcajes;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The RRHH tab (TabFragment4), form_rciva, the payslips by SFTP and the clock-in, as a person uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIns.Geocoder.class)
public class RrhhTest {
    /**
     * JUAN logs in with 1234 and ANA with 2481 throughout these tests.
     */
    static final String JUAN = "1234567", ANA = "24816";   // hr-data.txt; Ana's IMEI is this device's
    /**
     * The format of the date in item01 of the attendance rows, for example 24/12/2024.
     */
    static final DateTimeFormatter DMA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final String SIN_INTERNET = "AVISO :  No tiene internet no se pudieron actualizar los datos de asistencia, vacaciones y enviar los marcajes";
    /**
     * Two lines for the same NIT that differ in field 4, the company. Fields 6 and 7 (130 and 2500
     * on the SOFIA line) are what form_rciva shows as saldo and code.
     */
    static final String RCIVA = "1234567|JUAN CARLOS PEREZ MAMANI|1234|8500.00|SOFIA|350.00|130|2500|\n"
            + "1234567|JUAN CARLOS PEREZ MAMANI|1234|9100.00|INDATTA|0.00|0|1000|\n";

    @Before public void arrancar() throws Exception {
        // This device ID is the IMEI expected on uploaded clock-ins and the one that usuario()
        // must match for a clock-in to be accepted.
        StandIns.start("a1b2c3d4e5f60718");
        StandIns.startSftp();
        // Without this file, btnRegistraAsistencia reports that RCIVA is not generated yet;
        // abrirRciva writes it when a test needs it.
        StandIns.objeto("DB/RCIVA/RCIVA.txt").delete();
    }

    // ---- the jobs ----

    @Test public void abrirLaPestanaBajaLaAsistenciaDelPeriodoYLasVacaciones() throws Exception {
        entrar(JUAN, "1234");
        List<ClaseGenerica36> filas = asistencia(JUAN);
        // Six downloaded rows, each dated within the current period.
        assertEquals(6, filas.size());
        YearMonth p = periodoActual();
        for (ClaseGenerica36 f : filas) {
            LocalDate d = LocalDate.parse(f.item01, DMA);
            // The period runs from the 24th of its month up to the 23rd of the next. If today is
            // 10 March, the period is February, and the dates must fall between 24/02 and 23/03.
            assertTrue(f.item01, !d.isBefore(p.atDay(24)) && d.isBefore(p.plusMonths(1).atDay(24)));
        }
        assertEquals(5, vacaciones(JUAN).size());
        // showedToast looks at every toast shown so far, not only the latest.
        assertTrue(ShadowToast.showedToast("Se cargaron : 6 marcajes nuevos"));
        assertTrue(ShadowToast.showedToast("Usuario Loggeado : JUAN CARLOS PEREZ MAMANI"));
    }

    @Test public void sinInternetLaPestanaYElMenuEstadoLoAvisan() throws Exception {
        Activity main = entrarSinInternet(JUAN, "1234");
        assertTrue(ShadowToast.showedToast(SIN_INTERNET));
        // The shown toasts are cleared so the next check sees only the toast from the menu item.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().clear();
        AppLauncher.paso(main, "menu menu_estado");
        assertTrue(ShadowToast.showedToast(SIN_INTERNET));
        assertTrue(asistencia(JUAN).isEmpty());
    }

    @Test public void menuEstadoBajaLaAsistencia() throws Exception {
        Activity main = entrarSinInternet(JUAN, "1234");
        // The host is made reachable only after login, so only the menu item can have downloaded
        // the attendance.
        System.setProperty("rhmovil.ping.host", "127.0.0.1");
        AppLauncher.paso(main, "menu menu_estado");
        assertTrue(ShadowToast.showedToast("AVISO : Actualizando Asistencia ..."));
        // The download runs in the background; the rows are counted after 1.5 seconds.
        AppLauncher.esperar(1500);
        assertEquals(6, asistencia(JUAN).size());
    }

    @Test public void btnBoletaMuestraLaAsistenciaDelPeriodoVigente() throws Exception {
        Activity ver = AppLauncher.paso(entrar(JUAN, "1234"), "click btnBoleta");
        // The viewer's title, the employee header and one line per stored row (date followed by
        // item03) are checked against the same table.
        assertEquals("VER ASISTENCIA PERIODO VIGENTE", titulo(ver));
        String t = pdf("DocumentoZarzo.pdf");
        assertTrue(t, t.contains("EMPLEADO : 1234567   JUAN CARLOS PEREZ MAMANI") && t.contains("CARGO : ANALISTA DE SISTEMAS   C-104"));
        for (ClaseGenerica36 f : asistencia(JUAN)) assertTrue(f.item01, t.contains(f.item01 + " " + f.item03));
        assertTrue(t, t.contains("TOTAL MINUTOS ATRASOS Y DESCONTADOS: 27.0") && t.contains("CANTIDAD DE ATRASOS : 2"));
    }

    @Test public void btnAsistenciaBajaYMuestraElPeriodoElegido() throws Exception {
        Activity main = entrar(JUAN, "1234");
        AppLauncher.paso(main, "click btnAsistencia");
        // Cancelling the period dialog shows only a toast.
        AppLauncher.paso(main, "dialog Cancel");
        assertEquals("Cancelo transaccion", ShadowToast.getTextOfLatestToast());
        Activity ver = elegirPeriodo(main, "2025-01");   // asks for 12/2024; the PDF is made from the table meanwhile
        assertEquals("VER ASISTENCIA PERIODO 2025-01", titulo(ver));
        AppLauncher.esperar(1500);
        // Only three rows fall in the period, across the change of year.
        assertEquals(Arrays.asList("24/12/2024", "25/12/2024", "06/01/2025"), fechas(asistencia(JUAN)));
        // The period is chosen a second time so the PDF is built from the rows that are now
        // stored.
        elegirPeriodo(main, "2025-01");
        String t = pdf("DocumentoZarzo.pdf");
        assertTrue(t, t.contains("24/12/2024 MARTES") && t.contains("06/01/2025 LUNES") && t.contains("FERIADO - NAVIDAD"));
        assertTrue(t, t.contains("TOTAL MINUTOS ATRASOS Y DESCONTADOS: 17.5") && t.contains("CANTIDAD DE ATRASOS : 2"));
    }

    @Test public void btnKardexMuestraLasVacaciones() throws Exception {
        // btnKardex opens the viewer on the vacation PDF.
        Activity ver = AppLauncher.paso(entrar(JUAN, "1234"), "click btnKardex");
        assertEquals("VER VACACIONES", titulo(ver));
        String t = pdf("DocumentoZarzo.pdf");
        assertTrue(t, t.contains("KARDEX VACACIONES EMPLEADO P/GESTION") && t.contains("EMPLEADO : 1234567   JUAN CARLOS PEREZ MAMANI"));
        for (String n : new String[]{"V-0101", "V-0187", "V-0342", "V-0410", "V-0533"}) assertTrue(n, t.contains(n));
        // The balance is the credits minus the debits: 30.0 − 12.5 = 17.5.
        assertTrue(t, t.contains("TOTAL ABONOS: 30.0") && t.contains("TOTAL DEBITOS : 12.5") && t.contains("SALDO DIA VACACIONES : 17.5"));
    }

    @Test public void btnRegistraAsistenciaGuardaLaLineaRcivaYAbreElFormulario() throws Exception {
        Activity main = entrar(JUAN, "1234");
        AppLauncher.paso(main, "click btnRegistraAsistencia");
        // With no RCIVA.txt, Aceptar leaves the user on MainActivity; the step returns the same
        // activity.
        assertEquals(main, AppLauncher.paso(main, "dialog Aceptar"));
        assertEquals("ERROR :  RCIVA RCIVA todavia no esta generada !!", ShadowToast.getTextOfLatestToast());
        Activity f = abrirRciva(main, "SOFIA");
        assertEquals(form_rciva.class, f.getClass());
        // the missing permissions are asked for together: Android shows one request at a time
        java.util.List<String> pedidos = java.util.Arrays.asList(org.robolectric.Shadows.shadowOf(f).getLastRequestedPermission().requestedPermissions);
        assertTrue(pedidos.toString(), pedidos.contains(android.Manifest.permission.READ_PHONE_STATE) && pedidos.contains(android.Manifest.permission.RECEIVE_SMS));
        assertTrue(ShadowToast.showedToast("Importacion del servidor correcta .. !!"));
        // The stored client's DescDispositivo holds the SOFIA line of RCIVA.txt, without its
        // newline.
        assertEquals(RCIVA.split("\n")[0], cliente(JUAN).getDescDispositivo());
    }

    @Test public void formRcivaCalculaLimpiaEImporta() throws Exception {
        Activity f = abrirRciva(entrar(JUAN, "1234"), "SOFIA");
        // Saldo and code come from fields 6 and 7 of the SOFIA line; the amount and result fields
        // start at 0.
        assertEquals("130 2500 0 0", campos(f, "txtSaldoRCIVA", "txtCodigo", "txtNombre", "txtPrecio"));
        // txtNombre holds the invoice amount being calculated.
        AppLauncher.paso(f, "txtNombre=30000");
        AppLauncher.paso(f, "click btnGrabar");
        AppLauncher.paso(f, "dialog No");
        assertEquals("SE CANCELO EL CALCULO", ShadowToast.getTextOfLatestToast());
        // Cancelling leaves the result field at 0.
        assertEquals("0", campos(f, "txtPrecio"));
        AppLauncher.paso(f, "click btnGrabar");
        AppLauncher.paso(f, "dialog Sí");
        // The expected values for an amount of 30000 with saldo 130 and code 2500.
        assertEquals("3813.00 420.0 2049.71", campos(f, "txtPrecio", "txtUnidad", "txtStock"));
        assertEquals(14767.0, num(f, "txtMontoFacturas"), 0.01);
        assertEquals(1919.71, num(f, "txtRCIVAaPagar"), 0.01);
        AppLauncher.paso(f, "click btnEliminar");
        AppLauncher.paso(f, "dialog No");
        assertEquals("SE CANCELO LA LIMPIEZA", ShadowToast.getTextOfLatestToast());
        // Cancelling the clearing keeps the calculated result.
        assertEquals("3813.00", campos(f, "txtPrecio"));
        AppLauncher.paso(f, "click btnEliminar");
        AppLauncher.paso(f, "dialog Sí");
        // Clearing returns every field to the values the form opened with.
        assertEquals("130 2500 0 0 0 0", campos(f, "txtSaldoRCIVA", "txtCodigo", "txtNombre", "txtPrecio", "txtStock", "txtRCIVAaPagar"));
        // With the import file missing from storage, the import reports a download error.
        StandIns.objeto("DB/ClienteDemoImpInv.txt").delete();
        AppLauncher.paso(f, "click btnImpInv");
        AppLauncher.paso(f, "dialog Sí");
        assertEquals("ERROR al bajar el archivo de importacion", ShadowToast.getTextOfLatestToast());
        // The import file now holds one line; the copy in Exportados should contain exactly these
        // bytes.
        Files.write(StandIns.objeto("DB/ClienteDemoImpInv.txt").toPath(), "IMP|1|\n".getBytes(StandardCharsets.UTF_8));
        File importado = exportado("ClienteDemoImpInv.txt");
        AppLauncher.paso(f, "click btnImpInv");
        AppLauncher.paso(f, "dialog No");
        assertEquals("Se cancelo el importado", ShadowToast.getTextOfLatestToast());
        // Answering No writes nothing to Exportados.
        assertTrue(!importado.exists());
        AppLauncher.paso(f, "click btnImpInv");
        AppLauncher.paso(f, "dialog Sí");
        assertEquals("IMP|1|\n", new String(Files.readAllBytes(importado.toPath()), StandardCharsets.UTF_8));
    }

    @Test public void btnBoletinBajaLaBoletaPorSftpYLaMuestra() throws Exception {
        // The code is ANA's NIT padded to six digits (024816) followed by the period without its
        // dash (202612).
        Activity ver = boleta(entrar(ANA, "2481"), "2026-12", "SOFIA");
        assertEquals(VerPdf.class, ver.getClass());
        assertEquals("BOLETA", titulo(ver));
        assertEquals("024816202612", ver.getIntent().getStringExtra("CodigoAlumno"));
        assertTrue(pdf("024816202612.PDF").contains("BOLETA DE PAGO - SOFIA S.A."));
        // The viewer must not show the not-found text, so the downloaded PDF was found.
        assertTrue(!textos(ver).contains("Archivo no fue encontrado"));
    }

    @Test public void marcajeEnElRadioYEnEsteDispositivoSeGuardaYSeSube() throws Exception {
        // The device sits at the office coordinates with a street address.
        StandIns.dispositivo(-16.5046, -68.1303, "Av. 16 de Julio 1490, La Paz");
        // The count before the test is the index of the clock-in this test uploads.
        int antes = StandIns.soap.marcajes().size();
        Activity main = entrar(ANA, "2481");
        AppLauncher.paso(main, "call RegistraAsistencia");
        AppLauncher.paso(main, "dialog Aceptar");
        // The address is shown after the label on its own line.
        assertTrue(textos(main), textos(main).contains("Mi direccion es: \n Av. 16 de Julio 1490, La Paz"));
        AppLauncher.esperar(1500);
        // The upload runs in the background; its toast reports one clock-in sent.
        assertTrue(ShadowToast.showedToast("Se subieron  : 1 Marcajes con Exito"));
        List<claseMarcajes> filas = new Marcajes_Controller(main).list_by_MARCAJES_CodTR4(new claseMarcajes(ANA, "", "", "", "", "", "", ""));
        assertEquals(1, filas.size());
        // Locally the row is marked SiSubido after the upload.
        assertEquals("Entrada -16.5046 -68.1303 SiSubido", filas.get(0).getTipo() + " " + filas.get(0).getLatitud() + " "
                + filas.get(0).getLongitud() + " " + filas.get(0).getEsValido());
        Map<String, String> subido = StandIns.soap.marcajes().get(antes);
        // The server receives the row as it was before that mark (NoSubido), with this device's
        // IMEI and the same date and time.
        assertEquals(ANA + " a1b2c3d4e5f60718 Entrada NoSubido " + filas.get(0).getFechaHora(), subido.get("p_CodigoTR4") + " "
                + subido.get("p_IMEI") + " " + subido.get("p_Tipo") + " " + subido.get("p_EsValido") + " " + subido.get("p_FechaHora"));
    }

    /** With no street address from the Geocoder the clock-in still registers and is sent. */
    @Test public void marcajeSinDireccion() throws Exception {
        StandIns.dispositivo(-16.5046, -68.1303, "");
        // An empty address list from the Geocoder.
        StandIns.Geocoder.direcciones = java.util.Collections.emptyList();
        int antes = StandIns.soap.marcajes().size();
        Activity main = entrar(ANA, "2481");
        AppLauncher.paso(main, "call RegistraAsistencia");
        AppLauncher.paso(main, "dialog Aceptar");
        // The label is followed by an empty address line.
        assertTrue(textos(main), textos(main).contains("Mi direccion es: \n \n"));
        AppLauncher.esperar(1500);
        // Exactly one more clock-in reaches the server.
        assertEquals(antes + 1, StandIns.soap.marcajes().size());
    }

    // ---- the rules ----

    /** Choosing period "yyyy-MM" asks for the month before (across a year: btnAsistenciaBajaYMuestraElPeriodoElegido). */
    @Test public void elPeriodoElegidoPideElMesAnterior() throws Exception {
        Activity main = entrar(JUAN, "1234");
        // Choosing June 2025 asks for May, and the only May row stored after the download is dated
        // 26/05/2025.
        elegirPeriodo(main, "2025-06");
        AppLauncher.esperar(1500);
        assertEquals(Arrays.asList("26/05/2025"), fechas(asistencia(JUAN)));
    }

    /** With no rows the PDFs show zero totals. */
    @Test public void sinFilasLosTotalesSonCero() throws Exception {
        // ANA has no attendance or vacation rows, so both PDFs are built from empty lists.
        Activity main = entrar(ANA, "2481");
        AppLauncher.paso(main, "click btnBoleta");
        String t = pdf("DocumentoZarzo.pdf");
        assertTrue(t, t.contains("TOTAL MINUTOS ATRASOS Y DESCONTADOS: 0.0") && t.contains("CANTIDAD DE ATRASOS : 0"));
        AppLauncher.paso(main, "click btnKardex");
        t = pdf("DocumentoZarzo.pdf");
        assertTrue(t, t.contains("TOTAL ABONOS: 0.0") && t.contains("TOTAL DEBITOS : 0.0") && t.contains("SALDO DIA VACACIONES : 0.0"));
    }

    /** The RC-IVA steps: tiers, deduction floor, prima, saldo, and a non-numeric amount. */
    @Test public void calculoRciva() throws Exception {
        // A line with saldo 130 and code 2500; calcular types the amount and the prima, then
        // confirms.
        Activity f = formRciva("1|A|1|0|SOFIA|0|130|2500|");
        assertEquals("1520.0", calcular(f, "40000", "0", "txtUnidad"));     // all three tiers: 270+750+500
        assertEquals(2049.71 + 0.13 * 500, Double.parseDouble(calcular(f, "30000", "500", "txtStock")), 0.01);   // prima adds
        // An amount of 10000 gives 0 in the result field, in the tier field and in the invoice
        // field.
        assertEquals(0, Double.parseDouble(calcular(f, "10000", "0", "txtStock")), 0.001);   // below the deduction
        assertEquals(0, Double.parseDouble(campos(f, "txtUnidad")), 0.001);                   // below the first tier
        assertEquals(0, Double.parseDouble(campos(f, "txtMontoFacturas")), 0.001);
        // With saldo 0, the invoice field for 30000 reads 15767.0, against 14767.0 with saldo 130
        // in formRcivaCalculaLimpiaEImporta.
        f = formRciva("1|A|1|0|SOFIA|0|0|2500|");                                  // no saldo: nothing prorated
        assertEquals(15767.0, Double.parseDouble(calcular(f, "30000", "0", "txtMontoFacturas")), 0.01);
        // A non-numeric amount shows a toast with the NumberFormatException text.
        calcular(f, "abc", "0", "txtStock");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error...java.lang.NumberFormatException"));
    }

    /** RCIVA.txt: the user's line of the chosen company (field 4) is the one stored. */
    @Test public void laLineaRcivaEsLaDeLaEmpresaElegida() throws Exception {
        Activity main = entrar(JUAN, "1234");
        // Choosing INDATTA stores the second line of RCIVA.txt instead of the first.
        abrirRciva(main, "INDATTA");
        assertEquals(RCIVA.split("\n")[1], cliente(JUAN).getDescDispositivo());
    }

    /** The payslip: NIT padded to 6 with zeros, the period without '-', from the chosen company's folder. */
    @Test public void nombreYCarpetaDeLaBoleta() throws Exception {
        // The connection is off while usuario() opens MainActivity directly, with no login.
        System.setProperty("rhmovil.ping.host", "invalid.invalid");
        // NIT 7 is padded to 000007; 123456 already has six digits and stays as it is.
        for (String[] c : new String[][]{{"7", "000007202501"}, {"123456", "123456202501"}}) {
            assertEquals(c[1], boleta(usuario(c[0], ""), "2025-01", "SOFIA").getIntent().getStringExtra("CodigoAlumno"));
        }
        System.setProperty("rhmovil.ping.host", "127.0.0.1");
        // With the connection on, the INDATTA payslip comes from that company's folder.
        boleta(entrar(ANA, "2481"), "2026-12", "INDATTA");
        assertTrue(pdf("024816202612.PDF").contains("BOLETA DE PAGO - INDATTA S.A."));
    }

    /** The clock-in's refusals: outside the user's radius, another user's device, no automatic time. */
    @Test public void marcajeRechazado() throws Exception {
        // Each refusal is checked with no connection.
        System.setProperty("rhmovil.ping.host", "invalid.invalid");
        // Far outside the 100 radius given by usuario().
        StandIns.dispositivo(-17.7833, -63.1821, "Av. Monsenor Rivero 250, Santa Cruz");   // ~340 miles away
        marcar(usuario(ANA, "a1b2c3d4e5f60718"), "ERROR : Usted no puede marcar en esta locacion");
        // Inside the radius, but the user's IMEI differs from this device's ID.
        StandIns.dispositivo(-16.5045, -68.1302, "Av. 16 de Julio 1490, La Paz");
        marcar(usuario(ANA, "3f9a1c2b7d4e8a61"), "ERROR : Usted NO puede marcar asistencia en este dispositivo");
        // Automatic time is turned off in the global settings.
        android.provider.Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Global.AUTO_TIME, 0);
        marcar(usuario(ANA, "a1b2c3d4e5f60718"), "ERROR : Fecha Hora Automatica DESACTIVADA, debe ACTIVARLA");
        // None of the refused clock-ins is left stored waiting to be sent.
        assertTrue(new Marcajes_Controller(RuntimeEnvironment.getApplication()).list_by_MARCAJES_NoSubidos().isEmpty());
    }

    // ---- helpers ----

    /** Logs in from form_login as a person does (the unknown user is downloaded first); the RRHH tab opens. */
    static Activity entrar(String nit, String clave) throws Exception {
        // login() has already confirmed and downloaded the user; this second click opens
        // MainActivity, and the 1.5-second wait lets background work run.
        Activity a = AppLauncher.paso(login(nit, clave), "click btnLogin");
        AppLauncher.esperar(1500);
        assertEquals(MainActivity.class, a.getClass());
        return a;
    }

    static Activity entrarSinInternet(String nit, String clave) throws Exception {
        Activity login = login(nit, clave);
        // The host is made unreachable only after the user's download in login().
        System.setProperty("rhmovil.ping.host", "invalid.invalid");
        return AppLauncher.paso(login, "click btnLogin");
    }

    static Activity login(String nit, String clave) throws Exception {
        Activity a = Robolectric.buildActivity(form_login.class).setup().visible().get();
        for (String paso : ("txtIDMovil=" + nit + ";txtPassword=" + clave + ";click btnLogin;dialog Sí").split(";")) {
            a = AppLauncher.paso(a, paso);
        }
        // Polls every 100 ms, up to 100 times (about 10 seconds), until the client row appears.
        for (int i = 0; i < 100 && clientes(nit).isEmpty(); i++) AppLauncher.esperar(100);   // the user's download
        return a;
    }

    /** MainActivity opened for a user at Ana's office (radius 100), with that IMEI. */
    static Activity usuario(String nit, String imei) {
        // The fields set here are the NIT, name X, password 1, the IMEI, the office latitude and
        // longitude, and the radius 100.
        claseCliente u = new claseCliente(0, nit, "X", "1", imei, "", "-16.5045", "-68.1302", "100", "");
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Usuario", u)).setup().visible().get();
    }

    static YearMonth periodoActual() {   // as the app: the month before until the 23rd
        LocalDate hoy = LocalDate.now();
        // For example, on 23 May the period is April, and from 24 May it is May.
        return YearMonth.from(hoy).minusMonths(hoy.getDayOfMonth() < 24 ? 1 : 0);
    }

    static Activity elegirPeriodo(Activity main, String periodo) throws Exception {
        AppLauncher.paso(main, "click btnAsistencia");
        // The spinner belongs to the latest dialog, the one opened by the button.
        elegir(R.id.spPeriodo, periodo);
        return AppLauncher.paso(main, "dialog Aceptar");
    }

    static Activity boleta(Activity main, String periodo, String empresa) throws Exception {
        AppLauncher.paso(main, "click btnBoletin");
        elegir(R.id.spPeriodo, periodo);
        AppLauncher.paso(main, "dialog Aceptar");
        elegir(R.id.spEmpresa, empresa);
        Activity a = AppLauncher.paso(main, "dialog Aceptar");
        // Up to 20 empty waits, until a step returns an activity other than main.
        for (int i = 0; a == main && i < 20; i++) a = AppLauncher.paso(main, "wait 0");   // the download runs apart
        return a;
    }

    static Activity abrirRciva(Activity main, String empresa) throws Exception {
        // The file goes to storage before the button, which downloads it.
        Files.write(StandIns.objeto("DB/RCIVA/RCIVA.txt").toPath(), RCIVA.getBytes(StandardCharsets.UTF_8));
        AppLauncher.paso(main, "click btnRegistraAsistencia");
        elegir(R.id.spEmpresa, empresa);
        return AppLauncher.paso(main, "dialog Aceptar");
    }

    static Activity formRciva(String linea) {
        claseCliente u = new claseCliente(0, JUAN, "", "", "", "", "", "", "", linea);
        return Robolectric.buildActivity(form_rciva.class, new Intent().putExtra("rciva", u)).setup().get();
    }

    static String calcular(Activity f, String monto, String prima, String campo) throws Exception {
        AppLauncher.paso(f, "txtNombre=" + monto);
        AppLauncher.paso(f, "txtPrima=" + prima);
        AppLauncher.paso(f, "click btnGrabar");
        AppLauncher.paso(f, "dialog Sí");
        return campos(f, campo);
    }

    static void marcar(Activity main, String error) throws Exception {
        AppLauncher.paso(main, "call RegistraAsistencia");
        AppLauncher.paso(main, "dialog Aceptar");
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(textos(main), textos(main).toUpperCase().contains(error.toUpperCase()));
    }

    static void elegir(int spinner, String item) {
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner s = d.findViewById(spinner);
        // Selects the last item whose text matches; if none matches, the assertion below fails on
        // the spinner's default item.
        for (int i = 0; i < s.getCount(); i++) if (item.equals(s.getItemAtPosition(i).toString())) s.setSelection(i);
        assertEquals(item, s.getSelectedItem().toString());
    }

    static List<ClaseGenerica36> asistencia(String nit) {
        ClaseGenerica36 k = new ClaseGenerica36();
        // Only the NIT field is set; item21 is what this lookup uses.
        k.item21 = nit;
        return new ClaseGenerica36_Controller(RuntimeEnvironment.getApplication()).list_by_ASISTENCIA_CodTR4(k);
    }

    static List<ClaseGenerica29> vacaciones(String nit) {
        ClaseGenerica29 k = new ClaseGenerica29();
        // For vacations the NIT goes in item09.
        k.item09 = nit;
        return new ClaseGenerica29_Controller(RuntimeEnvironment.getApplication()).list_by_VACACIONES_CodTR4(k);
    }

    static List<String> fechas(List<ClaseGenerica36> filas) {
        List<String> r = new ArrayList<String>();
        for (ClaseGenerica36 f : filas) r.add(f.item01);
        return r;
    }

    static claseCliente cliente(String nit) {
        // Throws if no client with that NIT is stored; login() polls clientes() first to avoid
        // that.
        return clientes(nit).get(0);
    }

    static List<claseCliente> clientes(String nit) {
        return new Cliente_controller(RuntimeEnvironment.getApplication()).list_by_CLIENTE3(new claseCliente(0, nit, "", "", "", "", "", "", "", ""));
    }

    static File exportado(String nombre) {
        // The same Exportados folder on external storage where the app writes its PDFs and
        // imports.
        return new File(Environment.getExternalStorageDirectory(), "Exportados/" + nombre);
    }

    static String pdf(String nombre) throws Exception {
        PdfReader r = new PdfReader(exportado(nombre).getPath());
        StringBuilder t = new StringBuilder();
        // iText numbers pages from 1, so the loop runs up to getNumberOfPages inclusive; one
        // newline separates the pages.
        for (int i = 1; i <= r.getNumberOfPages(); i++) t.append(PdfTextExtractor.getTextFromPage(r, i)).append('\n');
        r.close();
        return t.toString();
    }

    static String titulo(Activity ver) {
        return ((TextView) ver.findViewById(R.id.tvTituloPdf)).getText().toString();
    }

    static String campos(Activity a, String... ids) {
        StringBuilder s = new StringBuilder();
        // AppLauncher.id turns the view name into its id; the values are joined by single spaces,
        // for example "130 2500 0 0".
        for (String id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) a.findViewById(AppLauncher.id(a, id))).getText());
        return s.toString();
    }

    static double num(Activity a, String id) {
        return Double.parseDouble(campos(a, id));
    }

    static String textos(Activity a) {
        StringBuilder s = new StringBuilder();
        textos(a.getWindow().getDecorView(), s);
        return s.toString();
    }

    private static void textos(android.view.View v, StringBuilder s) {
        // Buttons are TextViews too, so their labels appear alongside labels and fields, in tree
        // order.
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            // Depth-first: a view's children are read before its next sibling.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) textos(((android.view.ViewGroup) v).getChildAt(i), s);
        }
    }
}
