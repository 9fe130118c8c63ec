/*
 * Lists this device's contacts from a local SQLite store, filtered by the search box, and keeps
 * that store in step with the Firebase Realtime Database. A child listener on the Usuario|Usuario
 * node upserts each published user locally and fetches that user's profile photo from Firebase
 * Storage. A value listener on the root finds room keys of the form id|id that involve this
 * device's ANDROID_ID and records them locally. It also attaches one child listener per room,
 * which stores incoming messages addressed to this device and writes an unread count into the
 * sender's contact row. Tapping a contact opens or creates the room and starts ChatGrupo, while
 * onActivityCreated wires views before listeners and onDestroyView detaches every Firebase
 * listener added here.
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
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galvinix.csoleto.tabs.Cliente.Cliente_controller;
import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.Cliente.cliente_adapter;
import com.galvinix.csoleto.tabs.Cliente.form_cliente;
import com.galvinix.csoleto.tabs.Mensaje.claseMensaje;
import com.galvinix.csoleto.tabs.Mensaje.mensaje_controller;
import com.galvinix.csoleto.tabs.R;
import com.galvinix.csoleto.tabs.Room.ChatGrupo;
import com.galvinix.csoleto.tabs.Room.claseRoom;
import com.galvinix.csoleto.tabs.Room.room_controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Views, device identity and Firebase references live in fields so the listeners and helpers below
 * can share them; most helpers call getActivity(), so they must run while the fragment is
 * attached.
 */
public class TabFragment1 extends Fragment {
    Button btnBatchSource_buscar;
    /**
     * Holds either "Click" or "LongClick"; a long press sets it to "LongClick", so the next item
     * click only resets it instead of opening a chat.
     */
    String Opcion;
    ListView lista;
    EditText txtbatchsource_buscar;
    EditText txtFocus;
    ArrayAdapter adaptador;
    claseCliente objContacto;
    /**
     * This device's ANDROID_ID, read in getObjects; it is this user's id inside room keys and the
     * test for messages addressed here, so the Firebase listeners must be registered after it is
     * set.
     */
    String Android_ID;
    /**
     * Display name from this device's own contact row, filled by request_user_name.
     */
    private String name;
    Uri filePath;

    FirebaseStorage storage =FirebaseStorage.getInstance();
    /**
     * Bucket root against which DescargaImagen resolves PerfilUsuarios/<nit>.jpg.
     */
    StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/") ;
    /**
     * DirectSD is overwritten by each DescargaImagen call, first with the nit and later with the
     * nit plus .jpg, so it reflects only the most recent download.
     */
    String dirFirebase,DirectSD;

    /**
     * Holds the temp file of the latest download only; each download callback works on its own
     * captured file.
     */
    File localFile;

    StorageReference islandRef;

    /**
     * Users publish ID and Nombre here, one child per device id; because this key contains |, the
     * root listener has to exclude it by name.
     */
    private DatabaseReference rootUsuario = FirebaseDatabase.getInstance().getReference().child("Usuario|Usuario");

    // referencia a la base de datos de firebase
    private DatabaseReference root = FirebaseDatabase.getInstance().getReference().getRoot();

    // referencia a la base de datos de firebase
    private DatabaseReference rootRoom;

    // The Database listeners of this view (one per room), released when the view is destroyed
    private ChildEventListener escuchaUsuarios;
    private ValueEventListener escuchaRaiz;
    /**
     * Keyed by room key; checking it before attaching keeps one listener per room even though the
     * root listener fires on every change, and onDestroyView walks it to detach them.
     */
    private HashMap<String, ChildEventListener> escuchasRoom = new HashMap<String, ChildEventListener>();

    private String temp_key;

