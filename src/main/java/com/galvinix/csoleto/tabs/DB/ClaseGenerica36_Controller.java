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
 * Data access for the ASISTENCIA table (attendance, GetASISTENCIA_TR4_RH1):
 * columns id, then item01 to item36 of ClaseGenerica36; item21 is the employee's NIT.
 * Each method opens its own database through DataBaseHelper; SQL text is read from R.raw.sqls
 * by key, as in Marcajes_Controller.
 */
public class ClaseGenerica36_Controller {
    private Context contexto;
    private SQLiteDatabase db;

    public ClaseGenerica36_Controller(Context contexto) {
        this.contexto = contexto;
    }

    /**
     * Runs the "create_table_ASISTENCIA" statement (CREATE TABLE IF NOT EXISTS), so it
     * may run at every start.
     */
    public void create_table_Asistencia() {
        db = new DataBaseHelper(contexto).getWritableDatabase();
        final String sql_create_table = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "create_table_ASISTENCIA");
        try {
            db.execSQL(sql_create_table);
        } catch (Exception e) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            db.close();
        }
    }

    /**
     * Stores the rows downloaded by asistencia_ws: for every NIT (item21) in the list, the rows the
     * table held for that NIT are replaced by the downloaded ones, in one transaction (an error
     * leaves the table as it was). Runs on the AsyncTask thread, so errors are logged, not
     * toasted. Returns 1 when the last insert gave a row id, 0 otherwise (null list, error).
     */
    public int processAsistencia(ArrayList<ClaseGenerica36> registros) {
        if (registros == null) {
            return 0;
        }
        long rowsAffected = 0;
        db = new DataBaseHelper(contexto).getWritableDatabase();
        try {
            Set<String> nits = new LinkedHashSet<String>();
            for (ClaseGenerica36 registro : registros) {
                nits.add(registro.item21);
            }
            db.beginTransaction();
            try {
                for (String nit : nits) {
                    db.delete("ASISTENCIA", "item21 = ?", new String[]{nit});
                }
                for (ClaseGenerica36 registro : registros) {
                    rowsAffected = db.insert("ASISTENCIA", null, valores(registro));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.e("ClaseGenerica36_Controller", "Error en processAsistencia: " + e.toString());
            rowsAffected = 0;
        } finally {
            db.close();
        }
        return (rowsAffected > 0) ? 1 : 0;
    }

    private ContentValues valores(ClaseGenerica36 obj) {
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
        row.put("item30", obj.item30);
        row.put("item31", obj.item31);
        row.put("item32", obj.item32);
        row.put("item33", obj.item33);
        row.put("item34", obj.item34);
        row.put("item35", obj.item35);
        row.put("item36", obj.item36);
        return row;
    }

    /**
     * Rows whose item21 equals k.item21, in the order they were stored (the service's
     * order). Never null: no match or an error gives an empty list.
     */
    public ArrayList<ClaseGenerica36> list_by_ASISTENCIA_CodTR4(ClaseGenerica36 k) {
        ArrayList<ClaseGenerica36> lista = new ArrayList<ClaseGenerica36>();
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sql_list_by = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_ASISTENCIA_CodTR4");
        try {
            Cursor cursor = db.rawQuery(sql_list_by, new String[]{k.item21});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column 0 is the id; columns 1 to 36 are item01 to item36.
                lista.add(new ClaseGenerica36(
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
                        cursor.getString(29),
                        cursor.getString(30),
                        cursor.getString(31),
                        cursor.getString(32),
                        cursor.getString(33),
                        cursor.getString(34),
                        cursor.getString(35),
                        cursor.getString(36)));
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
