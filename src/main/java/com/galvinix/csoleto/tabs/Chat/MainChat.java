/*
 * Builds the chat screen around this device's ANDROID_ID. onCreate reads the ID, wires the row
 * tap, fills the list through Buscar and adds the contacts fragment once, and onRestart calls
 * Buscar again. A tap passes the tapped claseRoom to AbrirChat. AbrirChat picks the other side of
 * the room and turns both IDs into display names through the CLIENTE lookup before it starts
 * ChatGrupo.
 */
package com.galvinix.csoleto.tabs.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvinix.csoleto.tabs.Cliente.Cliente_controller;
import com.galvinix.csoleto.tabs.Cliente.claseCliente;
import com.galvinix.csoleto.tabs.R;
import com.galvinix.csoleto.tabs.Room.ChatGrupo;
import com.galvinix.csoleto.tabs.Room.claseRoom;
import com.galvinix.csoleto.tabs.Room.room_adapter;
import com.galvinix.csoleto.tabs.Room.room_controller;
import com.galvinix.csoleto.tabs.TabsSheet.TabFragment1;

import java.util.ArrayList;

/**
 * Lists the chat rooms kept in the CHAT table; a tap opens the room in ChatGrupo with the same
 * extras TabFragment1 gives it. Below them, the contacts (TabFragment1).
 */
public class MainChat extends AppCompatActivity {

    ListView lista;
    ArrayAdapter adaptador;
    String Android_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_chat);
        setTitle("CHATS");

        // This ID stands for the user: AbrirChat compares it with the room's two contacts, and
        // NombreCliente looks it up as a NIT.
        Android_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        lista = (ListView) findViewById(R.id.listaChat);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter holds claseRoom items, so the row's item can be cast directly. The
                // null check skips positions that yield no item.
                claseRoom itemValue = (claseRoom) adapterView.getItemAtPosition(i);
                if (itemValue != null) {
                    AbrirChat(itemValue);
                }
            }
        });

        Buscar();
        // When the activity is recreated, the fragment manager restores the fragment it already
        // holds, so adding it again would show the contacts twice.
        if (savedInstanceState == null) {   // the contacts (TabFragment1): a tap opens their chat
            getSupportFragmentManager().beginTransaction().add(R.id.contenedorContactos, new TabFragment1()).commit();
        }
    }

    private void Buscar() {
        room_controller roomSQLite = new room_controller(this);
        // The table is created before the query, so the list can be read on a first run when
        // nothing has been stored yet.
        roomSQLite.create_table_CHAT();
        ArrayList<claseRoom> Array = roomSQLite.list_by_CHAT();

        // Each call builds a new adapter from a fresh query, which replaces whatever the list
        // showed before.
        adaptador = new room_adapter(this, R.layout.room_line, Array);
        lista.setAdapter(adaptador);

        // This runs on every refresh, so an empty table shows the toast again each time the user
        // returns here.
        if (Array.isEmpty()) {
            MostrarMensaje("No tiene chats registrados");
        }
    }

    private void AbrirChat(claseRoom room) {
        // El contacto es el lado de la sala que no es el usuario
        String IDContacto = Android_ID != null && Android_ID.equals(room.getIRNContacto2()) ? room.getIRNContacto1() : room.getIRNContacto2();

        Intent intent = new Intent(getApplicationContext(), ChatGrupo.class);
        intent.putExtra("room_name", room.getIDChat());
        intent.putExtra("user_name", NombreCliente(Android_ID));
        // When this device's ID equals IRNContacto2, the name of IRNContacto1 is used. In every
        // other case, including a null ID, the name of IRNContacto2 is used.
        intent.putExtra("sala_name", NombreCliente(IDContacto));
        startActivity(intent);
    }

    // Nombre del CLIENTE con ese NIT, o el NIT si no esta registrado
    private String NombreCliente(String nit) {
        claseCliente objFind = new claseCliente(0, nit, "", "0", "0", "", "", "", "", "");
        claseCliente obj = new Cliente_controller(this).list_by_CLIENTE6(objFind);
        // This falls back to the NIT itself when the looked-up object carries no name.
        return obj.getnNomCliente() != null ? obj.getnNomCliente() : nit;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from ChatGrupo or elsewhere re-reads the CHAT table, so rooms created
        // meanwhile appear in the list.
        Buscar();
    }

    private void MostrarMensaje(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