    ArrayList<claseCliente> ListaCliente;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Only inflates; the views are looked up later in onActivityCreated through getView().
        return inflater.inflate(R.layout.tab_fragment_1, container, false);
    }

    /**
     * Looks up the views and reads ANDROID_ID; setEvents depends on these fields, so this must run
     * first.
     */
    private void getObjects() {
        btnBatchSource_buscar = (Button) getView().findViewById(R.id.btnBuscarUsu);
        btnBatchSource_buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickBoton(view);
            }
        });


        lista = (ListView) getView().findViewById(R.id.listabatchsourceF1);

        //Input BUSCAR...
        txtbatchsource_buscar = (EditText) getView().findViewById(R.id.txtBuscarUsu);

        //para que no se active el edittext
        txtFocus=(EditText) getView().findViewById(R.id.txtFocus);
        // A focused field with input type TYPE_NULL shows no soft keyboard, so the tab opens
        // without the search box taking focus.
        txtFocus.requestFocus();
        txtFocus.setInputType(InputType.TYPE_NULL);

        // Starts in click mode so the first tap on a contact opens its chat.
        Opcion="Click";

        Android_ID = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Wires list gestures, live filtering and the Firebase listeners; each listener handle is kept
     * in a field or in escuchasRoom for onDestroyView.
     */
    private void setEvents() {
        btnBatchSource_buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickBoton(view);
            }
        });

        TextWatcher filterTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //filtrar el adapter tomando el valor actual del cuadro de testo
                Buscar(txtbatchsource_buscar.getText().toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        txtbatchsource_buscar.addTextChangedListener(filterTextWatcher);


        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // After a long press Opcion holds "LongClick", so this click is consumed: it
                // resets the flag and does not open the chat.
                if (Opcion.equals("Click")) {
                    claseCliente itemValue = (claseCliente) adapterView.getItemAtPosition(i);
                    if (itemValue != null) {
                        // Opens the chat first, then clears this contact's unread marker and
                        // refreshes the list.
                        GuardarChat(itemValue);

                        //Vaciar popup Leidos...
                        VaciarPopupMensajesLeidos(itemValue);


                    }
                } else
                    {
                    Opcion="Click";
                }
            }
        });

        lista.setLongClickable(true);
        lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Set before the dialog opens so the item click that may follow the press is
                // skipped.
                Opcion="LongClick";

                // Kept in a field because the dialog's button callback runs later and needs the
                // selected contact.
                objContacto = (claseCliente) adapterView.getItemAtPosition(i);
                if (objContacto != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Elegir");
                    builder.setMessage("Contacto : " + objContacto.getnNomCliente().trim());
                    builder.setCancelable(true);
                    builder.setPositiveButton("Perfil Contacto", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), form_cliente.class);
                            intent.putExtra("cliente", objContacto);
                            // Passes the contact as an extra, which requires claseCliente to be
                            // Parcelable or Serializable.
                            startActivityForResult(intent, 0);
                        }
                    });

                    builder.setNegativeButton("Llamar Contacto", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MostrarMensaje("Opcion no disponible");
                        }
                    });

                    builder.setNeutralButton("Enviar SMS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MostrarMensaje("Opcion no disponible");
                        }
                    });

                    AlertDialog dialogo = builder.create();
                    dialogo.show();

                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // onChildAdded fires for each user already present when the listener attaches and again
        // for later ones, so the first load fills the local table.
        escuchaUsuarios = rootUsuario.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Returns early once the fragment is detached, since the helpers below need
                // getActivity().
                if (getActivity() == null) return;
                Iterator i = dataSnapshot.getChildren().iterator();

                // Reads children in pairs: snapshot children arrive in key order, so "ID" precedes
                // "Nombre" as GuardarUsuarioFirebase writes them; a user node with an odd number
                // of children makes the second next() throw.
                while (i.hasNext()) {
                    // get usuario
                    String nit = (String) ((DataSnapshot) i.next()).getValue();
                    String nNomCliente = (String) ((DataSnapshot) i.next()).getValue();
                    // Example: ID abc and Nombre xyz become "abc|xyz", which
                    // GuardarUsuarioBaseDatos splits back at the first |.
                    GuardarUsuarioBaseDatos(nit + "|" + nNomCliente);

                    //Descargar imagen
                    DescargaImagen(nit);

                    //actualizar
                    Buscar(txtbatchsource_buscar.getText().toString());
                }
            }
            // A changed user node gets the same upsert, photo download and refresh as a new one.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                if (getActivity() == null) return;
                Iterator i = dataSnapshot.getChildren().iterator();

                while (i.hasNext()) {
                    // get usuario
                    String nit = (String) ((DataSnapshot) i.next()).getValue();
                    String nNomCliente = (String) ((DataSnapshot) i.next()).getValue();
                    // registrar usuario
                    GuardarUsuarioBaseDatos(nit + "|" + nNomCliente);

                    //Descargar imagen
                    DescargaImagen(nit);

                    //actualizar
                    Buscar(txtbatchsource_buscar.getText().toString());
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        escuchaRaiz = root.addValueEventListener(new ValueEventListener() {
            // Receives the whole database on every change under the root and treats each top-level
            // key as a candidate room.
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (getActivity() == null) return;
                Iterator i = dataSnapshot.getChildren().iterator();

                while (i.hasNext()) {
                    // get chat_room Unique Keys
                    String itemValue=((DataSnapshot) i.next()).getKey();

                    //verificar que no sean los Vendedores, Grupos
                    if (!itemValue.equals("Usuario|Usuario") && !itemValue.equals("Grupo|Grupo") && !itemValue.equals("ChatGrupo|ChatGrupo") && !itemValue.equals("Pagos|Pagos") && !itemValue.equals("NroAviso")) {

                        //Filtrando solo para el usuario que este en el ROOM
                        if (getAndroid_ID(itemValue.toString()).equals(Android_ID) || getAndroid_Nombre(itemValue.toString()).equals(Android_ID)) {


                            //Guardar en la Base de Datos del SQLite
                            if (!Existe_Room(getAndroid_ID(itemValue.toString()) + "|" + getAndroid_Nombre(itemValue.toString())) && !Existe_Room(getAndroid_Nombre(itemValue.toString()) + "|" + getAndroid_ID(itemValue.toString()))) {
                                // Rooms found in Firebase carry only the two ids; their name
                                // fields are left empty.
                                claseRoom objRoom = new claseRoom(0, itemValue.toString().trim(), "", getAndroid_ID(itemValue.toString()), "", getAndroid_Nombre(itemValue.toString()), "", "Activo");
                                RegistrarBaseDatosRoom(objRoom);

                            }

                            // Reassigned for each matching room; only the listener attached below
                            // matters, and onDestroyView rebuilds references from the stored keys.
                            rootRoom = FirebaseDatabase.getInstance().getReference().child(itemValue);

                            //campturar Mensajes del Room (una sola vez por Room)
                            if (!escuchasRoom.containsKey(itemValue)) escuchasRoom.put(itemValue, rootRoom.addChildEventListener(new ChildEventListener() {
                                // Also fires for each message already in the room when the
                                // listener attaches; ExisteMensaje stops those from being stored
                                // twice.
                                @Override
                                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                                    if (getActivity() == null) return;
                                    Iterator i = dataSnapshot.getChildren().iterator();

                                    // Expects exactly seven children per message, consumed in key
                                    // order into these fields; a message with a different count
                                    // misassigns fields or makes next() throw.
                                    while (i.hasNext()) {
                                        String chat_IDAndroid = (String) ((DataSnapshot) i.next()).getValue();
                                        String chat_NombreRemitente = (String) ((DataSnapshot) i.next()).getValue();
                                        String chat_IDAndroidRemitente = (String) ((DataSnapshot) i.next()).getValue();
                                        String chat_NombreDestinatario = (String) ((DataSnapshot) i.next()).getValue();
                                        String chat_IDAndroidDestinatario = (String) ((DataSnapshot) i.next()).getValue();
                                        String chat_msg = (String) ((DataSnapshot) i.next()).getValue();
                                        String chat_fechaHora = (String) ((DataSnapshot) i.next()).getValue();

                                        //Validar Mis Mensajes
                                        if (chat_IDAndroidDestinatario.equals(Android_ID)) {

                                            claseMensaje objNuevo = new claseMensaje(0, chat_fechaHora, chat_msg, chat_IDAndroidRemitente, chat_NombreRemitente, chat_IDAndroidDestinatario, chat_NombreDestinatario, "NoLeido");

                                            //verificar si existe en el SQLite
                                            if (!ExisteMensaje(objNuevo)) {

                                                //Guardar Mensaje Nuevo
                                                if (RegistrarMensajeBD(objNuevo))
                                                MostrarMensaje("Tiene mensajes nuevos del contacto : " + objNuevo.getContacto1().toString().toUpperCase());

                                            }

                                            //Actualizando el Puntero de Mensajes Nuevo
                                            int total = ExisteMensajeNuevos(objNuevo);
                                            if (total > 0) {
                                                // Example: total 2 gives "   ...  ( 2 )" in the slot
                                                // that GuardarUsuarioBaseDatos fills from
                                                // getCelular; the row is updated only when that
                                                // contact already exists locally.
                                                claseCliente objCliente = new claseCliente(0, objNuevo.getIRNContacto1().toString(), objNuevo.getContacto1().toString(), "   ...  ( " + String.valueOf(total) + " )", "0", "", "", "", "", "");
                                                if (Existe_Cliente(objCliente)) {
                                                    ActualizarBaseDatos(objCliente);

                                                }

                                            }


                                            //actualizar
                                            Buscar(txtbatchsource_buscar.getText().toString());
                                        }


                                    }


                                }

                                // Changed messages take the same path; one whose fechaHora is
                                // already stored is not inserted again, and only the unread marker
                                // is refreshed.
                                @Override
                                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                                    if (getActivity() == null) return;
                                    Iterator i = dataSnapshot.getChildren().iterator();

                                    while (i.hasNext()) {
                                        String chat_IDAndroid = (String) ((DataSnapshot) i.next()).getValue();
                                        String chat_NombreRemitente = (String) ((DataSnapshot) i.next()).getValue();
                                        String chat_IDAndroidRemitente = (String) ((DataSnapshot) i.next()).getValue();
                                        String chat_NombreDestinatario = (String) ((DataSnapshot) i.next()).getValue();
                                        String chat_IDAndroidDestinatario = (String) ((DataSnapshot) i.next()).getValue();
                                        String chat_msg = (String) ((DataSnapshot) i.next()).getValue();
                                        String chat_fechaHora = (String) ((DataSnapshot) i.next()).getValue();

                                        //Validar Mis Mensajes
                                        if (chat_IDAndroidDestinatario.equals(Android_ID)) {

                                            claseMensaje objNuevo = new claseMensaje(0, chat_fechaHora, chat_msg, chat_IDAndroidRemitente, chat_NombreRemitente, chat_IDAndroidDestinatario, chat_NombreDestinatario, "NoLeido");


                                            //verificar si existe en el SQLite
                                            if (!ExisteMensaje(objNuevo)) {

                                                //Guardar Mensaje Nuevo
                                                if (RegistrarMensajeBD(objNuevo))
                                                MostrarMensaje("Tiene mensajes nuevos del contacto : " + objNuevo.getContacto1().toString().toUpperCase());

                                            }

                                            //Actualizando el Puntero de Mensajes Nuevo
                                            int total = ExisteMensajeNuevos(objNuevo);
                                            if (total > 0) {
                                                claseCliente objCliente = new claseCliente(0, objNuevo.getIRNContacto1().toString(), objNuevo.getContacto1().toString(), " ...  ( " + String.valueOf(total) + " )", "0", "", "", "", "", "");
                                                if (Existe_Cliente(objCliente)) {
                                                    ActualizarBaseDatos(objCliente);

                                                }

                                            }


                                            //actualizar
                                            Buscar(txtbatchsource_buscar.getText().toString());
                                        }


                                    }


                                }

                                @Override
                                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                                }

                                @Override
                                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            }));


                        }
                    }


                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



    }
