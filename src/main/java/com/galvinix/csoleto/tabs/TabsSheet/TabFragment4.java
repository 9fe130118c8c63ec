/*
 * Fragment for one tab that gives an employee attendance and vacation PDF reports, an RCIVA form,
 * boleta PDF downloads and a location-checked marcaje routine. onActivityCreated reads the
 * logged-in claseCliente from the activity's extras, records the last GPS fix and its street
 * address, routes every button through ClickBoton and, when a ping succeeds on a worker thread,
 * creates asistencia_ws and vacaciones_ws for the current period. The report methods query local
 * tables through ClaseGenerica36_Controller and ClaseGenerica29_Controller, write one shared PDF
 * under Exportados on external storage with iText, and open it in VerPdf and in an external
 * viewer. Boleta files come either from Firebase Storage or from an SFTP server reached with JSch
 * on an AsyncTask, and are saved into the same Exportados folder. vp_Usuario, IMEI and the
 * location fields are set once at start and read by every later action, so those actions rely on
 * onActivityCreated having found the user extras.
 */
package com.galvinix.csoleto.tabs.TabsSheet;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.galvinix.csoleto.tabs.Chat.VerPdf;
import com.galvinix.csoleto.tabs.Cliente.Cliente_controller;
import com.galvinix.csoleto.tabs.Cliente.asistencia_ws;
import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.Cliente.form_rciva;
import com.galvinix.csoleto.tabs.Cliente.marcajes_ws;
import com.galvinix.csoleto.tabs.Cliente.vacaciones_ws;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica29;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica29_Controller;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica36;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica36_Controller;
import com.galvinix.csoleto.tabs.Marcajes.Marcajes_Controller;
import com.galvinix.csoleto.tabs.Marcajes.claseMarcajes;
import com.galvinix.csoleto.tabs.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Holds the state that all actions share; every action reads vp_Usuario, and most dereference
 * getActivity(), so they only work while the fragment is attached and after onActivityCreated has
 * run.
 */
public class TabFragment4 extends Fragment  {

	/**
	 * Logged-in user taken from the activity extras under the key "Usuario"; it stays null when
	 * the activity has no extras, and every report, dialog and download path reads its NIT, phone
	 * or location fields.
	 */
	private claseCliente vp_Usuario;

	private String vp_Nombre,vp_Password,vp_CodigoTR4;
	
	Button btnBoleta,btnRegistraAsistencia,btnVerAsistencia,btnKardex,btnBoletin;

	TextView tvChat;
	
	/**
	 * Street address shown after a marcaje; it starts as a blank Address, so getAddressLine(0)
	 * gives an empty string when there is no fix or no geocoder result.
	 */
	Address vp_DirCalle;
	/**
	 * Last known GPS coordinates, read once per onActivityCreated; they stay 0 when no fix was
	 * available, and RegistraAsistencia measures them against the user's registered point.
	 */
	private double vp_Latitud, vp_Longitud;
	
	/**
	 * Log tag used by the catch blocks of the PDF exports.
	 */
	private static final String ETIQUETA_ERROR = "ERROR";
	/**
	 * File written by ExportarAsistPeriodoVigentePDF and ExportarPDFVaciones and opened by
	 * AbrirAdobeReader; ExportarPDF builds NOMBRE_DOCUMENTO_ALTERNO plus ".pdf", which is the same
	 * string, so all three exports overwrite one file.
	 */
	private static final String NOMBRE_DOCUMENTO = "DocumentoZarzo.pdf";
	/**
	 * Base name without extension, passed to VerPdf as its code extra after each export.
	 */
	private static final String NOMBRE_DOCUMENTO_ALTERNO = "DocumentoZarzo";

	/**
	 * Settings.Secure.ANDROID_ID, read in onActivityCreated; it is the value that IMEI receives.
	 */
	private String Android_ID;
	/**
	 * Device identifier compared with vp_Usuario.getIMEI() before a marcaje is allowed; it holds
	 * Android_ID, not a telephony IMEI, and is only set when the user extras exist.
	 */
	private String IMEI;

	/**
	 * Firebase Storage handles: storageRef is the bucket root, and DescargaRCIVA,
	 * BajarBoletaStorageFirebase and DescargaPDF each overwrite islandRef with the child path they
	 * are about to fetch.
	 */
	FirebaseStorage storage = FirebaseStorage.getInstance();
	StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/");
	StorageReference islandRef;
	/**
	 * Local file name for the latest Firebase getFile download; each download method reassigns it
	 * before use.
	 */
	String DirectSD;

	//Servidor SFTP
	private String user = System.getProperty("rhmovil.sftp.user", "SFTP_USER"), pass = System.getProperty("rhmovil.sftp.password", "SFTP_PASSWORD"), host = System.getProperty("rhmovil.sftp.host", "203.0.113.10");
	/**
	 * SFTP settings for the three Downloader methods come from the JVM system properties
	 * rhmovil.sftp.user, .password, .host and .port, each with a built-in fallback;
	 * Integer.getInteger returns the fallback when the property is missing or not a valid integer.
	 */
	private int portNum = Integer.getInteger("rhmovil.sftp.port", 8585);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {   
		// Inflates tab_fragment_4 without attaching it, because the container attaches it; view
		// lookups wait until onActivityCreated, when getView() is non-null.
		return inflater.inflate(R.layout.tab_fragment_4, container, false);  
	}   


