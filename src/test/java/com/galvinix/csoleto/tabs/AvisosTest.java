/*
 * Drives the app the way a user does, through form_login, the AVISOS tab, ChatSala, form_grupo and
 * the picture viewer, and checks the local avisos table, the Storage files under the StandIns
 * storage root and the NroAviso node in Firebase. Each test starts from limpiar, which leaves an
 * emptied bucket folder, mounted external storage and no NroAviso. The entrar helper writes
 * DB/RHAvisos.txt and then logs in, so a test picks what the tab downloads. The other helpers turn
 * taps, picks and typing into AppLauncher.paso steps and read results back as short strings that
 * one assertEquals can compare.
 */
package com.galvinix.csoleto.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvinix.csoleto.tabs.Cliente.form_login;
import com.galvinix.csoleto.tabs.GestorImagenes.SingleTouchImageViewActivity;
import com.galvinix.csoleto.tabs.GestorImagenes.TouchImageView;
import com.galvinix.csoleto.tabs.Grupo.ChatSala;
import com.galvinix.csoleto.tabs.Grupo.claseGrupo;
import com.galvinix.csoleto.tabs.Grupo.form_grupo;
import com.galvinix.csoleto.tabs.Grupo.grupo_controller;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Avisos: the AVISOS tab (TabFragment2), MainActivity's avisos, ChatSala, form_grupo, the picture viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StandIns.Imagenes.class)
public class AvisosTest {
    /**
     * Two RHAvisos.txt lines, each "number|title|admin ID|admin name|" and ended by CRLF; grupos()
     * reads them back as the first four fields without the trailing bar.
     */
    static final String DOS_AVISOS = "3|Feriado|1234567|JUAN|\r\n7|Aguinaldo|7654321|MARIA|\r\n";

    /** The stand-ins running, an empty bucket and no NroAviso. */
    @Before public void limpiar() throws Exception {
        // StandIns.start runs before anything else here, because the next three steps use the
        // storage root and the database it sets up.
        StandIns.start("a1b2c3d4e5f60718");
        // Reset on every run, because chatSalaEnviaImagenYVisorHaceZoom unmounts the storage and a
        // later test would otherwise start without it.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Deletes the whole bucket folder recursively, so that RHAvisos.txt, ChatSala and
        // PerfilGrupos files from an earlier test cannot be downloaded by this one.
        borrar(new File(StandIns.storage, "your-project-id.appspot.com"));
        // Cleared so that nroAviso() returns null until a ChatSala send writes the aviso number.
        FirebaseDatabase.getInstance().getReference().child("NroAviso").setValue(null);
    }

    // ------------------------------------------------------------------ jobs

    @Test public void tabAvisosBajaListaYFiltra() throws Exception {
        // The group picture has to be in the bucket before login, so that the tab can fetch it for
        // row 0; Aguinaldo has none and keeps the default icon.
        Files.write(StandIns.objeto("PerfilGrupos/3-Feriado.jpg").toPath(), jpeg());
        Activity main = entrar(DOS_AVISOS);
        ListView lista = main.findViewById(R.id.listabatchsourceF2);
        // Each row shows "title / number - admin name", in the file's order.
        assertEquals("[Feriado / 3 - JUAN, Aguinaldo / 7 - MARIA]", filas(lista).toString());
        assertEquals("[3|Feriado|1234567|JUAN, 7|Aguinaldo|7654321|MARIA]", grupos().toString());
        assertEquals("ic_clientes", ContactosTest.imagen(icono(lista, 1)));

        // Typing "Fer" into the search box keeps Feriado and drops Aguinaldo. After the filter,
        // the downloaded copy in Exportados keeps the original 16x12 size, while the row's icon is
        // scaled to 60x60.
        main = AppLauncher.paso(main, "txtBuscarGrupo=Fer");
        assertEquals("[Feriado / 3 - JUAN]", filas(lista).toString());
        assertEquals("16x12", ContactosTest.exportado("3-Feriado.jpg"));
        assertEquals("60x60", ContactosTest.imagen(icono(lista, 0)));   // PerfilGrupos/3-Feriado.jpg, rounded
    }

