package com.galvinix.csoleto.tabs.Mensaje;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.galvinix.csoleto.tabs.DB.DataBaseHelper;
import com.galvinix.csoleto.tabs.R;

import java.util.ArrayList;

/**
 * Each method opens a fresh writable database. db holds only the last one opened, so no method may
 * rely on a handle from an earlier call. SQL text is read by key from the raw resource sqls.
 */
public class mensaje_controller {
	//variables globales
	private Context contexto;
	private SQLiteDatabase db;

	//Constructor
	public mensaje_controller(Context c){
		contexto = c;
	}
	/*****************************************************************
	 *                  METODOS TABLA MENSAJE                        *
	 *****************************************************************/		
	// Crea la Tabla MENSAJE
	public void create_table_MENSAJE() {
		//apertura la Base de datos
		db = new DataBaseHelper(contexto).getWritableDatabase();
		//obtiene la sentencia SQL
		String sql = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "create_table_MENSAJE");
		try{
			//ejecuta crear la tabla MENSAJE
			db.execSQL(sql);
		}
		catch(Exception e)
		{
			// Errors are shown to the user and swallowed. The caller gets no sign that the table
			// was not created.
			Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
		}
		finally
		{
			db.close();
		}
	}
	// Borra la Tabla MENSAJE
	public void drop_table_MENSAJE() {
		//apertura la Base de datos
		db = new DataBaseHelper(contexto).getWritableDatabase();
		//obtiene la sentencia SQL
		String sql = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "drop_table_MENSAJE");
		try{
			//ejecuta eliminar la tabla MENSAJE
			db.execSQL(sql);
		}
		catch(Exception e)
		{
			Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
		}
		finally
		{
			db.close();
		}
	}
	//Métodos INSERT - UPDATE - DELETE ***************************************************
	public long Insert(claseMensaje c){
		//apertura la Base de datos
		db = new DataBaseHelper(contexto).getWritableDatabase();
		// Stays 0 only if insert throws. SQLiteDatabase.insert itself returns -1 on failure, so
		// callers may see either value.
		long creado=0;
		ContentValues cv;
		cv = new ContentValues();
		// Asignan los valores en cada campo del registro de acuerdo a la estructura de la tabla
		cv.put("FechaHora",c.getFechaHora().trim());
		cv.put("Mensaje",c.getMensaje().trim());
		cv.put("IRNContacto1",c.getIRNContacto1().trim());
		cv.put("Contacto1",c.getContacto1().trim());
		cv.put("IRNContacto2",c.getIRNContacto2().trim());
		cv.put("Contacto2",c.getContacto2().trim());
		cv.put("Estado",c.getEstado().trim());
		//ejecuta el INSERT en la base de datos
		try{
			creado=db.insert("MENSAJE", null, cv);
		}
		catch(Exception e){
			Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
		}
		finally{
			db.close();
		}
		return creado;
	}
	//	Listar Mensajes
	public Cursor ListC() {
		//apertura la Base de datos
		db = new DataBaseHelper(contexto).getWritableDatabase();
		//obtiene la sentencia SQL
		String sql = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_MENSAJE");
		// Returns null if the query throws. The database is left open because the returned cursor
		// still reads from it.
		Cursor cu = null;
		try{
			//ejecuta el SELECT
			cu = db.rawQuery(sql, null);
		}catch(Exception e){
			Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
		}
		//returna todos los mensaje almacenados en la tabla
		return cu;

	}
	//Muestra todos los mensajes (ENVIADOS)
	public ArrayList<claseMensaje> list_by_MENSAJE_Enviados(String s) {
		ArrayList<claseMensaje> items = new ArrayList<claseMensaje>();
		//apertura la Base de datos
		db = new DataBaseHelper(contexto).getWritableDatabase();
		//obtiene la sentencia SQL
		String sql = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_MENSAJE_Enviados");
		//ejecuta el SELECT
		Cursor cu = db.rawQuery(sql,new String[] { s.toString() });
		// On an empty result moveToFirst fails and isAfterLast is already true, so an empty list
		// is returned.
		cu.moveToFirst();//nos aseguramos que cursor esté al inicio
		while (!cu.isAfterLast()) {
			// Columns 0 to 7 must match the SELECT stored under this key and the claseMensaje
			// constructor order. A row that fails to read is skipped with a toast, and the loop
			// goes on.
			try{
				//se crea la lista con los resultados de la consulta
				items.add(new claseMensaje(cu.getLong(0),cu.getString(1),cu.getString(2),cu.getString(3),cu.getString(4),cu.getString(5),cu.getString(6),cu.getString(7)));
			}
			catch(Exception e){
				Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
			}
			//se avanza un registro en la lectura
			cu.moveToNext();
		}
		cu.close();
		db.close();
		return items;
	}	
	//Muestra todos los mensajes (RECIBIDOS)
	public ArrayList<claseMensaje> list_by_MENSAJE_Recibido(String s) {
		// Row mapping and skip-on-error rule are the same as in list_by_MENSAJE_Enviados. The
		// single placeholder is bound to s.
		ArrayList<claseMensaje> items = new ArrayList<claseMensaje>();
		//apertura la Base de datos
		db = new DataBaseHelper(contexto).getWritableDatabase();
		//obtiene la sentencia SQL
		String sql = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_MENSAJE_Recibido");
		//ejecuta el SELECT
		Cursor cu = db.rawQuery(sql,new String[] { s.toString() });
		cu.moveToFirst();//nos aseguramos que cursor esté al inicio
		while (!cu.isAfterLast()) {
			try{
				//se crea la lista con los resultados de la consulta
				items.add(new claseMensaje(cu.getLong(0),cu.getString(1),cu.getString(2),cu.getString(3),cu.getString(4),cu.getString(5),cu.getString(6),cu.getString(7)));
			}
			catch(Exception e){
				Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
			}
			//se avanza un registro en la lectura
			cu.moveToNext();
		}
		cu.close();
		db.close();
		return items;
	}
	//Constultamos si existe el mensaje recibido
	public ArrayList<claseMensaje> list_by_MENSAJE_Recibido_Existe(claseMensaje c) {
		// The SQL must hold two placeholders, bound as IRNContacto1 then IRNContacto2. Both must
		// be non-null.
		ArrayList<claseMensaje> items = new ArrayList<claseMensaje>();
		//apertura la Base de datos
		db = new DataBaseHelper(contexto).getWritableDatabase();
		//obtiene la sentencia SQL
		String sql = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_MENSAJE_Recibido_Existe");
		//ejecuta el SELECT
		Cursor cu = db.rawQuery(sql,new String[] { c.getIRNContacto1().toString(), c.getIRNContacto2().toString()});
		cu.moveToFirst();//nos aseguramos que cursor esté al inicio
		while (!cu.isAfterLast()) {
			try{
				//se crea la lista con los resultados de la consulta
				items.add(new claseMensaje(cu.getLong(0),cu.getString(1),cu.getString(2),cu.getString(3),cu.getString(4),cu.getString(5),cu.getString(6),cu.getString(7)));
			}
			catch(Exception e){
				Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
			}
			//se avanza un registro en la lectura
			cu.moveToNext();
		}
		cu.close();
		db.close();
		return items;
	}		
	//Muestra los Mensajes por Estado
	public ArrayList<claseMensaje> list_by_MENSAJE_Recibido_Estado(claseMensaje c) {
		// The SQL must hold three placeholders, bound as IRNContacto1, IRNContacto2, then Estado.
		ArrayList<claseMensaje> items = new ArrayList<claseMensaje>();
		//apertura la Base de datos
		db = new DataBaseHelper(contexto).getWritableDatabase();
		//obtiene la sentencia SQL
		String sql = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_MENSAJE_Recibido_Estado");
		//ejecuta el SELECT
		Cursor cu = db.rawQuery(sql,new String[] { c.getIRNContacto1().toString(), c.getIRNContacto2().toString(), c.getEstado().toString()});
		cu.moveToFirst();//nos aseguramos que cursor esté al inicio
		while (!cu.isAfterLast()) {
			try{
				//se crea la lista con los resultados de la consulta
				items.add(new claseMensaje(cu.getLong(0),cu.getString(1),cu.getString(2),cu.getString(3),cu.getString(4),cu.getString(5),cu.getString(6),cu.getString(7)));
			}
			catch(Exception e){
				Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
			}
			//se avanza un registro en la lectura
			cu.moveToNext();
		}
		cu.close();
		db.close();
		return items;
	}		
	//Muestra los Mensajes por Estado
	public ArrayList<claseMensaje> list_by_MENSAJE_Estado(String s,String t) {
		// Two placeholders, bound in the order s then t. Both must be non-null.
		ArrayList<claseMensaje> items = new ArrayList<claseMensaje>();
		//apertura la Base de datos
		db = new DataBaseHelper(contexto).getWritableDatabase();
		//obtiene la sentencia SQL
		String sql = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_MENSAJE_Estado");
		//ejecuta el SELECT
		Cursor cu = db.rawQuery(sql,new String[] {s.toString(),t.toString()});
		cu.moveToFirst();//nos aseguramos que cursor esté al inicio
		while (!cu.isAfterLast()) {
			try{
				//se crea la lista con los resultados de la consulta
				items.add(new claseMensaje(cu.getLong(0),cu.getString(1),cu.getString(2),cu.getString(3),cu.getString(4),cu.getString(5),cu.getString(6),cu.getString(7)));
			}
			catch(Exception e){
				Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
			}
			//se avanza un registro en la lectura
			cu.moveToNext();
		}
		cu.close();
		db.close();
		return items;
	}	
	//Muestra los Mensajes por contenido
	public ArrayList<claseMensaje> list_by_MENSAJE_Contenido(claseMensaje c) {
		// The message is passed as given, whereas Insert and Update store it trimmed.
		ArrayList<claseMensaje> items = new ArrayList<claseMensaje>();
		//apertura la Base de datos
		db = new DataBaseHelper(contexto).getWritableDatabase();
		//obtiene la sentencia SQL
		String sql = DataBaseHelper.getSqlSentece(contexto, R.raw.sqls, "list_by_MENSAJE_Contenido");
		//ejecuta el SELECT
		Cursor cu = db.rawQuery(sql,new String[] { c.getMensaje()});
		cu.moveToFirst();//nos aseguramos que cursor esté al inicio
		while (!cu.isAfterLast()) {
			try{
				//se crea la lista con los resultados de la consulta
				items.add(new claseMensaje(cu.getLong(0),cu.getString(1),cu.getString(2),cu.getString(3),cu.getString(4),cu.getString(5),cu.getString(6),cu.getString(7)));
			}
			catch(Exception e){
				Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show();
			}
			//se avanza un registro en la lectura
			cu.moveToNext();
		}
		cu.close();
		db.close();
		return items;
	}	
	// Edita un registro específico
	public long Update(claseMensaje c){
		int valor=0;
		long actualizado=0;
		//apertura la Base de datos
		db = new DataBaseHelper(contexto).getWritableDatabase();
		//definimos un objetos del tipo ContentValues cvUpDate
		ContentValues cvUpDate = new ContentValues();
		// Asignan los valores en cada campo del registro de acuerdo a la estructura de la tabla
		cvUpDate.put("FechaHora",c.getFechaHora().trim());
		cvUpDate.put("Mensaje",c.getMensaje().trim());
		cvUpDate.put("IRNContacto1",c.getIRNContacto1().trim());
		cvUpDate.put("Contacto1",c.getContacto1().trim());
		cvUpDate.put("IRNContacto2",c.getIRNContacto2().trim());
		cvUpDate.put("Contacto2",c.getContacto2().trim());
		cvUpDate.put("Estado",c.getEstado().trim());
		// The row is matched on FechaHora and IRNContacto1 as passed, untrimmed, while the new
		// values are stored trimmed. Returns the count of rows changed: 0 on no match or error,
		// and more than 1 if several rows share the pair.
		try{
			//modifica el registro
			valor=db.update("MENSAJE", cvUpDate, "FechaHora=? and IRNContacto1=? ", 
					new String[] {String.valueOf(c.getFechaHora()),String.valueOf(c.getIRNContacto1())});
			actualizado=valor;
		}
		catch(Exception e){
			Toast.makeText(contexto,"Error en el Update: "+ e.toString(), Toast.LENGTH_LONG).show();
		}finally{
			db.close();
		}
		return actualizado;
	}
	// Borra un registro específico	
	public long Delete(claseMensaje c){
		int valor=0;
		long borrado=0;
		//apertura la Base de datos
		db = new DataBaseHelper(contexto).getWritableDatabase();
		// Uses the same FechaHora and IRNContacto1 key as Update. Returns rows removed, with 0
		// both for no match and for an error.
		try{
			//elimina el registro
			valor=db.delete("MENSAJE", "FechaHora=? and IRNContacto1=? ", 
					new String[] {String.valueOf(c.getFechaHora()),String.valueOf(c.getIRNContacto1())});
			borrado=valor;
		}
		catch(Exception e){
			Toast.makeText(contexto,"Error en el Delete: "+e.toString(), Toast.LENGTH_LONG).show();
		}
		finally{
			db.close();	
		}
		return borrado;
	}
}
