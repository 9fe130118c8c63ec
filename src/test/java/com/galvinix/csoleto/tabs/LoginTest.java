/*
 * Drives form_login through its own buttons and text fields under Robolectric. It checks login
 * against the local CLIENTE table, the user download (usuario_ws) and IMEI upload (IMEI_ws) that
 * report their counts in toasts, and the profile picture shown in the logo. Each test starts from
 * abrir, which calls StandIns.start with an Android ID and builds the activity. Helpers fill
 * txtIDMovil and txtPassword, insert rows through Cliente_controller and read them back by ID.
 * Background work is awaited by polling for its toast with esperarToast. Dialog answers are
 * clicked by their visible text through AppLauncher.porTexto.
 */
package com.galvinix.csoleto.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvinix.csoleto.tabs.Cliente.Cliente_controller;
import com.galvinix.csoleto.tabs.Cliente.IMEI_ws;
import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.Cliente.form_cliente;
import com.galvinix.csoleto.tabs.Cliente.form_login;
import com.galvinix.csoleto.tabs.Cliente.usuario_ws;
import com.galvinix.csoleto.tabs.DB.global_parameters;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** form_login's jobs through its own controls, with the HR SOAP and Storage stand-ins running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIns.Imagenes.class)   // the profile picture is decoded from its file
public class LoginTest {
    // Users of stubs/standin/hr-data.txt
    static final String JUAN = "1234567", CLAVE_JUAN = "1234", MARIA = "7654321", CLAVE_MARIA = "4321";
    /**
     * Tail of the download toast; tests prepend "Se cargaron : " and the count, so a count of 1
     * gives "Se cargaron : 1 usuarios nuevos .. Por favor vuelva a intentar !!".
     */
    static final String DESCARGADO = " usuarios nuevos .. Por favor vuelva a intentar !!";

    /**
     * A locally stored ID with its own password opens MainActivity at once, carrying the local row
     * as "Usuario". The login also starts a download whose toast reports 1, after which the row
     * holds the service's device and IMEI instead of the "viejo" it was stored with.
     */
    @Test public void usuarioGuardadoEntraYSeActualizaDelServicio() throws Exception {
        form_login a = abrir("0a0b0c0d0e0f1011");
        guardar(a, JUAN, "JUAN LOCAL", CLAVE_JUAN, "viejo");
        escribir(a, JUAN, CLAVE_JUAN);
        a.findViewById(R.id.btnLogin).performClick();
        // getNextStartedActivity removes the intent it returns; abrir already drained the
        // permission intents, so this is the one the login started.
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("JUAN LOCAL", ((claseCliente) main.getParcelableExtra("Usuario")).getnNomCliente());
        assertTrue(ShadowToast.showedToast("Acceso concedido !!!"));
        // The access toast is already shown when performClick returns, but the download finishes
        // later, so its toast is polled.
        esperarToast("Se cargaron : 1" + DESCARGADO);
        claseCliente fila = fila(a, JUAN);
        assertEquals("Samsung SM-A515F", fila.getDispositivo());
        assertEquals("3f9a1c2b7d4e8a61", fila.getIMEI());
    }

    /**
     * An unknown ID or password brings up "USUARIO NO EXISTE". "Sí" downloads from the service: 0
     * rows for a wrong password, 1 for the right one. "No" cancels with a toast and starts
     * nothing. Once the row is downloaded, the same credentials log in.
     */
    @Test public void usuarioDesconocidoSeDescargaConSi() throws Exception {
        form_login a = abrir("0a0b0c0d0e0f1011");
        escribir(a, JUAN, "9999");                         // wrong password: nothing comes down
        responder(a, R.id.btnLogin, "Sí");
        esperarToast("Se cargaron : 0" + DESCARGADO);
        // fila(JUAN) is a query key with only the ID filled in.
        assertTrue(new Cliente_controller(a).list_by_CLIENTE3(fila(JUAN)).isEmpty());
        responder(a, R.id.btnLogin, "No");
        assertTrue(ShadowToast.showedToast("SE CANCELO LA IMPORTACION"));
        assertNull(shadowOf(a).getNextStartedActivity());

        escribir(a, JUAN, CLAVE_JUAN);
        responder(a, R.id.btnLogin, "Sí");
        esperarToast("Se cargaron : 1" + DESCARGADO);
        // The row now exists locally, so this click logs in without a dialog.
        a.findViewById(R.id.btnLogin).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(JUAN, ((claseCliente) main.getParcelableExtra("Usuario")).getNitCliente());
    }