    @Test public void menuActualizaAvisosYBotonFlotante() throws Exception {
        Activity main = entrar(DOS_AVISOS);
        // The floating button creates nothing and only shows a notice.
        main = AppLauncher.paso(main, "click btnFlotante");
        assertTrue(ShadowToast.showedToast("NOTA : Esta version no crea Avisos"));

        // Rewrites the bucket file with a single different aviso, so that the reload can be told
        // apart from the login download.
        escribir(StandIns.objeto("DB/RHAvisos.txt"), "9|Vacaciones|1234567|JUAN|\r\n");
        main = AppLauncher.paso(main, "menu menu_llamar");
        assertTrue(ShadowToast.showedToast("Actualizando Avisos ..."));
        assertTrue(ShadowToast.showedToast("Se registro un aviso nuevo : Vacaciones"));
        // After menu_llamar the table holds only aviso 9, so the reload replaces the rows from
        // login rather than adding to them.
        assertEquals("[9|Vacaciones|1234567|JUAN]", grupos().toString());
    }

    @Test public void inputBoxCreaAvisoYRechazaTituloRepetido() throws Exception {
        Activity main = entrar(DOS_AVISOS);
        // Adds a line to the bucket file. Its number is 8, one above the highest number 7. Its
        // admin ID is the logged-in 1234567. Its fourth field is a "dd/dd/dddd dd:dd:dd" timestamp
        // rather than a name.
        crearAviso(main, "Nuevo");
        String subido = leer(StandIns.objeto("DB/RHAvisos.txt"));
        assertTrue(subido, subido.matches("3\\|Feriado\\|1234567\\|JUAN\\|\r\n7\\|Aguinaldo\\|7654321\\|MARIA\\|\r\n"
                + "8\\|Nuevo\\|1234567\\|\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\|\r\n"));
        assertTrue(ShadowToast.showedToast("Carga exitosa !"));
        assertEquals(3, grupos().size());

        // The same title a second time is refused: the table keeps 3 rows and the bucket file is
        // left byte for byte as it was.
        crearAviso(main, "Nuevo");
        assertTrue(ShadowToast.showedToast("NOTA : El TITULO del aviso esta repetido, cambielo por favor !!"));
        assertEquals(3, grupos().size());
        assertEquals(subido, leer(StandIns.objeto("DB/RHAvisos.txt")));
    }

    @Test public void avisoAbreChatSalaEnviaTextoYMenu() throws Exception {
        // ChatSala reads the folder named by the aviso number, 3 here, and both the text file and
        // the picture are named after that number.
        escribir(StandIns.objeto("ChatSala/3/3.txt"), "Reunion a las 9\r\n");
        Files.write(StandIns.objeto("ChatSala/3/3.jpg").toPath(), jpeg());
        Activity main = entrar(DOS_AVISOS);
        Activity chat = tocar(main, 0, false);
        assertTrue(chat instanceof ChatSala);
        assertEquals("Feriado", chat.getTitle().toString());
        // On opening, the picture bubble comes before the text bubble.
        assertEquals("[imagen 16x12, Reunion a las 9]", burbujas(chat).toString());

        chat = AppLauncher.paso(chat, "messageAreaGrupo=Se posterga a las 10");
        chat = AppLauncher.paso(chat, "click sendButtonGrupo");
        // Sending replaces the text file with the new message alone, with no CRLF, and writes "3"
        // under NroAviso/Nro.
        assertEquals("Se posterga a las 10", leer(StandIns.objeto("ChatSala/3/3.txt")));
        assertEquals("3", nroAviso());
        assertEquals("[imagen 16x12, Se posterga a las 10]", burbujas(chat).toString());

        AppLauncher.paso(chat, "menu menu_info");
        assertTrue(ShadowToast.showedToast("Archivos adjuntos"));
        AppLauncher.paso(chat, "menu menu_vaciar");
        assertTrue(ShadowToast.showedToast("Opcion deshabilitada"));

        elegirImagen(chat, "click emoji_buttonGrupo", jpeg(20, 10));   // a new picture, not the cached one
        assertEquals("[Se posterga a las 10, imagen 20x10]", burbujas(chat).toString());
        // Replacing the bucket picture stands for another member's upload. Reopening the chat
        // shows 24x8, so ChatSala shows the picture as it is now in the bucket, not the 20x10 it
        // sent.
        Files.write(StandIns.objeto("ChatSala/3/3.jpg").toPath(), jpeg(24, 8));   // another member's
        main = AppLauncher.paso(chat, "back");
        assertEquals("[Se posterga a las 10, imagen 24x8]", burbujas(tocar(main, 0, false)).toString());
    }

