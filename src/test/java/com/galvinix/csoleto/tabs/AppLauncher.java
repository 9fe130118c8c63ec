package com.galvinix.csoleto.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvinix.csoleto.tabs.Cliente.form_login;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, for a person (not a test: surefire's default includes skip this name):
 *   mvn -q test -Dtest=AppLauncher
 * Runs the launcher activity (form_login) with the stand-ins running, prints the texts on the
 * screen as drawn (and the text of a PDF that VerPdf or a PDF viewer opens) and writes
 * target/screenshots/app.png (drawn where Robolectric's native graphics runs: x86_64).
 * -DandroidId=ID sets this device's ID (the app's IMEI).
 * A person's steps may follow, separated by ';' (each screen it reaches is printed and saved):
 *   mvn -q test -Dtest=AppLauncher -Dsteps="txtIDMovil=1234567; txtPassword=1234; click btnLogin"
 *   VIEWID=TEXT       types TEXT (in the dialog in front, if it holds that view)
 *   =TEXT             types TEXT into the first text field of the dialog in front
 *   click VIEWID|TEXT performs a click on that view
 *   tap TARGET, hold TARGET, doubletap TARGET
 *                     a finger on the screen (hold: a long press); TARGET is a view id, a visible
 *                     text or X,Y pixels of the screenshot
 *   back              the back key; when the screen finishes, the one under it is in front again
 *   pick FILE         answers the picture picker in front with FILE, a path in the project
 *   dialog TEXT       taps a dialog's button
 *   menu ITEMID       picks a menu item
 *   call METHOD [TEXT] calls the screen's (or its fragment's) public method, with TEXT as its one String
 *   nube PATH K=V,K=V another device writes a new child of PATH in the cloud Database (a PATH with | is one key)
 *   wait N            waits N s
 * The device is at -Dubicacion="LAT,LON" (default -16.5045,-68.1302, a La Paz office), with
 * automatic date and time; -Drhmovil.ping.host=invalid.invalid makes it offline. The payslips' SFTP
 * stand-in runs too, and Storage holds the objects of stubs/standin/storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StandIns.Geocoder.class, StandIns.Imagenes.class})
