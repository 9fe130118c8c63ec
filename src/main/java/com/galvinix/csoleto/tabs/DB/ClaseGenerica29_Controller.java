package com.galvinix.csoleto.tabs.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.galvinix.csoleto.tabs.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Data access for the VACACIONES table (vacations kardex, GetVACACIONES_TR4_RH1):
 * columns id, then item01 to item29 of ClaseGenerica29; item09 is the employee's NIT.
 * Each method opens its own database through DataBaseHelper; SQL text is read from R.raw.sqls
 * by key, as in Marcajes_Controller.
 */
public class ClaseGenerica29_Controller {
    private Context contexto;
    private SQLiteDatabase db;

    public ClaseGenerica29_Controller(Context contexto) {
        this.contexto = contexto;
    }

    /**
     * Runs the "create_table_VACACIONES" statement (CREATE TABLE IF NOT EXISTS), so it
     * may run at every start.
     */
    public void create_table_VACACIONES() {
        db = new DataBaseHelper(contexto).getWritableDatabase();
        final String sql_create_table = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "create_table_VACACIONES");
        try {
            db.execSQL(sql_create_table);
        } catch (Exception e) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            db.close();
        }
    }

    /**
     * Stores the rows downloaded by vacaciones_ws: for every NIT (item09) in the list, the rows the
     * table held for that NIT are replaced by the downloaded ones, in one transaction (an error
     * leaves the table as it was). Runs on the AsyncTask thread, so errors are logged, not
     * toasted. Returns 1 when the last insert gave a row id, 0 otherwise (null list, error).
     */
    public int processAsistencia(ArrayList<ClaseGenerica29> registros) {
        if (registros == null) {
            return 0;
        }
        long rowsAffected = 0;
        db = new DataBaseHelper(contexto).getWritableDatabase();
        try {
            Set<String> nits = new LinkedHashSet<String>();
            for (ClaseGenerica29 registro : registros) {
                nits.add(registro.item09);
            }
            db.beginTransaction();
            try {
                for (String nit : nits) {
                    db.delete("VACACIONES", "item09 = ?", new String[]{nit});
                }
                for (ClaseGenerica29 registro : registros) {
                    rowsAffected = db.insert("VACACIONES", null, valores(registro));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.e("ClaseGenerica29_Controller", "Error en processAsistencia: " + e.toString());
            rowsAffected = 0;
        } finally {
            db.close();
        }
        return (rowsAffected > 0) ? 1 : 0;
    }

    private ContentValues valores(ClaseGenerica29 obj) {
        ContentValues row = new ContentValues();
        row.put("item01", obj.item01);
        row.put("item02", obj.item02);
        row.put("item03", obj.item03);
        row.put("item04", obj.item04);
        row.put("item05", obj.item05);
        row.put("item06", obj.item06);
        row.put("item07", obj.item07);
        row.put("item08", obj.item08);
        row.put("item09", obj.item09);
        row.put("item10", obj.item10);
        row.put("item11", obj.item11);
        row.put("item12", obj.item12);
        row.put("item13", obj.item13);
        row.put("item14", obj.item14);
        row.put("item15", obj.item15);
        row.put("item16", obj.item16);
        row.put("item17", obj.item17);
        row.put("item18", obj.item18);
        row.put("item19", obj.item19);
        row.put("item20", obj.item20);
        row.put("item21", obj.item21);
        row.put("item22", obj.item22);
        row.put("item23", obj.item23);
        row.put("item24", obj.item24);
        row.put("item25", obj.item25);
        row.put("item26", obj.item26);
        row.put("item27", obj.item27);
        row.put("item28", obj.item28);
        row.put("item29", obj.item29);
        return row;
    }

    /**
     * Rows whose item09 equals k.item09, in the order they were stored (the service's
     * order). Never null: no match or an error gives an empty list.
     */
    public ArrayList<ClaseGenerica29> list_by_VACACIONES_CodTR4(ClaseGenerica29 k) {
        ArrayList<ClaseGenerica29> lista = new ArrayList<ClaseGenerica29>();
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sql_list_by = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_VACACIONES_CodTR4");
        try {
            Cursor cursor = db.rawQuery(sql_list_by, new String[]{k.item09});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column 0 is the id; columns 1 to 29 are item01 to item29.
                lista.add(new ClaseGenerica29(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getString(13),
                        cursor.getString(14),
                        cursor.getString(15),
                        cursor.getString(16),
                        cursor.getString(17),
                        cursor.getString(18),
                        cursor.getString(19),
                        cursor.getString(20),
                        cursor.getString(21),
                        cursor.getString(22),
                        cursor.getString(23),
                        cursor.getString(24),
                        cursor.getString(25),
                        cursor.getString(26),
                        cursor.getString(27),
                        cursor.getString(28),
                        cursor.getString(29)));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            db.close();
        }
        return lista;
    }
}