    @Test public void chatSalaEnviaImagenYVisorHaceZoom() throws Exception {
        escribir(StandIns.objeto("ChatSala/3/3.txt"), "Reunion a las 9\r\n");
        Activity main = entrar(DOS_AVISOS);
        Activity chat = tocar(main, 0, false);
        assertEquals("[Reunion a las 9]", burbujas(chat).toString());

        byte[] foto = jpeg();
        elegirImagen(chat, "click emoji_buttonGrupo", foto);
        // The chosen picture is uploaded to ChatSala/3/3.jpg byte for byte.
        assertTrue(java.util.Arrays.equals(foto, Files.readAllBytes(StandIns.objeto("ChatSala/3/3.jpg").toPath())));
        assertEquals("3", nroAviso());
        assertEquals("[Reunion a las 9, imagen 16x12]", burbujas(chat).toString());   // the downloaded picture comes last

        ViewGroup burbujas = chat.findViewById(R.id.layout1Grupo);
        // Child 1 is the picture bubble, because the picture shows after the text here; tapping it
        // opens the viewer, which "wait 0" returns as the screen in front.
        burbujas.getChildAt(1).performClick();
        Activity visor = AppLauncher.paso(chat, "wait 0");
        assertTrue(visor instanceof SingleTouchImageViewActivity);
        TouchImageView img = visor.findViewById(R.id.img);
        assertEquals("16x12", ContactosTest.imagen(img));   // Exportados/3.jpg
        AppLauncher.paso(visor, "doubletap img");   // a finger, as in the start
        assertTrue(img.isZoomed());
        // The first double tap zooms to 2.5; the second goes back to no zoom.
        assertEquals(2.5f, img.getCurrentZoom(), 0.001f);
        AppLauncher.paso(visor, "doubletap img");
        assertFalse(img.isZoomed());

        // NroAviso is cleared again and the storage is unmounted, so that the assertions below
        // show the failed send wrote neither the text file nor the number.
        FirebaseDatabase.getInstance().getReference().child("NroAviso").setValue(null);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        chat = AppLauncher.paso(visor, "back");
        AppLauncher.paso(chat, "messageAreaGrupo=Sin tarjeta");
        AppLauncher.paso(chat, "click sendButtonGrupo");
        assertTrue(ShadowToast.showedToast("No se pudo grabar el aviso en la tarjeta SD"));
        // The text file still holds the message from the start of the test, so neither the failed
        // send nor the picture chosen earlier reached it.
        assertEquals("Reunion a las 9\r\n", leer(StandIns.objeto("ChatSala/3/3.txt")));   // not the picture picked before
        assertEquals(null, nroAviso());
    }

