/*
 * Robolectric tests that drive the profile form, the client list, and the receivers and services
 * the app starts by itself, mostly through short text scripts. Each scripted test first resets the
 * shared environment for one device ID with StandIns.start. It then runs steps through pasos,
 * which carries forward whatever activity each step returns, so a login script can end on another
 * screen. The assertions read toasts, result intents, local broadcasts, the log and the client
 * table. The @After hook removes the stored profile picture because the other test classes share
 * this sandbox.
 */
package com.galvinix.csoleto.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvinix.csoleto.tabs.Chat.MemoryService;
import com.galvinix.csoleto.tabs.Chat.MyFirebaseInstanceIDService;
import com.galvinix.csoleto.tabs.Chat.ProgressIntentService;
import com.galvinix.csoleto.tabs.Cliente.Cliente_controller;
import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.Cliente.form_cliente;
import com.galvinix.csoleto.tabs.Cliente.form_login;
import com.galvinix.csoleto.tabs.Cliente.vista_cliente;
import com.google.firebase.provider.FirebaseInitProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The profile (form_cliente), the client list (vista_cliente) and the parts the host starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIns.Imagenes.class)   // the profile picture is decoded from its file
public class PerfilTest {
    /**
     * Taken from ContactosTest so the expected names match the rows that class's helpers read
     * back.
     */
    static final String JUAN = ContactosTest.JUAN, MARIA = ContactosTest.MARIA;

    /** The other test classes share this sandbox, and so the Storage stand-in: leave them no profile picture. */
    @After public void sinFoto() {
        // The check skips the delete when storage was never set up in this run.
        if (StandIns.storage != null) StandIns.objeto("PerfilUsuarios/1234567.jpg").delete();
    }

    @Test public void formClienteDesdeCambiarPasswordYAbrirContactos() throws Exception {
        StandIns.start("1234567");
        // The picture has to be in storage before login, because the assertion below expects login
        // to have downloaded it to Exportados.
        ContactosTest.foto(StandIns.objeto("PerfilUsuarios/1234567.jpg"));
        Activity login = Robolectric.buildActivity(form_login.class).setup().visible().get();
        // The login is confirmed with Sí and given 3 seconds; btnCambiarPassword then returns the
        // form_cliente that the rest of the test works on.
        Activity a = pasos(login, "txtIDMovil=1234567; txtPassword=1234; click btnLogin; dialog Sí; wait 3; click btnCambiarPassword");
        assertTrue(a instanceof form_cliente);
        assertEquals("1234567 " + JUAN + " 1234", texto(a, R.id.txtNitCliente) + " " + texto(a, R.id.txtNomCliente) + " " + texto(a, R.id.txtCelular));
        assertEquals("80x80", ContactosTest.exportado("1234567.jpg"));   // PerfilUsuarios/1234567.jpg, downloaded at login
        assertEquals("600x600", ContactosTest.imagen(a.findViewById(R.id.btnFoto)));   // Exportados/1234567.jpg, rounded

        // Saving a new name under the device's own NIT succeeds, and the name is read back from
        // the client table.
        pasos(a, "txtNomCliente=JUAN C. PEREZ M.; click btnGrabar; dialog Sí");
        assertEquals("ACTUALIZO AL USUARIO CORRECTAMENTE", ShadowToast.getTextOfLatestToast());
        assertEquals("JUAN C. PEREZ M.", ContactosTest.cliente(a, "1234567").getnNomCliente());
        // Changing the NIT to another number is refused, and no row is created for it: the lookup
        // returns a client whose NIT is null.
        pasos(a, "txtNitCliente=7654321; click btnGrabar; dialog Sí");
        assertEquals("No puede modificar usuarios de la Red Social CHATi", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ContactosTest.cliente(a, "7654321").getNitCliente());
        // An empty name field is refused, so the name saved earlier stays.
        pasos(a, "txtNitCliente=1234567; txtNomCliente=; click btnGrabar; dialog Sí");
        assertEquals("Existe valores vacios !!!", ShadowToast.getTextOfLatestToast());
        assertEquals("JUAN C. PEREZ M.", ContactosTest.cliente(a, "1234567").getnNomCliente());
        List<String> avisos = new ArrayList<>();
        // Each of the three buttons only shows a toast in this form, so the latest toast after
        // each click is kept in click order.
        for (String boton : new String[] {"btnBuscar", "btnEliminar", "btnFoto"}) {
            pasos(a, "click " + boton);
            avisos.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList("ERROR : Opcion deshabilitada", "ERROR : Opcion deshabilitada",
                "Opcion deshabilitada: todavia no puede subir su foto"), avisos);

        // The same login activity is used again: a second login click followed by AbrirContactos
        // opens a new form_cliente for this device, and its name field reads Desconocido.
        Activity perfil = pasos(login, "click btnLogin; call AbrirContactos");
        assertTrue(perfil instanceof form_cliente);
        assertEquals("1234567 Desconocido", texto(perfil, R.id.txtNitCliente) + " " + texto(perfil, R.id.txtNomCliente));
    }

