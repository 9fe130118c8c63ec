/*
 * Shows one Firebase room as chat bubbles and adds to it: onCreate reads the extras, takes the
 * contact's ID from the room key, attaches a child listener to the room and marks local unread
 * rows as read. Every message, old or new, including this device's own sends, is drawn only
 * through onChildAdded and append_chat_conversation; GuardaMensajeFirebase only writes. Marking as
 * read runs again in onPause.
 */
package com.galvinix.csoleto.tabs.Room;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.galvinix.csoleto.tabs.Mensaje.claseMensaje;
import com.galvinix.csoleto.tabs.Mensaje.mensaje_controller;
import com.galvinix.csoleto.tabs.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 1:1 chat between this device's user (ANDROID_ID, as in TabFragment1) and a contact. Extras:
 * room_name ("idA|idB", the Firebase root key of the room), user_name (my name, else my ID) and sala_name
 * (the contact's name). Each message is /<room_name>/<push key> with 7 String children whose
 * keys sort in the order TabFragment1 reads them by position: a_IDAndroid (the writing device),
 * b_NombreRemitente, c_IDAndroidRemitente, d_NombreDestinatario, e_IDAndroidDestinatario, f_msg,
 * g_fechaHora (to the millisecond: TabFragment1 tells a contact's messages apart by it).
 */
public class ChatGrupo extends AppCompatActivity {

    /**
     * The activity itself, passed to mensaje_controller.
     */
    private Context contexto;
    private String Android_ID;
    /**
     * Set in onCreate from room_name; written as the recipient of each sent message and used as
     * the sender when marking messages read.
     */
    private String IDContacto;
    private String user_name, room_name, sala_name;
    /**
     * Push key of the last message sent; each send overwrites it.
     */
    private String temp_key;

    private DatabaseReference rootRoom;

    EditText txtFocus;
    ImageView ChooseBoton;
    ImageView sendButton;
    EditText messageArea;
    ScrollView scrollView;
    LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_sala);
        Toolbar toolbarChat = (Toolbar) findViewById(R.id.toolbar_ChatGrupo);
        setSupportActionBar(toolbarChat);

        this.contexto = this;
        //ID de telefono (el usuario, como en TabFragment1)
        this.Android_ID = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // The intent must carry extras, and room_name and sala_name must be present, or toString
        // on a missing value throws.
        Object nombre = getIntent().getExtras().get("user_name");   // null: this device is not among the contacts
        user_name = nombre != null ? nombre.toString() : Android_ID;
        room_name = getIntent().getExtras().get("room_name").toString();
        sala_name = getIntent().getExtras().get("sala_name").toString();
        setTitle(sala_name);

        // El contacto es la mitad de "idA|idB" que no es el usuario
        int separador = room_name.indexOf("|");
        // room_name must contain a bar, or substring fails. Example: with "aaa|bbb" and Android_ID
        // "bbb" the contact is "aaa"; if neither half matches, idA is taken.
        String idA = room_name.substring(0, separador);
        String idB = room_name.substring(separador + 1);
        IDContacto = idA.equals(Android_ID) ? idB : idA;

        txtFocus = (EditText) findViewById(R.id.txtFocusChatGrupo);
        // Taking focus on this field with TYPE_NULL keeps messageArea from starting focused.
        txtFocus.requestFocus();
        txtFocus.setInputType(InputType.TYPE_NULL);
        ChooseBoton = (ImageView) findViewById(R.id.emoji_buttonGrupo);
        layout = (LinearLayout) findViewById(R.id.layout1Grupo);
        sendButton = (ImageView) findViewById(R.id.sendButtonGrupo);
        messageArea = (EditText) findViewById(R.id.messageAreaGrupo);
        scrollView = (ScrollView) findViewById(R.id.scrollViewGrupo);

        ChooseBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MostrarMensaje("Opcion no disponible");
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Blank or whitespace-only input is ignored; the text is trimmed and the field
                // cleared as soon as the write is requested, without waiting for it.
                if (!messageArea.getText().toString().trim().equals("")) {
                    GuardaMensajeFirebase(messageArea.getText().toString().trim());
                    messageArea.setText("");
                }
            }
        });

        // onChildAdded fires once for each message already in the room and then for each new one,
        // so history and this device's own sends are drawn here.
        rootRoom = FirebaseDatabase.getInstance().getReference().child(room_name);
        rootRoom.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                append_chat_conversation(dataSnapshot);
            }

            // Edits, removals and moves are not reflected in the bubbles already shown.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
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

        // Runs after the listener is attached, marking the contact's stored unread messages as
        // read on opening.
        MarcarMensajesLeidos();
    }

    /**
     * Writes the 7 children of one message in a single update under a new push key.
     */
    public void GuardaMensajeFirebase(String mensaje) {
        // Milliseconds make two messages in the same second differ; Locale.US keeps the digits
        // ASCII.
        String fechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.US).format(new Date());

        // push() makes a time-ordered key on the device, so messages sort chronologically under
        // the room and the key needs no round-trip.
        temp_key = rootRoom.push().getKey();
        DatabaseReference message_root = rootRoom.child(temp_key);
        Map<String, Object> map = new HashMap<String, Object>();
        // a_ and c_ both hold this device's ID because the writer is always the sender here.
        map.put("a_IDAndroid", Android_ID);
        map.put("b_NombreRemitente", user_name);
        map.put("c_IDAndroidRemitente", Android_ID);
        map.put("d_NombreDestinatario", sala_name);
        map.put("e_IDAndroidDestinatario", IDContacto);
        map.put("f_msg", mensaje);
        map.put("g_fechaHora", fechaHora);
        // One updateChildren call writes all seven children together, so onChildAdded sees the
        // message whole.
        message_root.updateChildren(map);
    }

    /**
     * Reads one message by position (sorted keys, as TabFragment1 does) and shows it as a bubble.
     */
    private void append_chat_conversation(DataSnapshot dataSnapshot) {
        // Firebase returns children in key order, so the a_ to g_ prefixes fix each position. The
        // node must hold seven String children: fewer makes next() throw and a non-String value
        // fails the cast.
        Iterator i = dataSnapshot.getChildren().iterator();

        while (i.hasNext()) {
            String chat_IDAndroid = (String) ((DataSnapshot) i.next()).getValue();
            String chat_NombreRemitente = (String) ((DataSnapshot) i.next()).getValue();
            String chat_IDAndroidRemitente = (String) ((DataSnapshot) i.next()).getValue();
            String chat_NombreDestinatario = (String) ((DataSnapshot) i.next()).getValue();
            String chat_IDAndroidDestinatario = (String) ((DataSnapshot) i.next()).getValue();
            String chat_msg = (String) ((DataSnapshot) i.next()).getValue();
            String chat_fechaHora = (String) ((DataSnapshot) i.next()).getValue();

            // type 2: mio (bubble_out); 1: del contacto (bubble_in)
            int tipo = Android_ID != null && Android_ID.equals(chat_IDAndroidRemitente) ? 2 : 1;
            // Ownership is judged by c_IDAndroidRemitente, type 2 for this device and 1 for the
            // contact; the bubble shows the text with the time on a second line.
            addMessageBox(chat_msg + "\n" + chat_fechaHora, tipo);
        }
    }

    public void addMessageBox(String message, int type) {
        final TextView textView = new TextView(this);
        textView.setText(message);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        // Type 1 sits left on bubble_in; any other type sits right on bubble_out.
        if (type == 1) {
            lp.gravity = Gravity.LEFT;
            textView.setBackgroundResource(R.drawable.bubble_in);
        } else {
            lp.gravity = Gravity.RIGHT;
            textView.setBackgroundResource(R.drawable.bubble_out);
        }
        textView.setLayoutParams(lp);
        layout.addView(textView);
        // Posted so the scroll runs after the new bubble is laid out; scrolling at once would stop
        // above it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * The contact's messages to me that TabFragment1 stored as "NoLeido" are now read, so they no
     * longer count as new.
     */
    private void MarcarMensajesLeidos() {
        try {
            mensaje_controller controller = new mensaje_controller(contexto);
            controller.create_table_MENSAJE();
            // The probe carries the contact's ID, this device's ID and "NoLeido"; zero and empty
            // strings fill the rest.
            claseMensaje objFind = new claseMensaje(0, "", "", IDContacto, "", Android_ID, "", "NoLeido");
            ArrayList<claseMensaje> noLeidos = controller.list_by_MENSAJE_Recibido_Estado(objFind);
            for (claseMensaje m : noLeidos) {
                m.setEstado("Leido");
                controller.Update(m);
            }
        } catch (Exception e) {
            MostrarMensaje(e.toString());
        }
    }

    @Override
    protected void onPause() {
        // Runs again before super.onPause so rows stored as NoLeido while the chat was open are
        // also marked.
        MarcarMensajesLeidos();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_grupo, menu);
        return true;
    }

    private void MostrarMensaje(String mensaje) {
        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_info:
                // Shows the contact's name with its ID.
                Toast.makeText(this, "Chat con : " + sala_name + " (" + IDContacto + ")", Toast.LENGTH_SHORT).show();
                return true;

            case R.id.menu_vaciar:
                // Returning true consumes the item, so nothing else handles it.
                Toast.makeText(this, "Opcion deshabilitada", Toast.LENGTH_SHORT).show();
                return true;

            default:
                // Other items, such as the home button, go to the framework.
                return super.onOptionsItemSelected(item);
        }
    }
}