    @Test public void perfilAvisoGrabaYOpcionesDelDialogo() throws Exception {
        Activity main = entrar(DOS_AVISOS);
        // A long press shows the "Elegir" dialog for that row. The dialog is gone after each
        // choice, so each option below needs a new long press.
        tocar(main, 0, true);
        AlertDialog elegir = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Elegir", shadowOf(elegir).getTitle().toString());
        assertEquals("Aviso : Feriado", shadowOf(elegir).getMessage().toString());
        AppLauncher.paso(main, "dialog Actualizar Avisos");
        assertTrue(ShadowToast.showedToast("Actualizando Avisos ..."));
        tocar(main, 0, true);
        AppLauncher.paso(main, "dialog Cerrar Aviso");
        assertTrue(ShadowToast.showedToast("Opcion no disponible"));

        tocar(main, 0, true);
        Activity form = AppLauncher.paso(main, "dialog Perfil Aviso");
        assertTrue(form instanceof form_grupo);
        assertEquals("Feriado", ((TextView) form.findViewById(R.id.txtNomGrupo)).getText().toString());
        AppLauncher.paso(form, "click btnBuscarGrupo");
        assertTrue(ShadowToast.showedToast("OPCION DESHABILITADA"));

        // The new title is saved under the same number and admin, both in the local table and in
        // the bucket file.
        AppLauncher.paso(form, "txtNomGrupo=Feriado largo");
        AppLauncher.paso(form, "click btnGrabarGrupo");
        AppLauncher.paso(form, "dialog Sí");
        assertEquals("[3|Feriado largo|1234567|JUAN, 7|Aguinaldo|7654321|MARIA]", grupos().toString());
        assertEquals("3|Feriado largo|1234567|JUAN|\r\n7|Aguinaldo|7654321|MARIA|\r\n", leer(StandIns.objeto("DB/RHAvisos.txt")));
        assertTrue(ShadowToast.showedToast("Carga exitosa !"));
    }

    @Test public void perfilAvisoCambiaImagenYElimina() throws Exception {
        Activity main = entrar(DOS_AVISOS);
        tocar(main, 1, true);
        // Row 1 is aviso 7, whose admin is 7654321, while the user logged in is 1234567.
        Activity ajeno = AppLauncher.paso(main, "dialog Perfil Aviso");   // MARIA's aviso
        AppLauncher.paso(ajeno, "click btnFotoGrupo");
        assertTrue(ShadowToast.showedToast("No puede cambiar la imagen del perfil de otro usuario"));
        org.robolectric.shadows.ShadowToast.reset();
        // Typing the user's own ID into the admin field changes nothing: both the picture and the
        // save are still refused, so the admin check does not go by that field.
        AppLauncher.paso(ajeno, "txtCelularGrupo=1234567");   // JUAN types his own ID as the admin's
        AppLauncher.paso(ajeno, "click btnFotoGrupo");
        assertTrue(ShadowToast.showedToast("No puede cambiar la imagen del perfil de otro usuario"));
        AppLauncher.paso(ajeno, "click btnGrabarGrupo");
        AppLauncher.paso(ajeno, "dialog Sí");
        assertTrue(ShadowToast.showedToast("No puede modificar Avisos donde usted no es el admin"));
        assertEquals("[3|Feriado|1234567|JUAN, 7|Aguinaldo|7654321|MARIA]", grupos().toString());

        tocar(main, 0, true);
        Activity form = AppLauncher.paso(main, "dialog Perfil Aviso");
        byte[] foto = jpeg();
        // For the user's own aviso, the picked picture is uploaded byte for byte as
        // PerfilGrupos/number-title.jpg.
        elegirImagen(form, "click btnFotoGrupo", foto);
        assertTrue(java.util.Arrays.equals(foto, Files.readAllBytes(StandIns.objeto("PerfilGrupos/3-Feriado.jpg").toPath())));
        ImageView boton = form.findViewById(R.id.btnFotoGrupo);
        java.awt.image.BufferedImage guardada = javax.imageio.ImageIO.read(new File(android.os.Environment.getExternalStorageDirectory(), "Exportados/3-Feriado.jpg"));
        // (8, 6) is the centre of the 16x12 picture.
        assertEquals("16x12 red", guardada.getWidth() + "x" + guardada.getHeight() + " " + color(guardada.getRGB(8, 6)));   // the picked picture's pixels
        assertEquals("600x600", ContactosTest.imagen(boton));   // the picked picture, rounded

        // Deleting removes aviso 3 from both the table and the bucket file, and leaves aviso 7.
        AppLauncher.paso(form, "click btnEliminarGrupo");
        AppLauncher.paso(form, "dialog Sí");
        assertTrue(ShadowToast.showedToast("SE ELIMINO EL AVISO CORRECTAMENTE"));
        assertEquals("[7|Aguinaldo|7654321|MARIA]", grupos().toString());
        assertEquals("7|Aguinaldo|7654321|MARIA|\r\n", leer(StandIns.objeto("DB/RHAvisos.txt")));

        ShadowToast.reset();   // once more: it is no longer stored
        // A second delete of the same aviso only reports that it does not exist, and the table
        // stays as it is.
        AppLauncher.paso(form, "click btnEliminarGrupo");
        AppLauncher.paso(form, "dialog Sí");
        assertTrue(ShadowToast.showedToast("El AVISO NO existe "));
        assertFalse(ShadowToast.showedToast("AVISO ELIMINADO"));
        assertEquals("[7|Aguinaldo|7654321|MARIA]", grupos().toString());
    }