    /**
     * The same string is both the Android ID given to StandIns.start and the stored row's IMEI, so
     * the recorded IMEI matches whichever of the two the upload sends. After the upload toast
     * reports 1, form_cliente opens with the row's name and IMEI in its fields.
     */
    @Test public void cambiarPasswordSubeLosImeiYAbreLaFicha() throws Exception {
        String imei = "b72e90d4c15a3f08";                   // CARLOS's IMEI at the service
        form_login a = abrir(imei);
        guardar(a, "5551234", "CARLOS ALBERTO ROJAS VARGAS", "5555", imei);
        escribir(a, "5551234", "5555");
        a.findViewById(R.id.btnCambiarPassword).performClick();
        esperarToast("Se subieron  : 1 IMEI con Exito");
        assertEquals(imei, StandIns.soap.imeis().get("5551234"));
        Intent ficha = shadowOf(a).getNextStartedActivity();
        assertEquals(form_cliente.class.getName(), ficha.getComponent().getClassName());
        // Builds form_cliente from the captured intent, so its fields show what the intent
        // carried.
        form_cliente f = Robolectric.buildActivity(form_cliente.class, ficha).setup().get();
        assertEquals("CARLOS ALBERTO ROJAS VARGAS", ((EditText) f.findViewById(R.id.txtNomCliente)).getText().toString());
        assertEquals(imei, ((EditText) f.findViewById(R.id.txtIMEI)).getText().toString());
    }

    /**
     * Typing an ID looks up PerfilUsuarios/<id>.jpg in storage. With no object there, the logo
     * keeps the very same Drawable and nothing is written to Exportados. With one, the picture is
     * copied to Exportados/<id>.jpg and the logo shows a 600-pixel-wide bitmap drawn from it.
     */
    @Test public void elIdEscritoTraeSuFotoAlLogo() throws Exception {
        form_login a = abrir("0a0b0c0d0e0f1011");
        // The local file behind that storage path; the picture is written here so the lookup finds
        // it.
        File objeto = StandIns.objeto("PerfilUsuarios/" + JUAN + ".jpg");
        // A real 8x8 JPEG, so that decoding it through StandIns.Imagenes has pixels to read; the
        // finally deletes it so no other test finds a picture.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", objeto);
        try {
            ImageView logo = a.findViewById(R.id.logo);
            Drawable simple = logo.getDrawable();
            escribir(a, MARIA, "");                         // no picture: the plain logo stays
            // No toast marks the end of the picture lookup, so fixed waits are used.
            AppLauncher.esperar(300);
            assertSame(simple, logo.getDrawable());
            assertFalse(exportado(MARIA).exists());
            escribir(a, JUAN, "");
            AppLauncher.esperar(300);
            assertTrue(exportado(JUAN).isFile());
            Bitmap foto = ((BitmapDrawable) logo.getDrawable()).getBitmap();
            assertEquals(600, foto.getWidth());              // resized, then drawn rounded
            assertTrue(shadowOf(foto).getDescription().contains("width 8 and height 8"));   // drawn from the 8x8 picture in Exportados
        } finally {
            objeto.delete();
        }
    }

    /** Only the stored ID with its own password gets in (both trimmed); empty fields do not. */
    @Test public void entraSoloConIdYClaveDelMismoUsuario() throws Exception {
        form_login a = abrir("0a0b0c0d0e0f1011");
        guardar(a, JUAN, "JUAN", CLAVE_JUAN, "x");
        guardar(a, MARIA, "MARIA", CLAVE_MARIA, "y");
        // The spaces around the ID and after the password must not stop a valid login.
        assertTrue(entra(a, " " + JUAN + " ", CLAVE_JUAN + " "));
        // Each ID accepts only its own password; a password stored for another row is refused.
        assertFalse(entra(a, JUAN, CLAVE_MARIA));
        assertFalse(entra(a, MARIA, CLAVE_JUAN));
        // Empty ID and password fall into the "USUARIO NO EXISTE" question, which entra answers
        // No.
        assertFalse(entra(a, "", ""));
        assertFalse(entra(a, JUAN, ""));
    }

    /** The service's _item01.._item09 land in CLIENTE's fields; a second download updates the row. */
    @Test public void laFilaDelServicioSeGuardaEnCliente() throws Exception {
        form_login a = abrir("0a0b0c0d0e0f1011");
        descargar(a, JUAN, CLAVE_JUAN, 1);
        claseCliente f = fila(a, JUAN);
        // The expected string joins eight getters with "|", in the order the getters are listed.
        assertEquals("JUAN CARLOS PEREZ MAMANI|1234|3f9a1c2b7d4e8a61|Samsung SM-A515F|-16.5002|-68.1493|100|Celular de trabajo",
                String.join("|", f.getnNomCliente(), f.getCelular(), f.getIMEI(), f.getDispositivo(),
                        f.getLatitud(), f.getLongitud(), f.getRadio(), f.getDescDispositivo()));
        descargar(a, MARIA, CLAVE_MARIA, 1);                // empty items are stored empty
        f = fila(a, MARIA);
        assertEquals("MARIA ELENA LOPEZ QUISPE|4321||-17.7833|",
                String.join("|", f.getnNomCliente(), f.getCelular(), f.getIMEI(), f.getLatitud(), f.getDescDispositivo()));
        // A repeated download still reports 1, yet fila asserts a single row, so the existing row
        // is updated rather than duplicated.
        descargar(a, JUAN, CLAVE_JUAN, 1);
        assertEquals(1, new Cliente_controller(a).list_by_CLIENTE3(fila(JUAN)).size());
    }

