// Stands in for the Firebase SDK class com.google.firebase.database.FirebaseDatabase
// (in-process replacement for running under Robolectric).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Una sola base en el proceso: un arbol de valores compartido por todas las referencias.
 * Cada escritura arma una raiz nueva (copiando solo los mapas de la ruta escrita), compara para
 * cada listener registrado lo que habia con lo que hay en su ruta y avisa de las diferencias en el
 * hilo principal (Handler del main looper), nunca dentro de la llamada del que escribe.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCIA = new FirebaseDatabase();

    /**
     * Orden de claves de Firebase: primero las que son enteros de 32 bits (por valor), despues las
     * demas por orden de texto. Los ids de push empiezan con '-' y nunca son enteros.
     */
    static final Comparator<String> ORDEN_CLAVES = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = entero(a);
            Integer y = entero(b);
            if (x != null && y != null && !x.equals(y)) {
                return x.compareTo(y);
            }
            if (x != null && y == null) {
                return -1;
            }
            if (x == null && y != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static final String ALFABETO_PUSH =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long ultimoTiempoPush = 0;
    private static long contadorPush = 0;

    private final Object candado = new Object();
    private Object raiz = null;
    private final List<Registro> registros = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCIA;
    }

    /** La raiz de la base. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    // ------------------------------------------------------------------ escritura

    /**
     * Aplica de una vez todos los cambios (ruta absoluta -> valor; null borra) y avisa a los
     * listeners. Un conjunto vacio de cambios no cambia nada y no avisa a nadie.
     */
    void escribir(Map<String[], Object> cambios) {
        synchronized (candado) {
            Object anterior = raiz;
            Object nueva = raiz;
            for (Map.Entry<String[], Object> cambio : cambios.entrySet()) {
                nueva = poner(nueva, cambio.getKey(), 0, normalizar(cambio.getValue()));
            }
            raiz = nueva;
            // Como en Firebase, primero los eventos de hijos y despues los de valor.
            for (Registro r : registros) {
                if (r.hijos != null) {
                    avisarHijos(r, en(anterior, r.ruta), en(nueva, r.ruta));
                }
            }
            for (Registro r : registros) {
                if (r.valor != null) {
                    Object antes = en(anterior, r.ruta);
                    Object ahora = en(nueva, r.ruta);
                    if (!Objects.equals(antes, ahora)) {
                        avisarValor(r, ahora);
                    }
                }
            }
        }
    }

    private static Object poner(Object nodo, String[] ruta, int i, Object valor) {
        if (i == ruta.length) {
            return valor;
        }
        SortedMap<String, Object> copia = new TreeMap<>(ORDEN_CLAVES);
        if (nodo instanceof SortedMap) {
            copia.putAll(DataSnapshot.hijos(nodo));
        }
        Object hijo = poner(copia.get(ruta[i]), ruta, i + 1, valor);
        if (hijo == null) {
            copia.remove(ruta[i]);
        } else {
            copia.put(ruta[i], hijo);
        }
        return copia.isEmpty() ? null : copia;
    }

    /** Un Map pasa a ser un nodo con hijos (sin los null ni los vacios); lo demas es una hoja. */
    private static Object normalizar(Object valor) {
        if (!(valor instanceof Map)) {
            return valor;
        }
        SortedMap<String, Object> nodo = new TreeMap<>(ORDEN_CLAVES);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet()) {
            Object hijo = normalizar(e.getValue());
            if (hijo != null) {
                nodo.put(String.valueOf(e.getKey()), hijo);
            }
        }
        return nodo.isEmpty() ? null : nodo;
    }

    static Object en(Object nodo, String[] ruta) {
        Object actual = nodo;
        for (String parte : ruta) {
            if (!(actual instanceof SortedMap)) {
                return null;
            }
            actual = DataSnapshot.hijos(actual).get(parte);
        }
        return actual;
    }

    // ------------------------------------------------------------------ listeners

    private static final class Registro {
        final String[] ruta;
        final ValueEventListener valor;
        final ChildEventListener hijos;

        Registro(String[] ruta, ValueEventListener valor, ChildEventListener hijos) {
            this.ruta = ruta;
            this.valor = valor;
            this.hijos = hijos;
        }

        String clave() {
            return ruta.length == 0 ? null : ruta[ruta.length - 1];
        }
    }

    void agregar(String[] ruta, ValueEventListener listener) {
        synchronized (candado) {
            Registro r = new Registro(ruta, listener, null);
            registros.add(r);
            avisarValor(r, en(raiz, ruta));
        }
    }

    void agregar(String[] ruta, ChildEventListener listener) {
        synchronized (candado) {
            Registro r = new Registro(ruta, null, listener);
            registros.add(r);
            avisarHijos(r, null, en(raiz, ruta));
        }
    }

    /** Deja de avisar a ese listener, en todas las rutas donde se registro. */
    void quitar(Object listener) {
        synchronized (candado) {
            for (int i = registros.size() - 1; i >= 0; i--) {
                if (registros.get(i).valor == listener || registros.get(i).hijos == listener) {
                    registros.remove(i);
                }
            }
        }
    }

    private void avisarValor(final Registro r, final Object nodo) {
        final DataSnapshot foto = new DataSnapshot(r.clave(), nodo);
        enHiloPrincipal(new Runnable() {
            @Override
            public void run() {
                r.valor.onDataChange(foto);
            }
        });
    }

    private void avisarHijos(final Registro r, Object antes, Object ahora) {
        SortedMap<String, Object> viejos = (antes instanceof SortedMap)
                ? DataSnapshot.hijos(antes) : Collections.<String, Object>emptySortedMap();
        SortedMap<String, Object> nuevos = (ahora instanceof SortedMap)
                ? DataSnapshot.hijos(ahora) : Collections.<String, Object>emptySortedMap();
        for (Map.Entry<String, Object> e : viejos.entrySet()) {
            if (!nuevos.containsKey(e.getKey())) {
                final DataSnapshot foto = new DataSnapshot(e.getKey(), e.getValue());
                enHiloPrincipal(new Runnable() {
                    @Override
                    public void run() {
                        r.hijos.onChildRemoved(foto);
                    }
                });
            }
        }
        String previo = null;
        for (Map.Entry<String, Object> e : nuevos.entrySet()) {
            final DataSnapshot foto = new DataSnapshot(e.getKey(), e.getValue());
            final String anterior = previo;
            if (!viejos.containsKey(e.getKey())) {
                enHiloPrincipal(new Runnable() {
                    @Override
                    public void run() {
                        r.hijos.onChildAdded(foto, anterior);
                    }
                });
            } else if (!Objects.equals(viejos.get(e.getKey()), e.getValue())) {
                enHiloPrincipal(new Runnable() {
                    @Override
                    public void run() {
                        r.hijos.onChildChanged(foto, anterior);
                    }
                });
            }
            previo = e.getKey();
        }
    }

    private static void enHiloPrincipal(Runnable aviso) {
        new Handler(Looper.getMainLooper()).post(aviso);
    }

    // ------------------------------------------------------------------ claves y rutas

    /** Los segmentos de una ruta con '/', sin los vacios. */
    static String[] partir(String ruta) {
        List<String> partes = new ArrayList<>();
        for (String parte : ruta.split("/")) {
            if (!parte.isEmpty()) {
                partes.add(parte);
            }
        }
        return partes.toArray(new String[0]);
    }

    /**
     * Ids de push unicos y crecientes: 8 caracteres con los milisegundos y 12 con un contador, en
     * un alfabeto que esta en orden ASCII, asi que el orden de las claves es el orden de creacion.
     */
    static synchronized String nuevoIdPush() {
        long tiempo = Math.max(System.currentTimeMillis(), ultimoTiempoPush);
        ultimoTiempoPush = tiempo;
        long contador = contadorPush++;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = ALFABETO_PUSH.charAt((int) (tiempo % 64));
            tiempo /= 64;
        }
        for (int i = 19; i >= 8; i--) {
            id[i] = ALFABETO_PUSH.charAt((int) (contador % 64));
            contador /= 64;
        }
        return new String(id);
    }

    private static Integer entero(String clave) {
        if (!clave.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long n = Long.parseLong(clave);
        return (n < Integer.MIN_VALUE || n > Integer.MAX_VALUE) ? null : (int) n;
    }
}
