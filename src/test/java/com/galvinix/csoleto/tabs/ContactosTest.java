/*
 * Checks the contacts tab (TabFragment1), MainChat, the 1:1 ChatGrupo rooms and other MainActivity
 * calls against the Firebase database and Storage that StandIns provides. Users, rooms and
 * messages are written straight to Firebase with usuario, raiz and mensaje, and each write waits
 * so the app's listeners can react. Results are read back from the views, the next started Intent,
 * the local controllers and valor(). Firebase is emptied before and after each test. imagen,
 * exportado and the other package-visible helpers are also used by AvisosTest.
 */
package com.galvinix.csoleto.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvinix.csoleto.tabs.Chat.MainChat;
import com.galvinix.csoleto.tabs.Cliente.Cliente_controller;
import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.Cliente.form_cliente;
import com.galvinix.csoleto.tabs.Cliente.form_login;
import com.galvinix.csoleto.tabs.Mensaje.claseMensaje;
import com.galvinix.csoleto.tabs.Mensaje.mensaje_controller;
import com.galvinix.csoleto.tabs.Room.ChatGrupo;
import com.galvinix.csoleto.tabs.Room.room_controller;
import com.galvinix.csoleto.tabs.TabsSheet.TabFragment1;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts (TabFragment1), the 1:1 chat (Room.ChatGrupo, Chat.MainChat) and MainActivity's other calls. */
@RunWith(RobolectricTestRunner.class)
public class ContactosTest {
    /**
     * User names for the contact lists. Rows are listed by name, as the expected lists show, not
     * by the order the users were written.
     */
    static final String JUAN = "JUAN CARLOS PEREZ MAMANI", MARIA = "MARIA ELENA LOPEZ QUISPE", CARLOS = "CARLOS ALBERTO ROJAS VARGAS";

    @Before @After public void firebaseVacio() throws Exception {
        StandIns.vaciarFirebase();
    }

