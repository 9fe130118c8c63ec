/*
 * Reads and writes rows of the PAGOS payments table in the app's SQLite database. Every method
 * builds a DataBaseHelper from the stored context, opens a writable database into the shared db
 * field, runs one statement and then closes it, except list_by_PAGOS_C. The create, drop and query
 * SQL comes from DataBaseHelper.getSqlSentece by a key into the R.raw.sqls resource, while insert,
 * update and delete use the SQLiteDatabase helpers with ContentValues. Errors caught inside the
 * try blocks are shown as long Toasts instead of being thrown, and the list methods build one
 * clasePagos per cursor row by column position.
 */
package com.galvinix.csoleto.tabs.Pagos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.galvinix.csoleto.tabs.DB.DataBaseHelper;
import com.galvinix.csoleto.tabs.R;

import java.util.ArrayList;

public class pagos_controller {
    /**
     * Reassigned by every method with a newly opened database, so it holds only the connection of
     * the latest call; that call closes it, except list_by_PAGOS_C, whose cursor still reads
     * through it.
     */
    private SQLiteDatabase db;
    /**
     * Used both to build each DataBaseHelper and to show the error Toasts.
     */
    private Context contexto;
    public pagos_controller(Context contexto) {
        this.contexto=contexto;
    }
    /**
     * Runs the statement stored under create_table_PAGOS; an execSQL failure is reported by Toast
     * and swallowed, and the finally block closes the database in both cases.
     */
    public void create_table_Pagos() {//CREAR TABLA
        DataBaseHelper adbHelper = new DataBaseHelper(contexto);
        this.db = adbHelper.getWritableDatabase();
        String sql = DataBaseHelper.getSqlSentece(this.contexto, R.raw.sqls, "create_table_PAGOS");
        try {
            this.db.execSQL(sql);
        } catch (Exception e) {
            Toast.makeText(this.contexto, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            this.db.close();
        }
    }
    /**
     * Same flow as create_table_Pagos but with the drop_table_PAGOS statement, so any stored
     * payments are lost when it succeeds.
     */
    public void drop_table_Pagos() {//ELIMINA TABLA
        DataBaseHelper adbHelper = new DataBaseHelper(this.contexto);
        this.db = adbHelper.getWritableDatabase();
        String sql = DataBaseHelper.getSqlSentece(this.contexto, R.raw.sqls, "drop_table_PAGOS");
        try {
            this.db.execSQL(sql);
        } catch (Exception e) {
            Toast.makeText(this.contexto, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            this.db.close();
        }
    }
    /**
     * Returns the new row id from SQLiteDatabase.insert, which gives -1 when the insert fails; the
     * catch block gives 0 instead, so both -1 and 0 mean no row was added.
     */
    public long Insert(clasePagos clasePagos) {//INSERTAR PAGO
        long insert;
        DataBaseHelper adbHelper = new DataBaseHelper(contexto);
        this.db = adbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Numeric fields are stored as their text form, for example a Monto of 150.5 becomes
        // "150.5" and a NroCuota of 3 becomes "3".
        cv.put("Atributo1", String.valueOf(clasePagos.getAtributo1()));
        cv.put("Atributo2", String.valueOf(clasePagos.getAtributo2()));
        // trim is called before the try block, so Codigo, Nombre, CodCta, Fecha, NroFactura and
        // Atributo3 must be non-null or a NullPointerException leaves the method.
        cv.put("Codigo", clasePagos.getCodigo().trim());//Codigo del alumno
        cv.put("Nombre", clasePagos.getNombre().trim());//Nombre del Alumno
        cv.put("CodCta", clasePagos.getCodCta().trim());//Código de Cuenta
        cv.put("Monto", String.valueOf(clasePagos.getMonto()));//Monto del pago
        cv.put("Fecha", clasePagos.getFecha().trim());
        cv.put("NroCuota", String.valueOf(clasePagos.getNroCuota()));//Nro de cuota
        cv.put("NroFactura", clasePagos.getNroFactura().trim());//Nro de factura
        cv.put("Atributo3", clasePagos.getAtributo3().trim());
        try {
            insert=this.db.insert("PAGOS", null, cv);
        } catch (Exception e) {
            insert=0;
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            this.db.close();
        }
        return insert;
    }
    /**
     * Returns the live cursor instead of a list, so the database is not closed here; the caller
     * owns the cursor and must close it. Returns null when the query throws.
     */
    public Cursor list_by_PAGOS_C() {//LISTA TODOS LOS PAGOS
        DataBaseHelper adbHelper = new DataBaseHelper(this.contexto);
        this.db = adbHelper.getWritableDatabase();
        String sql = DataBaseHelper.getSqlSentece(this.contexto, R.raw.sqls, "list_by_PAGOS");
        Cursor result = null;
        try {
            result = this.db.rawQuery(sql, null);
        } catch (Exception e) {
            Toast.makeText(this.contexto, e.toString(), Toast.LENGTH_LONG).show();
        }
        return result;
    }
    /**
     * Reads every row returned by the list_by_PAGOS query into a new list; the cursor and database
     * are closed after the loop.
     */
    public ArrayList<clasePagos> list_by_PAGOS() {//LISTA TODOS LOS PAGOS
        ArrayList<clasePagos> lista_by_PAGOS = new ArrayList();
        DataBaseHelper adbHelper = new DataBaseHelper(this.contexto);
        this.db = adbHelper.getWritableDatabase();
        String sql = DataBaseHelper.getSqlSentece(this.contexto, R.raw.sqls, "list_by_PAGOS");
        // rawQuery sits outside any try block, so a query error propagates to the caller instead
        // of becoming a Toast.
        Cursor result = this.db.rawQuery(sql, new String[0]);
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never runs
        // and an empty list is returned.
        for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
            try {
                // Columns are read by position, so the query must return eleven columns typed
                // long, int, int, three strings, double, string, int and two strings, in that
                // order, to match this constructor.
                lista_by_PAGOS.add(new clasePagos(result.getLong(0), result.getInt(1), result.getInt(2), result.getString(3), result.getString(4), result.getString(5), result.getDouble(6),result.getString(7), result.getInt(8), result.getString(9), result.getString(10)));
            } catch (Exception e) {
                // A row that fails to convert is reported and skipped; the loop goes on with the
                // next row.
                Toast.makeText(this.contexto, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
        result.close();
        db.close();
        return lista_by_PAGOS;
    }
    /**
     * Binds the student code as given, without trimming, as the single query argument; an
     * unmatched code gives an empty list.
     */
    public ArrayList<clasePagos> list_by_PAGOS_CodAlumno(clasePagos clasePagos) {//LISTA LOS PAGOS DE UN ALUMNO
        ArrayList<clasePagos> lista_by_PAGOS_CodAlumno = new ArrayList();
        DataBaseHelper adbHelper = new DataBaseHelper(this.contexto);
        this.db = adbHelper.getWritableDatabase();
        String sql = DataBaseHelper.getSqlSentece(this.contexto, R.raw.sqls, "list_by_PAGOS_CodAlumno");
        Cursor result = this.db.rawQuery(sql, new String[]{clasePagos.getCodigo()});
        for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
            try {
                lista_by_PAGOS_CodAlumno.add(new clasePagos(result.getLong(0), result.getInt(1), result.getInt(2), result.getString(3), result.getString(4), result.getString(5), result.getDouble(6), result.getString(7), result.getInt(8), result.getString(9), result.getString(10)));
            } catch (Exception e) {
                Toast.makeText(this.contexto, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
        result.close();
        db.close();
        return lista_by_PAGOS_CodAlumno;
    }
    /**
     * Same flow as list_by_PAGOS_CodAlumno with the list_by_MaxPAGOS_CodAlumno statement; the list
     * holds whatever rows that query returns for the code.
     */
    public ArrayList<clasePagos> list_by_MaxPAGOS_CodAlumno(clasePagos clasePagos) {//LISTA LOS PAGOS DE UN ALUMNO
        ArrayList<clasePagos> lista_by_MaxPAGOS_CodAlumno = new ArrayList();
        DataBaseHelper adbHelper = new DataBaseHelper(this.contexto);
        this.db = adbHelper.getWritableDatabase();
        String sql = DataBaseHelper.getSqlSentece(this.contexto, R.raw.sqls, "list_by_MaxPAGOS_CodAlumno");
        Cursor result = this.db.rawQuery(sql, new String[]{clasePagos.getCodigo()});
        for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
            try {
                lista_by_MaxPAGOS_CodAlumno.add(new clasePagos(result.getLong(0), result.getInt(1), result.getInt(2), result.getString(3), result.getString(4), result.getString(5), result.getDouble(6), result.getString(7), result.getInt(8), result.getString(9), result.getString(10)));
            } catch (Exception e) {
                Toast.makeText(this.contexto, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
        result.close();
        db.close();
        return lista_by_MaxPAGOS_CodAlumno;
    }

    /**
     * Binds the name exactly as given, so any wildcard characters must be added by the caller, as
     * vista_pagos_line does with % on both sides.
     */
    public ArrayList<clasePagos> list_by_PAGOS_NomAlumno(clasePagos clasePagos) {//LISTA LOS PAGOS DE UN ALUMNO
        ArrayList<clasePagos> lista_by_NomAlumno = new ArrayList();
        DataBaseHelper adbHelper = new DataBaseHelper(this.contexto);
        this.db = adbHelper.getWritableDatabase();
        String sql = DataBaseHelper.getSqlSentece(this.contexto, R.raw.sqls, "list_by_PAGOS_NomAlumno");
        Cursor result = this.db.rawQuery(sql, new String[]{clasePagos.getNombre()});
        for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
            try {
                lista_by_NomAlumno.add(new clasePagos(result.getLong(0), result.getInt(1), result.getInt(2), result.getString(3), result.getString(4), result.getString(5), result.getDouble(6), result.getString(7), result.getInt(8), result.getString(9), result.getString(10)));
            } catch (Exception e) {
                Toast.makeText(this.contexto, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
        result.close();
        db.close();
        return lista_by_NomAlumno;
    }
    /**
     * Binds the date string untrimmed, so it has to match the stored Fecha text, which Insert and
     * Update store trimmed.
     */
    public ArrayList<clasePagos> list_by_PAGOS_Fecha(clasePagos clasePagos) {//LISTA TODOS LOS PAGOS QUE SE REALIZARON EN UNA FECHA
        ArrayList<clasePagos> lista_by_PAGOS_Fecha = new ArrayList();
        DataBaseHelper adbHelper = new DataBaseHelper(this.contexto);
        this.db = adbHelper.getWritableDatabase();
        String sql = DataBaseHelper.getSqlSentece(this.contexto, R.raw.sqls, "list_by_PAGOS_Fecha");
        Cursor result = this.db.rawQuery(sql, new String[]{clasePagos.getFecha()});
        for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
            try {
                lista_by_PAGOS_Fecha.add(new clasePagos(result.getLong(0), result.getInt(1), result.getInt(2), result.getString(3), result.getString(4), result.getString(5), result.getDouble(6),result.getString(7), result.getInt(8), result.getString(9), result.getString(10)));
            } catch (Exception e) {
                Toast.makeText(this.contexto, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
        result.close();
        db.close();
        return lista_by_PAGOS_Fecha;
    }
    /**
     * The int cuota number is bound as text, for example 3 becomes "3".
     */
    public ArrayList<clasePagos> list_by_PAGOS_NroCuota(clasePagos clasePagos) {//LISTA TODOS LOS PAGOS DE UNA CUOTA
        ArrayList<clasePagos> lista_by_PAGOS_NroCuota = new ArrayList();
        DataBaseHelper adbHelper = new DataBaseHelper(this.contexto);
        this.db = adbHelper.getWritableDatabase();
        String sql = DataBaseHelper.getSqlSentece(this.contexto, R.raw.sqls, "list_by_PAGOS_NroCuota");
        Cursor result = this.db.rawQuery(sql, new String[]{String.valueOf(clasePagos.getNroCuota())});
        for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
            try {
                lista_by_PAGOS_NroCuota.add(new clasePagos(result.getLong(0), result.getInt(1), result.getInt(2), result.getString(3), result.getString(4), result.getString(5), result.getDouble(6), result.getString(7), result.getInt(8), result.getString(9), result.getString(10)));
            } catch (Exception e) {
                Toast.makeText(this.contexto, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
        result.close();
        db.close();
        return lista_by_PAGOS_NroCuota;
    }

    /**
     * Binds the invoice number untrimmed as the single query argument.
     */
    public ArrayList<clasePagos> list_by_PAGOS_NroFactura(clasePagos clasePagos) {//LISTA TODOS LOS PAGOS DE UN # DE FACTURA
        ArrayList<clasePagos> lista_by_PAGOS_NroFactura = new ArrayList();
        DataBaseHelper adbHelper = new DataBaseHelper(this.contexto);
        this.db = adbHelper.getWritableDatabase();
        String sql = DataBaseHelper.getSqlSentece(this.contexto, R.raw.sqls, "list_by_PAGOS_NroFactura");
        Cursor result = this.db.rawQuery(sql, new String[]{clasePagos.getNroFactura()});
        for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
            try {
                lista_by_PAGOS_NroFactura.add(new clasePagos(result.getLong(0), result.getInt(1), result.getInt(2), result.getString(3), result.getString(4), result.getString(5), result.getDouble(6), result.getString(7), result.getInt(8), result.getString(9), result.getString(10)));
            } catch (Exception e) {
                Toast.makeText(this.contexto, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
        result.close();
        db.close();
        return lista_by_PAGOS_NroFactura;
    }
    /**
     * Each row overwrites the result, so the returned object is the last row read; with no rows it
     * is the default clasePagos from the no-argument constructor, never null.
     */
    public clasePagos list_by_PAGOS_CodAlumno_Top1(clasePagos clasePagos) {//Devuelve el ultimo pago de un alumno
        clasePagos list_by_clasePagos = new clasePagos();
        DataBaseHelper adbHelper = new DataBaseHelper(this.contexto);
        this.db = adbHelper.getWritableDatabase();
        String sql = DataBaseHelper.getSqlSentece(this.contexto, R.raw.sqls, "list_by_PAGOS_CodAlumno_Top1");
        Cursor result = this.db.rawQuery(sql, new String[]{clasePagos.getCodigo()});
        for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
            try {
                list_by_clasePagos = new clasePagos(result.getLong(0), result.getInt(1), result.getInt(2), result.getString(3), result.getString(4), result.getString(5), result.getDouble(6), result.getString(7), result.getInt(8), result.getString(9), result.getString(10));
            } catch (Exception e) {
                Toast.makeText(this.contexto, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
        result.close();
        db.close();
        return list_by_clasePagos;
    }
    /**
     * Rows are matched on Codigo, NroCuota and Fecha together, and all ten columns, those three
     * included, are rewritten from cpga. Returns the number of rows changed, 0 when nothing
     * matched or the update threw.
     */
    public long Update(clasePagos cpga) {//ACTUALIZAR CUOTAS
        long update = 0;
        DataBaseHelper mDbHelper = new DataBaseHelper(this.contexto);
        this.db = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Atributo1",String.valueOf(cpga.getAtributo1()));
        cv.put("Atributo2",String.valueOf(cpga.getAtributo2()));
        cv.put("Codigo", cpga.getCodigo().trim());//Codigo del alumno
        cv.put("Nombre", cpga.getNombre().trim());//Nombre del Alumno
        cv.put("CodCta", cpga.getCodCta().trim());//Código de Cuenta
        cv.put("Monto", String.valueOf(cpga.getMonto()));//Monto del pago
        cv.put("Fecha", cpga.getFecha().trim());
        cv.put("NroCuota",String.valueOf(cpga.getNroCuota()));//Nro de cuota
        cv.put("NroFactura", cpga.getNroFactura().trim());//Nro de factura
        cv.put("Atributo3", cpga.getAtributo3().trim());
        try {
            // The where values are not trimmed while the new values are: a code of " A1" matches
            // rows stored as " A1" and writes "A1".
            update = this.db.update("PAGOS", cv, "Codigo = ? and NroCuota = ? and Fecha = ?", new String[]{String.valueOf(cpga.getCodigo()), String.valueOf(cpga.getNroCuota()),cpga.getFecha()});
        } catch (Exception e) {
            Toast.makeText(this.contexto, "Error en el Update: " + e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            this.db.close();
        }
        return update;
    }
    /**
     * Deletes every row sharing the Codigo, NroCuota and Fecha of cpga and returns how many went,
     * 0 when none matched or the delete threw.
     */
    public long Delete(clasePagos cpga) {//BORRAR PAGOS
        long delete = 0;
        DataBaseHelper mDbHelper = new DataBaseHelper(this.contexto);
        this.db = mDbHelper.getWritableDatabase();
        try {
            delete = this.db.delete("PAGOS", "Codigo = ? and NroCuota = ? and Fecha = ?", new String[]{String.valueOf(cpga.getCodigo()), String.valueOf(cpga.getNroCuota()),cpga.getFecha()});
        } catch (Exception e) {
            Toast.makeText(this.contexto, "Error en el Delete: " + e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            this.db.close();
        }
        return delete;
    }
}
