package com.galvinix.csoleto.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvinix.csoleto.tabs.Cliente.form_login;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, for a person (not a test: surefire's default includes skip this name):
 *   mvn -q test -Dtest=AppLauncher
 * Runs the launcher activity (form_login) with the stand-ins running, prints the texts on the
 * screen (and the text of a PDF that VerPdf opens) and writes target/screenshots/app.png (drawn where Robolectric's native graphics runs: x86_64).
 * -DandroidId=ID sets this device's ID (the app's IMEI).
 * A person's steps may follow, separated by ';' (each screen it reaches is printed and saved):
 *   mvn -q test -Dtest=AppLauncher -Dsteps="txtIDMovil=1234567; txtPassword=1234; click btnLogin"
 *   VIEWID=TEXT types (in the dialog in front, if it holds that view), "click VIEWID" or "click TEXT" taps,
 *   "dialog TEXT" taps a dialog's button, "menu ITEMID" picks a menu item, "call METHOD" calls the
 *   screen's (or its fragment's) public method, "wait N" waits N s.
 * The device is at -Dubicacion="LAT,LON" (default -16.5045,-68.1302, a La Paz office), with
 * automatic date and time; -Drhmovil.ping.host=invalid.invalid makes it offline. The payslips' SFTP
 * stand-in runs too, and Storage holds the objects of stubs/standin/storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StandIns.Geocoder.class)
public class AppLauncher {
    @Test public void launch() throws Exception {
        String ping = System.getProperty("rhmovil.ping.host");   // a person's own setting, e.g. offline
        StandIns.start(System.getProperty("androidId", "a1b2c3d4e5f60718"));
        if (ping != null) System.setProperty("rhmovil.ping.host", ping);
        StandIns.objetosDeInicio();
        StandIns.startSftp();
        String[] gps = System.getProperty("ubicacion", "-16.5045,-68.1302").split(",");
        StandIns.dispositivo(Double.parseDouble(gps[0]), Double.parseDouble(gps[1]), "Av. 16 de Julio 1490, La Paz");
        Activity a = Robolectric.buildActivity(form_login.class).setup().visible().get();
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

    /** Does one step as a person would, lets the app work, and answers the screen now in front. */
    static Activity paso(Activity a, String step) throws Exception {
        String arg = step.contains(" ") ? step.substring(step.indexOf(' ') + 1).trim() : "";
        if (step.contains("=") && !step.startsWith("call ")) {
            int id = id(a, step.substring(0, step.indexOf('=')).trim());
            Dialog d = ShadowDialog.getLatestDialog();
            View v = d != null && d.isShowing() && d.findViewById(id) != null ? d.findViewById(id) : a.findViewById(id);
            ((TextView) v).setText(step.substring(step.indexOf('=') + 1).trim());
        } else if (step.startsWith("click ")) {
            int id = id(a, arg);
            View v = id != 0 ? a.findViewById(id) : porTexto(a.getWindow().getDecorView(), arg);
            v.performClick();
        } else if (step.startsWith("dialog ")) {
            Dialog d = ShadowDialog.getLatestDialog();
            porTexto(d.getWindow().getDecorView(), arg).performClick();
        } else if (step.startsWith("menu ")) {
            shadowOf(a).clickMenuItem(id(a, arg));
        } else if (step.startsWith("call ")) {
            Object o = a;   // the screen, else the fragment of it that has that method
            try { a.getClass().getMethod(arg); } catch (NoSuchMethodException e) {
                for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
                    try { f.getClass().getMethod(arg); o = f; } catch (NoSuchMethodException e2) { }
            }
            o.getClass().getMethod(arg).invoke(o);
        } else if (step.startsWith("wait ")) {
            esperar(Integer.parseInt(arg) * 1000);
        }
        esperar(300);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {   // e.g. a chooser: not one of the app's screens
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            a = Robolectric.buildActivity(c, next).setup().visible().get();
            esperar(300);
        }
        return a;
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

    static void show(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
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
                com.itextpdf.text.pdf.PdfReader r = new com.itextpdf.text.pdf.PdfReader(f.getPath());
                out.append("PDF ").append(f).append(":\n");
                for (int i = 1; i <= r.getNumberOfPages(); i++)
                    out.append(com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(r, i)).append('\n');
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