    /** As on a device, a missing or unreadable picture decodes to null (legacy graphics would make a blank 100x100 bitmap of it). */
    @Before public void sinImagenesInventadas() {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    /** The other test classes share this sandbox, and so the Storage stand-in: leave them no profile picture. */
    @After public void sinFoto() {
        // storage is null when StandIns.start has not run, so the check avoids touching a missing
        // root.
        if (StandIns.storage != null) StandIns.objeto("PerfilUsuarios/7654321.jpg").delete();
    }

    @Test public void contactosDeFirebaseEnTabFragment1() throws Exception {
        StandIns.start("1234567");
        // The profile picture is put in the bucket before login, so the contacts tab can fetch it.
        foto(StandIns.objeto("PerfilUsuarios/7654321.jpg"));
        Activity main = entrar("1234567", "1234", true);
        usuario("1234567", JUAN);
        usuario("7654321", MARIA);
        usuario("9990001", "ANA SOFIA TORREZ");
        TabFragment1 f = contactos(main);
        ListView lista = f.getView().findViewById(R.id.listabatchsourceF1);
        assertEquals("ANA SOFIA TORREZ", cliente(main, "9990001").getnNomCliente());
        assertEquals(Arrays.asList("ANA SOFIA TORREZ NIT : 9990001", JUAN + " NIT : 1234567", MARIA + " NIT : 7654321"), filas(lista));
        // The Exportados copy keeps the full 80x80, while the row shows it rounded to 60x60.
        assertEquals("80x80", exportado("7654321.jpg"));
        assertEquals("ic_clientes 60x60", icono(lista, 0) + " " + icono(lista, 2));   // ANA has no picture; MARIA's, rounded to 60x60

        ((EditText) f.getView().findViewById(R.id.txtBuscarUsu)).setText("ELENA");
        assertEquals(Arrays.asList(MARIA + " NIT : 7654321"), filas(lista));

        // Tapping the contact opens ChatGrupo with room "own ID|contact ID". The room is stored
        // locally and created in Firebase with an empty string as its value.
        tocar(lista, 0);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatGrupo.class.getName(), chat.getComponent().getClassName());
        assertEquals("1234567|7654321", chat.getStringExtra("room_name"));
        assertEquals(JUAN, chat.getStringExtra("user_name"));
        assertEquals(MARIA, chat.getStringExtra("sala_name"));
        assertTrue(ShadowToast.showedToast("Se guardo un nuevo Chat 1234567|7654321"));
        assertEquals(1, new room_controller(main).list_by_CHAT_IDChat("1234567|7654321").size());
        assertEquals("", valor("1234567|7654321"));

        // A long press shows three buttons: positive opens the profile, negative is the call (not
        // available), neutral is SMS.
        AlertDialog elegir = mantener(lista, 0);
        assertEquals("Contacto : " + MARIA, shadowOf(elegir).getMessage());
        assertEquals("Perfil Contacto Llamar Contacto Enviar SMS", elegir.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + " " + elegir.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + " " + elegir.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        boton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowToast.showedToast("Opcion no disponible"));
        mantener(lista, 0);
        boton(DialogInterface.BUTTON_POSITIVE);
        Intent perfil = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(form_cliente.class.getName(), perfil.getComponent().getClassName());
        assertEquals("7654321", ((claseCliente) perfil.getParcelableExtra("cliente")).getNitCliente());

        // A message from 7654321 addressed to 1234567 raises a toast, is stored as NoLeido, and
        // adds "( 1 )" to that contact's row.
        mensaje("1234567|7654321", "7654321", MARIA, "1234567", JUAN, "Hola Juan", "01/12/2026 10:00:00.000");
        assertTrue(ShadowToast.showedToast("Tiene mensajes nuevos del contacto : " + MARIA));
        List<claseMensaje> recibidos = new mensaje_controller(main).list_by_MENSAJE_Recibido("1234567");
        assertEquals(1, recibidos.size());
        assertEquals("01/12/2026 10:00:00.000 Hola Juan 7654321 " + MARIA + " NoLeido", texto(recibidos.get(0)));
        assertEquals(Arrays.asList(MARIA + " ...  ( 1 ) NIT : 7654321"), filas(lista));
    }

    @Test public void chatGrupoDeUnLadoAlOtro() throws Exception {
        StandIns.start("1234567");
        Activity mainA = entrar("1234567", "1234", true);
        // Two MainActivity instances log in within the same sandbox and so share one database,
        // standing for two phones.
        Activity mainB = entrar("7654321", "4321", true);
        usuario("1234567", JUAN);
        usuario("7654321", MARIA);
        TabFragment1 fA = contactos(mainA);
        ((EditText) fA.getView().findViewById(R.id.txtBuscarUsu)).setText("MARIA");
        Activity chatA = abrir(fA);
        AppLauncher.paso(chatA, "messageAreaGrupo=Hola Maria");
        AppLauncher.paso(chatA, "click sendButtonGrupo");
        // The sent text is the first bubble text and is followed by a line break. After sending,
        // the input is cleared.
        assertTrue(textos(chatA.findViewById(R.id.layout1Grupo)).startsWith("Hola Maria\n"));
        assertEquals("", ((TextView) chatA.findViewById(R.id.messageAreaGrupo)).getText().toString());

        // The tab built next takes this as the device's ID, so messages addressed to 7654321 are
        // counted for this device.
        Settings.Secure.putString(mainB.getContentResolver(), Settings.Secure.ANDROID_ID, "7654321");
        TabFragment1 fB = contactos(mainB);
        assertTrue(ShadowToast.showedToast("Tiene mensajes nuevos del contacto : " + JUAN));
        ((EditText) fB.getView().findViewById(R.id.txtBuscarUsu)).setText("JUAN");
        assertEquals(Arrays.asList(JUAN + " ...  ( 1 ) NIT : 1234567"), filas((ListView) fB.getView().findViewById(R.id.listabatchsourceF1)));
        Activity chatB = abrir(fB);
        // This device opens the room 1234567 created under the same key, not a reversed one.
        assertEquals("1234567|7654321", chatB.getIntent().getStringExtra("room_name"));
        assertEquals(JUAN, chatB.getTitle().toString());
        assertTrue(textos(chatB.findViewById(R.id.layout1Grupo)).startsWith("Hola Maria\n"));
        List<claseMensaje> recibidos = new mensaje_controller(mainB).list_by_MENSAJE_Recibido("7654321");
        assertEquals(1, recibidos.size());
        // substring(24) skips the 23-character "dd/mm/yyyy hh:mm:ss.mmm" timestamp and its space.
        // Opening the chat marks the message Leido.
        assertEquals("Hola Maria 1234567 " + JUAN + " Leido", texto(recibidos.get(0)).substring(24));
    }