public class AppLauncher {
    @Test public void launch() throws Exception {
        String ping = System.getProperty("rhmovil.ping.host");   // a person's own setting, e.g. offline
        StandIns.start(System.getProperty("androidId", "a1b2c3d4e5f60718"));
        if (ping != null) System.setProperty("rhmovil.ping.host", ping);
        StandIns.objetosDeInicio();
        StandIns.startSftp();
        String[] gps = System.getProperty("ubicacion", "-16.5045,-68.1302").split(",");
        StandIns.dispositivo(Double.parseDouble(gps[0]), Double.parseDouble(gps[1]), "Av. 16 de Julio 1490, La Paz");
        ActivityController<form_login> inicio = Robolectric.buildActivity(form_login.class).setup().visible();
        Activity a = inicio.get();
        controles.put(a, inicio);
        shadowOf(Looper.getMainLooper()).idle();
        show(a, "app");
        int n = 0;
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.err.println("> " + step);
            a = paso(a, step);
            show(a, "app" + (++n));
        }
    }

    /** The screens the start opened: their controllers, and the screen each was opened over. */
    static final Map<Activity, ActivityController<?>> controles = new WeakHashMap<>();
    static final Map<Activity, Activity> debajo = new WeakHashMap<>();
    /** The last picker (an intent for no screen of the app) that a screen opened. */
    static Intent selector;

    /** Does one step as a person would, lets the app work, and answers the screen now in front. */
    static Activity paso(Activity a, String step) throws Exception {
        String arg = step.contains(" ") ? step.substring(step.indexOf(' ') + 1).trim() : "";
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && !d.isShowing()) d = null;
        if (step.startsWith("=")) {
            primerTexto(d.getWindow().getDecorView()).setText(step.substring(1).trim());
        } else if (step.contains("=") && !step.startsWith("call ") && !step.startsWith("nube ")) {
            int id = id(a, step.substring(0, step.indexOf('=')).trim());
            View v = d != null && d.findViewById(id) != null ? d.findViewById(id) : a.findViewById(id);
            ((TextView) v).setText(step.substring(step.indexOf('=') + 1).trim());
        } else if (step.startsWith("click ")) {
            int id = id(a, arg);
            View v = id != 0 ? a.findViewById(id) : porTexto(a.getWindow().getDecorView(), arg);
            v.performClick();
        } else if (step.startsWith("tap ") || step.startsWith("hold ") || step.startsWith("doubletap ")) {
            dedo(a, d, step.substring(0, step.indexOf(' ')), arg);
        } else if (step.equals("back")) {
            for (int accion : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent k = new KeyEvent(accion, KeyEvent.KEYCODE_BACK);
                if (d != null) d.dispatchKeyEvent(k); else a.dispatchKeyEvent(k);
            }
        } else if (step.startsWith("pick ")) {
            File elegido = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), new File(arg).getName());
            elegido.getParentFile().mkdirs();
            Files.copy(new File(arg).toPath(), elegido.toPath(), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(a).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elegido)));
            selector = null;
        } else if (step.startsWith("dialog ")) {
            porTexto(d.getWindow().getDecorView(), arg).performClick();
        } else if (step.startsWith("menu ")) {
            shadowOf(a).clickMenuItem(id(a, arg));
        } else if (step.startsWith("call ")) {
            String metodo = arg.split(" ", 2)[0];
            Class<?>[] tipos = arg.contains(" ") ? new Class<?>[] {String.class} : new Class<?>[0];
            Object[] valores = arg.contains(" ") ? new Object[] {arg.substring(arg.indexOf(' ') + 1)} : new Object[0];
            Object o = a;   // the screen, else the fragment of it that has that method
            try { a.getClass().getMethod(metodo, tipos); } catch (NoSuchMethodException e) {
                for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
                    try { f.getClass().getMethod(metodo, tipos); o = f; } catch (NoSuchMethodException e2) { }
            }
            o.getClass().getMethod(metodo, tipos).invoke(o, valores);
        } else if (step.startsWith("nube ")) {
            Map<String, Object> valores = new HashMap<>();
            for (String kv : arg.substring(arg.indexOf(' ') + 1).split(",")) {
                valores.put(kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1).trim());
            }
            com.google.firebase.database.DatabaseReference r = com.google.firebase.database.FirebaseDatabase.getInstance()
                    .getReference().child(arg.substring(0, arg.indexOf(' ')));
            r.child(r.push().getKey()).updateChildren(valores);
        } else if (step.startsWith("wait ")) {
            esperar(Integer.parseInt(arg) * 1000);
        }
        esperar(300);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                if (controles.get(a) != null) controles.get(a).pause().stop();   // now under the new screen
                ActivityController<? extends Activity> nueva = Robolectric.buildActivity(c, next).setup().visible();
                controles.put(nueva.get(), nueva);
                debajo.put(nueva.get(), a);
                a = nueva.get();
                esperar(300);
            } else if (Intent.ACTION_VIEW.equals(next.getAction()) && "application/pdf".equals(next.getType())) {
                System.err.print("PDF viewer " + next.getData() + ":\n" + textoPdf(next.getData()));
            } else {
                selector = next;   // e.g. a chooser or a picker: not one of the app's screens
            }
        }
        while (a.isFinishing() && debajo.get(a) != null) {   // the screen under it is in front again
            Activity hijo = a;
            a = debajo.remove(hijo);
            ActivityController<?> c = controles.remove(hijo);
            if (c != null) c.pause().stop().destroy();
            if (controles.get(a) != null) controles.get(a).restart();
            Object pedido = org.robolectric.util.ReflectionHelpers.callInstanceMethod(
                    org.robolectric.shadow.api.Shadow.extract(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, hijo.getIntent()));
            if ((int) org.robolectric.util.ReflectionHelpers.getField(pedido, "requestCode") >= 0) {   // opened for a result
                shadowOf(a).receiveResult(hijo.getIntent(), shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
            }
            if (controles.get(a) != null) controles.get(a).resume().windowFocusChanged(true);
            esperar(300);
        }
        return a;
    }

    /** A finger on the screen in front (the dialog, if one is in front): tap, hold (a long press) or doubletap. */
    static void dedo(Activity a, Dialog d, String gesto, String objetivo) throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        View raiz = d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
        asentar(raiz);
        float x, y;
        if (objetivo.matches("\\d+ *, *\\d+")) {   // pixels of the screenshot
            raiz = a.getWindow().getDecorView();
            x = Float.parseFloat(objetivo.split(",")[0].trim());
            y = Float.parseFloat(objetivo.split(",")[1].trim());
        } else {
            int id = id(a, objetivo);
            View v = id != 0 ? raiz.findViewById(id) : visiblePorTexto(raiz, objetivo);
            if (v == null && d != null) {   // not in the dialog: on the screen under it
                raiz = a.getWindow().getDecorView();
                v = id != 0 ? raiz.findViewById(id) : visiblePorTexto(raiz, objetivo);
            }
            int[] p = new int[2];
            v.getLocationInWindow(p);
            x = p[0] + v.getWidth() / 2f;
            y = p[1] + v.getHeight() / 2f;
        }
        int veces = gesto.equals("doubletap") ? 2 : 1;
        for (int i = 0; i < veces; i++) {
            long t = SystemClock.uptimeMillis();
            raiz.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gesto.equals("hold") ? 1000 : 50));
            raiz.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i + 1 < veces ? 100 : 400));
        }
    }

    /** Lets the screen settle: draws it until its scrolling (e.g. a pager's) has ended. */
    static void asentar(View raiz) {
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, raiz.getWidth()), Math.max(1, raiz.getHeight()), Bitmap.Config.ARGB_8888));
        String antes = "";
        for (int i = 0; i < 60; i++) {
            raiz.draw(c);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            String ahora = desplazamientos(raiz);
            if (ahora.equals(antes)) return;
            antes = ahora;
        }
    }

    private static String desplazamientos(View v) {
        StringBuilder s = new StringBuilder(v.getScrollX() + "," + v.getScrollY() + ";");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(desplazamientos(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Runs the main looper while background work (AsyncTasks, servers) goes on. */
    static void esperar(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    static View porTexto(View v, String text) {
        if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = porTexto(g.getChildAt(i), text);
                if (f != null) return f.isClickable() || !(g.isClickable()) ? f : g;
            }
        }
        return null;
    }

    /** The shown, on-screen view with that text (for a finger, which only reaches what is on the screen). */
    static View visiblePorTexto(View v, String text) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return null;
        if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = visiblePorTexto(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static EditText primerTexto(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = primerTexto(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** The text of each page of a PDF. */
    static String textoPdf(File f) throws Exception {
        return textoPdf(Uri.fromFile(f));
    }

    /** The text of the PDF behind a Uri (file://, or content:// from the app's FileProvider). */
    static String textoPdf(Uri u) throws Exception {
        com.itextpdf.text.pdf.PdfReader r = new com.itextpdf.text.pdf.PdfReader(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(u));
        StringBuilder out = new StringBuilder();
        for (int i = 1; i <= r.getNumberOfPages(); i++)
            out.append(com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(r, i)).append('\n');
        return out.toString();
    }

    static void show(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        asentar(root);
        StringBuilder out = new StringBuilder("Screen " + a.getClass().getSimpleName() + ", visible texts:\n");
        collect(root, out);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            out.append("Dialog in front:\n");
            collect(d.getWindow().getDecorView(), out);
        }
        String pdf = a.getIntent().getStringExtra("CodigoAlumno");   // VerPdf: Robolectric draws no PDF pages, so its text is printed
        for (String ext : new String[] {".pdf", ".PDF"}) {
            File f = new File(android.os.Environment.getExternalStorageDirectory() + "/Exportados/" + pdf + ext);
            if (a instanceof com.galvinix.csoleto.tabs.Chat.VerPdf && f.exists()) {
                out.append("PDF ").append(f).append(":\n").append(textoPdf(f));
                break;
            }
        }
        if (ShadowToast.getLatestToast() != null) out.append("Last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/screenshots/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.append("Screenshot: ").append(png.getAbsolutePath()).append('\n');
        System.err.print(out);   // stderr: still shown with mvn -q
    }

    private static void collect(View v, StringBuilder out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;   // hidden or off screen
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.append("  ").append(v.getClass().getSimpleName()).append(": ").append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
