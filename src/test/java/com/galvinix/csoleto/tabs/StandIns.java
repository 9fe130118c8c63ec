package com.galvinix.csoleto.tabs;

import android.os.Environment;
import android.provider.Settings;

import com.galvinix.csoleto.tabs.DB.global_parameters;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.HrSoapServer;

/**
 * Starts the stand-ins of stubs/ on this machine and points the app's settings at them:
 * the HR SOAP server (rhmovil.soap.url), the host that isOnlineNet() pings (rhmovil.ping.host),
 * and the Firebase Storage folder (firebase.storage.dir).
 */
public final class StandIns {
    public static HrSoapServer soap;
    public static File storage;

    /** Starts what is not running yet; sets this device's ANDROID_ID (the app's IMEI). */
    public static synchronized void start(String androidId) throws Exception {
        System.setProperty("rhmovil.ping.host", "127.0.0.1");
        if (soap == null) {
            soap = HrSoapServer.start(0);
        }
        System.setProperty("rhmovil.soap.url", soap.url());
        global_parameters.URL = global_parameters.URL3G = global_parameters.URLWIFI = soap.url();
        if (storage == null) {
            storage = Files.createTempDirectory("firebase-storage").toFile();
        }
        System.setProperty("firebase.storage.dir", storage.getAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // as on a device
        // Each test has its own external storage folder: the app's FileProvider forgets the one
        // it resolved its paths against (it keeps them in a static cache, as for one process)
        java.lang.reflect.Field rutas = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        rutas.setAccessible(true);
        ((java.util.Map<?, ?>) rutas.get(null)).clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
    }

    /** The file of a Storage object in the app's bucket. */
    public static File objeto(String ruta) {
        File f = new File(new File(storage, "your-project-id.appspot.com"), ruta);
        f.getParentFile().mkdirs();
        return f;
    }

    /**
     * Empties the Database stand-in and forgets the listeners that screens registered with it
     * (the app never removes them, and the stand-in outlives each test).
     */
    public static void vaciarFirebase() throws Exception {
        com.google.firebase.database.FirebaseDatabase base = com.google.firebase.database.FirebaseDatabase.getInstance();
        for (String campo : new String[] {"registros", "raiz"}) {
            java.lang.reflect.Field f = base.getClass().getDeclaredField(campo);
            f.setAccessible(true);
            if (f.get(base) instanceof java.util.List) ((java.util.List<?>) f.get(base)).clear(); else f.set(base, null);
        }
    }

    public static standin.SftpStandIn sftp;

    /**
     * Starts the payslips' SFTP server over stubs/standin/sftp with the user and password of the
     * settings rhmovil.sftp.user/password, points rhmovil.sftp.host/port at it, and
     * rhmovil.sftp.knownhosts at a known_hosts file with its host key.
     */
    public static synchronized void startSftp() throws Exception {
        if (sftp == null) {
            sftp = standin.SftpStandIn.start(0, standin.SftpStandIn.CARPETA,
                    System.getProperty("rhmovil.sftp.user", "SFTP_USER"), System.getProperty("rhmovil.sftp.password", "SFTP_PASSWORD"));
        }
        System.setProperty("rhmovil.sftp.host", "127.0.0.1");
        System.setProperty("rhmovil.sftp.port", String.valueOf(sftp.port()));
        File conocidos = File.createTempFile("known_hosts", "");
        Files.write(conocidos.toPath(), (sftp.knownHosts() + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        System.setProperty("rhmovil.sftp.knownhosts", conocidos.getAbsolutePath());
    }

    /**
     * This device: its last known (GPS) location is lat/lon, whose street address its Geocoder
     * gives (with the shadow Geocoder below in @Config), and its date and time are automatic.
     */
    public static void dispositivo(double lat, double lon, String calle) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, l);
        android.location.Address a = new android.location.Address(java.util.Locale.getDefault());
        a.setAddressLine(0, calle);
        a.setLatitude(lat);
        a.setLongitude(lon);
        Geocoder.direcciones = java.util.Collections.singletonList(a);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    /** The device's Geocoder: every instance gives the address set by dispositivo(). */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class Geocoder {
        static java.util.List<android.location.Address> direcciones = java.util.Collections.emptyList();

        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocation(double lat, double lon, int max) {
            return direcciones.subList(0, Math.min(max, direcciones.size()));
        }
    }

    /** The device's picture store: a picture's bitmap is decoded from the content of its Uri. */
    @org.robolectric.annotation.Implements(android.provider.MediaStore.Images.Media.class)
    public static class Imagenes {
        @org.robolectric.annotation.Implementation
        protected static android.graphics.Bitmap getBitmap(android.content.ContentResolver cr, android.net.Uri uri) throws java.io.IOException {
            try (java.io.InputStream in = cr.openInputStream(uri)) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Copies the start's Storage objects (stubs/standin/storage) into the Storage stand-in's folder. */
    public static void objetosDeInicio() throws java.io.IOException {
        java.nio.file.Path origen = java.nio.file.Paths.get("stubs", "standin", "storage");
        try (java.util.stream.Stream<java.nio.file.Path> todos = Files.walk(origen)) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) todos::iterator) {
                if (Files.isRegularFile(p)) {
                    Files.copy(p, objeto(origen.relativize(p).toString()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
