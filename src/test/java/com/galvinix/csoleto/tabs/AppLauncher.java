package com.galvinix.csoleto.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvinix.csoleto.tabs.Cliente.form_login;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, for a person (not a test: surefire's default includes skip this name):
 *   mvn -q test -Dtest=AppLauncher
 * Runs the launcher activity (form_login) with the stand-ins running, prints the texts on the
 * screen and writes target/screenshots/app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test public void launch() throws Exception {
        StandIns.start("a1b2c3d4e5f60718");
        Activity a = Robolectric.buildActivity(form_login.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(a, "app");
    }

    static void show(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("Screen " + a.getClass().getSimpleName() + ", visible texts:\n");
        collect(root, out);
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