    @Test public void mainChatListaLasSalas() throws Exception {
        StandIns.start("1234567");
        Activity main = entrar("1234567", "1234", true);
        usuario("1234567", JUAN);
        usuario("5551234", CARLOS);
        // A room key written directly at the root, with the other party's ID first.
        raiz("5551234|1234567", "");
        contactos(main);
        Activity salas = AppLauncher.paso(main, "call AbrirChat");
        assertTrue(salas instanceof MainChat);
        ListView lista = salas.findViewById(R.id.listaChat);
        assertEquals(Arrays.asList("5551234|1234567"), filas(lista));
        tocar(lista, 0);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatGrupo.class.getName(), chat.getComponent().getClassName());
        assertEquals("5551234|1234567", chat.getStringExtra("room_name"));
        assertEquals(JUAN, chat.getStringExtra("user_name"));
        // Even with the other ID first, the room resolves user_name to the device's own user and
        // sala_name to the other one.
        assertEquals(CARLOS, chat.getStringExtra("sala_name"));
    }

    /** MainChat shows the contacts: the unread count, the filter, a tap opens the chat; then the room is listed. */
    @Test public void mainChatMuestraLosContactos() throws Exception {
        StandIns.start("1234567");
        Activity main = entrar("1234567", "1234", true);
        usuario("1234567", JUAN);
        usuario("7654321", MARIA);
        usuario("5551234", CARLOS);
        mensaje("1234567|7654321", "7654321", MARIA, "1234567", JUAN, "Hola Juan", "01/12/2026 10:00:00.000");
        Activity salas = AppLauncher.paso(main, "call AbrirChat");
        ListView contactos = salas.findViewById(R.id.listabatchsourceF1);
        // MainChat's contact list shows the same unread count as the tab.
        assertEquals(Arrays.asList(CARLOS + " NIT : 5551234", JUAN + " NIT : 1234567", MARIA + " ...  ( 1 ) NIT : 7654321"), filas(contactos));
        AppLauncher.paso(salas, "txtBuscarUsu=ELENA");
        assertEquals(Arrays.asList(MARIA + " ...  ( 1 ) NIT : 7654321"), filas(contactos));
        tocar(contactos, 0);
        // Robolectric does not start activities by itself, so ChatGrupo is built from the recorded
        // Intent.
        Activity chat = Robolectric.buildActivity(ChatGrupo.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        AppLauncher.esperar(200);
        AppLauncher.paso(chat, "messageAreaGrupo=uno");
        AppLauncher.paso(chat, "click sendButtonGrupo");
        AppLauncher.paso(chat, "messageAreaGrupo=dos");
        AppLauncher.paso(chat, "click sendButtonGrupo");
        // The regex drops each space-led "date time.mmm" stamp. What is left is the received
        // message followed by the two sent ones, in order.
        assertEquals("Hola Juan uno dos", textos(chat.findViewById(R.id.layout1Grupo)).replaceAll("\\s*\\S+ \\S+\\.\\d{3}", ""));
        // Chatting created the room, so MainChat now lists it.
        salas = AppLauncher.paso(main, "call AbrirChat");
        assertEquals(Arrays.asList("1234567|7654321"), filas((ListView) salas.findViewById(R.id.listaChat)));
        tocar((ListView) salas.findViewById(R.id.listaChat), 0);
        assertEquals("1234567|7654321", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("room_name"));
    }

    /** A message that arrives while MainChat is closed reaches no finished screen; MainChat opened again counts it. */
    @Test public void mensajeConMainChatCerrado() throws Exception {
        StandIns.start("1234567");
        Activity main = entrar("1234567", "1234", true);
        usuario("1234567", JUAN);
        usuario("7654321", MARIA);
        // MainChat is opened and closed before the message arrives, so no live MainChat receives
        // it.
        AppLauncher.paso(AppLauncher.paso(main, "call AbrirChat"), "back");
        mensaje("1234567|7654321", "7654321", MARIA, "1234567", JUAN, "Hola Juan", "01/12/2026 10:00:00.000");
        Activity salas = AppLauncher.paso(main, "call AbrirChat");
        assertEquals(Arrays.asList(JUAN + " NIT : 1234567", MARIA + " ...  ( 1 ) NIT : 7654321"), filas((ListView) salas.findViewById(R.id.listabatchsourceF1)));
        mensaje("1234567|7654321", "7654321", MARIA, "1234567", JUAN, "Otra vez", "01/12/2026 10:05:00.000");
        AppLauncher.esperar(200);
        // A second message changes the root, yet the room still has exactly one listener.
        assertEquals(1, escuchas("1234567|7654321"));   // one listener per room, however often the root changes
        AppLauncher.paso(salas, "back");
        // Closing MainChat removes the room's listeners and the root listener.
        assertEquals(0, escuchas("1234567|7654321") + escuchas(""));   // released with MainChat's contacts
    }

    /** How many listeners the Database stand-in holds at that path ("" is the root). */
    private static int escuchas(String ruta) throws Exception {
        // Reads the database's private "registros" list by reflection. Each entry's "ruta" is a
        // String[] of path parts joined with "/", so the root, an empty array, becomes "".
        java.lang.reflect.Field registros = FirebaseDatabase.class.getDeclaredField("registros");
        registros.setAccessible(true);
        int n = 0;
        for (Object r : (List<?>) registros.get(FirebaseDatabase.getInstance())) {
            java.lang.reflect.Field camino = r.getClass().getDeclaredField("ruta");
            camino.setAccessible(true);
            if (String.join("/", (String[]) camino.get(r)).equals(ruta)) n++;
        }
        return n;
    }

    /** This device's ID is not among the contacts: the chat opens and its messages go out under that ID. */
    @Test public void chatSinContactoDelDispositivo() throws Exception {
        // No login is done here, and 9990009 is not among the users written.
        StandIns.start("9990009");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        usuario("7654321", MARIA);
        Activity salas = AppLauncher.paso(main, "call AbrirChat");
        tocar((ListView) salas.findViewById(R.id.listabatchsourceF1), 0);
        Intent abrir = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Without a matching user the user_name extra is null, yet the chat still opens and sends.
        assertEquals(null, abrir.getStringExtra("user_name"));
        Activity chat = Robolectric.buildActivity(ChatGrupo.class, abrir).setup().get();
        AppLauncher.paso(chat, "messageAreaGrupo=Hola");
        AppLauncher.paso(chat, "click sendButtonGrupo");
        Map<?, ?> sala = (Map<?, ?>) valor("9990009|7654321");
        // The room holds push keys mapped to message maps. The first message's sender name is the
        // device ID 9990009 itself.
        assertEquals("9990009 Hola", String.valueOf(((Map<?, ?>) sala.values().iterator().next()).get("b_NombreRemitente")) + " Hola");
    }

    @Test public void otrasLlamadasDeMainActivity() throws Exception {
        // A touched screen, as a person's is: no view (the tab bar) holds the focus and takes the first key
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        StandIns.start("1234567");
        MainActivity main = (MainActivity) entrar("1234567", "1234", true);
        main.AbrirCalendario();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("calendar.google.com", web.getData().getHost());

        main.AbrirContatosTelefono();
        // The contacts pick is started for a result, and the returned URI is kept in the private
        // contactUri field, which is read by reflection.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        Uri elegido = Uri.parse("content://com.android.contacts/contacts/7");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(elegido));
        Field contacto = MainActivity.class.getDeclaredField("contactUri");
        contacto.setAccessible(true);
        assertEquals(elegido, contacto.get(main));

        try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "Exportados/MovilGPSUser.txt"))) {
            // LeerUsuarios reads "ID|Name" lines from Exportados/MovilGPSUser.txt.
            w.write("9990001|ANA SOFIA TORREZ\n9990002|PEDRO PABLO CHOQUE\n");
        }
        main.LeerUsuarios();
        AppLauncher.esperar(100);
        assertEquals("PEDRO PABLO CHOQUE", cliente(main, "9990002").getnNomCliente());
        // Each line is stored locally and under Usuario|Usuario/ID with ID and Nombre.
        assertEquals("{ID=9990001, Nombre=ANA SOFIA TORREZ}", String.valueOf(valor("Usuario|Usuario/9990001")));

        // Back on MainActivity finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** Rooms are found under either key, NroAviso is no room, and only unread messages to me are counted. */
    @Test public void reglasDeSalasYMensajesNoLeidos() throws Exception {
        StandIns.start("1234567");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        usuario("1234567", JUAN);
        usuario("5551234", CARLOS);
        usuario("7654321", MARIA);
        // Two rooms are written. The first contains 1234567 as its second ID, and the second does
        // not contain 1234567 at all.
        raiz("5551234|1234567", "");
        raiz("5551234|7654321", "");
        Map<String, Object> nro = new HashMap<>();
        nro.put("Nro", "3");
        // NroAviso sits at the root beside the rooms but is not a room, so it is not stored.
        raiz("NroAviso", nro);
        TabFragment1 f = contactos(main);
        ListView lista = f.getView().findViewById(R.id.listabatchsourceF1);
        room_controller salas = new room_controller(main);
        assertEquals(1, salas.list_by_CHAT_IDChat("5551234|1234567").size());
        assertEquals(0, salas.list_by_CHAT_IDChat("5551234|7654321").size() + salas.list_by_CHAT_IDChat("NroAviso").size());

        // The count is 2: "uno" and "dos" are to 1234567, "mio" is from 1234567 and "ajeno" is in
        // another room, so neither of those counts.
        mensaje("5551234|1234567", "5551234", CARLOS, "1234567", JUAN, "uno", "01/12/2026 10:00:00.000");
        mensaje("5551234|1234567", "5551234", CARLOS, "1234567", JUAN, "dos", "01/12/2026 10:00:00.001");
        mensaje("5551234|1234567", "1234567", JUAN, "5551234", CARLOS, "mio", "01/12/2026 10:00:01.000");
        mensaje("5551234|7654321", "5551234", CARLOS, "7654321", MARIA, "ajeno", "01/12/2026 10:00:02.000");
        // A trailing space changes a user entry, and this root change makes the rooms deliver
        // their messages again.
        usuario("7654321", MARIA + " ");   // another change at the root: the rooms deliver their messages again
        ((EditText) f.getView().findViewById(R.id.txtBuscarUsu)).setText("ROJAS");
        assertEquals(Arrays.asList(CARLOS + " ...  ( 2 ) NIT : 5551234"), filas(lista));
        assertEquals(2, new mensaje_controller(main).list_by_MENSAJE_Recibido("1234567").size());

        Activity chat = abrir(f);
        assertEquals("5551234|1234567", chat.getIntent().getStringExtra("room_name"));
        // Opening uses the existing "5551234|1234567" and creates no reversed key in Firebase. It
        // also resets the count to 0, until "tres" brings it to 1.
        assertEquals(null, valor("1234567|5551234"));
        assertEquals(Arrays.asList(CARLOS + " NIT : 5551234"), filas(lista));
        mensaje("5551234|1234567", "5551234", CARLOS, "1234567", JUAN, "tres", "01/12/2026 10:00:03.000");
        assertEquals(Arrays.asList(CARLOS + " ...  ( 1 ) NIT : 5551234"), filas(lista));

        ((EditText) f.getView().findViewById(R.id.txtBuscarUsu)).setText("MARIA");
        abrir(f);
        // Opening the same contact twice stores one room, only under "own ID|contact ID".
        abrir(f);
        assertEquals(1, salas.list_by_CHAT_IDChat("1234567|7654321").size());
        assertEquals(0, salas.list_by_CHAT_IDChat("7654321|1234567").size());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in from form_login as a person does (downloading the users first when asked) and returns MainActivity. */
    static Activity entrar(String id, String clave, boolean bajar) throws Exception {
        Activity a = Robolectric.buildActivity(form_login.class).setup().visible().get();
        // Steps are separated by "; " and trimmed. bajar adds the first login click, the download
        // dialog and its wait before the final login click.
        String pasos = "txtIDMovil=" + id + "; txtPassword=" + clave + (bajar ? "; click btnLogin; dialog Sí; wait 3" : "") + "; click btnLogin";
        for (String paso : pasos.split(";")) {
            a = AppLauncher.paso(a, paso.trim());
        }
        assertTrue(a instanceof MainActivity);
        // The login starts the users download, so the helper waits 1500 ms before returning.
        AppLauncher.esperar(1500);   // the users download that the login starts
        return a;
    }

    /** Hosts the contacts tab in MainActivity's fragment manager. */
    static TabFragment1 contactos(Activity main) throws Exception {
        TabFragment1 f = new TabFragment1();
        ((AppCompatActivity) main).getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // 200 ms lets the Firebase callbacks fill the list.
        AppLauncher.esperar(200);
        return f;
    }

    /** Taps the first contact and returns the ChatGrupo it opens. */
    static Activity abrir(TabFragment1 f) throws Exception {
        tocar((ListView) f.getView().findViewById(R.id.listabatchsourceF1), 0);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started Intent is only recorded, so ChatGrupo is built from it and made visible by
        // hand.
        Activity a = Robolectric.buildActivity(ChatGrupo.class, chat).setup().visible().get();
        AppLauncher.esperar(200);
        return a;
    }

    /** A user entry as form_login.GuardarUsuarioFirebase writes it. */
    static void usuario(String id, String nombre) throws Exception {
        Map<String, Object> m = new HashMap<>();
        m.put("ID", id);
        m.put("Nombre", nombre);
        // updateChildren merges ID and Nombre under Usuario|Usuario/id and leaves the other users
        // as they are.
        FirebaseDatabase.getInstance().getReference().child("Usuario|Usuario").child(id).updateChildren(m);
        AppLauncher.esperar(100);
    }

    /** A message with the 7 fields of ChatGrupo, under /room/push key. */
    static void mensaje(String sala, String deId, String de, String aId, String a, String msg, String fecha) throws Exception {
        Map<String, Object> m = new HashMap<>();
        m.put("a_IDAndroid", deId);
        m.put("b_NombreRemitente", de);
        // The sender ID goes into both a_IDAndroid and c_IDAndroidRemitente.
        m.put("c_IDAndroidRemitente", deId);
        m.put("d_NombreDestinatario", a);
        m.put("e_IDAndroidDestinatario", aId);
        m.put("f_msg", msg);
        m.put("g_fechaHora", fecha);
        DatabaseReference r = FirebaseDatabase.getInstance().getReference().child(sala);
        // Each call gets a new push key, so repeated calls add messages rather than replacing one.
        r.child(r.push().getKey()).updateChildren(m);
        AppLauncher.esperar(100);
    }

    static void raiz(String clave, Object valor) throws Exception {
        Map<String, Object> m = new HashMap<>();
        m.put(clave, valor);
        // A one-key update at the root, so the other root keys stay as they are.
        FirebaseDatabase.getInstance().getReference().updateChildren(m);
        AppLauncher.esperar(100);
    }

    /** What the Database stand-in holds at a path (null: nothing). */
    static Object valor(String ruta) throws Exception {
        final Object[] v = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(ruta).addValueEventListener(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { v[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        // esperar(0) runs the pending callbacks, so v[0] holds the value, or stays null when
        // nothing is stored.
        AppLauncher.esperar(0);
        return v[0];
    }

    static claseCliente cliente(Activity a, String nit) {
        // The query object carries only the NIT; all its other text fields are empty.
        return new Cliente_controller(a).list_by_CLIENTE6(new claseCliente(0, nit, "", "", "", "", "", "", "", ""));
    }

    static String texto(claseMensaje m) {
        return m.getFechaHora() + " " + m.getMensaje() + " " + m.getIRNContacto1() + " " + m.getContacto1() + " " + m.getEstado();
    }

    /** Writes a real 80x80 JPEG at f, by the JDK (not by the graphics under test). */
    static void foto(File f) throws Exception {
        // A new BufferedImage is all black, and its only use here is its 80x80 size.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(80, 80, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
    }

    /** What a picture view shows: the name of a drawable resource, or the size of the bitmap set on it. */
    static String imagen(ImageView v) {
        // -1 means the drawable was not made from a resource. Any other drawable is cast to
        // BitmapDrawable.
        int recurso = shadowOf(v.getDrawable()).getCreatedFromResId();
        if (recurso != -1) return v.getResources().getResourceEntryName(recurso);
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getWidth() + "x" + b.getHeight();
    }

    /** The size of a picture the app keeps in Exportados, read with the JDK's decoder. */
    static String exportado(String nombre) throws Exception {
        java.awt.image.BufferedImage i = javax.imageio.ImageIO.read(new File(Environment.getExternalStorageDirectory(), "Exportados/" + nombre));
        return i.getWidth() + "x" + i.getHeight();
    }

    static String icono(ListView l, int fila) {
        // Builds a new row view from the adapter, so it works for rows off screen too, unlike
        // AvisosTest's icono.
        return imagen(l.getAdapter().getView(fila, null, l).findViewById(R.id.cliente_icon_list));
    }

    /** The texts each row of the list shows. */
    static List<String> filas(ListView l) {
        List<String> r = new ArrayList<>();
        // Goes by the adapter's count, so every row is read, not only those laid out.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            r.add(textos(l.getAdapter().getView(i, null, l)));
        }
        return r;
    }

    static String textos(View v) {
        // Texts are trimmed. Empty ones are skipped and the rest joined by single spaces, so a row
        // whose two TextViews hold "A" and "B" gives "A B".
        if (v instanceof TextView) return ((TextView) v).getText().toString().trim();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = textos(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) s.append(s.length() > 0 ? " " : "").append(t);
            }
        }
        return s.toString();
    }

    static void tocar(ListView l, int fila) throws Exception {
        // A new row view is passed, and both position and id are the row index.
        l.performItemClick(l.getAdapter().getView(fila, null, l), fila, fila);
        AppLauncher.esperar(100);
    }

    /** Long-presses a row and returns the dialog it shows. */
    static AlertDialog mantener(ListView l, int fila) {
        // Calls the long-click listener directly, with a new row view.
        l.getOnItemLongClickListener().onItemLongClick(l, l.getAdapter().getView(fila, null, l), fila, fila);
        l.performItemClick(null, fila, fila);   // releasing a long press also taps (the listener returns false): skipped
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void boton(int cual) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(cual).performClick();
        AppLauncher.esperar(100);
    }
}
