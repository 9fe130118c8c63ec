/*
 * Reads and writes the CHAT table of the app's SQLite database for chat room records. Each method
 * builds its own DataBaseHelper and opens a writable database into the shared db field; every
 * method but ListC closes it before returning. Table and query SQL comes from the raw sqls
 * resource, looked up by key through getSqlSentece. Insert, update and delete go through
 * SQLiteDatabase helper calls instead. Caught errors are shown as long Toast messages instead of
 * being rethrown, so callers then get an empty or zero result.
 */
package com.galvinix.csoleto.tabs.Room;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.galvinix.csoleto.tabs.DB.DataBaseHelper;
import com.galvinix.csoleto.tabs.R;

import java.util.ArrayList;

public class room_controller {
    private SQLiteDatabase db;
    private Context contexto;

    public room_controller(Context context) {
        this.contexto = context;
    }

    /**
     * Runs the create statement stored under create_table_CHAT; a failure is shown as a Toast and
     * the database is still closed.
     */
    public void create_table_CHAT() {
        DataBaseHelper helper = new DataBaseHelper(contexto);
        db = helper.getWritableDatabase();
        String create_table = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "create_table_CHAT");
        try {
            db.execSQL(create_table);
        } catch (Exception ex) {
            Toast.makeText(contexto, ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            db.close();
        }
    }

    /**
     * Mirror of create_table_CHAT using the drop_table_CHAT statement.
     */
    public void drop_table_CHAT() {
        DataBaseHelper helper = new DataBaseHelper(contexto);
        db = helper.getWritableDatabase();
        String drop_table = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "drop_table_CHAT");
        try {
            db.execSQL(drop_table);
        } catch (Exception ex) {
            Toast.makeText(contexto, ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            db.close();
        }
    }