    /**
     * Both users log in through one login screen, so the client table holds two rows before
     * BuscarCliente opens the list.
     */
    @Test public void vistaClienteBuscaYDevuelveElElegido() throws Exception {
        StandIns.start("1234567");
        Activity vista = pasos(Robolectric.buildActivity(form_login.class).setup().visible().get(),
                "txtIDMovil=1234567; txtPassword=1234; click btnLogin; dialog Sí; wait 2;"
                + " txtIDMovil=7654321; txtPassword=4321; click btnLogin; dialog Sí; wait 2; call BuscarCliente");
        assertTrue(vista instanceof vista_cliente);
        ListView lista = vista.findViewById(R.id.listabatchsource);
        assertEquals(Arrays.asList(JUAN + " NIT : 1234567", MARIA + " NIT : 7654321"), ContactosTest.filas(lista));
        // Typing in the search box alone does not filter: the adapter still holds 2 rows until the
        // search button is clicked.
        pasos(vista, "txtbatchsource_buscar=ELENA");
        assertEquals(2, lista.getAdapter().getCount());
        pasos(vista, "click btnBatchSource_buscar");
        assertEquals(Arrays.asList(MARIA + " NIT : 7654321"), ContactosTest.filas(lista));

        // Tapping row 0 of the filtered list finishes the activity with RESULT_OK, returning the
        // chosen client and the full list of two clients.
        ContactosTest.tocar(lista, 0);
        assertTrue(vista.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vista).getResultCode());
        Intent r = shadowOf(vista).getResultIntent();
        assertEquals("7654321", ((claseCliente) r.getParcelableExtra("cliente")).getNitCliente());
        assertEquals(2, r.getParcelableArrayListExtra("ListaCliente").size());
    }

    /** Only the profile whose NIT is the form's key (this device, or the client it was opened with) is saved. */
    @Test public void soloSeGrabaElPerfilPropio() throws Exception {
        StandIns.start("1234567");
        // The table is created and both clients are inserted directly, without a login, so the
        // form finds them already stored.
        Cliente_controller clientes = new Cliente_controller(RuntimeEnvironment.getApplication());
        clientes.create_table_CLIENTE();
        clientes.Insert(new claseCliente(0, "1234567", JUAN, "1234", "0", "", "", "", "", ""));
        clientes.Insert(new claseCliente(0, "7654321", MARIA, "4321", "0", "", "", "", "", ""));

        // With no extra, the form's key is this device's NIT, 1234567.
        Activity propio = Robolectric.buildActivity(form_cliente.class).setup().get();
        // Answering No cancels the save, and the toast reports it.
        pasos(propio, "txtNomCliente=NO; click btnGrabar; dialog No");
        assertEquals("SE CANCELO EL GRABADO", ShadowToast.getTextOfLatestToast());
        // The NIT is typed with spaces around it and still counts as the form's own key, so the
        // save goes through.
        pasos(propio, "txtNitCliente= 1234567 ; txtNomCliente=JUAN PROPIO; click btnGrabar; dialog Sí");
        pasos(propio, "txtNitCliente=7654321; txtNomCliente=MARIA AJENA; click btnGrabar; dialog Sí");
        assertEquals("No puede modificar usuarios de la Red Social CHATi", ShadowToast.getTextOfLatestToast());
        assertEquals("JUAN PROPIO " + MARIA, ContactosTest.cliente(propio, "1234567").getnNomCliente() + " " + ContactosTest.cliente(propio, "7654321").getnNomCliente());

        // Opened with a cliente extra, the key becomes that client's NIT, 7654321: editing MARIA
        // succeeds and editing JUAN is refused.
        Intent conContacto = new Intent().putExtra("cliente", new claseCliente(0, "7654321", MARIA, "", "", "", "", "", "", ""));
        Activity ajeno = Robolectric.buildActivity(form_cliente.class, conContacto).setup().get();
        pasos(ajeno, "txtNomCliente=MARIA EDITADA; click btnGrabar; dialog Sí");
        pasos(ajeno, "txtNitCliente=1234567; txtNomCliente=JUAN AJENO; click btnGrabar; dialog Sí");
        assertEquals("No puede modificar usuarios de la Red Social CHATi", ShadowToast.getTextOfLatestToast());
        assertEquals("JUAN PROPIO MARIA EDITADA", ContactosTest.cliente(propio, "1234567").getnNomCliente() + " " + ContactosTest.cliente(propio, "7654321").getnNomCliente());

        // A new device ID whose record is not in the table yet; saving under its own NIT creates
        // the row.
        StandIns.start("9990009");   // a device whose own record is not stored yet
        Activity nuevo = Robolectric.buildActivity(form_cliente.class).setup().get();
        pasos(nuevo, "txtNitCliente=9990009; txtNomCliente=ROSA NUEVA; click btnGrabar; dialog Sí");
        assertEquals("ROSA NUEVA", ContactosTest.cliente(nuevo, "9990009").getnNomCliente());
    }

    @Test public void monitorArrancaAlEncender() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The boot broadcast goes to the app's receiver, and esperar(0) lets the main looper run
        // what it posted.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppLauncher.esperar(0);
        assertEquals("RH Movil arranco automaticamente", ShadowToast.getTextOfLatestToast());
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(form_login.class.getName(), i.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver, not
        // from an activity.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test public void memoryServiceAvisaLaMemoriaCadaSegundo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3221225472 bytes are 3 × 1024³, which the service reports as 3072MB after dividing by
        // 1024².
        info.availMem = 3221225472L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        List<String> avisos = escuchar("com.herprogramacion.memoryout.action.RUN_SERVICE", "com.herprogramacion.memoryout.action.MEMORY_EXIT");
        ServiceController<MemoryService> s = Robolectric.buildService(MemoryService.class).create().startCommand(0, 1);
        // 2.3 seconds allow at least two one-second ticks; only the first two broadcasts are
        // compared.
        AppLauncher.esperar(2300);
        assertTrue(avisos.size() >= 2);
        assertEquals(Arrays.asList("3072MB", "3072MB"), avisos.subList(0, 2));
        s.startCommand(0, 2);   // started again
        s.destroy();
        // After destroy, 1.5 more seconds pass; if a tick still arrived it would come after
        // MEMORY_EXIT, and the last broadcast would not be MEMORY_EXIT.
        AppLauncher.esperar(1500);   // no timer outlives the service
        assertEquals("MEMORY_EXIT", avisos.get(avisos.size() - 1));
    }

    @Test public void progressIntentServiceComoLoIniciaMainActivity() throws Exception {
        StandIns.start("1234567");
        // Setting up MainActivity starts the service; the start intent is taken from the
        // application's queue of started services.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent inicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ProgressIntentService.class.getName(), inicio.getComponent().getClassName());
        // LocalBroadcastManager has no public way to list receivers, so its private mActions map
        // is read by reflection to find who listens on the start intent's action.
        Field acciones = LocalBroadcastManager.class.getDeclaredField("mActions");
        acciones.setAccessible(true);
        String receptores = String.valueOf(((Map<?, ?>) acciones.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(inicio.getAction()));
        assertTrue(receptores.contains("MainActivity$ResponseReceiver"));

        List<String> avisos = escuchar(ProgressIntentService.ACTION_RUN_ISERVICE, ProgressIntentService.ACTION_PROGRESS_EXIT);
        // The service is built with the same intent MainActivity sent, so it runs as it would in
        // the app.
        ServiceController<ProgressIntentService> s = Robolectric.buildService(ProgressIntentService.class, inicio).create().startCommand(0, 1);
        AppLauncher.esperar(1500);
        s.destroy();
        AppLauncher.esperar(0);
        // Progress arrives in steps of 25 from 0 to 100, then the exit action; the receiver turns
        // an extra-less broadcast into the last part of its action name.
        assertEquals(Arrays.asList("0", "25", "50", "75", "100", "PROGRESS_EXIT"), avisos);
    }

    @Test public void tokenDeFirebaseEnElLog() throws Exception {
        // The host starts the FirebaseInitProvider of the manifest before any part of the app.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.galvinix.csoleto.tabs.firebaseinitprovider");
        // onTokenRefresh is called directly; exactly one line tagged android-fcm is expected.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("android-fcm");
        assertEquals(1, log.size());
        assertTrue(log.get(0).msg.startsWith("Token actualizado: "));
    }

    // ---------------------------------------------------------------- helpers

    static Activity pasos(Activity a, String pasos) throws Exception {
        // Each step is trimmed, so spaces after ';' don't matter; String.split drops trailing
        // empty pieces, so a script ending in ';' adds no empty step.
        for (String paso : pasos.split(";")) {
            a = AppLauncher.paso(a, paso.trim());
        }
        return a;
    }

    static String texto(Activity a, int id) {
        // The cast to TextView also covers EditText fields, whose text is what the user typed.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the app broadcasts inside itself on these actions: the extra, or the end of the action. */
    static List<String> escuchar(String... acciones) {
        final List<String> avisos = new ArrayList<>();
        IntentFilter filtro = new IntentFilter();
        for (String accion : acciones) filtro.addAction(accion);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) {
                // With extras, the value of the first key is recorded; without extras, the text
                // after the last '.' of the action is recorded, for example MEMORY_EXIT from
                // ...action.MEMORY_EXIT.
                Object extra = i.getExtras() == null ? null : i.getExtras().get(i.getExtras().keySet().iterator().next());
                avisos.add(extra != null ? String.valueOf(extra) : i.getAction().substring(i.getAction().lastIndexOf('.') + 1));
            }
        }, filtro);
        return avisos;
    }
}