//Firebase
    public void DescargaImagen(String vDirectFirebase){

        // Downloads PerfilUsuarios/<nit>.jpg to a temp file, decodes it, deletes the temp file and
        // re-encodes the bitmap as JPEG at quality 85 into Exportados/<nit>.jpg on external
        // storage; it runs on each user event, so the photo is fetched again whenever a user node
        // is seen.
        islandRef = storageRef.child("PerfilUsuarios/"+vDirectFirebase+".jpg");
        DirectSD=vDirectFirebase;

        try {
            // The callbacks use this local final copy, so overlapping downloads each delete their
            // own temp file.
            final File localFile = File.createTempFile("imageTemp", "jpg");
            this.localFile = localFile;
            islandRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    try {
                        // decodeFile returns null for a file it cannot decode; compress on null
                        // then throws inside the inner try and shows the save-error toast.
                        Bitmap myBitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                        localFile.delete();

                        DirectSD= vDirectFirebase + ".jpg";
                            String baseDir = Environment.getExternalStorageDirectory() + "/Exportados/";
                            File file = new File(baseDir);

                            File file2save = new File(file, DirectSD);
                            try {
                                // Canonical paths resolve "..", so a nit such as ../x would point
                                // outside Exportados and the save is skipped without a message.
                                String basePath = file.getCanonicalPath() + File.separator;
                                if (!file2save.getCanonicalPath().startsWith(basePath)) {
                                    return;
                                }
                                // try-with-resources closes the stream even when compress throws.
                                try (FileOutputStream out = new FileOutputStream(file2save)) {
                                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                                    out.flush();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity().getApplicationContext(), "Error al guardar en tarjeta SD ", Toast.LENGTH_SHORT).show();
                            }


                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // On failure only the temp file is removed; no message is shown.
                    localFile.delete();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), "Error al bajar imagen ", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Writes a blank marker into the tapped contact's row, clearing the unread count, then
     * refreshes the list.
     */
    private void VaciarPopupMensajesLeidos(claseCliente cliente) {
        //Vaciar popup Leidos...
        //Actualizando el Puntero de Mensajes Nuevo
        //Vaciando
        claseCliente objCliente = new claseCliente(0, cliente.getNitCliente().toString(), cliente.getnNomCliente().toString(), " ", "0", "", "", "", "", "");
        ActualizarBaseDatos(objCliente);
        //actualizar
        Buscar(txtbatchsource_buscar.getText().toString());

    }

    /**
     * Counts rows in state NoLeido among those the controller matches for this message; a null
     * list gives 0. Example: rows NoLeido, Leido, NoLeido give 2.
     */
    public int ExisteMensajeNuevos(claseMensaje objFind) {
        int result = 0;

        mensaje_controller mensaje = new mensaje_controller(getActivity().getApplicationContext());

        ArrayList<claseMensaje> obj_ArrayList;

        obj_ArrayList = mensaje.list_by_MENSAJE_Recibido_Existe(objFind);

        if (obj_ArrayList != null) {

            for (claseMensaje c : obj_ArrayList) {

                if (c.getEstado().equals("NoLeido")) {
                    result++;
                }
            }
        }
        return result;

    }

    /**
     * Needs an attached fragment because it takes the application context from getActivity().
     */
    private void MostrarMensaje(String msg) {
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * True when any returned row has the same fechaHora as objFind; the loop keeps scanning after
     * a match, and a null list gives false.
     */
    public boolean ExisteMensaje(claseMensaje objFind) {
        boolean result = false;

        mensaje_controller mensaje = new mensaje_controller(getActivity().getApplicationContext());

        ArrayList<claseMensaje> obj_ArrayList;

        obj_ArrayList = mensaje.list_by_MENSAJE_Recibido_Existe(objFind);

        if (obj_ArrayList != null) {

            for (claseMensaje c : obj_ArrayList) {

                if (objFind.getFechaHora().toString().equals(c.getFechaHora().toString())) {
                    result = true;
                }
            }
        }
        return result;

    }

    /** True when the message was stored. */
    private boolean RegistrarMensajeBD(claseMensaje objMensaje) {

        // Creates the table before inserting so the first message works on a new database; any
        // exception becomes a toast and a false result.
        try {


            mensaje_controller objMensaje_controller = new mensaje_controller(getActivity().getApplicationContext());
            objMensaje_controller.create_table_MENSAJE();
            objMensaje_controller = new mensaje_controller(getActivity().getApplicationContext());
            return objMensaje_controller.Insert(objMensaje) > 0;


        } catch (Exception ex) {

            MostrarMensaje("ERROR al guardar el mensaje : " + ex);
        }
        return false;
    }

    /**
     * Opens the chat with a contact, creating the room when neither id ordering exists locally; it
     * needs this device's own contact row, since obVendedor supplies names and the Firebase key.
     */
    public void GuardarChat(claseCliente itemValue) {
        //verifica sino existe
        String room_new=Android_ID + "|" + itemValue.getNitCliente().toString().trim();
        String room_new_ins=itemValue.getNitCliente().toString().trim() + "|" + Android_ID;

        //capturar vendedores del SQLite...
        claseCliente objFind_ = new claseCliente(0, Android_ID.toString().trim(), "", "0", "0", "", "", "", "", "");
        Cliente_controller clienteSQLite = new Cliente_controller(getActivity().getApplicationContext());
        claseCliente obVendedor;
        // Looks up this device's own row by ANDROID_ID; its name is passed to ChatGrupo as
        // user_name.
        obVendedor = clienteSQLite.list_by_CLIENTE6(objFind_);


        boolean existe_room;
        boolean existe_room_ins;
        existe_room = Existe_Room(room_new);
        existe_room_ins = Existe_Room(room_new_ins);
        String roomName=""; //ID | NAME
        // Example: ANDROID_ID a and contact nit b check a|b and b|a; if neither exists the room is
        // stored locally as a|b.
        if (!existe_room && !existe_room_ins ) {
            //Guardar chat en SQLite
            claseRoom objRoom = new claseRoom(0, room_new.toString().trim(),obVendedor.getnNomCliente()  + "|" + itemValue.getnNomCliente(), Android_ID, obVendedor.getnNomCliente(), itemValue.getNitCliente().toString(), itemValue.getnNomCliente().toString(), "Activo");
            RegistrarBaseDatosRoom(objRoom);

            //Guardar en Firebase XD
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(obVendedor.getNitCliente() + "|" +  itemValue.getNitCliente(), "");
            // updateChildren merges the new key with an empty value into the root, leaving other
            // top-level nodes as they are; the root listeners then see it as a room.
            root.updateChildren(map);





            roomName=Android_ID + "|" + itemValue.getNitCliente().toString();

        } else {

            // When both orderings exist the second assignment wins; each branch rebuilds the key
            // it matched, so roomName equals that key.
            if (existe_room) {
                roomName = getAndroid_ID(room_new) + "|" + getAndroid_Nombre(room_new);
            }

            if (existe_room_ins) {
                roomName = getAndroid_ID(room_new_ins) + "|" + getAndroid_Nombre(room_new_ins);
            }

        }

        //redirecionamos
        Intent intent = new Intent(getActivity().getApplicationContext(), ChatGrupo.class);
        intent.putExtra("room_name", roomName);
        intent.putExtra("user_name", obVendedor.getnNomCliente() );
        intent.putExtra("sala_name", itemValue.getnNomCliente());
        startActivity(intent);



    }

    /**
     * Creates the table if needed, inserts and toasts the room id; failures are swallowed, so
     * callers cannot tell whether the insert happened.
     */
    private void RegistrarBaseDatosRoom(claseRoom objRoom) {
        try {

            room_controller roomSQLite = new room_controller(getActivity().getApplicationContext());
            roomSQLite.create_table_CHAT();
            roomSQLite = new room_controller(getActivity().getApplicationContext());
            roomSQLite.Insert(objRoom);

            Toast.makeText(getActivity().getApplicationContext(), "Se guardo un nuevo Chat " + objRoom.getIDChat(), Toast.LENGTH_LONG).show();

        } catch (Exception ex) {


        }
    }

    /**
     * Exact match on IDChat among rows returned for that id; a null list means no room.
     */
    public boolean Existe_Room(String objFind) {
        boolean result = false;

        room_controller room = new room_controller(getActivity().getApplicationContext());

        ArrayList<claseRoom> obj_ArrayList;

        obj_ArrayList = room.list_by_CHAT_IDChat(objFind);

        if (obj_ArrayList != null) {

            for (claseRoom c : obj_ArrayList) {

                if (c.getIDChat().equals(objFind.toString())) {
                    result = true;
                }
            }
        }
        return result;

    }

    /**
     * Reads ANDROID_ID again and loads this device's own row to fill name; that row must exist,
     * since its name is read directly.
     */
    private void request_user_name() {
        String androidId = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        claseCliente objFind = new claseCliente();
        claseCliente obj;

        Cliente_controller clienteSQLite = new Cliente_controller(getActivity().getApplicationContext());
        objFind.setNitCliente(androidId);
        obj = clienteSQLite.list_by_CLIENTE6(objFind);

        name = obj.getnNomCliente();


    }

    /**
     * Looks up the contact's stored row and dials its celular with ACTION_CALL pinned to the
     * com.android.phone package; ACTION_CALL needs the CALL_PHONE permission, and any failure is
     * only printed.
     */
    public void Llamar (claseCliente objetoLlamada){

        claseCliente obj = new claseCliente();

        Cliente_controller clienteSQLite = new Cliente_controller(getActivity().getApplicationContext());
        obj = clienteSQLite.list_by_CLIENTE6(objetoLlamada);


        try {
            Intent llamada = new Intent(Intent.ACTION_CALL);
            llamada.setPackage("com.android.phone");

            llamada.setData(Uri.parse("tel:"+obj.getCelular()));
            startActivity(llamada);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //FireBase
    public void GuardarUsuarioBaseDatos(String itemValue){
        // Upserts a published user: a new nit gets a row with a blank marker, an existing one is
        // updated while its current getCelular value is copied back, so an unread marker written
        // there survives the refresh.
        String android_ID = getAndroid_ID(itemValue);
        String android_Nombre = getAndroid_Nombre(itemValue);

        claseCliente objCliente = new claseCliente(0, android_ID.toString().trim(), android_Nombre.toString(), " ", "0", "", "", "", "", "");

        if (!Existe_Cliente(objCliente)) {
            RegistrarBaseDatos(objCliente);


        }else{

            // capturar nro de celular...
            claseCliente objCapturarNroCelular;
            Cliente_controller clienteSQLite = new Cliente_controller(getActivity().getApplicationContext());
            objCapturarNroCelular = clienteSQLite.list_by_CLIENTE6(objCliente);


            claseCliente objFindActualizar = new claseCliente(0, objCliente.getNitCliente().toString().trim(), objCliente.getnNomCliente().toString(), objCapturarNroCelular.getCelular().toString(), "0", "", "", "", "", "");

            ActualizarBaseDatos(objFindActualizar);
        }




    }
//Realtime

public void GuardarUsuario(String itemValue){

    // Registers a user locally and publishes it under Usuario|Usuario, but only when its nit is
    // not yet stored locally.
    String android_ID = getAndroid_ID(itemValue);
    String android_Nombre = getAndroid_Nombre(itemValue);

    claseCliente objCliente = new claseCliente(0, android_ID.toString().trim(), android_Nombre.toString(), " ", "0", "", "", "", "", "");

    if (!Existe_Cliente(objCliente)) {
        RegistrarBaseDatos(objCliente);
        //Registrar En Realtime
        GuardarUsuarioFirebase(android_ID + "|" + android_Nombre);

    }

}

/**
 * Writes ID and Nombre under Usuario|Usuario/<id>; the user listener reads these two keys back in
 * key order.
 */
public void GuardarUsuarioFirebase(String Usuario){

    String android_ID = getAndroid_ID(Usuario);
    String android_Nombre = getAndroid_Nombre(Usuario);

    //agregar el Nuevo USUARIO ...
    Map<String, Object> map = new HashMap<String, Object>();
    rootUsuario.updateChildren(map);

    DatabaseReference rootUsuario_ = rootUsuario.child(android_ID);
    Map<String, Object> map2 = new HashMap<String, Object>();
    map2.put("ID", android_ID);
    map2.put("Nombre", android_Nombre);
    rootUsuario_.updateChildren(map2);



}

    /**
     * Creates the table before inserting so a new database works; exceptions are swallowed.
     */
    private void RegistrarBaseDatos(claseCliente objContacto) {
        try {

            Cliente_controller clienteSQLite = new Cliente_controller(getActivity().getApplicationContext());
            clienteSQLite.create_table_CLIENTE();
            clienteSQLite = new Cliente_controller(getActivity().getApplicationContext());
            clienteSQLite.Insert(objContacto);

        } catch (Exception ex) {


        }
    }

    /**
     * Creates the table before updating so a new database works; exceptions are swallowed.
     */
    private void ActualizarBaseDatos(claseCliente objContacto) {
        try {

            Cliente_controller clienteSQLite = new Cliente_controller(getActivity().getApplicationContext());
            clienteSQLite.create_table_CLIENTE();
            clienteSQLite = new Cliente_controller(getActivity().getApplicationContext());
            clienteSQLite.Update(objContacto);

        } catch (Exception ex) {


        }
    }

    /**
     * Loads every local row and compares only the nit, so a user whose name changed still counts
     * as existing.
     */
    public boolean Existe_Cliente(claseCliente objFind) {
        boolean result = false;

        Cliente_controller cliente = new Cliente_controller(getActivity().getApplicationContext());

        ArrayList<claseCliente> obj_ArrayList;

        obj_ArrayList = cliente.list_by_CLIENTE2();

        for (claseCliente c : obj_ArrayList) {

            if (c.getNitCliente().equals(objFind.getNitCliente())) {
                result = true;
            }
        }
        return result;

    }

    /**
     * Returns the part before the first |; Value must contain |, because indexOf gives -1
     * otherwise and substring(0, -1) throws. Example: "a|b|c" gives "a".
     */
    public String getAndroid_ID(String Value) {

        int separador = Value.indexOf("|");

        return Value.substring(0, separador);

    }
    /**
     * Returns everything after the first |, copied char by char. Example: "a|b|c" gives "b|c";
     * with no | the loop starts at 0 and returns the whole string.
     */
    public String getAndroid_Nombre(String Value) {

        int separador = Value.indexOf("|");
        int Cantidad = Value.length();
        String nWord = "";
        for (int x = separador + 1; x < Cantidad; x++) {
            nWord += Value.charAt(x);
        }

        return nWord;

    }

    /**
     * Wraps the text in % wildcards for a contains-style match and sets a fresh adapter on each
     * call, so every refresh re-queries the whole table.
     */
    private void Buscar(String buscar) {

        claseCliente objFind = new claseCliente();
        objFind.setNomCliente("%" + buscar + "%");

        Cliente_controller clienteSQLite = new Cliente_controller(getActivity().getApplicationContext());
        ArrayList<claseCliente> Array = new ArrayList<claseCliente>();
        Array = clienteSQLite.list_by_CLIENTE5(objFind);

        adaptador = new cliente_adapter(getActivity(), R.layout.cliente_line, Array);
        lista.setAdapter(adaptador);



    }

    /**
     * Order matters: getObjects sets the views and Android_ID, setEvents registers listeners that
     * use them, request_user_name fills name, and Buscar does the first fill of the list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getObjects();
        setEvents();
        request_user_name();
        Buscar(txtbatchsource_buscar.getText().toString());
    }

    /**
     * Listeners are removed from the same paths they were added on; per-room references are
     * rebuilt from the stored keys, and clearing the map lets a new view attach them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootUsuario.removeEventListener(escuchaUsuarios);
        root.removeEventListener(escuchaRaiz);
        for (Map.Entry<String, ChildEventListener> escucha : escuchasRoom.entrySet())
            FirebaseDatabase.getInstance().getReference().child(escucha.getKey()).removeEventListener(escucha.getValue());
        escuchasRoom.clear();
    }

    /**
     * Dispatches by view id; only the search button is handled, and it reruns Buscar with the
     * current text.
     */
    @SuppressWarnings("unchecked")

    public void ClickBoton(View v) {
        switch (v.getId()) {
            case R.id.btnBuscarUsu:

                Buscar(txtbatchsource_buscar.getText().toString());
                break;




        }
    }


}