	/**
	 * Runs once the host activity exists. It captures the device id and location, binds the five
	 * buttons, restores the user and starts the online refresh. Every step calls getActivity() or
	 * getView(), and both are ready at this point.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Android_ID = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Reset to 0 so that a missing fix leaves a known value instead of coordinates from an
		// earlier run of this method.
		vp_Latitud=0;
		vp_Longitud=0;
		vp_DirCalle = new Address(Locale.getDefault()); vp_DirCalle.setAddressLine(0, "");	//sin direccion si el Geocoder no da ninguna
		try {	//Ubicacion del dispositivo y su direccion, para el marcaje
			// Uses only the cached GPS fix and makes no new location request, so the fix may be
			// old or null; a missing location permission throws SecurityException, which the catch
			// below swallows, leaving the coordinates at 0.
			Location vl_Ubicacion = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (vl_Ubicacion != null) {
				vp_Latitud = vl_Ubicacion.getLatitude();
				vp_Longitud = vl_Ubicacion.getLongitude();
				// The Geocoder returns a list of at most one match; an empty list makes get(0)
				// throw, and the catch then keeps the blank address while the coordinates already
				// read stay set.
				vp_DirCalle = new Geocoder(getActivity()).getFromLocation(vp_Latitud, vp_Longitud, 1).get(0);
			}
		} catch (Exception e) { e.printStackTrace(); }

		tvChat= (TextView) getView().findViewById(R.id.tvChatFragment);
		// Lets the message area scroll when the multi-line marcaje text is longer than the view.
		tvChat.setMovementMethod(new ScrollingMovementMethod());

		// All five buttons share ClickBoton, which chooses the action from the view id, so a new
		// button needs both a listener here and a case there.
		btnBoleta= (Button) getView().findViewById(R.id.btnBoleta);
		btnBoleta.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {  
				ClickBoton(v);   
			}  
		});

		btnRegistraAsistencia= (Button) getView().findViewById(R.id.btnRegistraAsistencia);
		btnRegistraAsistencia.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {  
				ClickBoton(v);   
			}  
		});

		btnVerAsistencia= (Button) getView().findViewById(R.id.btnAsistencia);
		btnVerAsistencia.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {  
				ClickBoton(v);   
			}  
		});

		btnKardex= (Button) getView().findViewById(R.id.btnKardex);
		btnKardex.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {  
				ClickBoton(v);   
			}  
		});


		btnBoletin= (Button) getView().findViewById(R.id.btnBoletin);
		btnBoletin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClickBoton(v);
			}
		});

		//Recuperando Usuario
		Bundle bundle_usuario = getActivity().getIntent().getExtras();
		// Without extras nothing below runs: vp_Usuario and IMEI stay null, no refresh is
		// attempted and no login toast appears.
		if (bundle_usuario != null) {
			vp_Usuario = new claseCliente();
			vp_Usuario = bundle_usuario.getParcelable("Usuario");

			//Obteniendo asistencia: the ping waits on the network, so it runs off the main thread
			new Thread(new Runnable() { public void run() { final boolean enLinea = isOnlineNet();
			// The worker thread reads the activity before posting back; if the fragment has
			// already detached, the result is dropped.
			final Activity actividad = getActivity();
			if (actividad != null) actividad.runOnUiThread(new Runnable() { public void run() {
			// Checked again on the UI thread because the fragment can detach between the post and
			// the run, and the code below needs getActivity().
			if (getActivity() == null) return;
			if(enLinea)
			{
				//bajamos asistencia
				String Hora= DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date().getTime()).toString();
				// Derives the period from today's date text: before day 24 it asks for the
				// previous month, from day 24 on for the current one. For example, day 10 of month
				// 1 gives month 12 of the previous year, and day 24 of month 3 gives month 3; the
				// month is passed unpadded, as "3".
				int vl_dia=Integer.valueOf(Hora.substring(0,2));
				String mes= Hora.substring(3, 5);

				String year= Hora.substring(6, 10);
				String num = String.valueOf(mes);
				int mesActual=Integer.valueOf(num);
				int vl_Anio= Integer.valueOf(year);
				int vl_mes;
				if (vl_dia < 24){
					vl_mes = Integer.valueOf(mes) - 1;
					if (vl_mes == 0) {
						vl_mes = 12;
						vl_Anio=vl_Anio-1;
					}
				}
				else vl_mes=mesActual;

				String svl_mes=String.valueOf(vl_mes);
				String svl_Anio=String.valueOf(vl_Anio);

				// asistencia_ws and vacaciones_ws are only constructed here, with the NIT and
				// phone, plus month and year for attendance; the instances are not kept, so
				// whatever they do starts inside their constructors.
				new asistencia_ws(getActivity().getApplicationContext(), R.layout.tab_fragment_4,vp_Usuario.getNitCliente().toString(),
						vp_Usuario.getCelular().toString(),
						svl_mes,
						svl_Anio);

				//Obteniendo Actualizacion de Vacaciones
				new vacaciones_ws(getActivity().getApplicationContext(), R.layout.tab_fragment_4,vp_Usuario.getNitCliente().toString(),
						vp_Usuario.getCelular().toString());
			}
			else{
				// Shown when the ping fails; the local tables are left as they were, so the
				// reports use whatever data was stored earlier.
				MostrarMensaje("AVISO :  No tiene internet no se pudieron actualizar los datos de asistencia, vacaciones y enviar los marcajes");
			}
			}}); }}).start();

			//Estraemos el IMEI
			IMEI = Android_ID;

			// Runs right after the thread starts, so this login toast usually appears before the
			// online result is known.
			MostrarMensaje("Usuario Loggeado : "+vp_Usuario.getnNomCliente().toString());

		}
	}



	//Verificamos de tengamos internet
	private boolean isNetDisponible()
	{
		// Reports only whether an active network is connected, not whether the internet is
		// reachable; isOnlineNet tests that with a real ping.
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isConnected());
	}

	//Verificamos de tengamos internet real si realmente se conecta a Intenet
	public Boolean isOnlineNet() {
		// Runs one ping through the system ping binary to the host in rhmovil.ping.host and blocks
		// until the process exits, so it must stay off the main thread, as onActivityCreated
		// arranges.
		try {
			Process p = java.lang.Runtime.getRuntime().exec("ping -c 1 " + System.getProperty("rhmovil.ping.host", "www.google.es"));
			int val = p.waitFor();
			// Exit code 0 means a reply came back; any other code, or an exception while starting
			// or waiting, gives false.
			boolean reachable = (val == 0);

			return reachable;

		} catch (Exception e) {e.printStackTrace();  }
		return false;
	}

	//Obtenemos si tenemos activado la Fecha Hora Automatica
	public static boolean isTimeAutomatic(Context c) {
		// AUTO_TIME moved from Settings.System to Settings.Global in API 17, so the lookup follows
		// the running version; a missing setting defaults to 0 and counts as off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
		} else{
			return Settings.System.getInt(c.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
		}
	}

	//Metodo para mostrar mensajes
	private void MostrarMensaje(String mensaje){
		// Long toast through the application context; callers must still be attached, because
		// getActivity() is dereferenced.
		Toast.makeText(getActivity().getApplicationContext(), mensaje,
				Toast.LENGTH_LONG
				).show();
	}

	/**
	 * Maps ids to actions. btnBoleta exports the current-period attendance, btnAsistencia asks for
	 * a period first, btnKardex builds the vacation PDF, btnRegistraAsistencia opens the RCIVA
	 * flow and btnBoletin starts the SFTP boleta download; any other id does nothing.
	 */
	public void ClickBoton( View v) {
		switch (v.getId()) {
		case R.id.btnBoleta:
			ExportarAsistPeriodoVigentePDF();
			break;
		case R.id.btnAsistencia:
			ExportarPDF();
			break;
		case R.id.btnKardex:
			ExportarPDFVaciones();
			break;
		case R.id.btnRegistraAsistencia:
			VerRCIVA();
			break;
		case R.id.btnBoletin:
			AbreBoleta();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for a company from R.array.array_empresa in a dialog that back or an outside touch
	 * cannot dismiss; only Aceptar continues, passing the trimmed item text to DescargaRCIVA,
	 * while Cancel only shows a toast.
	 */
	public void VerRCIVA() {
		View vl_View = getActivity().getLayoutInflater().inflate(R.layout.empresa_popup,null);

		final Spinner spEmpresa = (Spinner)vl_View.findViewById(R.id.spEmpresa);

		ArrayAdapter<CharSequence> planAdapter =ArrayAdapter.createFromResource(getActivity().getApplicationContext(),R.array.array_empresa, android.R.layout.simple_spinner_item);
		planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spEmpresa.setAdapter(planAdapter);
		spEmpresa.setSelection(0);

		// The selection listener does nothing; the choice is read from the spinner when Aceptar is
		// pressed, as in the other picker dialogs below.
		spEmpresa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		}

				);
		// The local variable shadows the AlertDialog class name, so from here on AlertDialog
		// refers to this builder.
		AlertDialog.Builder AlertDialog = new AlertDialog.Builder(getActivity());

		AlertDialog.setTitle("Escoja el Empresa");
		AlertDialog.setView(vl_View);
		AlertDialog.setCancelable(false);

		AlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getActivity().getBaseContext(), "Cancelo transaccion", Toast.LENGTH_SHORT).show();
			}
		}

		)   ;

		AlertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String Dato = spEmpresa.getSelectedItem().toString().trim();
				DescargaRCIVA(Dato);

			}
		});

		AlertDialog.create().show();
	}


	/**
	 * Downloads the shared RCIVA.txt from Firebase Storage to Exportados/RCIVA.txt on external
	 * storage, replacing any earlier copy, and passes the chosen company to LeerArchivo once the
	 * task succeeds. The listeners run later on the main thread, so this method returns before the
	 * file exists.
	 */
	public void DescargaRCIVA(String vl_Empresa) {
		//Direccion a descargar Servidor Firebase
		islandRef = storageRef.child("DB/RCIVA/RCIVA.txt");

		//Creamos la direccion donde descargaremos
		DirectSD="RCIVA";
		// DescargaRCIVA leaves DirectSD as RCIVA.txt, the same file that LeerArchivo reopens by
		// its fixed path.
		DirectSD="RCIVA.txt";

		String vl_rciva="/Exportados/";

		File rootPath = new File(Environment.getExternalStorageDirectory()+vl_rciva);

		//Preparando archivo local donde lo guardaremos
		File localFile = new File(rootPath, DirectSD);

		//Bajando el archivo local
		islandRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
					@Override
					public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
						// Local temp file has been created
						try {
							// LeerArchivo opens a hard-coded path that must match localFile above
							// for the freshly downloaded copy to be read.
							LeerArchivo(vl_Empresa);
						} catch (Exception e) {
							// Handle any errors
							e.printStackTrace();
						}

					}
				}
				).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						// Every failure cause produces this same message; the exception itself is
						// not shown.
						Toast.makeText(getActivity().getApplicationContext(),"ERROR :  RCIVA RCIVA todavia no esta generada !!",
								Toast.LENGTH_SHORT
								).show();
					}
				});
	}


	/**
	 * Scans RCIVA.txt line by line for the record whose NIT, phone and company match the user and
	 * the chosen company. It stores the whole matching line locally through Cliente_controller and
	 * on vp_Usuario, and then opens form_rciva with vp_Usuario even when nothing matched or
	 * reading failed.
	 */
	public void LeerArchivo(String vl_Empresa ) {
		try {
			String currentDir =  Environment.getExternalStorageDirectory()+"/Exportados/RCIVA.txt";
			File currentFile = new File(currentDir);
			FileReader reader  = new FileReader(currentFile);
			BufferedReader br = new BufferedReader(reader);
			// Cleared after the first match, so later lines with the same NIT, phone and company
			// are ignored.
			boolean validar=true;
			String line = br.readLine();
			while (line != null && validar==true) {
				//Campos separados por "|": nit, ?, celular, ?, empresa, ...
				String Nit= getDato(line);
				// Each step takes the text before the next pipe and then drops that text and its
				// pipe. For the line A|B|C|D|E|F|G| the steps give Nit A, vl_celular C and
				// vl_empresa E, and skip B, D, F and G. A line with fewer than seven pipes makes
				// getDato throw, which ends the whole scan in the outer catch.
				String mLinea1 = line.substring(Nit.length()+1, line.length());

				String txtSubstring= getDato(mLinea1);
				String mLinea2 = mLinea1.substring(txtSubstring.length()+1, mLinea1.length());

				String vl_celular= getDato(mLinea2);
				String mLinea3 = mLinea2.substring(vl_celular.length()+1, mLinea2.length());

				txtSubstring= getDato(mLinea3);
				String mLinea4 = mLinea3.substring(txtSubstring.length()+1, mLinea3.length());

				String vl_empresa= getDato(mLinea4);
				String mLinea5 = mLinea4.substring(vl_empresa.length()+1, mLinea4.length());

				txtSubstring= getDato(mLinea5);
				String mLinea6 = mLinea5.substring(txtSubstring.length()+1, mLinea5.length());

				txtSubstring= getDato(mLinea6);


				// Exact, case-sensitive comparison; the NIT from the file is not trimmed here, so
				// surrounding spaces prevent a match even though the stored value is trimmed
				// below.
				if (Nit.equals(vp_Usuario.getNitCliente().toString()) && vl_celular.equals(vp_Usuario.getCelular().toString()) && vl_empresa.equals(vl_Empresa)){

					try {

						String NitCliente = Nit.trim();

						// Only the trimmed NIT and the raw line, the last argument, carry data
						// into UpdateParcialRCIVA; every other field is an empty string or 0.
						claseCliente usuario = new claseCliente(
								0,
								NitCliente,
								"",
								"",
								"",
								"",
								"",
								"",
								"",
								line
						);

						//EXTRA USADO PARA DATOS DE RCIVA
						vp_Usuario.setDescDispositivo(line);

						Context  context = getActivity().getApplicationContext();

						Cliente_controller cliente = new Cliente_controller(context);

						cliente.UpdateParcialRCIVA(usuario);

						validar=false;  //una vez encontrado 

					}
					catch(Exception e)
					{
						// A failed local update is reported, but validar stays true, so the scan
						// goes on to later lines.
						Toast.makeText(getActivity().getApplicationContext(), "ERROR AL ACTUALIZAR EL RC IVA :" + e.toString(), Toast.LENGTH_LONG).show();
					}
				}

				line = br.readLine();

			}
			br.close();
			// Shown after a complete scan even when no line matched.
			MostrarMensaje("Importacion del servidor correcta .. !!");  
		}
		catch(Exception e){
			// Reading and parsing errors end up here, but the method still goes on to open
			// form_rciva below.
			Toast.makeText(getActivity().getApplicationContext(),"Error..."+e.toString(),Toast.LENGTH_SHORT).show();

		}

		Context  context= getActivity().getApplicationContext();

		// form_rciva receives vp_Usuario as the extra "rciva"; after a match its descDispositivo
		// holds the RCIVA line, otherwise whatever that field held before.
		Intent i = new Intent(context, form_rciva.class);
		i.putExtra("rciva",vp_Usuario);

		startActivityForResult(i, 0);
	}

	/**
	 * Returns the text before the first pipe: "12|x" gives "12" and "|x" gives an empty string.
	 * With no pipe, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public String getDato(String linea){
		return linea.substring(0, linea.indexOf("|"));
	}

	//Mostramos ventana para elegir boleta
	public void VerBajarBoleta() {
		// Lets the user pick a period from R.array.array_periodos and fetches the matching boleta
		// from Firebase Storage through a download URL that is passed to DownloadManager.
		View vl_View = getActivity().getLayoutInflater().inflate(R.layout.periodo_popup,null);

		final Spinner spPeriodo = (Spinner)vl_View.findViewById(R.id.spPeriodo);

		ArrayAdapter<CharSequence> planAdapter =ArrayAdapter.createFromResource(getActivity().getApplicationContext(),R.array.array_periodos, android.R.layout.simple_spinner_item);
		planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spPeriodo.setAdapter(planAdapter);
		spPeriodo.setSelection(0);

		spPeriodo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		}

				);
		AlertDialog.Builder AlertDialog = new AlertDialog.Builder(getActivity());

		AlertDialog.setTitle("Escoja el Periodo");
		AlertDialog.setView(vl_View);
		AlertDialog.setCancelable(false);

		AlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getActivity().getBaseContext(), "Cancelo transaccion", Toast.LENGTH_SHORT).show();
			}
		}

		)   ;

		AlertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String Dato = spPeriodo.getSelectedItem().toString().trim();

				String vDirectFirebase ="";

				// Left-pads the NIT with zeros to six characters before appending the period, so
				// "4521" becomes "004521" followed by the period. A NIT of length 0 or longer than
				// six matches no branch and leaves vDirectFirebase empty.
				if (vp_Usuario.getNitCliente().toString().length()==6) {
					vDirectFirebase = vp_Usuario.getNitCliente().toString() + Dato;
				}
				if (vp_Usuario.getNitCliente().toString().length()==5) {
					vDirectFirebase ="0"+vp_Usuario.getNitCliente().toString()+Dato;
				}
				if (vp_Usuario.getNitCliente().toString().length()==4) {
					vDirectFirebase ="00"+vp_Usuario.getNitCliente().toString()+Dato;
				}
				if (vp_Usuario.getNitCliente().toString().length()==3) {
					vDirectFirebase ="000"+vp_Usuario.getNitCliente().toString()+Dato;
				}
				if (vp_Usuario.getNitCliente().toString().length()==2) {
					vDirectFirebase ="0000"+vp_Usuario.getNitCliente().toString()+Dato;
				}
				if (vp_Usuario.getNitCliente().toString().length()==1) {
					vDirectFirebase ="00000"+vp_Usuario.getNitCliente().toString()+Dato;
				}

				//Logica para borrar guion del boleta R.U.T
				String nombreBoleta= vDirectFirebase;
				String guion= "-";


				// Every hyphen is removed from both the NIT and the period, so a period written
				// with a hyphen is looked up without it.
				nombreBoleta=nombreBoleta.replace(guion,"");

				BajarBoletaStorageFirebase(nombreBoleta); 

			}
		});

		AlertDialog.create().show();
	}



	/**
	 * Resolves a download URL for DB/Boletas/<name>.PDF, with an upper-case extension, and passes
	 * it on; a missing object or any other failure only shows a toast.
	 */
	public void BajarBoletaStorageFirebase(final String vArchivo ) {
		//Buscamos el archivo a descargar Servidor Firebase
		islandRef = storageRef.child("DB/Boletas/"+vArchivo+".PDF");

		islandRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
			@Override
			public void onSuccess(Uri uri) {

				// The URL goes to the system download service, so the transfer continues outside
				// this fragment.
				String url =  uri .toString();

				//Descargamos y mostramos pdf
				downLoadFileStorageFireBase(getActivity().getApplicationContext(),
						vArchivo,
						".PDF",
						"/Exportados/",
						url
				);

			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception exception) {

				Toast.makeText(getActivity().getApplicationContext(),"ERROR : Al bajar la Boleta  !!",Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Enqueues a DownloadManager request that saves into the app's external files directory under
	 * destinationDirectory, not the Exportados folder on the storage root used elsewhere. The
	 * method returns at once; completion only shows a system notification, and nothing here opens
	 * the file.
	 */
	public void downLoadFileStorageFireBase(Context context, String fileNameFireBase,String extension , String destinationDirectory, String url) {

		DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);

		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(context, destinationDirectory, fileNameFireBase + extension);

		downloadmanager.enqueue(request);

	}

	//Para empresas SOFIA e INDATTA
	public void BajarBoletaSFTP_Empresa(String boleta) {
		// Asks for a company and routes the padded boleta name: an exact match on the literal
		// compared below goes to BajarBoletaSFTP_Sofia, and every other choice goes to
		// BajarBoletaSFTP_Indatta.
		View vl_View = getActivity().getLayoutInflater().inflate(R.layout.empresa_popup,null);

		final Spinner spEmpresa = (Spinner)vl_View.findViewById(R.id.spEmpresa);

		ArrayAdapter<CharSequence> planAdapter =ArrayAdapter.createFromResource(getActivity().getApplicationContext(),R.array.array_empresa, android.R.layout.simple_spinner_item);
		planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spEmpresa.setAdapter(planAdapter);
		spEmpresa.setSelection(0);

		spEmpresa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		}

				);
		// Copied into a final local so that the dialog listener can capture it.
		final String vBoleta = boleta;

		AlertDialog.Builder AlertDialog = new AlertDialog.Builder(getActivity());

		AlertDialog.setTitle("Escoja el Empresa");
		AlertDialog.setView(vl_View);
		AlertDialog.setCancelable(false);

		AlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getActivity().getBaseContext(), "Cancelo transaccion", Toast.LENGTH_SHORT).show();
			}
		}

		)   ;

		AlertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String Dato = spEmpresa.getSelectedItem().toString().trim();

				if (Dato.equals("SOFIA")) {
					BajarBoletaSFTP_Sofia(vBoleta);
				}
				else {
					BajarBoletaSFTP_Indatta(vBoleta);
				}

			}
		});

		AlertDialog.create().show();
	}

	//Para empresas Sofia
	public void BajarBoletaSFTP_Sofia(final String boleta) {
		// Hyphens are stripped before the file name is built, so "00452-1" becomes "004521". The
		// download runs in an AsyncTask to keep the blocking network I/O off the main thread, and
		// the task returns null because no result is consumed.
		final String vl_resultado = boleta.replace("-", "");
		class BajaImagenFtp extends AsyncTask<Void, Void, List<String>> {
			@Override
			protected List<String> doInBackground(Void... voids) {
				Downloader_Sofia(vl_resultado,".PDF");
				return null;
			}
		}
		BajaImagenFtp ftp = new BajaImagenFtp();
		ftp.execute();
	}

	//Para las demas empresas (INDATTA)
	public void BajarBoletaSFTP_Indatta(final String boleta) {
		// Works like BajarBoletaSFTP_Sofia, except that Downloader_indatta reads from the other
		// server folder.
		final String vl_resultado = boleta.replace("-", "");
		class BajaImagenFtp extends AsyncTask<Void, Void, List<String>> {
			@Override
			protected List<String> doInBackground(Void... voids) {
				Downloader_indatta(vl_resultado,".PDF");
				return null;
			}
		}
		BajaImagenFtp ftp = new BajaImagenFtp();
		ftp.execute();
	}

	//Para Empresa SOFIA
	public void Downloader_Sofia(String baseName, String extension){

		// Folder name under /usersftp on the server, and also part of the default known-hosts
		// path.
		String vPath="SOFIA";
		String fileName= baseName+extension;

		JSch jsch = new JSch();
		try {
			// StrictHostKeyChecking is set to yes below, so the session only connects if the
			// server key is found in this known-hosts source; a load error is printed and the
			// connection attempt still goes ahead.
			jsch.setKnownHosts(System.getProperty("rhmovil.sftp.knownhosts", "/usersftp/"+vPath));
		} catch (JSchException e) {
			e.printStackTrace();
		}
		try {
			Session session;
			// Password login to the configured host and port; connect() blocks, which is why
			// callers run this method on an AsyncTask.
			session = jsch.getSession(user, host, portNum);       
			session.setConfig("StrictHostKeyChecking", "yes");
			session.setPassword(pass);
			session.connect();
			Channel channel = session.openChannel("sftp");
			// Channel output is routed to System.out, which Android forwards to logcat.
			channel.setOutputStream(System.out);
			channel.connect();

			ChannelSftp sftpChannel = (ChannelSftp) channel;
			sftpChannel.cd("/usersftp/"+vPath);

			// Copies the remote file in 1024-byte chunks to Exportados/<name>.PDF on external
			// storage; read returns -1 at the end of the stream, which ends the loop.
			byte[] buffer = new byte[1024];
			String SDCardRoot = Environment.getExternalStorageDirectory().toString();

			BufferedInputStream bis;
			bis = new BufferedInputStream(sftpChannel.get(fileName));
			File newFile = new File(Environment.getExternalStorageDirectory()+"/Exportados/"+fileName);

			try {
				FileOutputStream os = new FileOutputStream(newFile);
				BufferedOutputStream bos = new BufferedOutputStream(os);
				int readCount;
				while ((readCount = bis.read(buffer)) > 0) {
					System.out.println("Writing: ");
					bos.write(buffer, 0, readCount);
				}
				// Closing the buffered stream flushes the last chunk and closes the
				// FileOutputStream under it; an exception during the copy is ignored and skips
				// this close.
				bos.close();
			} catch (Exception e) {
			}

			//if it gets here, its been downloaded..  
			sftpChannel.exit();
			session.disconnect();
		} catch (JSchException e) {
			e.printStackTrace();
		} catch (SftpException e) {
			e.printStackTrace();
		}
		// Runs whether or not the transfer succeeded, and passes VerPdf the base name without its
		// extension as the code.
		AbrirPdfonActivity(baseName,"BOLETA");
	}

	//Para Empresa INDATTA y otras
	public void Downloader_indatta(String baseName, String extension){

		// Same flow as Downloader_Sofia, differing only in this folder name and the default
		// known-hosts path built from it.
		String vPath="INDATTA";
		String fileName= baseName+extension;

		JSch jsch = new JSch();
		try {
			jsch.setKnownHosts(System.getProperty("rhmovil.sftp.knownhosts", "/usersftp/"+vPath));
		} catch (JSchException e) {
			e.printStackTrace();
		}
		try {
			Session session;
			session = jsch.getSession(user, host, portNum);       
			session.setConfig("StrictHostKeyChecking", "yes");
			session.setPassword(pass);
			session.connect();
			Channel channel = session.openChannel("sftp");
			channel.setOutputStream(System.out);
			channel.connect();

			ChannelSftp sftpChannel = (ChannelSftp) channel;
			sftpChannel.cd("/usersftp/"+vPath);

			byte[] buffer = new byte[1024];
			String SDCardRoot = Environment.getExternalStorageDirectory().toString();

			BufferedInputStream bis;
			bis = new BufferedInputStream(sftpChannel.get(fileName));
			File newFile = new File(Environment.getExternalStorageDirectory()+"/Exportados/"+fileName);

			try {
				FileOutputStream os = new FileOutputStream(newFile);
				BufferedOutputStream bos = new BufferedOutputStream(os);
				int readCount;
				while ((readCount = bis.read(buffer)) > 0) {
					System.out.println("Writing: ");
					bos.write(buffer, 0, readCount);
				}
				bos.close();
			} catch (Exception e) {
			}

			//if it gets here, its been downloaded..  
			sftpChannel.exit();
			session.disconnect();
		} catch (JSchException e) {
			e.printStackTrace();
		} catch (SftpException e) {
			e.printStackTrace();
		}
		AbrirPdfonActivity(baseName,"BOLETA");
	}


	/**
	 * Variant without a company folder: it strips hyphens and runs Downloader on an AsyncTask.
	 */
	public void BajarBoletaSFTP(final String boleta) {
		final String vl_resultado = boleta.replace("-", "");
		class BajaImagenFtp extends AsyncTask<Void, Void, List<String>> {
			@Override
			protected List<String> doInBackground(Void... voids) {
				Downloader(vl_resultado,".PDF");
				return null;
			}
		}
		BajaImagenFtp ftp = new BajaImagenFtp();
		ftp.execute();
	}

	/**
	 * Same SFTP copy as Downloader_Sofia, but it reads from /usersftp itself, which is also the
	 * default known-hosts path.
	 */
	public void Downloader(String baseName, String extension){
		String fileName= baseName+extension;

		JSch jsch = new JSch();
		try {
			jsch.setKnownHosts(System.getProperty("rhmovil.sftp.knownhosts", "/usersftp"));
		} catch (JSchException e) {
			e.printStackTrace();
		}
		try {
			Session session;
			session = jsch.getSession(user, host, portNum);       
			session.setConfig("StrictHostKeyChecking", "yes");
			session.setPassword(pass);
			session.connect();
			Channel channel = session.openChannel("sftp");
			channel.setOutputStream(System.out);
			channel.connect();

			ChannelSftp sftpChannel = (ChannelSftp) channel;
			sftpChannel.cd("/usersftp");

			byte[] buffer = new byte[1024];
			String SDCardRoot = Environment.getExternalStorageDirectory().toString();

			BufferedInputStream bis;
			bis = new BufferedInputStream(sftpChannel.get(fileName));
			File newFile = new File(Environment.getExternalStorageDirectory()+"/Exportados/"+fileName);

			try {
				FileOutputStream os = new FileOutputStream(newFile);
				BufferedOutputStream bos = new BufferedOutputStream(os);
				int readCount;
				while ((readCount = bis.read(buffer)) > 0) {
					System.out.println("Writing: ");
					bos.write(buffer, 0, readCount);
				}
				bos.close();
			} catch (Exception e) {
			}

			//if it gets here, its been downloaded..  
			sftpChannel.exit();
			session.disconnect();
		} catch (JSchException e) {
			e.printStackTrace();
		} catch (SftpException e) {
			e.printStackTrace();
		}
		AbrirPdfonActivity(baseName,"BOLETA");
	}

	//Obteniendo el imei del dispositivo para saber unico
	public static String  getImei(Context context){    
		// getDeviceId needs the READ_PHONE_STATE permission and is deprecated on newer Android
		// versions.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);    
		String imei = telephonyManager.getDeviceId();    
		return imei;    
	}  

	//El fichero estara en el directorio Exportados/ de la memoria externa
	public static File crearFichero(String nombreFichero) throws IOException {
		// Only builds the path Exportados/<name> on external storage and creates neither the
		// folder nor the file. If Exportados does not exist, the later FileOutputStream fails with
		// FileNotFoundException, an IOException, which the exports catch.
		File ruta = new File(Environment.getExternalStorageDirectory(),
				"Exportados/");
		return new File(ruta, nombreFichero);
	}

	//Metodo para guardar en PDF
	public void ExportarPDF() {
		// Asks for a period, then builds the same attendance PDF as ExportarAsistPeriodoVigentePDF
		// for the month before the chosen one, with the period in the VerPdf title.
		View vl_View = getActivity().getLayoutInflater().inflate(R.layout.periodo_popup,null);

		final Spinner spPeriodo = (Spinner)vl_View.findViewById(R.id.spPeriodo);

		ArrayAdapter<CharSequence> planAdapter =ArrayAdapter.createFromResource(getActivity().getApplicationContext(),R.array.array_periodos, android.R.layout.simple_spinner_item);
		planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spPeriodo.setAdapter(planAdapter);
		spPeriodo.setSelection(0);

		spPeriodo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		}

				);
		AlertDialog.Builder AlertDialog = new AlertDialog.Builder(getActivity());

		AlertDialog.setTitle("Escoja el Periodo");
		AlertDialog.setView(vl_View);
		AlertDialog.setCancelable(false);

		AlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getActivity().getBaseContext(), "Cancelo transaccion", Toast.LENGTH_SHORT).show();
			}
		}

		)   ;

		AlertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String Dato = spPeriodo.getSelectedItem().toString().trim();

				// Reads the year from characters 0 to 3 and the month from characters 5 and 6 of
				// the period text, then steps back one month: "01" becomes 12 with the year minus
				// one, and "07" becomes "6" without a leading zero.
				String Mes= Dato.substring(5, 7);
				String Anio = Dato.substring(0, 4);
				int num = Integer.valueOf(Mes) - 1;
				int vl_Anio = Integer.valueOf(Anio);
				if (num == 0) {
					num = 12;
					vl_Anio = vl_Anio - 1;
				}
				Mes = String.valueOf(num);
				Anio = String.valueOf(vl_Anio);

				//bajamos asistencia
				new asistencia_ws(getActivity().getApplicationContext(), R.layout.tab_fragment_4,vp_Usuario.getNitCliente().toString(),
						vp_Usuario.getCelular().toString(),
						Mes,
						Anio);

				// The query object carries only item21, set to the NIT, for
				// list_by_ASISTENCIA_CodTR4.
				ClaseGenerica36 asistencia = new ClaseGenerica36();

				asistencia.item21 = vp_Usuario.getNitCliente();

				ClaseGenerica36_Controller asistencia_controller = new ClaseGenerica36_Controller (getActivity().getApplicationContext());

				ArrayList<ClaseGenerica36> arAsistencia = new ArrayList<ClaseGenerica36>();

				//Obtenemos el registro por claves
				arAsistencia = asistencia_controller.list_by_ASISTENCIA_CodTR4(asistencia);

				// A legal page turned to landscape so the eight-column table fits.
				Document documento = new Document();
				documento.setPageSize(PageSize.LEGAL.rotate());

				try {
					//Creamos un archivo PDF y le indicamos el nombre y el tipo

					File f = crearFichero(NOMBRE_DOCUMENTO_ALTERNO+".pdf");
					// NOMBRE_DOCUMENTO_ALTERNO plus ".pdf" equals NOMBRE_DOCUMENTO, so this
					// overwrites the file the other exports write and AbrirAdobeReader opens.
					PdfWriter.getInstance(documento, new FileOutputStream(f));//Creamos una escritura, con documento y lugar d documento

					documento.open(); //Abrimos documento

					// Bold Helvetica with CP1252 encoding; characters outside that code page
					// cannot be encoded with this font.
					BaseFont helvetica = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252, BaseFont.EMBEDDED); //Definir el tipo de letra a usar
					com.itextpdf.text.Font fontmini = new com.itextpdf.text.Font(helvetica, 20);  //el tamaño y tipo de letra

					Paragraph parrafo = new Paragraph("MARCAJES DE UN EMPLEADO CON DETALLE DIARIO",fontmini);  //Creamos un párrafo y le indicamos el texto y el tipo de letra
					parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
					documento.add(parrafo);    //Agregamos al documento el párrafo


					Iterator<ClaseGenerica36> iteratorAsistencia = arAsistencia.iterator();
					String vl_codigo = "";
					String vl_Seccion = "";
					String vl_Cargo = "";
					String vl_Lugar = "";
					String vl_Nombre = "";
					String vl_FechaIngreso = "";
					String vl_Contrato = "";

					String vl_desc_cargo = "";
					String vl_Control = "";
					String vl_desc_control = "";
					String vl_unidad = "";
					String vl_desc_unidad = "";
					String vl_desc_seccion = "";
					String vl_desc_lugar = "";

					// Walks every row but keeps only the values of the last one, so the header
					// shows the last record; with no rows every field stays empty.
					while(iteratorAsistencia.hasNext()){
						ClaseGenerica36 asistencia1 = iteratorAsistencia.next();
						vl_Nombre=asistencia1.item22.toString();
						vl_codigo=asistencia1.item21.toString();
						vl_Cargo=asistencia1.item28.toString();
						vl_desc_cargo=asistencia1.item27.toString();
						vl_Seccion=asistencia1.item31.toString();
						vl_desc_seccion=asistencia1.item32.toString();
						vl_Lugar=asistencia1.item35.toString();
						vl_desc_lugar=asistencia1.item36.toString();
						vl_FechaIngreso=asistencia1.item23.toString();
						vl_Control=asistencia1.item29.toString();
						vl_desc_control=asistencia1.item30.toString();
						vl_unidad=asistencia1.item33.toString();
						vl_desc_unidad=asistencia1.item34.toString();
						vl_Contrato=asistencia1.item24.toString();

					}

					// Relative widths: the first header column gets 40/65 of the table width and
					// the second 25/65.
					float[] vl_columnWidths = new float[]{40,25}; // el % de espacio que va a ocupar cada celda

					PdfPTable vp_Encabezado = new PdfPTable(2);

					vp_Encabezado.setWidths(vl_columnWidths);

					vp_Encabezado.getDefaultCell().setBorder(Rectangle.NO_BORDER);

					vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
					// Eight cells in a two-column table make four complete rows; PdfPTable does
					// not draw an incomplete last row, so the cell count must stay even.
					vp_Encabezado.addCell("EMPLEADO : "+vl_codigo+"   "+vl_Nombre);

					vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
					vp_Encabezado.addCell("FECHA INGRESO : "+vl_FechaIngreso);

					vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
					vp_Encabezado.addCell("CARGO : "+vl_desc_cargo+"   "+vl_Cargo);

					vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
					vp_Encabezado.addCell("CONTROL ASISTENCIA : "+vl_Control+"   "+vl_desc_control);

					vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
					vp_Encabezado.addCell("SECCION : "+vl_Seccion+"   "+vl_desc_seccion);

					vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
					vp_Encabezado.addCell("UNIDAD : "+vl_unidad+"   "+vl_desc_unidad);

					vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
					vp_Encabezado.addCell("LUGAR DE TRABAJO : "+vl_Lugar+"   "+vl_desc_lugar);

					vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
					vp_Encabezado.addCell("CONTRATO : "+vl_Contrato);
					documento.add(vp_Encabezado);

					parrafo =  new Paragraph("--------------------------------------------------------");  //Creamos un párrafo y le indicamos el texto y el tipo de letra
					parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
					documento.add(parrafo);    //Agregamos al documento el párrafo

					parrafo =  new Paragraph(" ");  //Creamos un párrafo y le indicamos el texto y el tipo de letra
					parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
					documento.add(parrafo);    //Agregamos al documento el párrafo


					// Eight relative widths for eight columns; the counts must agree, or setWidths
					// throws DocumentException.
					float[] debitoRCVcolumnWidths= new float[]{0.70f, 1.25f, 1.25f, 0.75f,0.75f,0.75f,0.75f,0.75f, }; // el % de espacio que va a ocupar cada celda
					PdfPTable parTablaAsistencia = new PdfPTable(8);

					parTablaAsistencia.setWidths(debitoRCVcolumnWidths);

					parTablaAsistencia.getDefaultCell().setBorder(Rectangle.BOX);

					parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
					parTablaAsistencia.addCell("FECHA");

					parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
					parTablaAsistencia.addCell("DIA");

					parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
					parTablaAsistencia.addCell("JORNADA");

					parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
					parTablaAsistencia.addCell("MARCAJE");

					parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
					parTablaAsistencia.addCell("ATRASOS");

					parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
					parTablaAsistencia.addCell("HORARIO");

					parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
					parTablaAsistencia.addCell("MARCACIONES DIA CALENDARIO");

					parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
					parTablaAsistencia.addCell("OBSERVACIONES");

					double total_rcv = 0.0;

					int atrasos=0;

					Iterator<ClaseGenerica36> iterator = arAsistencia.iterator();
					while(iterator.hasNext()){
						ClaseGenerica36 asistencia1 = iterator.next();

						parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
						// Each record adds exactly eight cells in header order: item01, item03,
						// the JORNADA value, item06, item07, item09, item18 and item17.
						parTablaAsistencia.addCell(asistencia1.item01.toString());

						parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
						parTablaAsistencia.addCell(asistencia1.item03.toString());

						// JORNADA shows "Laboral" when item04 is exactly "1" and otherwise item17,
						// the same text that fills the OBSERVACIONES column.
						if (asistencia1.item04.equals("1")) {parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
							parTablaAsistencia.addCell("Laboral");}

						else {
							parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
							parTablaAsistencia.addCell(asistencia1.item17.toString());}

						parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
						parTablaAsistencia.addCell(asistencia1.item06.toString());

						parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
						parTablaAsistencia.addCell(asistencia1.item07.toString());

						parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
						parTablaAsistencia.addCell(asistencia1.item09.toString());

						parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
						parTablaAsistencia.addCell(asistencia1.item18.toString());

						parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
						parTablaAsistencia.addCell(asistencia1.item17.toString());

						// item07 may use a decimal comma, so it is normalised before parsing. Rows
						// "1,50", "0,00" and "2" add up to 3.5, and the count below becomes 2,
						// because only the exact text "0.00" counts as no delay; "0" would still
						// be counted.
						total_rcv=(total_rcv)+ Double.valueOf(asistencia1.item07.replace(',','.'));

						if (!asistencia1.item07.replace(',','.').equals("0.00")) {atrasos++;}
					}
					documento.add(parTablaAsistencia);

					parrafo =  new Paragraph(" ");  //Creamos un párrafo y le indicamos el texto y el tipo de letra
					parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
					documento.add(parrafo);    //Agregamos al documento el párrafo

					parrafo =  new Paragraph("--------------------------------------------------------");  //Creamos un párrafo y le indicamos el texto y el tipo de letra
					parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
					documento.add(parrafo);    //Agregamos al documento el párrafo

					com.itextpdf.text.Font debitoFontRcv = new com.itextpdf.text.Font(helvetica, 10);  //el tamaño y tipo de letra

					parrafo 			= new 	Paragraph("TOTAL MINUTOS ATRASOS Y DESCONTADOS: "+String.valueOf(total_rcv),debitoFontRcv);
					parrafo.setIndentationLeft(10);
					documento.add(parrafo);

					com.itextpdf.text.Font FontRcv = new com.itextpdf.text.Font(helvetica, 10);  //el tamaño y tipo de letra

					parrafo 			= new 	Paragraph("CANTIDAD DE ATRASOS : "+String.valueOf(atrasos),FontRcv);
					parrafo.setIndentationLeft(10);
					documento.add(parrafo);

					// Cerramos el documento antes de mostrarlo.
					documento.close();
					// Shown once the file is written; VerPdf then gets the base name with the
					// chosen period in its title, and AbrirAdobeReader offers the same file to an
					// external viewer.
					MostrarMensaje("Documento exportado a PDF");

					AbrirPdfonActivity(NOMBRE_DOCUMENTO_ALTERNO,"VER ASISTENCIA PERIODO "+Dato);
					AbrirAdobeReader();
				} catch (DocumentException e) {

					Log.e(ETIQUETA_ERROR, e.getMessage());
					MostrarMensaje("ERROR al exportar a PDF : " + e);

				} catch (IOException e) {
					Log.e(ETIQUETA_ERROR, e.getMessage());
					MostrarMensaje("ERROR al exportar a PDF : " + e);

				} finally {
					// Also closes the document on the exception paths, where the close inside the
					// try was skipped.
					documento.close();
				}
			}
		});

		AlertDialog.create().show();



	}

	//Metodo para guardar en PDF para el Periodo Vigente
	public void ExportarAsistPeriodoVigentePDF() {

		// Chooses the period as onActivityCreated does: before day 24 the previous month,
		// otherwise the current one, wrapping from month 1 to month 12 of the previous year.
		String Hora= DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date().getTime()).toString();
		int vl_dia=Integer.valueOf(Hora.substring(0,2));
		String mes= Hora.substring(3, 5);

		String year= Hora.substring(6, 10);
		String num = String.valueOf(mes);
		int mesActual=Integer.valueOf(num);
		int vl_Anio= Integer.valueOf(year);
		int vl_mes;
		if (vl_dia < 24){
			vl_mes = Integer.valueOf(mes) - 1;
			if (vl_mes == 0) {
				vl_mes = 12;
				vl_Anio=vl_Anio-1;
			}
		}
		else vl_mes=mesActual;

		String svl_mes=String.valueOf(vl_mes);
		String svl_Anio=String.valueOf(vl_Anio);

		// The instance is kept in a local that nothing reads, and the local table is queried right
		// afterwards.
		asistencia_ws Asistencia= new asistencia_ws(getActivity().getApplicationContext(),
				R.layout.tab_fragment_4,
				vp_Usuario.getNitCliente().toString(),
				vp_Usuario.getCelular().toString(),
				svl_mes,
				svl_Anio
		);

		ClaseGenerica36 asistencia = new ClaseGenerica36();

		asistencia.item21 = vp_Usuario.getNitCliente();

		ClaseGenerica36_Controller asistencia_controller = new ClaseGenerica36_Controller (getActivity().getApplicationContext());

		ArrayList<ClaseGenerica36> arAsistencia = new ArrayList<ClaseGenerica36>();

		//Obtenemos el registro por claves
		arAsistencia = asistencia_controller.list_by_ASISTENCIA_CodTR4(asistencia);

		Document documento = new Document();
		documento.setPageSize(PageSize.LEGAL.rotate());

		try {
			//Creamos un archivo PDF y le indicamos el nombre y el tipo
			File f = crearFichero(NOMBRE_DOCUMENTO);
			PdfWriter.getInstance(documento, new FileOutputStream(f));//Creamos una escritura, con documento y lugar d documento

			documento.open(); //Abrimos documento

			BaseFont helvetica = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252, BaseFont.EMBEDDED); //Definir el tipo de letra a usar
			com.itextpdf.text.Font fontmini = new com.itextpdf.text.Font(helvetica, 20);  //el tamaño y tipo de letra

			Paragraph parrafo = new Paragraph("MARCAJES DE UN EMPLEADO CON DETALLE DIARIO",fontmini);  //Creamos un párrafo y le indicamos el texto y el tipo de letra
			parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
			documento.add(parrafo);

			// The header range runs from 45 days before now to now, both in dd/MM/yy HH:mm:ss; it
			// is printed text only and does not filter the rows.
			Date now = new Date();
			String strDateFin = DateFormat.format("dd/MM/yy HH:mm:ss", now.getTime()).toString();  //formateando fecha y hora

			Calendar c = Calendar.getInstance();
			c.setTime(now);

			c.add(Calendar.DAY_OF_YEAR, -45);

			String strDateIni = DateFormat.format("dd/MM/yy HH:mm:ss", c.getTime()).toString(); //formateando fecha y hora

			Paragraph rango = new Paragraph("DEL : "+strDateIni+ " AL : "+strDateFin); //Creamos un párrafo y le indicamos el texto y el tipo de letra
			rango.setAlignment(Paragraph.ALIGN_CENTER);    //Alineamos al centro
			documento.add(rango);


			Iterator<ClaseGenerica36> iteratorAsistencia = arAsistencia.iterator();
			String vl_codigo = "";
			String vl_Seccion = "";
			String vl_Cargo = "";
			String vl_Lugar = "";
			String vl_Nombre = "";
			String vl_FechaIngreso = "";
			String vl_Contrato = "";

			String vl_desc_cargo = "";
			String vl_Control = "";
			String vl_desc_control = "";
			String vl_unidad = "";
			String vl_desc_unidad = "";
			String vl_desc_seccion = "";
			String vl_desc_lugar = "";

			// As in ExportarPDF, the header takes the values of the last row and stays blank when
			// no rows come back.
			while(iteratorAsistencia.hasNext()){
				ClaseGenerica36 asistencia1 = iteratorAsistencia.next();
				vl_Nombre=asistencia1.item22.toString();
				vl_codigo=asistencia1.item21.toString();
				vl_Cargo=asistencia1.item28.toString();
				vl_desc_cargo=asistencia1.item27.toString();
				vl_Seccion=asistencia1.item31.toString();
				vl_desc_seccion=asistencia1.item32.toString();
				vl_Lugar=asistencia1.item35.toString();
				vl_desc_lugar=asistencia1.item36.toString();
				vl_FechaIngreso=asistencia1.item23.toString();
				vl_Control=asistencia1.item29.toString();
				vl_desc_control=asistencia1.item30.toString();
				vl_unidad=asistencia1.item33.toString();
				vl_desc_unidad=asistencia1.item34.toString();
				vl_Contrato=asistencia1.item24.toString();

			}

			float[] vl_columnWidths = new float[]{40,25}; // el % de espacio que va a ocupar cada celda

			PdfPTable vp_Encabezado = new PdfPTable(2);

			vp_Encabezado.setWidths(vl_columnWidths);

			vp_Encabezado.getDefaultCell().setBorder(Rectangle.NO_BORDER);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("EMPLEADO : "+vl_codigo+"   "+vl_Nombre);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("FECHA INGRESO : "+vl_FechaIngreso);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("CARGO : "+vl_desc_cargo+"   "+vl_Cargo);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("CONTROL ASISTENCIA : "+vl_Control+"   "+vl_desc_control);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("SECCION : "+vl_Seccion+"   "+vl_desc_seccion);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("UNIDAD : "+vl_unidad+"   "+vl_desc_unidad);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("LUGAR DE TRABAJO : "+vl_Lugar+"   "+vl_desc_lugar);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("CONTRATO : "+vl_Contrato);
			documento.add(vp_Encabezado);

			parrafo =  new Paragraph("--------------------------------------------------------");  //Creamos un párrafo y le indicamos el texto y el tipo de letra
			parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
			documento.add(parrafo);    //Agregamos al documento el párrafo

			parrafo =  new Paragraph(" ");  //Creamos un párrafo y le indicamos el texto y el tipo de letra
			parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
			documento.add(parrafo);    //Agregamos al documento el párrafo

			float[] debitoRCVcolumnWidths= new float[]{0.70f, 1.25f, 1.25f, 0.75f,0.75f,0.75f,0.75f,0.75f, }; // el % de espacio que va a ocupar cada celda
			PdfPTable parTablaAsistencia = new PdfPTable(8);

			parTablaAsistencia.setWidths(debitoRCVcolumnWidths);

			parTablaAsistencia.getDefaultCell().setBorder(Rectangle.BOX);

			parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTablaAsistencia.addCell("FECHA");

			parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTablaAsistencia.addCell("DIA");

			parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTablaAsistencia.addCell("JORNADA");

			parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTablaAsistencia.addCell("MARCAJE");

			parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTablaAsistencia.addCell("ATRASOS");

			parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTablaAsistencia.addCell("HORARIO");

			parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTablaAsistencia.addCell("MARCACIONES DIA CALENDARIO");


			parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTablaAsistencia.addCell("OBSERVACIONES");

			double total_rcv = 0.0;

			int atrasos=0;

			Iterator<ClaseGenerica36> iterator = arAsistencia.iterator();
			while(iterator.hasNext()){
				ClaseGenerica36 asistencia1 = iterator.next();

				parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTablaAsistencia.addCell(asistencia1.item01.toString());

				parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTablaAsistencia.addCell(asistencia1.item03.toString());

				if (asistencia1.item04.equals("1")) {parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
					parTablaAsistencia.addCell("Laboral");}

				else {
					parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
					parTablaAsistencia.addCell(asistencia1.item17.toString());}

				parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTablaAsistencia.addCell(asistencia1.item06.toString());

				parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTablaAsistencia.addCell(asistencia1.item07.toString());

				parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTablaAsistencia.addCell(asistencia1.item09.toString());

				parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTablaAsistencia.addCell(asistencia1.item18.toString());

				parTablaAsistencia.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTablaAsistencia.addCell(asistencia1.item17.toString());

				// Same totals as ExportarPDF: decimal commas become dots, the sum adds up item07,
				// and only rows whose text is not exactly "0.00" count as delays.
				total_rcv=(total_rcv)+ Double.valueOf(asistencia1.item07.replace(',','.'));

				if (!asistencia1.item07.replace(',','.').equals("0.00")) {atrasos++;}
			}
			documento.add(parTablaAsistencia);

			parrafo =  new Paragraph(" ");  //Creamos un párrafo y le indicamos el texto y el tipo de letra
			parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
			documento.add(parrafo);    //Agregamos al documento el párrafo

			parrafo =  new Paragraph("--------------------------------------------------------");  //Creamos un párrafo y le indicamos el texto y el tipo de letra
			parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
			documento.add(parrafo);    //Agregamos al documento el párrafo

			com.itextpdf.text.Font debitoFontRcv = new com.itextpdf.text.Font(helvetica, 10);  //el tamaño y tipo de letra

			parrafo 			= new 	Paragraph("TOTAL MINUTOS ATRASOS Y DESCONTADOS: "+String.valueOf(total_rcv),debitoFontRcv);
			parrafo.setIndentationLeft(10);
			documento.add(parrafo);

			com.itextpdf.text.Font FontRcv = new com.itextpdf.text.Font(helvetica, 10);  //el tamaño y tipo de letra

			parrafo 			= new 	Paragraph("CANTIDAD DE ATRASOS : "+String.valueOf(atrasos),FontRcv);
			parrafo.setIndentationLeft(10);
			documento.add(parrafo);

			// Cerramos el documento antes de mostrarlo.
			documento.close();
			MostrarMensaje("Documento exportado a PDF");
			// Here the external viewer is offered before VerPdf starts, the reverse of
			// ExportarPDF; both get the single shared export file.
			AbrirAdobeReader();
			AbrirPdfonActivity(NOMBRE_DOCUMENTO_ALTERNO,"VER ASISTENCIA PERIODO VIGENTE");
		} catch (DocumentException e) {

			Log.e(ETIQUETA_ERROR, e.getMessage());
			MostrarMensaje("ERROR al exportar a PDF : " + e);

		} catch (IOException e) {
			Log.e(ETIQUETA_ERROR, e.getMessage());
			MostrarMensaje("ERROR al exportar a PDF : " + e);

		} finally {
			documento.close();
		}



	}

	//Metodo para guardar en PDF KARDEX DE VACACIONES
	public void ExportarPDFVaciones() {

		// Builds the vacation ledger PDF from local rows selected by item09, which carries the
		// NIT, and writes it to the shared export file before opening it.
		ClaseGenerica29 vacaciones = new ClaseGenerica29();

		vacaciones.item09 = vp_Usuario.getNitCliente();

		ClaseGenerica29_Controller vacaciones_controller = new ClaseGenerica29_Controller (getActivity().getApplicationContext());

		ArrayList<ClaseGenerica29> ar_Vacaciones = new ArrayList<ClaseGenerica29>();

		//Obtenemos el registro por claves
		ar_Vacaciones = vacaciones_controller.list_by_VACACIONES_CodTR4(vacaciones);

		Document documento = new Document();
		documento.setPageSize(PageSize.LEGAL.rotate());

		try {
			//Creamos un archivo PDF y le indicamos el nombre y el tipo
			File f = crearFichero(NOMBRE_DOCUMENTO);
			PdfWriter.getInstance(documento, new FileOutputStream(f));//Creamos una escritura, con documento y lugar d documento

			documento.open(); //Abrimos documento

			BaseFont helvetica = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252, BaseFont.EMBEDDED); //Definir el tipo de letra a usar
			com.itextpdf.text.Font fontmini = new com.itextpdf.text.Font(helvetica, 20);  //el tamaño y tipo de letra

			Paragraph parrafo = new Paragraph("KARDEX VACACIONES EMPLEADO P/GESTION",fontmini);  //Creamos un párrafo y le indicamos el texto y el tipo de letra
			parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
			documento.add(parrafo);

			// Only the current time is printed; unlike the attendance export, there is no start of
			// range.
			String strDateFin = DateFormat.format("dd/MM/yy HH:mm:ss", new Date().getTime()).toString();  //formateando fecha y hora

			Paragraph rango = new Paragraph("AL "+strDateFin); //Creamos un párrafo y le indicamos el texto y el tipo de letra
			rango.setAlignment(Paragraph.ALIGN_CENTER);    //Alineamos al centro
			documento.add(rango);

			Iterator<ClaseGenerica29> iteratorVaccaciones = ar_Vacaciones.iterator();
			String vl_empleado = "";
			String vl_Razon = "";
			String vl_FechaIngreso = "";
			String vl_cargoCOMPLETO = "";
			String vl_cargoId = "";
			String vl_FECHAVENCIMIENTO = "";
			String vl_SECCIONID = "";
			String vl_SECCIONNOM = "";
			String vl_Estado = "";
			String vl_Contrato = "";
			// Header values come from the last row; with no rows they stay empty.
			while(iteratorVaccaciones.hasNext()){
				ClaseGenerica29 vacaciones1 = iteratorVaccaciones.next();
				vl_empleado=vacaciones1.item10.toString();
				vl_Razon=vacaciones1.item09.toString();
				vl_cargoId=vacaciones1.item21.toString();
				vl_cargoCOMPLETO=vacaciones1.item20.toString();
				vl_SECCIONID=vacaciones1.item24.toString();
				vl_SECCIONNOM=vacaciones1.item25.toString();
				vl_FECHAVENCIMIENTO=vacaciones1.item14.toString();
				vl_Estado=vacaciones1.item13.toString();
				vl_FechaIngreso=vacaciones1.item11.toString();
				vl_Contrato=vacaciones1.item24.toString();
			}

			float[] vl_columnWidths = new float[]{40,25}; // el % de espacio que va a ocupar cada celda

			PdfPTable vp_Encabezado = new PdfPTable(2);

			vp_Encabezado.setWidths(vl_columnWidths);

			vp_Encabezado.getDefaultCell().setBorder(Rectangle.NO_BORDER);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("EMPLEADO : "+vl_Razon+"   "+vl_empleado);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("FECHA INGRESO : "+vl_FechaIngreso);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("CARGO : "+vl_cargoCOMPLETO+"   "+vl_cargoId);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("FECHA VENCIMIENTO : "+vl_FECHAVENCIMIENTO);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("SECCION : "+vl_SECCIONID+"   "+vl_SECCIONNOM);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("ESTADO : "+vl_Estado);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			vp_Encabezado.addCell("CONTRATO : "+vl_Contrato);

			vp_Encabezado.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			// Seven header cells plus this blank one fill four complete rows of two, because an
			// incomplete last row would not be drawn.
			vp_Encabezado.addCell(" ");
			documento.add(vp_Encabezado);

			parrafo =  new Paragraph("--------------------------------------------------------");  //Creamos un párrafo y le indicamos el texto y el tipo de letra
			parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
			documento.add(parrafo);    //Agregamos al documento el párrafo

			parrafo =  new Paragraph(" ");  //Creamos un párrafo y le indicamos el texto y el tipo de letra
			parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
			documento.add(parrafo);    //Agregamos al documento el párrafo

			// Relative widths, with the widest column for OBSERVACIONES; the eight values must
			// match the eight columns.
			float[] debitoRCVcolumnWidths= new float[]{0.70f, 1.0f, 1.25f, 1.25f, 0.75f,0.75f,0.75f,2.15f, }; // el % de espacio que va a ocupar cada celda
			PdfPTable parTableVacaciones = new PdfPTable(8);

			parTableVacaciones.setWidths(debitoRCVcolumnWidths);

			parTableVacaciones.getDefaultCell().setBorder(Rectangle.BOX);

			parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTableVacaciones.addCell("GESTION");

			parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTableVacaciones.addCell("FECHA");

			parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTableVacaciones.addCell("NUMERO");

			parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTableVacaciones.addCell("TIPO REGISTRO");

			parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTableVacaciones.addCell("ABONO DIA");

			parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTableVacaciones.addCell("DEBITO DIA");

			parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTableVacaciones.addCell("SALDO DIA");

			parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			parTableVacaciones.addCell("OBSERVACIONES");

			double total_rcv = 0.0;
			double total_iva_rcv = 0.0;

			Iterator<ClaseGenerica29> iterator = ar_Vacaciones.iterator();
			while(iterator.hasNext()){
				ClaseGenerica29 vacaciones1 = iterator.next();

				parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTableVacaciones.addCell(vacaciones1.item04.toString());

				parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTableVacaciones.addCell(vacaciones1.item01.toString());

				parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTableVacaciones.addCell(vacaciones1.item02.toString());

				parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTableVacaciones.addCell(vacaciones1.item03.toString());

				parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTableVacaciones.addCell(vacaciones1.item05.toString());

				parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTableVacaciones.addCell(vacaciones1.item06.toString());

				parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTableVacaciones.addCell(vacaciones1.item07.toString());

				parTableVacaciones.getDefaultCell().setHorizontalAlignment(Element.ALIGN_MIDDLE);
				parTableVacaciones.addCell(vacaciones1.item08.toString());

				// Sums item05 as abonos and item06 as debits after turning decimal commas into
				// dots; abonos 15 and "2,5" with debits 10 give totals of 17.5 and 10.
				total_rcv=(total_rcv)+ Double.valueOf(vacaciones1.item05.replace(',','.'));
				total_iva_rcv=(total_iva_rcv)+ Double.valueOf(vacaciones1.item06.replace(',','.'));
			}
			// The balance is abonos minus debits over all rows, 7.5 in that example; the per-row
			// SALDO DIA values are printed, not summed.
			double saldo_final = (total_rcv)-(total_iva_rcv);
			documento.add(parTableVacaciones);

			parrafo =  new Paragraph(" ");  //Creamos un párrafo y le indicamos el texto y el tipo de letra
			parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
			documento.add(parrafo);    //Agregamos al documento el párrafo

			parrafo =  new Paragraph("--------------------------------------------------------");  //Creamos un párrafo y le indicamos el texto y el tipo de letra
			parrafo.setAlignment(Element.ALIGN_CENTER);    //Alineamos al centro
			documento.add(parrafo);    //Agregamos al documento el párrafo

			com.itextpdf.text.Font debitoFontRcv = new com.itextpdf.text.Font(helvetica, 10);  //el tamaño y tipo de letra

			parrafo 			= new 	Paragraph("TOTAL ABONOS: "+String.valueOf(total_rcv),debitoFontRcv);
			parrafo.setIndentationLeft(10);
			documento.add(parrafo);

			com.itextpdf.text.Font FontRcv = new com.itextpdf.text.Font(helvetica, 10);  //el tamaño y tipo de letra

			parrafo 			= new 	Paragraph("TOTAL DEBITOS : "+String.valueOf(total_iva_rcv),FontRcv);
			parrafo.setIndentationLeft(10);
			documento.add(parrafo);

			com.itextpdf.text.Font TotalFontRcv = new com.itextpdf.text.Font(helvetica, 20);  //el tamaño y tipo de letra

			parrafo 			= new 	Paragraph("SALDO DIA VACACIONES : "+String.valueOf(saldo_final),TotalFontRcv);
			parrafo.setIndentationLeft(10);
			documento.add(parrafo);

			// Cerramos el documento antes de mostrarlo.
			documento.close();
			MostrarMensaje("Documento exportado a PDF");
			AbrirPdfonActivity(NOMBRE_DOCUMENTO_ALTERNO,"VER VACACIONES");
			AbrirAdobeReader();
		} catch (DocumentException e) {

			Log.e(ETIQUETA_ERROR, e.getMessage());
			MostrarMensaje("ERROR al exportar a PDF : " + e);
		} catch (IOException e) {
			Log.e(ETIQUETA_ERROR, e.getMessage());
			MostrarMensaje("ERROR al exportar a PDF : " + e);
		} finally {
			documento.close();
		}



	}

	//Marcaje Registrar
	public void RegistraAsistencia() {
		// Dialog for an entry or exit marcaje. Aceptar stores it only after three checks in this
		// order: automatic date and time on, IMEI equal to the user's registered value, and
		// current position inside the user's radius.
		View vl_View = getActivity().getLayoutInflater().inflate(R.layout.marcaje_popup,null);

		final Spinner spTipoMarcaje = (Spinner)vl_View.findViewById(R.id.spTipoMarcaje);

		ArrayAdapter<CharSequence> planAdapter =ArrayAdapter.createFromResource(getActivity().getApplicationContext(),R.array.array_tipo_marcaje, android.R.layout.simple_spinner_item);
		planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spTipoMarcaje.setAdapter(planAdapter);
		spTipoMarcaje.setSelection(0);

		spTipoMarcaje.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		}

				);
		AlertDialog.Builder AlertDialog = new AlertDialog.Builder(getActivity());
		AlertDialog.setTitle("ENTRADA / SALIDA");
		AlertDialog.setView(vl_View);
		AlertDialog.setCancelable(false);
		AlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getActivity().getBaseContext(), "Cancelo transaccion", Toast.LENGTH_SHORT).show();
			}
		}
		)   ;

		// distance returns miles, so getRadio() is compared as miles; with no GPS fix the position
		// is 0,0 and is measured from there.
		AlertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				//Verifica Fecha automatica
				if(isTimeAutomatic(getActivity().getApplicationContext())){

					//Verificamos la relacion imei telefono con imei usuario
					if (IMEI.equals(vp_Usuario.getIMEI().toString().trim()))
					{
						//verifica locacion correcta
						if(distance(vp_Latitud,vp_Longitud, Double.valueOf(vp_Usuario.getLatitud().toString().trim()), Double.valueOf(vp_Usuario.getLongitud().toString().trim())) < Double.valueOf(vp_Usuario.getRadio().toString()))
						{
							String vl_tipoMarcaje = spTipoMarcaje.getSelectedItem().toString().trim();

							Date df = new Date(); // Fecha Actual
							// Local device time in dd/MM/yyyy HH:mm:ss; the same text goes into
							// the record and into the message.
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
							String vl_FechaHora = sdf.format(df);

							//Enviamos registro de asistencia a los datos
							String msg="ASISTENCIA REGISTRADA CODIGO TR4 : "+vp_Usuario.getNitCliente().toLowerCase()+
									"\nIMEI : "+IMEI+
									"\nFECHA HORA : "+vl_FechaHora+
									"\nTIPO : "+vl_tipoMarcaje+
									"\nLATITUD : "+String.valueOf(vp_Latitud)+
									"\nLONGITUD : "+String.valueOf(vp_Longitud);


							MostrarMensaje(msg);

							// Adds the geocoded street line, which is empty when no address was
							// found at start.
							tvChat.setText(msg + "\n Mi direccion es: \n "+ vp_DirCalle.getAddressLine(0));

							//Verifica si tiene activas la Hora automatica
							if(isTimeAutomatic(getActivity().getApplicationContext()))
							{
								MostrarMensaje("Hora Atomica Activada");
							}
							else{
								MostrarMensaje("Hora Atomica DesActivada");
							}

							//Guardamos registro de Marcajes
							claseMarcajes marcaje = new claseMarcajes(
									vp_Usuario.getNitCliente().toString().trim(),
									vp_Usuario.getIMEI().toString().trim(),
									vl_FechaHora.toString(),
									vl_tipoMarcaje,
									String.valueOf(vp_Latitud),
									String.valueOf(vp_Longitud),
									vp_Usuario.getDispositivo().toString().trim(),
									"NoSubido"
							);

							// Stored locally with the status "NoSubido" first, and marcajes_ws is
							// created only afterwards, so the record is on the device whatever
							// that later step does.
							RegistrarBaseDatos(marcaje);

							//Enviamos marcajes no enviados
							marcajes_ws datos = new marcajes_ws(getActivity().getApplicationContext(),R.layout.tab_fragment_4);

						}
						else{
							// Reached when the distance is not strictly below the radius; the text
							// shows the coordinates that were used.
							MostrarMensaje("ERROR : Usted no puede marcar en esta locacion");
							tvChat.setText("ERROR : USTED NO PUEDE MARCAR EN ESTA LOCACION\nLATITUD : "+String.valueOf(vp_Latitud)+"\nLONGITUD : "+String.valueOf(vp_Longitud));
						}
					}
					else{
						// Reached when IMEI, which holds Android_ID, differs from the trimmed
						// registered value.
						MostrarMensaje("ERROR : Usted NO puede marcar asistencia en este dispositivo");
						tvChat.setText("ERROR : USTED NO PUEDE MARCAR ASISTENCIA EN ESTE DISPOSITIVO");
					}
				}
				else{
					MostrarMensaje("ERROR : Fecha Hora Automatica DESACTIVADA, debe ACTIVARLA");
					tvChat.setText("ERROR : Fecha Hora Automatica DESACTIVADA, debe ACTIVARLA");
				}
			}});

		AlertDialog.create().show();



	}

	/**
	 * create_table_MARCAJES is called before every insert, each call through its own controller
	 * instance, so the insert does not depend on an earlier setup step; an exception from either
	 * call is shown as a toast.
	 */
	private void RegistrarBaseDatos(claseMarcajes marcaje) {

		try {
			new Marcajes_Controller(getActivity().getApplicationContext()).create_table_MARCAJES();
			new Marcajes_Controller(getActivity().getApplicationContext()).Insert(marcaje);
		}
		catch(Exception e)
		{
			Toast.makeText(getActivity().getApplicationContext(), "ERROR AL GUARDAR EL MARCAJE :" + e.toString(), Toast.LENGTH_LONG).show();
		}

	}

	//metodo para verificar ubicacion vs registrada
	private double distance(double lat1, double lng1, double lat2, double lng2) {

		// Haversine distance using the Earth's mean radius in miles, so the result is in miles;
		// two points 0.01 degrees of latitude apart come out at about 0.69.
		double earthRadius = 3958.75;
		double latDiff = Math.toRadians(lat2-lat1);
		double lngDiff = Math.toRadians(lng2-lng1);
		double a = Math.sin(latDiff /2) * Math.sin(latDiff /2) +
				Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
						Math.sin(lngDiff /2) * Math.sin(lngDiff /2);
		// Central angle in radians, which the radius then turns into a distance.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double distance = earthRadius * c;

		return distance;

	}

	//Filtro Boleta Electronica
	public void AbreBoleta() {
		// Same padding as VerBajarBoleta, but there is no hyphen removal here; both routes out of
		// BajarBoletaSFTP_Empresa strip hyphens before they build the file name.
		View vl_View = getActivity().getLayoutInflater().inflate(R.layout.periodo_popup,null);

		final Spinner spPeriodo = (Spinner)vl_View.findViewById(R.id.spPeriodo);

		ArrayAdapter<CharSequence> planAdapter =ArrayAdapter.createFromResource(getActivity().getApplicationContext(),R.array.array_periodos, android.R.layout.simple_spinner_item);
		planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spPeriodo.setAdapter(planAdapter);
		spPeriodo.setSelection(0);

		spPeriodo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		}

				);
		AlertDialog.Builder AlertDialog = new AlertDialog.Builder(getActivity());

		AlertDialog.setTitle("Escoja el Periodo");
		AlertDialog.setView(vl_View);
		AlertDialog.setCancelable(false);

		AlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getActivity().getBaseContext(), "Cancelo transaccion", Toast.LENGTH_SHORT).show();
			}
		}

		)   ;

		AlertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String Dato = spPeriodo.getSelectedItem().toString().trim();

				String vDirectFirebase ="";

				// A NIT of length 0 or longer than six matches no branch, so the name stays empty
				// and the server lookup uses only ".PDF".
				if (vp_Usuario.getNitCliente().toString().length()==6) {
					vDirectFirebase = vp_Usuario.getNitCliente().toString() + Dato;
				}
				if (vp_Usuario.getNitCliente().toString().length()==5) {
					vDirectFirebase ="0"+vp_Usuario.getNitCliente().toString()+Dato;
				}
				if (vp_Usuario.getNitCliente().toString().length()==4) {
					vDirectFirebase ="00"+vp_Usuario.getNitCliente().toString()+Dato;
				}
				if (vp_Usuario.getNitCliente().toString().length()==3) {
					vDirectFirebase ="000"+vp_Usuario.getNitCliente().toString()+Dato;
				}
				if (vp_Usuario.getNitCliente().toString().length()==2) {
					vDirectFirebase ="0000"+vp_Usuario.getNitCliente().toString()+Dato;
				}
				if (vp_Usuario.getNitCliente().toString().length()==1) {
					vDirectFirebase ="00000"+vp_Usuario.getNitCliente().toString()+Dato;
				}

				BajarBoletaSFTP_Empresa(vDirectFirebase);

			}
		});

		AlertDialog.create().show();
	}

	/**
	 * Offers the shared export file to a PDF-capable app through a chooser. The content URI comes
	 * from FileProvider with the authority package name plus ".fileprovider", which must match the
	 * provider declared for the app, and the read grant lets the chosen app open it.
	 */
	public void AbrirAdobeReader(){
		File file = new File(Environment.getExternalStorageDirectory() + "/Exportados/" + NOMBRE_DOCUMENTO);
		if (file.exists()) {
			Uri path = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);

			//Creamos el Intent con la acción ACTION_VIEW
			Intent intent_abrir_pdf = new Intent(Intent.ACTION_VIEW);

			//Indicamos que el recurso es un PDF
			intent_abrir_pdf.setDataAndType(path, "application/pdf");

			//Con el flag FLAG_ACTIVITY_CLEAR_TOP cerramos las Activity que esten encima
			intent_abrir_pdf.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent_abrir_pdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// With this Flag Android don't save this activity in the history stack
			intent_abrir_pdf.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			//Cremos un nuevo Intent que abrir un selector con las opciones (si
			//tenemos mas de una en el sistema) para abrir el PDF
			Intent intent = Intent.createChooser(intent_abrir_pdf, "Open File");

			try {
				// Any exception from starting the chooser is only shown as a toast and logged.
				startActivity(intent);
			} catch (Exception e) {
				MostrarMensaje("Error en el Archivo ...");
				Log.e("error", e + "");
			}
		} else {
			// Seen when no export has written Exportados/DocumentoZarzo.pdf yet.
			MostrarMensaje("Archivo no fue encontrado...");
		}
	}

	/**
	 * Starts VerPdf with a file base name in the extra "CodigoAlumno" and a title in "Titulo";
	 * request code 0 is also used for the form_rciva launch.
	 */
	public void AbrirPdfonActivity(String codigo, String titulo ){

		Intent i = new Intent (getActivity().getApplicationContext(), VerPdf.class);
		i.putExtra("CodigoAlumno",codigo);
		i.putExtra("Titulo",titulo);

		startActivityForResult(i, 0);
	}

	public void AbrirAdobeReaderFile(String Archivo){
		// Appends an upper-case ".PDF", matching how DescargaPDF names its download; on a
		// case-sensitive file system a file ending in ".pdf" would not be found.
		File file = new File(Environment.getExternalStorageDirectory() + "/Exportados/" +Archivo+ ".PDF");
		if (file.exists()) {
			Uri path = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);

			//Creamos el Intent con la acción ACTION_VIEW
			Intent intent_abrir_pdf = new Intent(Intent.ACTION_VIEW);

			//Indicamos que el recurso es un PDF
			intent_abrir_pdf.setDataAndType(path, "application/pdf");

			//Con el flag FLAG_ACTIVITY_CLEAR_TOP cerramos las Activity que esten encima
			intent_abrir_pdf.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent_abrir_pdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// With this Flag Android don't save this activity in the history stack
			intent_abrir_pdf.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			//Cremos un nuevo Intent que abrir un selector con las opciones (si
			//tenemos mas de una en el sistema) para abrir el PDF
			Intent intent = Intent.createChooser(intent_abrir_pdf, "Open File");

			try {
				startActivity(intent);
			} catch (Exception e) {
				MostrarMensaje("Error en el Archivo ...");
				Log.e("error", e + "");
			}
		} else {
			MostrarMensaje("Archivo no fue encontrado, por favor vuelva a intentar...");
		}
	}

	//Descargamos de Firebase 
	public void DescargaPDF(final String vDirectFirebase ) {
		//Direccion a descargar Servidor Firebase
		islandRef = storageRef.child("DB/Boletas/"+vDirectFirebase+".PDF");
		// Fetches DB/Boletas/<name>.PDF from Firebase Storage into Exportados on external storage
		// under the same name and, on success, offers it to a PDF viewer; unlike VerBajarBoleta,
		// the name keeps any hyphens.
		DirectSD=vDirectFirebase;
		DirectSD=vDirectFirebase+".PDF";

		String vl_carpeta="/Exportados/";
		File rootPath = new File(Environment.getExternalStorageDirectory()+vl_carpeta);

		//Preparando archivo local donde lo guardaremos
		File localFile = new File(rootPath, DirectSD);

		//Bajando el archivo local
		islandRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
					@Override
					public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
						// Local temp file has been created
						try {
							// Called from the success listener, so the file is complete before the
							// viewer looks for it.
							AbrirAdobeReaderFile(vDirectFirebase);
							MostrarMensaje("Archivo descargado");
						}
						catch (Exception e) {
							// Handle any errors
							e.printStackTrace();
						}

					}
				}
				).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						// Every failure reports the boleta as not yet generated, whatever the
						// cause.
						Toast.makeText(getActivity().getApplicationContext(),"ERROR :  La boleta "+vDirectFirebase+" todavia no esta generada !!",
								Toast.LENGTH_SHORT
								).show();
					}
				});
	}

	//Descarga de boleta por FTP
	private class BajaBoletaFtp extends AsyncTask<String, Float, Integer> {
		/**
		 * Plain FTP variant that fetches one fixed file name into Exportados; onPreExecute and
		 * onPostExecute do nothing, and doInBackground always returns null.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {

		}

		@Override
		protected Integer doInBackground(String... arg0) {
			try {
				FTPClient ftp = new FTPClient();
				ftp.connect(InetAddress.getByName("192.168.123.18"));
				ftp.login("FTP_USER", "FTP_PASSWORD");
				ftp.changeWorkingDirectory("/");
				// Binary mode keeps the PDF bytes unchanged, where ASCII mode could change them
				// through line-ending conversion; passive mode makes the client open the data
				// connection, which works from behind NAT.
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.enterLocalPassiveMode();

				String path = Environment.getExternalStorageDirectory() + "/Exportados/15942072017.PDF";

				String s1= "/15942072017.PDF";

				FileOutputStream fileOutputStream = null;
				fileOutputStream = new FileOutputStream(path);

				ftp.retrieveFile(s1, fileOutputStream);
				// Closes the local file after retrieveFile has written into it; any exception in
				// this block ends the attempt silently.
				fileOutputStream.close();  

				ftp.logout();
				ftp.disconnect();

			} catch (Exception e) {
			}
			return null;
		}

	}


}
