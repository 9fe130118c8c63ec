/*
 * Provides data access for the local CLIENTE table. Each method opens a writable database through
 * DataBaseHelper and runs either a named SQL statement loaded from the raw sqls resource or an
 * insert, update or delete built from ContentValues. It then closes the database before returning.
 * Query methods map each row's ten columns into a claseCliente, and the two process methods
 * combine a lookup by nit with Insert or a partial update to upsert a batch. Errors reach the user
 * as a toast and become 0, an empty list or a default claseCliente rather than an exception. ListC
 * alone returns an open cursor and leaves its database open.
 */
package com.galvinix.csoleto.tabs.Cliente;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.galvinix.csoleto.tabs.DB.DataBaseHelper;
import com.galvinix.csoleto.tabs.R;

import java.util.ArrayList;

public class Cliente_controller {
    private Context contexto;
    /**
     * Overwritten by every call with a fresh connection that is closed at the call's end, so one
     * instance must not run two calls at once: the first to finish would close the other's
     * database.
     */
    private SQLiteDatabase db;


    public Cliente_controller(Context c) {
        contexto = c;
    }

    /**
     * Runs the statement stored under "create_table_CLIENTE" in the sqls resource; any SQL failure
     * is shown as a toast, and the database is still closed.
     */
    public void create_table_CLIENTE (){
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sqlSentece = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "create_table_CLIENTE");
        try {
            db.execSQL(sqlSentece);
        } catch (Exception e) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            // Closed in finally so the connection is released even when execSQL throws.
            db.close();
        }
    }

    /**
     * Counterpart of create_table_CLIENTE using the "drop_table_CLIENTE" statement; failures are
     * toasted, not thrown.
     */
    public void drop_table_CLIENTE (){
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sqlSentece = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "drop_table_CLIENTE");
        try {
            db.execSQL(sqlSentece);
        } catch (Exception e) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            db.close();
        }
    }

    /**
     * Writes nine fields, each trimmed, so " 1234 " is stored as "1234"; every getter must return
     * non-null, because trim runs before the try block.
     */
    public long Insert(claseCliente usuario) {
        long valorCorrecto;
        db = new DataBaseHelper(contexto).getWritableDatabase();
        ContentValues valores = new ContentValues();
        valores.put("nitCliente", usuario.getNitCliente().trim());
        valores.put("NomCliente", usuario.getnNomCliente().trim());
        valores.put("Celular", usuario.getCelular().trim());
        valores.put("IMEI", usuario.getIMEI().trim());
        valores.put("Dispositivo", usuario.getDispositivo().trim());
        valores.put("Latitud", usuario.getLatitud().trim());
        valores.put("Longitud", usuario.getLongitud().trim());
        valores.put("Radio", usuario.getRadio().trim());
        valores.put("DescDispositivo", usuario.getDescDispositivo().trim());

        try {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails without
            // throwing; only a thrown exception turns into 0.
            valorCorrecto = db.insert("CLIENTE", null,valores);
        } catch(Exception e) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
            valorCorrecto = 0;
        } finally {
            db.close();
        }
        return valorCorrecto;
    }

    /**
     * Returns the open cursor of the "list_by_CLIENTE" query, or null if the query throws. The
     * database is left open because closing it would invalidate the cursor, so the caller must
     * close the cursor when done.
     */
    public Cursor ListC(){
        Cursor cursor = null;
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sqlSentece = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_CLIENTE");

        try {
            cursor = db.rawQuery(sqlSentece, null);
        } catch (Exception e) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
        }

        return cursor;

    }


    /**
     * Binds the client's nit as the single parameter of "list_by_CLIENTE3" and returns every
     * matching row; an empty list means no stored client has that nit, which processCliente uses
     * to choose between insert and update.
     */
    public ArrayList<claseCliente> list_by_CLIENTE3(claseCliente usuario){
        ArrayList<claseCliente> miLista = new ArrayList<>();
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sqlSentece = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_CLIENTE3");

        Cursor c = db.rawQuery(sqlSentece, new String[]{usuario.getNitCliente()});

        //Nos aseguramos de que existe al menos un registro
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya mas registros
            do {
                // Column 0 is read as a long and columns 1 to 9 as strings, in the order the
                // stored query selects them; a row that fails to map is toasted and skipped while
                // the loop continues.
                try {
                    miLista.add( new claseCliente(
                            c.getLong(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getString(5),
                            c.getString(6),
                            c.getString(7),
                            c.getString(8),
                            c.getString(9)
                    ) );
                } catch (Exception e) {
                    Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return miLista;
    }


    /**
     * Same row mapping as list_by_CLIENTE3, but the "list_by_CLIENTE5" statement is bound to the
     * client's name instead of the nit.
     */
    public ArrayList<claseCliente> list_by_CLIENTE5(claseCliente usuario){
        ArrayList<claseCliente> miLista = new ArrayList<>();
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sqlSentece = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_CLIENTE5");

        Cursor c = db.rawQuery(sqlSentece, new String[]{usuario.getnNomCliente()});

        //Nos aseguramos de que existe al menos un registro
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya mas registros
            do {
                try {
                    miLista.add( new claseCliente(
                            c.getLong(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getString(5),
                            c.getString(6),
                            c.getString(7),
                            c.getString(8),
                            c.getString(9)
                    ) );
                } catch (Exception e) {
                    Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return miLista;
    }


    /**
     * Runs the same nit query as list_by_CLIENTE3 but keeps one object: each row overwrites the
     * previous one, so the last row wins, and the default claseCliente is returned when nothing
     * matches.
     */
    public claseCliente list_by_CLIENTE6(claseCliente usuario){
        claseCliente miLista = new claseCliente();
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sqlSentece = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_CLIENTE3");

        Cursor c = db.rawQuery(sqlSentece, new String[]{usuario.getNitCliente()});

        //Nos aseguramos de que existe al menos un registro
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya mas registros
            do {
                try {
                    miLista= new claseCliente(
                            c.getLong(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getString(5),
                            c.getString(6),
                            c.getString(7),
                            c.getString(8),
                            c.getString(9)
                    ) ;
                } catch (Exception e) {
                    Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return miLista;
    }



    /**
     * Binds nit and Celular, in that order, as the two parameters of "list_by_Usuario_Password".
     * Like list_by_CLIENTE6, it returns the last matching row, or a default claseCliente when none
     * match, so a caller tells a match from a miss by the returned fields.
     */
    public claseCliente list_by_Usuario_Password(claseCliente usuario){
        claseCliente miLista = new claseCliente();
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sqlSentece = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_Usuario_Password");

        Cursor c = db.rawQuery(sqlSentece, new String[]{usuario.getNitCliente(),usuario.getCelular()});

        //Nos aseguramos de que existe al menos un registro
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya mas registros
            do {
                try {
                    miLista= new claseCliente(
                            c.getLong(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getString(5),
                            c.getString(6),
                            c.getString(7),
                            c.getString(8),
                            c.getString(9)
                    ) ;
                } catch (Exception e) {
                    Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return miLista;
    }


    /**
     * Runs "list_by_CLIENTE2" with no parameters and returns every row it selects; IMEI_ws uploads
     * exactly this list.
     */
    public ArrayList<claseCliente> list_by_CLIENTE2() {
        ArrayList<claseCliente> miLista = new ArrayList<>();
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sqlSentece = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_CLIENTE2");

        Cursor c = db.rawQuery(sqlSentece, null);

        //Nos aseguramos de que existe al menos un registro
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya mas registros
            do {
                try {
                    miLista.add( new claseCliente(
                            c.getLong(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getString(5),
                            c.getString(6),
                            c.getString(7),
                            c.getString(8),
                            c.getString(9)
                    ) );
                } catch (Exception e) {
                    Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return miLista;
    }

    /**
     * Reuses the "list_by_CLIENTE3" statement, binding the decimal text of id as its only
     * parameter, e.g. 42 becomes "42".
     */
    public ArrayList<claseCliente> list_by_CLIENTE(long id){
        ArrayList<claseCliente> miLista = new ArrayList<>();
        db = new DataBaseHelper(contexto).getWritableDatabase();
        String sqlSentece = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_CLIENTE3");

        Cursor c = db.rawQuery(sqlSentece,new String[]{String.valueOf(id)});

        //Nos aseguramos de que existe al menos un registro
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya mas registros
            do {
                try {
                    miLista.add( new claseCliente(
                            c.getLong(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getString(5),
                            c.getString(6),
                            c.getString(7),
                            c.getString(8),
                            c.getString(9)
                    ) );
                } catch (Exception e) {
                    Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return miLista;
    }

    /**
     * Rewrites all nine fields of the rows whose nit equals the given nit and returns the number
     * of changed rows: 0 when none match or the update throws.
     */
    public long Update(claseCliente usuario) {
        long valorCorrecto;
        db = new DataBaseHelper(contexto).getWritableDatabase();

        // Codigo Para Actualizar
        ContentValues updateValues = new ContentValues();


        // The nit is written and matched exactly as given, without the trim applied to the other
        // fields.
        updateValues.put("nitCliente", usuario.getNitCliente());
        updateValues.put("NomCliente", usuario.getnNomCliente().trim());
        updateValues.put("Celular", usuario.getCelular().trim());
        updateValues.put("IMEI", usuario.getIMEI().trim());
        updateValues.put("Dispositivo", usuario.getDispositivo().trim());
        updateValues.put("Latitud", usuario.getLatitud().trim());
        updateValues.put("Longitud", usuario.getLongitud().trim());
        updateValues.put("Radio", usuario.getRadio().trim());
        updateValues.put("DescDispositivo", usuario.getDescDispositivo().trim());

        try {
            valorCorrecto = db.update("CLIENTE", updateValues,
                    "nitCliente = ?", new String[] { String.valueOf(usuario.getNitCliente() ) });
        } catch(Exception e) {
            Toast.makeText(contexto, "Error en el Update: " +e.toString(),
                    Toast.LENGTH_LONG).show();
            valorCorrecto = 0;
        } finally {
            db.close();
        }
        return valorCorrecto;
    }

    /**
     * Updates only the six device and location fields for the matching nit; the stored nit, name
     * and Celular stay as they are. Returns the affected row count, or 0.
     */
    public long UpdateParcial(claseCliente usuario) {
        long valorCorrecto;
        db = new DataBaseHelper(contexto).getWritableDatabase();

        // Codigo Para Actualizar
        ContentValues updateValues = new ContentValues();

        updateValues.put("IMEI", usuario.getIMEI().trim());
        updateValues.put("Dispositivo", usuario.getDispositivo().trim());
        updateValues.put("Latitud", usuario.getLatitud().trim());
        updateValues.put("Longitud", usuario.getLongitud().trim());
        updateValues.put("Radio", usuario.getRadio().trim());
        updateValues.put("DescDispositivo", usuario.getDescDispositivo().trim());

        try {
            valorCorrecto = db.update("CLIENTE", updateValues,
                    "nitCliente = ?", new String[] { String.valueOf(usuario.getNitCliente() ) });
        } catch(Exception e) {
            Toast.makeText(contexto, "Error en el Update: " +e.toString(),
                    Toast.LENGTH_LONG).show();
            valorCorrecto = 0;
        } finally {
            db.close();
        }
        return valorCorrecto;
    }

    /**
     * Narrowest update: only DescDispositivo changes for the matching nit. Returns the affected
     * row count, or 0.
     */
    public long UpdateParcialRCIVA(claseCliente usuario) {
        long valorCorrecto;
        db = new DataBaseHelper(contexto).getWritableDatabase();

        // Codigo Para Actualizar
        ContentValues updateValues = new ContentValues();
        updateValues.put("DescDispositivo", usuario.getDescDispositivo().trim());

        try {
            valorCorrecto = db.update("CLIENTE", updateValues,
                    "nitCliente = ?", new String[] { String.valueOf(usuario.getNitCliente() ) });
        } catch(Exception e) {
            Toast.makeText(contexto, "Error en el Update: " +e.toString(),
                    Toast.LENGTH_LONG).show();
            valorCorrecto = 0;
        } finally {
            db.close();
        }
        return valorCorrecto;
    }


    /**
     * Removes the rows whose nit matches and returns how many were deleted: 0 if none matched or
     * the delete threw.
     */
    public long Delete(claseCliente usuario) {
        long valorCorrecto;
        db = new DataBaseHelper(contexto).getWritableDatabase();

        try {
            valorCorrecto = db.delete("CLIENTE",
                    "nitCliente = ?", new String[] { String.valueOf(usuario.getNitCliente()) } );
        } catch(Exception e) {
            Toast.makeText(contexto, "Error en el Delete: " +e.toString(),
                    Toast.LENGTH_LONG).show();
            valorCorrecto = 0;
        } finally {
            db.close();
        }
        return valorCorrecto;


    }


    /**
     * Upserts each client: it is looked up by nit, inserted if absent, and otherwise
     * partially updated. Each iteration overwrites valorCorrecto, so the result is 1 only if the
     * last operation succeeded. A null or empty list returns 0.
     */
    public int processCliente(ArrayList<claseCliente> check) {
        long valorCorrecto = 0;
        if(check == null) {
            Toast.makeText(contexto,"No existe valores para actualizar",
                    Toast.LENGTH_LONG).show();
            return 0;
        }

        try {
            for (claseCliente usuario : check) {
               // One lookup per client, with the database opened and closed inside
               // list_by_CLIENTE3; the local variable named claseCliente holds the resulting list.
               ArrayList<claseCliente> claseCliente= list_by_CLIENTE3(usuario);

                // The lookup is by nit, as UpdateParcial's: a stored nit with another Celular is
                // updated, not inserted again.
                if(claseCliente.isEmpty()){
                    valorCorrecto = Insert(usuario);
                }else{
                    valorCorrecto = UpdateParcial(usuario);
                }
            }

            // E.g. three clients where the first two insert rows 5 and 6 and the last
            // UpdateParcial changes 0 rows: valorCorrecto ends at 0, so 0 is returned. An Insert
            // result of -1 also fails this check.
            if(valorCorrecto > 0) return 1;

        } catch (Exception e) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
        }
        return  0;
    }

    /**
     * Same upsert as processCliente, except that an existing nit only gets its DescDispositivo
     * updated through UpdateParcialRCIVA, while a new nit is inserted with all fields. Returns 1
     * only when the last operation's result is positive, and 0 for a null or empty list or on an
     * exception.
     */
    public int processClienteRCIVA(ArrayList<claseCliente> check) {
        long valorCorrecto = 0;
        if(check == null) {
            Toast.makeText(contexto,"No existe valores para actualizar",
                    Toast.LENGTH_LONG).show();
            return 0;
        }

        try {
            for (claseCliente usuario : check) {
                ArrayList<claseCliente> claseCliente= list_by_CLIENTE3(usuario);

                // A nit already in CLIENTE takes the narrow update path, so the name, Celular and
                // device fields of an existing client are not overwritten here.
                if(claseCliente.isEmpty()){
                    valorCorrecto = Insert(usuario);
                }else{
                    valorCorrecto = UpdateParcialRCIVA(usuario);
                }
            }

            if(valorCorrecto > 0) return 1;

        } catch (Exception e) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
        }
        return  0;
    }
}
