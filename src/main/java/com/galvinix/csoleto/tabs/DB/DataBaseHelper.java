/*
 * Opens the SQLite database "TR4i.db" at version 1 through SQLiteOpenHelper, whose create and
 * upgrade hooks do nothing here. It also reads a named SQL statement from an XML raw resource: it
 * parses the resource, takes the first element whose tag is nameQuery, and returns that element's
 * first child text, trimmed.
 */
package com.galvinix.csoleto.tabs.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class DataBaseHelper extends SQLiteOpenHelper {

	protected Context contexto;

	/** Nombre de la base de datos **/
	public static final String DATA_BASE = "TR4i.db";
	/**
	 * Passed to SQLiteOpenHelper. Raising it would make the helper call onUpgrade, which is empty,
	 * on existing databases.
	 */
	private static final int VERSION_DB = 1;

	public DataBaseHelper(Context aContext) {
		super(aContext, DATA_BASE, null, VERSION_DB);
		this.contexto = aContext;
	}

	/**
	 * For a resource holding <listar>  SELECT * FROM t </listar>, the name "listar" gives "SELECT
	 * * FROM t". Any failure, such as a missing resource, bad XML or no element with that tag,
	 * shows the exception text in a toast and returns "".
	 */
	public static String getSqlSentece(Context context, final int rawId,
			final String nameQuery) {

		String lsSentencia = "";
		try (InputStream xmlInput = context.getResources().openRawResource(rawId)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder loader = factory.newDocumentBuilder();
			Document xmlQueries = loader.parse(xmlInput, null);
			lsSentencia = xmlQueries.getElementsByTagName(nameQuery).item(0).getChildNodes().item(0).getNodeValue().trim();
		} catch (Exception e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			return "";
		}
		return lsSentencia;
	}

	/**
	 * Instance version of getSqlSentece with the same steps and the same "" result on failure.
	 */
	private String getSenteceSql(Context context, final int rawId,
			final String nameQuery) {

		String lsSentencia = "";
		try (InputStream xmlInput = context.getResources().openRawResource(rawId)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder loader = factory.newDocumentBuilder();
			Document xmlQueries = loader.parse(xmlInput, null);
			lsSentencia = xmlQueries.getElementsByTagName(nameQuery).item(0).getChildNodes().item(0).getNodeValue().trim();
		} catch (Exception e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			return "";
		}
		return lsSentencia;
	}

	/**
	 * Left empty, so no tables are created when the database file is first made.
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}

}
