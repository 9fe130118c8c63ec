/*
 * Robolectric tests that run each table controller against SQLite in the test application's
 * context. Each test creates its table twice, inserts a few rows, then compares what the query
 * methods return with what went in. The comparison goes through fila and filas, which use
 * reflection to turn rows into text of name=value pairs with the id left out, so a mismatch shows
 * as a readable string diff. Generated ids are checked on their own against the value Insert
 * returns. The generica helper fills the public-field rows used by the attendance and vacation
 * controllers.
 */
package com.galvinix.csoleto.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galvinix.csoleto.tabs.Cliente.Cliente_controller;
import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica29;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica29_Controller;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica36;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica36_Controller;
import com.galvinix.csoleto.tabs.Grupo.claseGrupo;
import com.galvinix.csoleto.tabs.Grupo.grupo_controller;
import com.galvinix.csoleto.tabs.Marcajes.Marcajes_Controller;
import com.galvinix.csoleto.tabs.Marcajes.claseMarcajes;
import com.galvinix.csoleto.tabs.Mensaje.claseMensaje;
import com.galvinix.csoleto.tabs.Mensaje.mensaje_controller;
import com.galvinix.csoleto.tabs.Pagos.clasePagos;
import com.galvinix.csoleto.tabs.Pagos.pagos_controller;
import com.galvinix.csoleto.tabs.Room.claseRoom;
import com.galvinix.csoleto.tabs.Room.room_controller;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SQLite tables through each controller's own methods and the SQL of res/raw/sqls.xml: each
 * table is created (twice: every start runs the create keys), the rows inserted come back from
 * the list queries with every field in its place, and the key lookups bind their values.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllersTest {
    /**
     * The application context that every controller in these tests is built on. JUnit makes a new
     * test instance per test method, so each test reads this field afresh.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test public void cliente() {
        Cliente_controller cc = new Cliente_controller(ctx);
        cc.create_table_CLIENTE();
        cc.create_table_CLIENTE();
        claseCliente a = new claseCliente(0, "1234567", "JUAN PEREZ", "1234", "imei-a", "Samsung", "-16.50", "-68.14", "100", "Trabajo");
        claseCliente b = new claseCliente(0, "7654321", "MARIA LOPEZ", "4321", "imei-b", "Xiaomi", "-17.78", "-63.18", "150", "Personal");
        // Insert returns the new row's id. It is kept here because fila skips the id field, so the
        // id has to be compared separately.
        long idA = cc.Insert(a);
        cc.Insert(b);

        // clave puts the value "1234" in the celular field, so this lookup is keyed by nit plus
        // celular, which for row a is the fourth constructor value.
        claseCliente login = cc.list_by_Usuario_Password(clave("1234567", "1234"));
        assertEquals(fila(a), fila(login));
        assertEquals(idA, login.getid());
        // A non-matching key still returns an object, one whose nit is null, rather than null
        // itself. Here a's nit is paired with b's celular and nothing matches.
        assertNull(cc.list_by_Usuario_Password(clave("1234567", "4321")).getNitCliente());
        // With celular left null the lookup matches on nit alone, and only row a has "1234567".
        assertEquals(filas(a), filas(cc.list_by_CLIENTE3(clave("1234567", null))));
        claseCliente nombre = new claseCliente();
        // The % signs are passed through as given, so the name query does a pattern match and
        // "%MARIA%" finds only row b.
        nombre.setNomCliente("%MARIA%");
        assertEquals(filas(b), filas(cc.list_by_CLIENTE5(nombre)));
        // The full list is expected in insertion order, a before b.
        assertEquals(filas(a, b), filas(cc.list_by_CLIENTE2()));

        // the service's row of a stored nit whose password changed updates it, not a second row
        cc.processCliente(new java.util.ArrayList<>(java.util.Collections.singletonList(
                new claseCliente(0, "7654321", "MARIA LOPEZ", "9999", "imei-c", "Xiaomi", "-17.78", "-63.18", "150", "Personal"))));
        // One row still exists for this nit after processCliente, and the next line confirms that
        // the row took the incoming IMEI.
        assertEquals(1, cc.list_by_CLIENTE3(clave("7654321", null)).size());
        assertEquals("imei-c", cc.list_by_CLIENTE3(clave("7654321", null)).get(0).getIMEI());
    }

    @Test public void grupo() {
        grupo_controller gc = new grupo_controller(ctx);
        gc.create_table_Grupo();
        gc.create_table_Grupo();
        // On an empty table the next group number is 1.
        assertEquals(1, gc.Get_Nuevo_Num_Grupo());
        claseGrupo g9 = new claseGrupo(0, "9", "Aviso nueve", "111", "Admin Uno", "Activo", 3);
        claseGrupo g10 = new claseGrupo(0, "10", "Feria", "222", "Admin Dos", "Cerrado", 7);
        gc.Insert(g9);
        long id10 = gc.Insert(g10);

        // g10's first text field is "10", and only g10 matches it.
        ArrayList<claseGrupo> porIrn = gc.list_by_GRUPO_IRNGrupo(g10);
        assertEquals(filas(g10), filas(porIrn));
        assertEquals(id10, porIrn.get(0).getid());
        assertEquals(filas(g9), filas(gc.list_by_GRUPO_Estado(g9)));
        // g9 has the IRN "9" but is "Activo", and g10 is "Cerrado" but has the IRN "10". Getting
        // no rows shows that both values must match the same row.
        assertEquals(0, gc.list_by_GRUPO_Estado(new claseGrupo(0, "9", "", "", "", "Cerrado", 0)).size());
        assertEquals(filas(g10), filas(gc.list_by_GRUPO_Admin(g10)));
        // This is the exact-name query; list_by_GRUPO_NombreGrupo on the next line takes a pattern
        // instead.
        assertEquals(filas(g10), filas(gc.list_by_GRUPO_NombreGrupo_Igual(g10)));
        assertEquals(filas(g9), filas(gc.list_by_GRUPO_NombreGrupo(new claseGrupo(0, "", "%nueve%", "", "", "", 0))));
        assertEquals(filas(g9, g10), filas(gc.list_by_Grupos()));
        // numeric, not text: after "9" and "10" comes 11
        assertEquals(11, gc.Get_Nuevo_Num_Grupo());
    }

    @Test public void chat() {
        room_controller rc = new room_controller(ctx);
        rc.create_table_CHAT();
        rc.create_table_CHAT();
        claseRoom r1 = new claseRoom(0, "111|222", "Juan y Maria", "111", "Juan", "222", "Maria", "Activo");
        claseRoom r2 = new claseRoom(0, "111|333", "Juan y Carlos", "111", "Juan", "333", "Carlos", "Cerrado");
        long id1 = rc.Insert(r1);
        rc.Insert(r2);

        claseRoom cruzado = rc.list_by_CHAT_Contacto_Cruzado(new claseRoom(0, "", "", "222", "", "111", "", ""));
        assertEquals(fila(r1), fila(cruzado));
        assertEquals(id1, cruzado.getid());
        assertEquals(fila(r1), fila(rc.list_by_CHAT_Contacto_Cruzado(r1)));
        // No room joins "222" and "333", so the result is an object whose IDChat is null.
        assertNull(rc.list_by_CHAT_Contacto_Cruzado(new claseRoom(0, "", "", "222", "", "333", "", "")).getIDChat());
        assertEquals(filas(r2), filas(rc.list_by_CHAT_IDChat("111|333")));
        assertEquals(filas(r1), filas(rc.list_by_CHAT_NomChat(r1)));
        assertEquals(filas(r1, r2), filas(rc.list_by_CHAT()));
        // the key is matched as it is stored, trimmed
        assertEquals(1L, rc.Update(new claseRoom(0, " 111|333 ", "Juan y Carlos", "111", "Juan", "333", "Carlos", "Activo")));
    }

    @Test public void mensaje() {
        mensaje_controller mc = new mensaje_controller(ctx);
        mc.create_table_MENSAJE();
        mc.create_table_MENSAJE();
        claseMensaje m1 = new claseMensaje(0, "2024-05-01 10:00", "Hola", "111", "Juan", "222", "Maria", "NoLeido");
        claseMensaje m2 = new claseMensaje(0, "2024-05-01 10:05", "Chau", "111", "Juan", "222", "Maria", "Leido");
        claseMensaje m3 = new claseMensaje(0, "2024-05-01 11:00", "Que tal", "222", "Maria", "111", "Juan", "NoLeido");
        long id1 = mc.Insert(m1);
        mc.Insert(m2);
        mc.Insert(m3);

        // m1's key selects messages from "111" to "222" that are "NoLeido". m2 drops out on its
        // state, and m3 drops out because it runs the other way.
        ArrayList<claseMensaje> noLeidos = mc.list_by_MENSAJE_Recibido_Estado(m1);
        assertEquals(filas(m1), filas(noLeidos));
        assertEquals(id1, noLeidos.get(0).getid());
        // This query ignores the state, so both messages from "111" to "222" come back.
        assertEquals(filas(m1, m2), filas(mc.list_by_MENSAJE_Recibido_Existe(m1)));
        assertEquals(filas(m3), filas(mc.list_by_MENSAJE_Enviados("222")));
        assertEquals(filas(m1, m2), filas(mc.list_by_MENSAJE_Recibido("222")));
        // Here the code names the receiver: only m3 is sent to "111" and unread.
        assertEquals(filas(m3), filas(mc.list_by_MENSAJE_Estado("111", "NoLeido")));
        assertEquals(filas(m2), filas(mc.list_by_MENSAJE_Contenido(m2)));
    }

    @Test public void pagos() {
        pagos_controller pc = new pagos_controller(ctx);
        pc.create_table_Pagos();
        pc.create_table_Pagos();
        clasePagos p4 = new clasePagos(0, 1, 2, "A100", "ANA ROJAS", "CTA-1", 200.25, "2024-04-10", 4, "F-78", "abril");
        clasePagos p3 = new clasePagos(0, 5, 6, "A100", "ANA ROJAS", "CTA-1", 150.5, "2024-03-10", 3, "F-77", "marzo");
        clasePagos b1 = new clasePagos(0, 0, 0, "B200", "BETO SALAS", "CTA-2", 99.0, "2024-03-11", 1, "F-80", "");
        long id4 = pc.Insert(p4);
        pc.Insert(p3);
        pc.Insert(b1);

        // Both of ANA's payments come back sorted by cuota (3, then 4) even though cuota 4 was
        // stored first. That ordering is why id4 sits at index 1.
        ArrayList<clasePagos> deAna = pc.list_by_PAGOS_CodAlumno(p4);
        assertEquals(filas(p3, p4), filas(deAna));
        assertEquals(id4, deAna.get(1).getid());
        // the latest payment (highest cuota), though stored before cuota 3
        assertEquals(fila(p4), fila(pc.list_by_PAGOS_CodAlumno_Top1(p3)));
        // The max query returns a one-row list holding only the highest cuota.
        assertEquals(filas(p4), filas(pc.list_by_MaxPAGOS_CodAlumno(p3)));
        assertEquals(filas(b1), filas(pc.list_by_PAGOS_NroCuota(b1)));
        assertEquals(filas(p3), filas(pc.list_by_PAGOS_NroFactura(p3)));
        assertEquals(filas(p3), filas(pc.list_by_PAGOS_Fecha(p3)));
        clasePagos nombre = new clasePagos();
        // The name filter takes a % pattern here, as the client name query does.
        nombre.setNombre("%BETO%");
        assertEquals(filas(b1), filas(pc.list_by_PAGOS_NomAlumno(nombre)));
        // The unfiltered list keeps insertion order, p4 before p3, with no sort by cuota.
        assertEquals(filas(p4, p3, b1), filas(pc.list_by_PAGOS()));
    }

    @Test public void marcajes() {
        Marcajes_Controller kc = new Marcajes_Controller(ctx);
        kc.create_table_MARCAJES();
        kc.create_table_MARCAJES();
        claseMarcajes k1 = new claseMarcajes("1234567", "imei-a", "2024-05-01 08:00", "Entrada", "-16.50", "-68.14", "Samsung", "NoSubido");
        claseMarcajes k2 = new claseMarcajes("1234567", "imei-a", "2024-05-01 18:00", "Salida", "-16.51", "-68.15", "Samsung", "SiSubido");
        claseMarcajes k3 = new claseMarcajes("7654321", "imei-b", "2024-05-01 08:30", "Entrada", "-17.78", "-63.18", "Xiaomi", "NoSubido");
        kc.Insert(k1);
        kc.Insert(k2);
        kc.Insert(k3);

        // Only the rows whose last field is "NoSubido" are returned: k1 and k3.
        assertEquals(filas(k1, k3), filas(kc.list_by_MARCAJES_NoSubidos()));
        // Both of k1's nit's marks come back, whatever their upload state.
        assertEquals(filas(k1, k2), filas(kc.list_by_MARCAJES_CodTR4(k1)));
        // A null key is accepted and returns every row in insertion order.
        assertEquals(filas(k1, k2, k3), filas(kc.list_by_MARCAJES(null)));
    }

    /** Attendance by NIT (item21): a download replaces that NIT's rows and leaves the others. */
    @Test public void asistencia() throws Exception {
        ClaseGenerica36_Controller ac = new ClaseGenerica36_Controller(ctx);
        ac.create_table_Asistencia();
        ac.create_table_Asistencia();
        // generica gives each field the value tag plus field name, and item21 gets the nit. For
        // example, a field named x in a1 holds "a1x".
        ClaseGenerica36 a1 = generica(new ClaseGenerica36(), "item21", "1234567", "a1"), a2 = generica(new ClaseGenerica36(), "item21", "1234567", "a2");
        ClaseGenerica36 b1 = generica(new ClaseGenerica36(), "item21", "7654321", "b1");
        // The batch mixes both nits, and the call returns 1.
        assertEquals(1, ac.processAsistencia(new ArrayList<>(Arrays.asList(a1, b1, a2))));
        assertEquals(filas(a1, a2), filas(ac.list_by_ASISTENCIA_CodTR4(a1)));
        assertEquals(filas(b1), filas(ac.list_by_ASISTENCIA_CodTR4(b1)));

        ClaseGenerica36 a3 = generica(new ClaseGenerica36(), "item21", "1234567", "a3");
        ac.processAsistencia(new ArrayList<>(Arrays.asList(a3)));
        // The second batch carries only nit "1234567". a3 replaces both a1 and a2, while b1 is
        // left as it was.
        assertEquals(filas(a3), filas(ac.list_by_ASISTENCIA_CodTR4(a1)));
        assertEquals(filas(b1), filas(ac.list_by_ASISTENCIA_CodTR4(b1)));
        // A freshly constructed row, never filled by generica, matches no stored row.
        assertEquals(0, ac.list_by_ASISTENCIA_CodTR4(new ClaseGenerica36()).size());
    }

    /** Vacations by NIT (item09), the same rule. */
    @Test public void vacaciones() throws Exception {
        ClaseGenerica29_Controller vc = new ClaseGenerica29_Controller(ctx);
        vc.create_table_VACACIONES();
        vc.create_table_VACACIONES();
        ClaseGenerica29 a1 = generica(new ClaseGenerica29(), "item09", "1234567", "a1"), a2 = generica(new ClaseGenerica29(), "item09", "1234567", "a2");
        ClaseGenerica29 b1 = generica(new ClaseGenerica29(), "item09", "7654321", "b1");
        // The vacation controller's loader is also named processAsistencia. It is checked with the
        // same three-row batch and the same return value.
        assertEquals(1, vc.processAsistencia(new ArrayList<>(Arrays.asList(a1, b1, a2))));
        assertEquals(filas(a1, a2), filas(vc.list_by_VACACIONES_CodTR4(a1)));
        assertEquals(filas(b1), filas(vc.list_by_VACACIONES_CodTR4(b1)));

        ClaseGenerica29 a3 = generica(new ClaseGenerica29(), "item09", "1234567", "a3");
        // As with attendance, a batch for one nit replaces only that nit's rows.
        vc.processAsistencia(new ArrayList<>(Arrays.asList(a3)));
        assertEquals(filas(a3), filas(vc.list_by_VACACIONES_CodTR4(a1)));
        assertEquals(filas(b1), filas(vc.list_by_VACACIONES_CodTR4(b1)));
        assertEquals(0, vc.list_by_VACACIONES_CodTR4(new ClaseGenerica29()).size());
    }

    /** A row whose every item holds its own value (tag + name), the NIT item holding nit. */
    private static <T> T generica(T row, String itemNit, String nit, String tag) throws Exception {
        // getFields returns the public fields, inherited ones included, and each is set to a
        // String. A field of any other type would make set throw, and the test would fail.
        for (Field f : row.getClass().getFields()) f.set(row, f.getName().equals(itemNit) ? nit : tag + f.getName());
        return row;
    }

    private static claseCliente clave(String nit, String celular) {
        // Only nit and celular are set. Every other field keeps what the no-argument constructor
        // leaves there.
        claseCliente c = new claseCliente();
        c.setNitCliente(nit);
        c.setCelular(celular);
        return c;
    }

    /** The fields of a row in their declared (constructor) order, the id left out. */
    static String fila(Object o) {
        StringBuilder sb = new StringBuilder();
        // getDeclaredFields covers only the class's own fields, so fields inherited from a
        // superclass do not enter the comparison.
        for (Field f : o.getClass().getDeclaredFields()) {
            // Static fields are not row data. The id is skipped because the inserted objects hold
            // 0 while the stored rows get database ids.
            if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("id")) continue;
            // The row fields may be private, so access has to be opened before the get call.
            f.setAccessible(true);
            try {
                sb.append(f.getName()).append('=').append(f.get(o)).append(' ');
            } catch (IllegalAccessException e) {
                // Wrapping the checked exception lets fila be used inside assertEquals calls
                // without a throws clause.
                throw new AssertionError(e);
            }
        }
        return sb.toString();
    }

    static String filas(Object... rows) {
        // The varargs form wraps the rows in a list and shares the list form's output.
        return filas(Arrays.asList(rows));
    }

    static String filas(List<?> rows) {
        StringBuilder sb = new StringBuilder();
        // Each row ends with a newline, so both row order and row count affect the result. An
        // empty list yields an empty string.
        for (Object r : rows) sb.append(fila(r)).append('\n');
        return sb.toString();
    }
}
