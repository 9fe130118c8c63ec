package com.galvinix.csoleto.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.galvinix.csoleto.tabs.Cliente.Cliente_controller;
import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.Cliente.form_login;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The start: form_login, a stored user logs in with its button, MainActivity and its three tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test public void ingresaYVeLasTresPestanas() throws Exception {
        StandIns.start("9f8e7d6c5b4a3210");
        Cliente_controller cc = new Cliente_controller(RuntimeEnvironment.getApplication());
        cc.create_table_CLIENTE();
        cc.Insert(new claseCliente(0, "2223334", "ROSA FLORES", "9876", "9f8e7d6c5b4a3210", "Pixel", "-16.50", "-68.14", "100", "Celular"));

        Activity a = Robolectric.buildActivity(form_login.class).setup().visible().get();
        for (String id : new String[]{"logo", "txtIDMovil", "txtPassword", "cb_show_passwordLogin", "btnLogin", "btnCambiarPassword"}) {
            assertTrue(id, enPantalla(a, id));
        }
        AppLauncher.paso(a, "txtIDMovil=2223334");
        AppLauncher.paso(a, "txtPassword=9876");
        a = AppLauncher.paso(a, "click btnLogin");

        assertEquals(MainActivity.class, a.getClass());
        assertTrue(ShadowToast.showedToast("Acceso concedido !!!"));
        // the missing permissions are asked for together: Android shows one request at a time
        java.util.List<String> pedidos = java.util.Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertTrue(pedidos.toString(), pedidos.contains(android.Manifest.permission.CAMERA) && pedidos.contains(android.Manifest.permission.RECEIVE_SMS));
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        String[] nombres = {"RRHH", "AVISOS", "INFO"};
        for (int i = 0; i < 3; i++) {
            assertEquals(nombres[i], String.valueOf(tabs.getTabAt(i).getText()));
        }
        // RRHH (TabFragment4): its five buttons
        assertTrue(enPantalla(a, "btnBoleta") && enPantalla(a, "btnAsistencia") && enPantalla(a, "btnKardex")
                && enPantalla(a, "btnRegistraAsistencia") && enPantalla(a, "btnBoletin"));

        elegir(tabs, 1);   // AVISOS (TabFragment2): the list and its search field
        assertTrue(enPantalla(a, "listabatchsourceF2") && enPantalla(a, "txtBuscarGrupo"));
        assertFalse(enPantalla(a, "btnBoleta"));

        elegir(tabs, 2);   // INFO (TabFragment3): the static page
        assertTrue(AppLauncher.porTexto(a.getWindow().getDecorView(), "Versión 78.0").getGlobalVisibleRect(new Rect()));
        assertFalse(enPantalla(a, "txtBuscarGrupo"));

        elegir(tabs, 0);
        assertTrue(enPantalla(a, "btnBoleta"));
    }

    private static void elegir(TabLayout tabs, int i) throws Exception {
        tabs.getTabAt(i).select();
        // the pager scrolls to the page; its scroll advances as the screen draws a frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tabs.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        AppLauncher.esperar(200);
    }

    /** The view is shown and on the screen (the pager keeps the next page laid out off screen). */
    private static boolean enPantalla(Activity a, String id) {
        View v = a.findViewById(AppLauncher.id(a, id));
        return v != null && v.isShown() && v.getGlobalVisibleRect(new Rect());
    }
}
