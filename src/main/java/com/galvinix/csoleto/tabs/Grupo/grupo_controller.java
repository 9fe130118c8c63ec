/*
 * Stores and reads claseGrupo records in the SQLite table GRUPO. Each method builds a new
 * DataBaseHelper, opens a writable database and loads its SQL text by key from the raw resource
 * sqls through getSqlSentece. It runs that SQL and closes the database before returning, except
 * ListC, which hands an open cursor back to the caller. Most failures are shown as long Toasts
 * instead of being thrown, so callers get a default result such as 0, an empty list or an empty
 * claseGrupo. The query methods expect seven columns in a fixed order, which they map straight
 * into the claseGrupo constructor.
 */
package com.galvinix.csoleto.tabs.Grupo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.galvinix.csoleto.tabs.DB.DataBaseHelper;
import com.galvinix.csoleto.tabs.R;

import java.util.ArrayList;

public class grupo_controller {

    private Context contexto;
    /**
     * Holds only the handle opened by the latest call; each method reassigns it.
     */
    private SQLiteDatabase db;

    public grupo_controller(Context contexto) {
        this.contexto=contexto;
    }

    /**
     * Runs the statement stored under "create_table_GRUPO". An SQL error becomes a Toast, and the
     * database is closed in every case.
     */
    public void create_table_Grupo (){

        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();
        String sql = conn.getSqlSentece(contexto,R.raw.sqls, "create_table_GRUPO");
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show();
        }finally {db.close();}
    }

    /**
     * Same flow as create_table_Grupo, using the "drop_table_GRUPO" statement.
     */
    public void drop_table_Grupo (){

        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();
        String sql = conn.getSqlSentece(contexto,R.raw.sqls, "drop_table_GRUPO");
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show();
        }finally {db.close();}
    }

    /**
     * Returns the insert result, which is the new row ID, or -1 when SQLite rejects the row. It
     * stays 0 only if an exception reaches the catch. The trimming happens before the try block,
     * so a null field throws to the caller.
     */
    public long Insert(claseGrupo grupos){

        long resultado = 0;
        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();

        ContentValues values = new ContentValues();
        // IRNGrupo is trimmed here, but Update writes it unchanged. A value with surrounding
        // spaces is therefore stored differently by the two paths.
        values.put("IRNGrupo", grupos.getIRNGrupo().trim());
        values.put("NomGrupo", grupos.getNomGrupo().trim());
        values.put("IRNAdmin1", grupos.getIRNAdmin1().trim());
        values.put("Admin1", grupos.getAdmin1().trim());
        values.put("Estado", grupos.getEstado().trim());
        // The count is stored as its decimal text; for example, 5 is put as "5".
        values.put("CantMsg", String.valueOf(grupos.getCantMsg()));

        try{
            resultado = db.insert("GRUPO", null, values);
        }catch (Exception e){
            Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show();
        }finally {db.close();}
        return resultado;
    }

    /**
     * Returns a live cursor over the "list_by_GRUPO" query, or null after a Toast on failure. The
     * database is left open here because closing it would invalidate the cursor, so the caller
     * owns the cursor and must close it.
     */
    public Cursor ListC()
    {
        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();

        Cursor resultado = null;
        String queryList = conn.getSqlSentece(contexto,R.raw.sqls, "list_by_GRUPO");

        try
        {
            resultado = db.rawQuery(queryList, null);
        }catch (Exception e){
            Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show();
        }
        return resultado;
    }

    /**
     * Binds the group number to the stored query's single parameter. With no matching rows,
     * moveToFirst leaves the cursor after the end, the loop does not run, and an empty list is
     * returned.
     */
    public ArrayList<claseGrupo> list_by_GRUPO_IRNGrupo(claseGrupo grupo)
    {
        ArrayList<claseGrupo> listaGrupos = new ArrayList<>();

        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();

        String querySearch = conn.getSqlSentece(contexto,R.raw.sqls, "list_by_GRUPO_IRNGrupo");
        // rawQuery is outside any try block, so an SQL error here propagates to the caller instead
        // of becoming a Toast.
        Cursor cursor = db.rawQuery(querySearch,new String[]{grupo.getIRNGrupo()});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            try {
                // Column order must be: 0 as a long, 1 to 5 as strings, and 6 as a long. A row
                // that fails to map is reported and skipped, and the loop moves on.
                claseGrupo items = new claseGrupo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6));
                listaGrupos.add(items);
            }catch(Exception e){
                Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show();
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return listaGrupos;
    }

    /**
     * Same pattern as list_by_GRUPO_IRNGrupo, filtered by the admin number IRNAdmin1.
     */
    public ArrayList<claseGrupo> list_by_GRUPO_Admin(claseGrupo grupo)
    {
        ArrayList<claseGrupo> listaGrupos = new ArrayList<>();

        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();

        String querySearch = conn.getSqlSentece(contexto,R.raw.sqls, "list_by_GRUPO_Admin");
        Cursor cursor = db.rawQuery(querySearch,new String[]{grupo.getIRNAdmin1()});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            try {
                claseGrupo items = new claseGrupo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6));
                listaGrupos.add(items);
            }catch(Exception e){
                Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show();
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return listaGrupos;
    }

    /**
     * Same pattern, binding the group name to the "list_by_GRUPO_NombreGrupo_Igual" query.
     */
    public ArrayList<claseGrupo> list_by_GRUPO_NombreGrupo_Igual(claseGrupo grupo)
    {
        ArrayList<claseGrupo> listaGrupos = new ArrayList<>();

        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();

        String querySearch = conn.getSqlSentece(contexto,R.raw.sqls, "list_by_GRUPO_NombreGrupo_Igual");
        Cursor cursor = db.rawQuery(querySearch,new String[]{grupo.getNomGrupo()});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            try {
                claseGrupo items = new claseGrupo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6));
                listaGrupos.add(items);
            }catch(Exception e){
                Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show();
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return listaGrupos;
    }

    /**
     * Reuses the "list_by_GRUPO_Admin" query but keeps only the last row read. With no match, it
     * returns the empty claseGrupo created at the start.
     */
    public claseGrupo list_by_GRUPO_Admin2(claseGrupo grupo)
    {
        claseGrupo items = new claseGrupo();

        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();

        String querySearch = conn.getSqlSentece(contexto,R.raw.sqls, "list_by_GRUPO_Admin");
        Cursor cursor = db.rawQuery(querySearch,new String[]{grupo.getIRNAdmin1()});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            try {
                items = new claseGrupo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6));
            }catch(Exception e){
                Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show();
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Binds two values in order, group number then Estado, which must match the order of the
     * placeholders in the stored query.
     */
    public ArrayList<claseGrupo> list_by_GRUPO_Estado(claseGrupo grupo)
    {
        ArrayList<claseGrupo> listaGrupos = new ArrayList<>();

        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();

        String querySearch = conn.getSqlSentece(contexto,R.raw.sqls, "list_by_GRUPO_Estado");
        Cursor cursor = db.rawQuery(querySearch,new String[]{grupo.getIRNGrupo(),grupo.getEstado()});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            try {
                claseGrupo items = new claseGrupo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6));
                listaGrupos.add(items);
            }catch(Exception e){
                Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show();
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return listaGrupos;
    }

    /**
     * Same pattern, using the "list_by_GRUPO_NombreGrupo" query key, which is separate from the
     * "_Igual" variant above.
     */
    public ArrayList<claseGrupo> list_by_GRUPO_NombreGrupo(claseGrupo grupo)
    {
        ArrayList<claseGrupo> listaGrupos = new ArrayList<>();

        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();

        String querySearch = conn.getSqlSentece(contexto,R.raw.sqls, "list_by_GRUPO_NombreGrupo");
        Cursor cursor = db.rawQuery(querySearch,new String[]{grupo.getNomGrupo()});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            try {
                claseGrupo items = new claseGrupo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6));
                listaGrupos.add(items);
            }catch(Exception e){
                Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show();
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return listaGrupos;
    }

    /**
     * Runs the same "list_by_GRUPO" statement as ListC, with no parameters, but copies every row
     * into a list and closes the cursor and database itself.
     */
    public ArrayList<claseGrupo> list_by_Grupos()
    {
        ArrayList<claseGrupo> listaGrupos = new ArrayList<>();

        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();

        String querySearch = conn.getSqlSentece(contexto,R.raw.sqls, "list_by_GRUPO");
        Cursor cursor = db.rawQuery(querySearch, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            try {
                claseGrupo items = new claseGrupo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6));
                listaGrupos.add(items);
            }catch(Exception e){
                Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show();
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return listaGrupos;
    }

    /**
     * Like list_by_GRUPO_Admin2, but by group name: it returns the last matching row, or an empty
     * claseGrupo when none match.
     */
    public claseGrupo list_by_GRUPO_NombreGrupo2(claseGrupo grupo)
    {
        claseGrupo items = new claseGrupo();

        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();

        String querySearch = conn.getSqlSentece(contexto,R.raw.sqls, "list_by_GRUPO_NombreGrupo");
        Cursor cursor = db.rawQuery(querySearch,new String[]{grupo.getNomGrupo()});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            try {
                items = new claseGrupo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6));
            }catch(Exception e){
                Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show();
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Returns column 0 of the last row produced by the "Get_Nuevo_Num_Grupo" query. It gives 0
     * when the query returns no rows, and 1 when reading a value throws. The empty argument array
     * binds nothing, the same as passing null.
     */
    public long Get_Nuevo_Num_Grupo (){

        long IRNGrupo = 0;

        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();

        String querySearch = conn.getSqlSentece(contexto,R.raw.sqls, "Get_Nuevo_Num_Grupo");
        Cursor cursor = db.rawQuery(querySearch, new String[] { });
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            try {
                IRNGrupo = cursor.getLong(0);
            } catch (Exception err) {
                Toast.makeText(this.contexto, err.toString(), Toast.LENGTH_LONG).show();
                IRNGrupo = 1;
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return IRNGrupo;
    }

    /**
     * Finds the row by IRNGrupo and rewrites every column, the key included, with the same value.
     * It returns the number of rows changed, which is 0 when nothing matches or an exception is
     * caught.
     */
    public long Update(claseGrupo grupos){

        long resultado = 0;
        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("IRNGrupo",  grupos.getIRNGrupo());
        values.put("NomGrupo", grupos.getNomGrupo().trim());
        values.put("IRNAdmin1", grupos.getIRNAdmin1().trim());
        values.put("Admin1", grupos.getAdmin1().trim());
        values.put("Estado", grupos.getEstado().trim());
        values.put("CantMsg", String.valueOf(grupos.getCantMsg()));

        try{
            resultado=db.update("GRUPO",values, "IRNGrupo = ?", new String[]{String.valueOf(grupos.getIRNGrupo())});
        }catch (Exception err){
            Toast.makeText(this.contexto, "Error en el Update: " + err.toString(), Toast.LENGTH_LONG).show();
        }finally {
            db.close();
        }
        return resultado;
    }

    /**
     * Removes the rows whose IRNGrupo equals the group's number and returns how many were deleted,
     * or 0 after a caught exception.
     */
    public long Delete(claseGrupo grupos){
        long resultado = 0;
        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();
        try{
            resultado = db.delete("GRUPO", "IRNGrupo = ?", new String[]{String.valueOf(grupos.getIRNGrupo())});
        }catch (Exception err){
            Toast.makeText(this.contexto, "Error en el Delete: " + err.toString(), Toast.LENGTH_LONG).show();
        }finally {db.close();}
        return resultado;
    }

    /**
     * A null where clause makes delete remove every row in GRUPO. The table itself stays, unlike
     * with drop_table_Grupo.
     */
    public long Delete_All(){
        long resultado = 0;
        DataBaseHelper conn = new DataBaseHelper(contexto);
        db = conn.getWritableDatabase();
        try{
            resultado = db.delete("GRUPO", null, null);
        }catch (Exception err){
            Toast.makeText(this.contexto, "Error en el Delete: " + err.toString(), Toast.LENGTH_LONG).show();
        }finally {db.close();}
        return resultado;
    }

}
