/*
 * Creates, drops, fills, updates, empties and reads the MARCAJES SQLite table, mapping each row to
 * and from a claseMarcajes of eight string columns. Every method opens its own writable database
 * through DataBaseHelper and closes it before returning, so the db field only carries the handle
 * for the length of one call. Schema and query text is looked up by key in the R.raw.sqls
 * resource, while inserts, updates and deletes are built in code. The table must exist before the
 * row methods run, and most failures reach the user as a long Toast instead of being thrown.
 */
package com.galvinix.csoleto.tabs.Marcajes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.galvinix.csoleto.tabs.DB.DataBaseHelper;
import com.galvinix.csoleto.tabs.R;

import java.util.ArrayList;

public class Marcajes_Controller {
    /**
     * Used to build DataBaseHelper, to read the raw SQL resource and to show every Toast.
     */
    private Context contexto;
    /**
     * Reassigned at the start of each method and closed at its end, so nothing stays open between
     * calls.
     */
    private SQLiteDatabase db;
    public Marcajes_Controller(Context contexto) {
        this.contexto = contexto;
    }

    /**
     * Any SQL error is shown as a Toast and swallowed, so a caller cannot tell from this method
     * whether the table was made.
     */
    public void create_table_MARCAJES() {
        db = new DataBaseHelper(contexto).getWritableDatabase();
        final String sql_create_table = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "create_table_MARCAJES");
        try {
            db.execSQL(sql_create_table);
        } catch (Exception e) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            db.close();
        }
    }

    /**
     * Runs the statement stored under drop_table_MARCAJES, with the same Toast-and-continue error
     * handling as the create step.
     */
    public void drop_table_MARCAJES() {
        db = new DataBaseHelper(contexto).getWritableDatabase();
        final String sql_drop_table = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "drop_table_MARCAJES");
        try {
            db.execSQL(sql_drop_table);
        } catch (Exception e) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            db.close();
        }
    }

    /**
     * Writes every field, trimmed, as a text column. A null field throws NullPointerException at
     * its toString call, which happens before the try, so that error reaches the caller instead of
     * a Toast.
     */
    public long Insert(claseMarcajes obj) {
        long rowsAffected = 0;
        db = new DataBaseHelper(contexto).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("CodigoTR4".trim(), obj.getCodigoTR4().toString().trim());
        row.put("IMEI".trim(), obj.getIMEI().toString().trim());
        row.put("FechaHora".trim(), obj.getFechaHora().toString().trim());
        row.put("Tipo".trim(), obj.getTipo().toString().trim());
        row.put("Latitud".trim(), obj.getLatitud().toString().trim());
        row.put("Longitud".trim(), obj.getLongitud().toString().trim());
        row.put("Dispositivo".trim(), obj.getDispositivo().toString().trim());
        row.put("EsValido".trim(), obj.getEsValido().toString().trim());
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so the
            // value returned here is a row id and not a count.
            rowsAffected = db.insert("MARCAJES", null, row);
        } catch (Exception e) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            db.close();
        }
        return rowsAffected;
    }

    /**
     * Runs the stored list_by_MARCAJES query with no bound arguments, so that query must have no
     * placeholders. Its first eight columns must come in constructor order: CodigoTR4, IMEI,
     * FechaHora, Tipo, Latitud, Longitud, Dispositivo, EsValido.
     */
    public ArrayList<claseMarcajes> list_by_MARCAJES(claseMarcajes obj) {
        /*Lista de objetos*/
        ArrayList<claseMarcajes> lista_Marcajes = new ArrayList<claseMarcajes>();
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sql_list_by = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_MARCAJES");
        Cursor cursor = db.rawQuery(sql_list_by, new String[]{});
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                claseMarcajes item_obj = new claseMarcajes(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7));

                lista_Marcajes.add(item_obj);
            } catch (Exception e) {
                // A row that fails to map is reported and skipped; moveToNext still runs
                // afterwards, so the remaining rows are still read.
                Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
            }

            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return lista_Marcajes;
    }

    /**
     * Maps rows exactly like list_by_MARCAJES; which rows come back depends only on the SQL stored
     * under list_by_MARCAJES_NoSubidos.
     */
    public ArrayList<claseMarcajes> list_by_MARCAJES_NoSubidos() {
        /*Lista de objetos*/
        ArrayList<claseMarcajes> lista_Marcajes = new ArrayList<claseMarcajes>();
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sql_list_by = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_MARCAJES_NoSubidos");
        Cursor cursor = db.rawQuery(sql_list_by, new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                claseMarcajes item_obj = new claseMarcajes(cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7));

                lista_Marcajes.add(item_obj);
            } catch (Exception e) {
                Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
            }

            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return lista_Marcajes;
    }

    public ArrayList<claseMarcajes> list_by_MARCAJES_CodTR4(claseMarcajes obj) {
        /*Lista de objetos*/
        ArrayList<claseMarcajes> lista_Marcajes = new ArrayList<claseMarcajes>();
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sql_list_by = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_MARCAJES_CodTR4");
        // The untrimmed CodigoTR4 fills the single ? placeholder that the stored query must
        // contain.
        Cursor cursor = db.rawQuery(sql_list_by, new String[]{
                obj.getCodigoTR4().toString()
        });
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                claseMarcajes item_obj = new claseMarcajes(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7));

                lista_Marcajes.add(item_obj);
            } catch (Exception e) {
                Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
            }

            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return lista_Marcajes;
    }

    /**
     * Overwrites all eight columns, trimmed, on the rows whose CodigoTR4 and FechaHora equal the
     * object's values. It returns the number of rows changed, which is 0 when none match or when
     * an error occurs.
     */
    public long Update(claseMarcajes obj) {
        long rowsAffected = 0;
        db = new DataBaseHelper(contexto).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("CodigoTR4".trim(), obj.getCodigoTR4().toString().trim());
        row.put("IMEI".trim(), obj.getIMEI().toString().trim());
        row.put("FechaHora".trim(), obj.getFechaHora().toString().trim());
        row.put("Tipo".trim(), obj.getTipo().toString().trim());
        row.put("Latitud".trim(), obj.getLatitud().toString().trim());
        row.put("Longitud".trim(), obj.getLongitud().toString().trim());
        row.put("Dispositivo".trim(), obj.getDispositivo().toString().trim());
        row.put("EsValido".trim(), obj.getEsValido().toString().trim());
        try {
            // The match uses the untrimmed getter values, so they must equal the stored text
            // exactly for any row to change.
            rowsAffected = db.update("MARCAJES", row,
                    "CodigoTR4 = ?" + " AND " + "FechaHora = ?",
                    new String[]{obj.getCodigoTR4().toString(),
                            obj.getFechaHora().toString()});
        } catch (Exception e) {
            Toast.makeText(contexto, "Error en el Update: " + e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            db.close();
        }
        return rowsAffected;
    }

    public long Delete() {
        db = new DataBaseHelper(contexto).getWritableDatabase();
        long rowsAffected = 0;
        try {
            // A null where clause removes every row in MARCAJES, and the return value is the
            // number of rows removed.
            rowsAffected = db.delete("MARCAJES", null, new String[]{});
        } catch (Exception e) {
            Toast.makeText(contexto, "Error en el Delete: " + e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            db.close();
        }
        return rowsAffected;
    }

    /**
     * Inserts each mark in list order through Insert and returns 1 or 0 based only on the last
     * insert. For example, if three marks are given and the last insert yields -1, it returns 0
     * even though two rows were added. An empty list returns 0.
     */
    public int processAsistencia(ArrayList<claseMarcajes> marcajes) {
        if (marcajes == null) {
            Toast.makeText(contexto, "No existe valores para actualizar", Toast.LENGTH_LONG).show();
            return 0;
        }
        long rowsAffected = 0;
        try {
            for (claseMarcajes marcaje : marcajes) {
                rowsAffected = Insert(marcaje);
            }
        } catch (Exception e) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
        }
        return (rowsAffected > 0) ? 1 : 0;
    }
}
