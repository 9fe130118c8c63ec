/*
 * Fragment that shows a searchable list of groups (avisos) read from a local database through
 * grupo_controller, and opens the chat screen for the tapped group. When the activity is created
 * it wires the list and search box, then downloads DB/RHAvisos.txt from Firebase Storage into the
 * external Exportados folder. When that download succeeds, LeerArchivoTXT runs Delete_All, parses
 * each pipe-separated line into a claseGrupo, inserts or updates it, starts an image download for
 * it, and then refreshes the list. Every refresh goes through Buscar with the current search text.
 * The download methods share the islandRef, DirectSD and localFile fields and overwrite them on
 * each call.
 */
package com.galvinix.csoleto.tabs.TabsSheet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galvinix.csoleto.tabs.Cliente.Cliente_controller;
import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.Grupo.ChatSala;
import com.galvinix.csoleto.tabs.Grupo.claseGrupo;
import com.galvinix.csoleto.tabs.Grupo.form_grupo;
import com.galvinix.csoleto.tabs.Grupo.grupo_adapter;
import com.galvinix.csoleto.tabs.Grupo.grupo_controller;
import com.galvinix.csoleto.tabs.R;
import com.galvinix.csoleto.tabs.Room.claseRoom;
import com.galvinix.csoleto.tabs.Room.room_controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class TabFragment2 extends Fragment {
    //Variables Globales
    ListView lista;
    /**
     * Search box whose current text is read again by every refresh, so the list keeps matching the
     * filter after taps, dialog refreshes and downloads.
     */
    EditText txtbatchsource_buscar;
    ArrayAdapter adaptador;
    claseGrupo objGrupo;
    private String name;
    /**
     * Parcelable user taken from the intent extras and forwarded unchanged to form_grupo and
     * ChatSala; it stays null when the activity has no extras.
     */
    private claseCliente  vp_Usuario;
    /**
     * Starts as the device ANDROID_ID, but is replaced by the user's getNitCliente when extras
     * exist; GuardarChat and request_user_name look up the user by whichever value is left.
     */
    String Android_ID;
    /**
     * Either "Click" or "LongClick"; it lets a long press stop the tap that follows it from
     * opening the chat.
     */
    String Opcion;
    private Button btnAddGrupo;
    private EditText txtGrupo;
    private ListView listView;
    String dirFirebase;

    // Firebase Storage
    Uri filePath;
    FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Root of a fixed storage bucket; every download path (DB/ and PerfilGrupos/) is built as a
     * child of it.
     */
    StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/");
    /**
     * Reassigned by each download call, so it only holds the reference of the most recent request.
     */
    StorageReference islandRef;
    File localFile;
    EditText txtFocus;
    /**
     * File name written to the Exportados folder, also overwritten by each download and by each
     * image save callback.
     */
    String DirectSD; // Directorio para SD

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflate.inflate(R.layout.tab_fragment_2 , container, false );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        lista = getView().findViewById(R.id.listabatchsourceF2);

        //---buscar informacion ---
        txtbatchsource_buscar = getView().findViewById(R.id.txtBuscarGrupo);


        Opcion = "Click";
        //Obtengo el android id
        Android_ID = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        //RECUPERAR EL BUNDLE
        Bundle bundle = getActivity().getIntent().getExtras();
        //---verificar si el bundle contiene informacion---
        if (bundle!= null)
        {
            claseCliente objUsuario = new claseCliente();
            // The user parcelable is read only when extras exist, so an activity started without
            // extras keeps the device id.
            objUsuario =  bundle.getParcelable("Usuario");

            vp_Usuario =  objUsuario;
            Android_ID = objUsuario.getNitCliente();
        }

        //Evento clic para el listview
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View vista, int position, long is) {

                //Si no es LongClick (manteniendo)
                if (Opcion.equals("Click"))
                {
                    //Obteniendo el objeto selecionado

                    claseGrupo objGrupo = (claseGrupo) parent.getItemAtPosition(position);
                    if (objGrupo!=null)
                    {
                        MostrarMensaje( objGrupo.getNomGrupo().toString());
                        //--- Inicia : Para actualizar el listview de BUSQUEDA cuando regresamos de la Actividad Chat
                        Buscar(txtbatchsource_buscar.getText().toString());
                        //---- Fin : Para actualizar el listview de BUSQUEDA cuando regresamos de la Actividad Chat
                        GuardarChat( objGrupo);
                    }
                }
                else
                {
                    // This tap came right after a long press, so it only resets the flag and the
                    // chat is not opened.
                    Opcion = "Click";
                }
            }

        });

        //Evento clic largo o clic sostenido manteniendo o presionando
        lista.setLongClickable(true);
        lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                             @Override
                                             public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                                 // Setting the flag first makes the next onItemClick
                                                 // skip opening the chat; returning false leaves the
                                                 // long press unconsumed.
                                                 Opcion = "LongClick";
                                                 objGrupo = (claseGrupo) parent.getItemAtPosition(position);
                                                 if (objGrupo != null) {
                                                     AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
                                                     alerta.setTitle("Elegir");
                                                     alerta.setMessage("Aviso : " + objGrupo.getNomGrupo().trim());
                                                     alerta.setCancelable(true);
                                                     // The button reads the objGrupo field when it is
                                                     // pressed, so it sends the group from the latest
                                                     // long press.
                                                     alerta.setPositiveButton("Perfil Aviso", new DialogInterface.OnClickListener() {
                                                         public void onClick(DialogInterface dialog, int which) {
                                                             Intent i = new Intent(getActivity().getApplicationContext(), form_grupo.class);
                                                             i.putExtra("grupo", objGrupo);
                                                             i.putExtra("Usuario", vp_Usuario);
                                                             startActivityForResult(i, 0);
                                                         }
                                                     });
                                                     alerta.setNegativeButton("Actualizar Avisos", new DialogInterface.OnClickListener() {
                                                         @Override
                                                         public void onClick(DialogInterface dialog, int which) {
                                                             MostrarMensaje("Actualizando Avisos ...");
                                                             // Running the same query again redraws the list from
                                                             // the database with the current filter.
                                                             Buscar(txtbatchsource_buscar.getText().toString());
                                                         }
                                                     });
                                                     alerta.setNeutralButton("Cerrar Aviso", new DialogInterface.OnClickListener() {
                                                         public void onClick(DialogInterface dialog, int which) {
                                                             MostrarMensaje("Opcion no disponible");
                                                         }

                                                     });
                                                     alerta.create().show();
                                                 }
                                                 return false;
                                             }
                                         }
        );

        //Evento cambio de texto -- OnTextChanged
        TextWatcher watcher_cliente = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-queries on every character change, replacing the whole adapter each time.
                Buscar(txtbatchsource_buscar.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        txtbatchsource_buscar.addTextChangedListener(watcher_cliente);

        //---1) Descargar TXT de avisos ----
        DescargarAvisosTXT();

    }

    //------------------------------------ INCIO : PROCESO AVISOS ---------------------------------------

    //----Validar si existe mensaje nuevo
    public boolean ExisteMensajeNuevo(long lngIdChat) {
        // Returns true only when lngIdChat equals Get_Nuevo_Num_Grupo() minus one; any exception
        // leaves the result false.
        boolean retorno = false;//Inicializando
        String str_Num_Grupo_Nuevo = "0";

        try {
            // Example: if Get_Nuevo_Num_Grupo returns 5, the value 4 is compared, so
            // ExisteMensajeNuevo(4) is true; a return of 1 gives 0 and matches only id 0.
            long lng_Num_Grupo_Nuevo = new grupo_controller(getActivity().getApplicationContext()).Get_Nuevo_Num_Grupo() - 1;
            if (lng_Num_Grupo_Nuevo == 0) {
                //Evito nulo si es vacio
                str_Num_Grupo_Nuevo = "0";
            } else {
                if (!String.valueOf(lng_Num_Grupo_Nuevo).toString().equals(""))//Evito nulo si es vacio
                    str_Num_Grupo_Nuevo = String.valueOf(lng_Num_Grupo_Nuevo);
            }

            //Verificar
            if (Long.valueOf(str_Num_Grupo_Nuevo).longValue() == lngIdChat) {
                retorno = true;
            }

        } catch (Exception ex) {

        }
        return retorno;
    }//--FIN-- ExisteMensajeNuevo

    /**
     * Starts the asynchronous download of the group list; the list shown stays empty until the
     * success callback has parsed the file.
     */
    public void DescargarAvisosTXT() {
        //Descargando archivo
        islandRef = storageRef.child("DB/" + "RHAvisos" + ".txt");
        DirectSD = "RHAvisos" + ".txt";

        //Carpeta en la tarjeta SD
        String myfolder = Environment.getExternalStorageDirectory() + "/Exportados/";
        File mifileFolder = new File(myfolder);
        File myfile = new File(mifileFolder, DirectSD);

        // Callbacks run later, after onActivityCreated has returned.
        islandRef.getFile(myfile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                try {
                    //Leer archivo txt para descargar las imagenes
                    LeerArchivoTXT();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // On failure nothing is parsed and the local table is not cleared.
                MostrarMensaje("ERROR al bajar el TXT  !!");
            }
        });
    }

    /**
     * Exceptions are swallowed, so the parse still goes ahead if the delete fails.
     */
    private void BorrarAvisosBD_All() {
        try {
            new grupo_controller(getActivity().getApplicationContext()).Delete_All();

        } catch (Exception ex) {
        }
    }

    /**
     * Reads the downloaded file line by line; each line needs at least four pipe-separated fields:
     * clave, nombre, autor, foto.
     */
    public void LeerArchivoTXT() {
        //---- Borrar base de datos avisos
        BorrarAvisosBD_All();
        Boolean bolExiste = false;
        try {
            String ruta = Environment.getExternalStorageDirectory()+ "/Exportados/RHAvisos.txt";
            File myFile = new File(ruta);
            FileReader fIn = new FileReader(myFile);
            try (BufferedReader myReader = new BufferedReader(fIn)) {
            String aDataRow = "";
            String aBuffer = "";
            String sClave,sNombre,sAutor,sFoto,sEstado="Activo";
            claseGrupo objetoMensaje;

            aDataRow = myReader.readLine();
            while (aDataRow != null) {
                // The trailing "|" lets getDato cut the last field too. Example:
                // "12|Avisos|autor|foto" becomes "12|Avisos|autor|foto|", giving clave "12",
                // nombre "Avisos", autor "autor", foto "foto".
                aBuffer = aDataRow + "|";

                //#### EXTRAER DATA DE LA CADENA DE TEXTO (campos separados por "|") #########
                sClave = getDato(aBuffer);//Recuperar el dato
                // Drops the field just read plus its separator, so the next getDato starts at the
                // following field.
                aBuffer = aBuffer.substring(sClave.length() + 1, aBuffer.length());
                sNombre = getDato(aBuffer);//Recuperar el dato
                aBuffer = aBuffer.substring(sNombre.length() + 1, aBuffer.length());
                sAutor = getDato(aBuffer);//Recuperar el dato
                aBuffer = aBuffer.substring(sAutor.length() + 1, aBuffer.length());
                // Any fields after the fourth are ignored. A line with fewer than four fields
                // makes getDato throw, which ends the loop and skips the final Buscar call, while
                // rows already saved remain.
                sFoto = getDato(aBuffer);//Recuperar el dato

                // Every parsed group gets state "Activo" and 0 for both numeric arguments.
                objetoMensaje = new claseGrupo(0, sClave, sNombre, sAutor, sFoto, sEstado,0);

                // The image key is clave-nombre, for example "12-Avisos"; the download runs in the
                // background while parsing continues.
                DescargaImagen(sClave + "-" + sNombre);//Para descargar imagen

                //----- Verificar si el aviso ya existe en BASE DE DATOS
                if (Existe_Aviso(objetoMensaje) == false) {
                    //---Guardar mensaje
                    RegistrarGrupoBD(objetoMensaje);
                } else {
                    //---Actualizar mensaje
                    ActualizarBaseDatosAvisos(objetoMensaje);
                }

                aDataRow = myReader.readLine();
                // Set after at least one line is handled, so an empty file triggers the error
                // message below.
                bolExiste = true;
            }//while
            }//try: the reader is closed also when a short line stops the loop

            //Buscar y reflejar en el listview
            Buscar(txtbatchsource_buscar.getText().toString());
            if (bolExiste == false) {
                MostrarMensaje("ERROR : El codigo no existe !!!");
            }
        } catch (Exception e) {
            // Catches a missing file, read errors and short lines, and shows the exception text.
            Toast.makeText(getActivity().getApplicationContext(), "Error..." + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }//------Fin lectura de TXT avisos

    /**
     * Returns the text before the first "|"; with no "|" present, indexOf gives -1 and substring
     * throws.
     */
    public String getDato(String sCad) {
        return sCad.substring(0, sCad.indexOf("|"));
    }

    //---Actualiza un aviso de la base de datos
    private void ActualizarBaseDatosAvisos(claseGrupo objetoMensaje) {
        try {
            // create_table_Grupo is called before each write, on a separate controller instance
            // from the one that does the write.
            new grupo_controller(getActivity().getApplicationContext()).create_table_Grupo();
            new grupo_controller(getActivity().getApplicationContext()).Update(objetoMensaje);
        } catch (Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), "ERROR AL ACTUALIZAR EL AVISO:" + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    //--Si ya existe retorna verdadero, en caso contrario falso
    public boolean Existe_Aviso(claseGrupo objetoMensaje) {
        // Pre-filters with list_by_GRUPO_NombreGrupo_Igual, then confirms an exact, case-sensitive
        // getNomGrupo match.
        boolean bolExiste = false;
        grupo_controller opci = null;
        ArrayList<claseGrupo> lstMensajes = new ArrayList<claseGrupo>();

        opci = new grupo_controller(getActivity().getApplicationContext());

        lstMensajes = opci.list_by_GRUPO_NombreGrupo_Igual(objetoMensaje);
        for (claseGrupo objMensaje : lstMensajes) {
            if (objMensaje.getNomGrupo().equals(objetoMensaje.getNomGrupo()))
                bolExiste = true;
        }//Fin for

        return bolExiste;
    }//Existe_Aviso

    /**
     * Fetches PerfilGrupos/<key>.jpg into a temp file, then re-encodes it as JPEG into
     * Exportados/<key>.jpg.
     */
    public void DescargaImagen(String strDirectFirebase) {
        String mi_file = "imageTemp";
        String mi_ext = "jpg";
        islandRef = storageRef.child("PerfilGrupos/" + strDirectFirebase + ".jpg");
        DirectSD = strDirectFirebase;
        try {
            // A fresh temp file per call, because several downloads can be in flight at once.
            localFile = File.createTempFile(mi_file, mi_ext);
            // The callbacks use this final copy, because the localFile field can be overwritten by
            // later calls before they run.
            final File localFileAux = localFile;

            islandRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    //Ya descargo la imagen, ahora se guarda en la tarjeta SD
                    try {
                        // The temp file is deleted right after decoding, since only the Bitmap is
                        // needed from here on.
                        Bitmap bitmap = BitmapFactory.decodeFile(localFileAux.getAbsolutePath());
                        localFileAux.delete();

                        FileOutputStream outStream = null;
                        String nombre_imagen = strDirectFirebase + ".jpg";

                        DirectSD = nombre_imagen;
                        //Carpeta en la tarjeta SD
                        String myfolder = Environment.getExternalStorageDirectory() + "/Exportados/";
                        File mifileFolder = new File(myfolder);
                        File myfile = new File(mifileFolder, DirectSD);

                        try {
                            outStream = new FileOutputStream(myfile);
                            // Re-encodes at quality 85; a file that could not be decoded gives a
                            // null bitmap, and that error is caught here and reported with the
                            // toast.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                            outStream.flush();
                        } catch (Exception e) {
                            Toast.makeText(getActivity().getApplicationContext(), "Error al guardar en tarjeta SD ", Toast.LENGTH_SHORT).show();
                        } finally {
                            // Closing in finally releases the stream even when compress or flush
                            // fails.
                            if (outStream != null) outStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // Removes the empty temp file when the download fails.
                    localFileAux.delete();
                }

            });
        } catch (IOException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), "Error al bajar imagen ", Toast.LENGTH_SHORT).show();

        }
    }//--FIN--DescargaImagen

    //------------------------------------ FIN : PROCESO AVISOS ---------------------------------------
    //----------------------------------- INICIO : PROCESO CHAT --------------------------------------

    //--------------Ir a PANTALLA GUARDAR Y CONECTARSE AL CHAT--------------
    public void GuardarChat(claseGrupo clase) {
        // Looks up the local user by Android_ID to get the display name, then opens ChatSala for
        // the group.
        CharSequence momento = DateFormat.format("dd/MM/yy HH:mm:ss", new Date().getTime());
        String regId = Android_ID;
        // Only the id argument is filled; the other fields are placeholders for the lookup query.
        claseCliente objetoUsuario = new claseCliente(0, regId.toString().trim(), "", "0", "0", "", "", "", "", "");
        Cliente_controller opci = new Cliente_controller(getActivity().getApplicationContext());
        claseCliente objetoUsuario_consulta = new claseCliente();
        objetoUsuario_consulta = opci.list_by_CLIENTE6(objetoUsuario);

        // The group's getIRNAdmin1 value is passed to the chat as the room name, while getNomGrupo
        // becomes the sala name.
        String strAviso = clase.getIRNAdmin1();

        //Inicializando
        String user_name = objetoUsuario_consulta.getnNomCliente();
        String sala_name = clase.getNomGrupo();

        Intent i = new Intent(getActivity().getApplicationContext(), ChatSala.class);
        //### PARAMETROS ####
        i.putExtra("room_name", strAviso);
        i.putExtra("user_name", user_name);
        i.putExtra("sala_name", sala_name);
        i.putExtra("Usuario", vp_Usuario);//enviando objecto de clase usuario
        i.putExtra("Aviso", clase);//enviando objecto de clase aviso
        startActivity(i);
    }//------EDN----Ir A PANTALLA DE CHAT

    //----------------------------------- FIN : PROCESO CHAT --------------------------------------

    private void GuardarGrupo(String sNombre, String sNombreFoto, String sNombreGrupo, String sNombreIdFoto) {
        // Gets the next group number, then inserts or updates the group, choosing by whether a row
        // with the same getIRNAdmin1 exists.
        String sNum_Grupo = GetNumeroGrupo();

        claseGrupo objetoGrupo = new claseGrupo(0, sNum_Grupo, sNombreIdFoto, sNombreGrupo, sNombre,"Activo",0);

        if (Existe_Grupo(objetoGrupo) == false) {
            RegistrarGrupoBD(objetoGrupo);
        } else
        {
            ActualizarBaseDatos(objetoGrupo);
        }

    }

    /**
     * Exceptions are swallowed, so a failed insert gives no feedback.
     */
    private void RegistrarGrupoBD(claseGrupo objetoGrupo) {
        try {
            new grupo_controller(getActivity().getApplicationContext()).create_table_Grupo();
            new grupo_controller(getActivity().getApplicationContext()).Insert(objetoGrupo);
        } catch (Exception ex) {
        }//Fin try catch
    }

    private void ActualizarBaseDatos(claseGrupo objGrupo) {
        try {
            new grupo_controller(getActivity().getApplicationContext()).create_table_Grupo();
            new grupo_controller(getActivity().getApplicationContext()).Update(objGrupo);
        } catch (Exception ex) {
        }
    }//Fin ActualizarBaseDatos

    /**
     * Returns "1" when the controller reports 0 or throws; otherwise the number as text, for
     * example 7 becomes "7".
     */
    public String GetNumeroGrupo() {
        //Insert
        String str_Num_Grupo_Nuevo = "1";

        try {
            long lng_Num_Grupo_Nuevo = new grupo_controller(getActivity().getApplicationContext()).Get_Nuevo_Num_Grupo();

            if (lng_Num_Grupo_Nuevo != 0) {
                if (!String.valueOf(lng_Num_Grupo_Nuevo).toString().equals(""))//Evito nulo si es vacio
                    str_Num_Grupo_Nuevo = String.valueOf(lng_Num_Grupo_Nuevo);
            }
        } catch (Exception ex) {

        }

        return str_Num_Grupo_Nuevo;
    }

    /**
     * Pre-filters with list_by_GRUPO_Admin, then confirms an exact getIRNAdmin1 match.
     */
    public boolean Existe_Grupo(claseGrupo objetoUsuario) {
        boolean bolExiste = false;
        grupo_controller opci = null;
        ArrayList<claseGrupo> lstProducto = new ArrayList<claseGrupo>();

        opci = new grupo_controller(getActivity().getApplicationContext());

        lstProducto = opci.list_by_GRUPO_Admin(objetoUsuario);
        for (claseGrupo objProd : lstProducto) {
            if (objProd.getIRNAdmin1().equals(objetoUsuario.getIRNAdmin1()))
                bolExiste = true;
        }//Fin for

        return bolExiste;
    }//Existe_Grupo

    /**
     * Wraps the search text in % and passes it as the group name to the controller query.
     */
    private void Buscar(String sCadena)
    {
        claseGrupo objetoGrupo = new claseGrupo();
        objetoGrupo.setNomGrupo("%" + sCadena + "%");

        //Obteniendo listado de avisos que coinciden con el texto
        ArrayList<claseGrupo> lista_avisos = new ArrayList<claseGrupo>();
        lista_avisos = new grupo_controller(getActivity().getApplicationContext()).list_by_GRUPO_NombreGrupo(objetoGrupo);

        // A new adapter is built on every call and replaces the old one, so the whole list is
        // redrawn.
        adaptador = new grupo_adapter(getActivity(), R.layout.grupo_line, lista_avisos);
        lista.setAdapter(adaptador);
    }//Fin Metodo

    private void MostrarMensaje(String Mensaje) {
        Toast.makeText(getActivity().getApplicationContext(), Mensaje, Toast.LENGTH_LONG).show();
    }

    /**
     * Creates the chat table if needed, inserts, and confirms with the chat id; failures are
     * silent.
     */
    private void RegistrarBaseDatosRoom(claseRoom objChat) {
        try {
            new room_controller(getActivity().getApplicationContext()).create_table_CHAT();
            new room_controller(getActivity().getApplicationContext()).Insert(objChat);
            Toast.makeText(getActivity().getApplicationContext(), "Se guardo un nuevo Chat " + objChat.getIDChat(), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
        }
    }

    //--Si ya existe el chat retorna verdadero, en caso contrario falso
    public boolean Existe_Room(String sIdChat) {
        // A null list from the controller is treated the same as no match.
        ArrayList<claseRoom> lstChats = new room_controller(getActivity().getApplicationContext()).list_by_CHAT_IDChat(sIdChat);
        boolean bolExiste = false;
        if (lstChats != null) {
            for (claseRoom objChat : lstChats) {
                if (objChat.getIDChat().equals(sIdChat.toString()))
                    bolExiste = true;
            }//Fin for
        }
        return bolExiste;
    }

    /**
     * Text before the first "|", for example "abc|nombre" gives "abc"; without a "|" it throws.
     */
    public String getAndroid_ID(String sCad) {
        return sCad.substring(0, sCad.indexOf("|"));
    }

    /**
     * Text after the first "|", for example "abc|nombre" gives "nombre"; without a "|" indexOf+1
     * is 0, so the whole string is returned.
     */
    public String getAndroid_Nombre(String sCad) {
        return sCad.substring(sCad.indexOf("|") + 1, sCad.length());
    }

    /**
     * Stores the looked-up name in the name field and shows it as a toast.
     */
    private void request_user_name() {
        claseCliente objetoUsuario = new claseCliente();
        Cliente_controller opci = new Cliente_controller(getActivity().getApplicationContext());
        objetoUsuario.setNitCliente(Android_ID);
        name = opci.list_by_CLIENTE6(objetoUsuario).getnNomCliente();
        Toast.makeText(getActivity().getApplicationContext(), "Usuario loggeado: " + name, Toast.LENGTH_SHORT).show();
    }

    //------RECUPERAR GRUPOS (AVISOS)--------------
    private ArrayList<String> list_of_rooms = new ArrayList<>();
    private ArrayAdapter<String> arrayAdapter;
}