    // ------------------------------------------------------------------ rules

    /** Reading RHAvisos.txt (the tab on open, the menu): extra fields, empty fields, a short line, a missing and an empty file. */
    @Test public void lecturaDeLineasDeAvisos() throws Exception {
        // Four lines are given. The first has an extra field, which is ignored. The second has an
        // empty title, which is kept. The third has two fields and raises
        // StringIndexOutOfBoundsException, shown in a toast. Reading stops there, so aviso 11
        // after it is never stored.
        Activity main = entrar("3|Feriado|1234567|JUAN|sobra|\r\n7||5551234|CARLOS|\r\n9|Corto|\r\n11|Nunca|x|y|\r\n");
        assertEquals("[3|Feriado|1234567|JUAN, 7||5551234|CARLOS]", grupos().toString());
        assertTrue(ShadowToast.showedToast("Error...java.lang.StringIndexOutOfBoundsException: begin 0, end -1, length 0"));

        // With the file gone, the menu reload shows a download error and keeps the two rows
        // already stored.
        StandIns.objeto("DB/RHAvisos.txt").delete();
        AppLauncher.paso(main, "menu menu_llamar");
        assertTrue(ShadowToast.showedToast("ERROR al bajar el TXT  !!"));
        assertEquals(2, grupos().size());

        // An empty file gives a different error and empties the table.
        escribir(StandIns.objeto("DB/RHAvisos.txt"), "");
        AppLauncher.paso(main, "menu menu_llamar");
        assertTrue(ShadowToast.showedToast("ERROR : El codigo no existe !!!"));
        assertEquals(0, grupos().size());
    }

    /** What InputBox writes is what the readers take back; the first aviso of an empty table is number 1. */
    @Test public void lineaEscritaSeLeeIgual() throws Exception {
        // Passing null writes no RHAvisos.txt, so the login download fails.
        Activity main = entrar(null);
        assertTrue(ShadowToast.showedToast("ERROR al bajar el TXT  !!"));
        // With an empty table, the first number is 1.
        crearAviso(main, "Reunion general");
        String creado = grupos().toString();
        assertTrue(creado, creado.startsWith("[1|Reunion general|1234567|"));
        // Reloading from the bucket gives back exactly the row that was created, so the line
        // InputBox writes parses to the same four fields.
        AppLauncher.paso(main, "menu menu_llamar");
        assertTrue(ShadowToast.showedToast("Se registro un aviso nuevo : Reunion general"));
        assertEquals(creado, grupos().toString());
    }