    /**
     * Writes every field but id, trimmed, as a new CHAT row. Each string field must be non-null,
     * since trim is called on it. Returns the row id from SQLite, -1 when SQLite reports a failed
     * insert, or 0 when an exception was caught.
     */
    public long Insert(claseRoom obj) {
        long registro = 0;
        DataBaseHelper helper = new DataBaseHelper(contexto);
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("IDChat", obj.getIDChat().trim());
        values.put("NomChat", obj.getNomChat().trim());
        values.put("IRNContacto1", obj.getIRNContacto1().trim());
        values.put("Contacto1", obj.getContacto1().trim());
        values.put("IRNContacto2", obj.getIRNContacto2().trim());
        values.put("Contacto2", obj.getContacto2().trim());
        values.put("Estado", obj.getEstado().trim());

        try {
            registro = db.insert("CHAT", null, values);
        } catch (Exception ex) {
            Toast.makeText(contexto, ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            db.close();
        }
        return registro;
    }

    /**
     * Returns the open cursor of the list_by_CHAT query, or null if the query threw; the caller
     * reads the rows and closes the cursor.
     */
    public Cursor ListC() {
        DataBaseHelper helper = new DataBaseHelper(contexto);
        db = helper.getWritableDatabase();
        Cursor c = null;
        String query = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_CHAT");
        try{
            c = db.rawQuery(query, null);
        }catch(Exception ex){
            Toast.makeText(contexto, ex.toString(), Toast.LENGTH_LONG).show();
        }
        return c;
    }

    /**
     * Collects every CHAT row matched by the list_by_CHAT_IDChat statement, with codigo bound to
     * its single parameter; codigo must be non-null.
     */
    public ArrayList<claseRoom> list_by_CHAT_IDChat(String codigo) {
        String query = "";
        ArrayList<claseRoom> data = new ArrayList<claseRoom>();
        DataBaseHelper helper = new DataBaseHelper(contexto);
        db = helper.getWritableDatabase();
        query = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_CHAT_IDChat");
        Cursor c = db.rawQuery(query, new String[]{codigo.toString()});
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            try {
                // Columns are read by position, so the query must select id and then the seven
                // strings in constructor order. A row that fails to convert is reported and
                // skipped.
                data.add(new claseRoom(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),c.getString(6), c.getString(7)));
            } catch (Exception ex) {
                Toast.makeText(contexto, ex.toString(), Toast.LENGTH_LONG).show();
            }
            c.moveToNext();
        }
        c.close();
        db.close();
        return data;
    }

    /**
     * Same row mapping as list_by_CHAT_IDChat, over the unparameterized list_by_CHAT query.
     */
    public ArrayList<claseRoom> list_by_CHAT() {
        String query = "";
        ArrayList<claseRoom> data = new ArrayList<claseRoom>();
        DataBaseHelper helper = new DataBaseHelper(contexto);
        db = helper.getWritableDatabase();
        query = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_CHAT");
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            try {
                data.add(new claseRoom(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),c.getString(6), c.getString(7)));
            } catch (Exception ex) {
                Toast.makeText(contexto, ex.toString(), Toast.LENGTH_LONG).show();
            }
            c.moveToNext();
        }
        c.close();
        db.close();
        return data;
    }

    /**
     * Binds the given room's NomChat, as is and untrimmed, to the list_by_CHAT_NomChat statement.
     */
    public ArrayList<claseRoom> list_by_CHAT_NomChat(claseRoom obj) {
        String query = "";
        ArrayList<claseRoom> data = new ArrayList<claseRoom>();
        DataBaseHelper helper = new DataBaseHelper(contexto);
        db = helper.getWritableDatabase();
        query = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_CHAT_NomChat");
        Cursor c = db.rawQuery(query, new String[]{obj.getNomChat()});
        c.moveToFirst();

        while (!c.isAfterLast()) {
            try {
                data.add(new claseRoom(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),c.getString(6), c.getString(7)));
            } catch (Exception ex) {
                Toast.makeText(contexto, ex.toString(), Toast.LENGTH_LONG).show();
            }
            c.moveToNext();
        }
        c.close();
        db.close();
        return data;
    }

    /**
     * Binds IRNContacto1 then IRNContacto2 of obj to the list_by_CHAT_Contacto_Cruzado statement
     * and returns one room.
     */
    public claseRoom list_by_CHAT_Contacto_Cruzado(claseRoom obj) {
        String query = "";
        claseRoom data = new claseRoom();
        DataBaseHelper helper = new DataBaseHelper(contexto);
        db = helper.getWritableDatabase();
        query = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_CHAT_Contacto_Cruzado");
        Cursor c = db.rawQuery(query, new String[]{obj.getIRNContacto1(),obj.getIRNContacto2()});
        c.moveToFirst();

        // Each row replaces the previous result, so with two matches the second one is returned.
        // With none, the empty claseRoom built above comes back with id 0.
        while (!c.isAfterLast()) {
            try {
                data = new claseRoom(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),c.getString(6), c.getString(7));
            } catch (Exception ex) {
                Toast.makeText(contexto, ex.toString(), Toast.LENGTH_LONG).show();
            }
            c.moveToNext();
        }
        c.close();
        db.close();
        return data;
    }

    /**
     * Rewrites every field but id of the row whose IDChat equals obj's. Because IDChat is both set
     * and matched, the key itself does not change. Each string field must be non-null.
     */
    public long Update(claseRoom obj) {
        long registro = 0;
        DataBaseHelper helper = new DataBaseHelper(contexto);
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("IDChat", obj.getIDChat().trim());
        values.put("NomChat", obj.getNomChat().trim());
        values.put("IRNContacto1", obj.getIRNContacto1().trim());
        values.put("Contacto1", obj.getContacto1().trim());
        values.put("IRNContacto2", obj.getIRNContacto2().trim());
        values.put("Contacto2", obj.getContacto2().trim());
        values.put("Estado", obj.getEstado().trim());

        try {
            // The match uses the trimmed IDChat, as stored. Returns the number of rows changed, or 0
            // on error.
            registro = db.update("CHAT", values, "IDChat = ?", new String[]{obj.getIDChat().trim()});
        } catch (Exception ex) {
            Toast.makeText(contexto, "Error en el Update: " + ex.toString(), Toast.LENGTH_LONG).show();
            registro = 0;
        } finally {
            db.close();
        }
        return registro;
    }

    /**
     * Removes rows whose IDChat equals obj's IDChat as held, without trimming. Returns the count
     * removed, or 0 when an exception was caught.
     */
    public long Delete(claseRoom obj) {
        long registro = 0;
        DataBaseHelper helper = new DataBaseHelper(contexto);
        db = helper.getWritableDatabase();

        try {
            registro = db.delete("CHAT", "IDChat = ?", new String[]{String.valueOf(obj.getIDChat())});
        } catch (Exception ex) {
            Toast.makeText(contexto, "Error en el Delete: " + ex.toString(), Toast.LENGTH_LONG).show();
            registro = 0;
        } finally {
            db.close();
        }
        return registro;
    }
}