    /** With the service unreachable the user download and the IMEI upload count 0 and store nothing. */
    @Test public void unaLlamadaFallidaCuentaCero() throws Exception {
        form_login a = abrir("0a0b0c0d0e0f1011");
        guardar(a, MARIA, "MARIA", CLAVE_MARIA, "y");
        // Port 0 lets the OS pick a free port; closing the socket at once leaves nothing listening
        // there, so calls to that URL fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            // global_parameters.URL is static and shared by every later test, hence the finally.
            global_parameters.URL = "http://127.0.0.1:" + s.getLocalPort() + "/Service1.svc";
        }
        try {
            descargar(a, JUAN, CLAVE_JUAN, 0);
            assertTrue(new Cliente_controller(a).list_by_CLIENTE3(fila(JUAN)).isEmpty());
            // Constructing IMEI_ws starts the upload; with the service unreachable its toast
            // reports 0.
            new IMEI_ws(a, R.layout.tab_fragment_4);
            esperarToast("Se subieron  : 0 IMEI con Exito");
        } finally {
            // Runs the same start as abrir, since the static URL was pointed at the closed port.
            StandIns.start("0a0b0c0d0e0f1011");
        }
    }

    static form_login abrir(String androidId) throws Exception {
        StandIns.start(androidId);
        form_login a = Robolectric.buildActivity(form_login.class).setup().get();
        // Each call removes one intent and returns null once the queue is empty, so the loop needs
        // no body. Afterwards the queue holds only intents the test itself triggers.
        while (shadowOf(a).getNextStartedActivity() != null) { }   // the permission requests
        return a;
    }

    static void guardar(form_login a, String id, String nombre, String clave, String imei) {
        // Fills ID, name, password and IMEI in constructor arguments two to five; the remaining
        // fields get "viejo" and "0".
        new Cliente_controller(a).Insert(new claseCliente(0, id, nombre, clave, imei, "viejo", "0", "0", "0", "viejo"));
    }

    static void escribir(form_login a, String id, String clave) {
        ((EditText) a.findViewById(R.id.txtIDMovil)).setText(id);
        ((EditText) a.findViewById(R.id.txtPassword)).setText(clave);
    }

    /** Taps the button, checks that the "USUARIO NO EXISTE" dialog came up and taps its answer. */
    static void responder(form_login a, int boton, String respuesta) throws Exception {
        a.findViewById(boton).performClick();
        contestar(respuesta);
    }

    static void contestar(String respuesta) throws Exception {
        // Takes the most recent dialog; entra resets the dialog list first, so it cannot pick up a
        // dialog from an earlier call.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(AppLauncher.porTexto(d.getWindow().getDecorView(), "USUARIO NO EXISTE"));
        // Clears earlier toasts so a later esperarToast can match only a toast raised by this
        // answer.
        ShadowToast.reset();
        AppLauncher.porTexto(d.getWindow().getDecorView(), respuesta).performClick();
        // Gives the answer's work 100 ms; slower results are awaited through their toasts.
        AppLauncher.esperar(100);
    }

    /** True when btnLogin opens MainActivity; false when it asks "USUARIO NO EXISTE" (answered No). */
    static boolean entra(form_login a, String id, String clave) throws Exception {
        escribir(a, id, clave);
        // Without this reset, contestar could act on a dialog left by a previous entra call.
        ShadowDialog.reset();
        a.findViewById(R.id.btnLogin).performClick();
        Intent siguiente = shadowOf(a).getNextStartedActivity();
        if (siguiente != null) {
            assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
            return true;
        }
        // No started activity means the click reached the "USUARIO NO EXISTE" question; "No"
        // dismisses it without downloading.
        contestar("No");
        return false;
    }

    static void descargar(form_login a, String id, String clave, int cuantos) throws Exception {
        // Reset so a matching toast from an earlier download cannot end the wait early.
        ShadowToast.reset();
        // Constructing usuario_ws starts the download for the given ID and password.
        new usuario_ws(a, R.layout.form_login, id, clave, "");
        esperarToast("Se cargaron : " + cuantos + DESCARGADO);
    }

    static void esperarToast(String texto) throws Exception {
        // Polls up to 200 times at 100 ms, about 20 seconds, and stops as soon as the toast
        // appears; the assert below fails with the toast text in its message.
        for (int i = 0; i < 200 && !ShadowToast.showedToast(texto); i++) {
            AppLauncher.esperar(100);
        }
        assertTrue("toast: " + texto, ShadowToast.showedToast(texto));
    }

    /**
     * Query key for list_by_CLIENTE3: only the ID is set, and every other field is empty.
     */
    static claseCliente fila(String id) {
        return new claseCliente(0, id, "", "", "", "", "", "", "", "");
    }

    static claseCliente fila(form_login a, String id) {
        List<claseCliente> filas = new Cliente_controller(a).list_by_CLIENTE3(fila(id));
        // Exactly one row is required, so both a missing row and a duplicated one fail here.
        assertEquals(1, filas.size());
        return filas.get(0);
    }

    static File exportado(String id) {
        // Where the profile picture for that ID is exported on external storage.
        return new File(Environment.getExternalStorageDirectory() + "/Exportados/" + id + ".jpg");
    }
}