    /** The title check is exact and case-sensitive; the next number is numeric (10 > 2). */
    @Test public void tituloRepetidoYNumeroNuevo() throws Exception {
        // Given 2 and 10, a string comparison would pick 2 as the highest number; the new numbers
        // 11 and 12 show the highest is found as a number.
        Activity main = entrar("2|Feriado|1234567|JUAN|\r\n10|Aguinaldo|7654321|MARIA|\r\n");
        // "feriado" differs from "Feriado" only in case and is accepted. "Feriado 2" only starts
        // with an existing title and is also accepted.
        crearAviso(main, "feriado");
        crearAviso(main, "Feriado 2");
        List<claseGrupo> g = new grupo_controller(main).list_by_Grupos();
        assertEquals(4, g.size());
        assertEquals("11 feriado", g.get(2).getIRNGrupo() + " " + g.get(2).getNomGrupo());
        assertEquals("12 Feriado 2", g.get(3).getIRNGrupo() + " " + g.get(3).getNomGrupo());
    }

    // ------------------------------------------------------------------ helpers

    /** A clean bucket, RHAvisos.txt (null: none), login as JUAN (users downloaded first) and the AVISOS tab. */
    private static Activity entrar(String avisos) throws Exception {
        // RHAvisos.txt is written before login, because the tab downloads it while the login steps
        // run.
        if (avisos != null) escribir(StandIns.objeto("DB/RHAvisos.txt"), avisos);
        Activity a = Robolectric.buildActivity(form_login.class).setup().visible().get();
        // The first btnLogin click asks, through a dialog, whether to download the users. "Sí" and
        // the wait let that finish, and the second click enters MainActivity, where the AVISOS tab
        // is chosen.
        for (String paso : "txtIDMovil=1234567;txtPassword=1234;click btnLogin;dialog Sí;wait 3;click btnLogin;click AVISOS;wait 1".split(";")) {
            a = AppLauncher.paso(a, paso);
        }
        return a;
    }

    /**
     * Reads the local table through grupo_controller with the application context, so no activity
     * is needed. Each row comes out as number|title|admin ID|admin name, with no trailing bar.
     */
    private static List<String> grupos() {
        List<String> r = new ArrayList<>();
        for (claseGrupo g : new grupo_controller(RuntimeEnvironment.getApplication()).list_by_Grupos()) {
            r.add(g.getIRNGrupo() + "|" + g.getNomGrupo() + "|" + g.getIRNAdmin1() + "|" + g.getAdmin1());
        }
        return r;
    }

    /**
     * Only the rows the ListView has laid out are read, through getChildCount, after a 100 ms wait
     * so the adapter's changes are drawn.
     */
    private static List<String> filas(ListView lista) throws Exception {
        AppLauncher.esperar(100);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            View f = lista.getChildAt(i);
            r.add(((TextView) f.findViewById(R.id.grupo_text1)).getText() + " / " + ((TextView) f.findViewById(R.id.grupo_text2)).getText());
        }
        return r;
    }

    /**
     * fila is a child index, so the row must be among those on screen.
     */
    private static ImageView icono(ListView lista, int fila) {
        return lista.getChildAt(fila).findViewById(R.id.grupo_icon_list);
    }

    /** Touches a row of the avisos list as a finger does (a long press holds it 1 s); returns the screen in front. */
    private static Activity tocar(Activity main, int fila, boolean largo) throws Exception {
        ListView lista = main.findViewById(R.id.listabatchsourceF2);
        View f = lista.getChildAt(fila);
        int[] l = new int[2], r = new int[2];
        lista.getLocationInWindow(l);
        f.getLocationInWindow(r);
        // Row position minus list position, both taken in window coordinates, plus half the row's
        // size gives the row's centre in the list's own coordinates, which dispatchTouchEvent
        // expects.
        float x = r[0] - l[0] + f.getWidth() / 2f, y = r[1] - l[1] + f.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN and ACTION_UP share the down time t, so the list sees them as one gesture.
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 1000 ms passes the system long-press timeout and fires the long click; 50 ms
        // does not, so releasing gives a plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(largo ? 1000 : 50));
        long u = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, u, MotionEvent.ACTION_UP, x, y, 0));
        // 300 ms lets the posted click, dialog or activity start run before the screen in front is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        return AppLauncher.paso(main, "wait 0");
    }

    /** Taps the screen's picture button and picks the JPEG, as a person does in the start. */
    private static void elegirImagen(Activity a, String boton, byte[] foto) throws Exception {
        // The picture is written to the activity's cache dir, so that "pick" can hand the chooser
        // a real file path.
        File f = new File(a.getCacheDir(), "elegida.jpg");
        Files.write(f.toPath(), foto);
        AppLauncher.paso(a, boton);
        AppLauncher.paso(a, "pick " + f);
    }

    /** A colour's name: the strongest of red, green and blue (a JPEG's pixels are only near the colour written). */
    private static String color(int rgb) {
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        // Worked example: the pixels jpeg() writes are about (198, 40, 40), and 198 > 2 × 40, so
        // the result is "red". A colour with no channel above twice the others is "gray".
        return r > 2 * Math.max(g, b) ? "red" : g > 2 * Math.max(r, b) ? "green" : b > 2 * Math.max(r, g) ? "blue" : "gray";
    }

    /** The chat bubbles: texts, and "imagen WxH" for a picture. */
    private static List<String> burbujas(Activity chat) throws Exception {
        // The same 100 ms wait as filas, so that bubbles added by callbacks are drawn.
        AppLauncher.esperar(100);
        LinearLayout l = chat.findViewById(R.id.layout1Grupo);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++) {
            View v = l.getChildAt(i);
            // Any child that is not a TextView is cast to ImageView.
            r.add(v instanceof TextView ? ((TextView) v).getText().toString() : "imagen " + ContactosTest.imagen((ImageView) v));
        }
        return r;
    }

    private static void crearAviso(Activity main, String titulo) throws Exception {
        // "call InputBox" calls the method, "=" with no field name types into the dialog's input,
        // and "Crear Aviso" presses its button.
        AppLauncher.paso(main, "call InputBox");
        AppLauncher.paso(main, "=" + titulo);
        AppLauncher.paso(main, "dialog Crear Aviso");
    }

    private static Object nroAviso() {
        // A one-element array is used because the anonymous listener can only write to an
        // effectively final variable.
        Object[] v = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("NroAviso/Nro").addValueEventListener(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { v[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        // Idling the main looper delivers the listener's first callback. When nothing is stored at
        // NroAviso/Nro, the value stays null.
        shadowOf(Looper.getMainLooper()).idle();
        return v[0];
    }

    /** A real red 16x12 JPEG, written by the JDK (not by the graphics under test). */
    private static byte[] jpeg() throws Exception {
        return jpeg(16, 12);
    }

    private static byte[] jpeg(int ancho, int alto) throws Exception {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        java.awt.image.BufferedImage i = new java.awt.image.BufferedImage(ancho, alto, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = i.createGraphics();
        // A solid fill. JPEG compression moves pixels only near this colour, which is why color()
        // compares channels instead of matching exact values.
        g.setColor(new java.awt.Color(0xC6, 0x28, 0x28));
        g.fillRect(0, 0, ancho, alto);
        javax.imageio.ImageIO.write(i, "jpg", o);
        return o.toByteArray();
    }

    private static void borrar(File f) {
        File[] hijos = f.listFiles();
        // listFiles returns null for a plain file or a missing path, so the recursion ends there
        // and only delete runs.
        if (hijos != null) for (File h : hijos) borrar(h);
        f.delete();
    }

    private static void escribir(File f, String texto) throws Exception {
        // Replaces the whole file; it does not append.
        Files.write(f.toPath(), texto.getBytes(StandardCharsets.UTF_8));
    }

    private static String leer(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
