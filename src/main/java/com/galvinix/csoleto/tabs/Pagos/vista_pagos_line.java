/*
 * Shows the payments whose student name matches the text in a search box and returns the tapped
 * payment to the calling activity. onCreate binds the views in getObjects, then wires listeners in
 * setEvents, which needs those fields already set, then fills the list once with the current text.
 * Each keystroke and each button press rerun buscar3, which queries
 * pagos_controller.list_by_PAGOS_NomAlumno with the text wrapped in % signs and puts a new
 * pagos_adapter on the list.
 */
package com.galvinix.csoleto.tabs.Pagos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.galvinix.csoleto.tabs.R;

import java.util.ArrayList;

public class vista_pagos_line extends Activity implements View.OnClickListener {
    Button btnBatchSource_buscar;
    ListView lista;
    EditText txtbatchsource_buscar;
    ArrayAdapter adaptador;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_pagos_line);
        getObjects();
        setEvents();
        // With an empty box the name bound is "%%", which is the list shown on opening.
        buscar3(txtbatchsource_buscar.getText().toString());
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btnBatchSource_buscar_pagos) {
            buscar3(txtbatchsource_buscar.getText().toString());
        }
    }
    private void getObjects() {
        btnBatchSource_buscar = (Button) findViewById(R.id.btnBatchSource_buscar_pagos);
        lista = (ListView) findViewById(R.id.listabatchsource_pagos);
        txtbatchsource_buscar = (EditText) findViewById(R.id.txtbatchsource_buscar_pagos);
    }
    private void setEvents() {
        // Runs a new query and builds a new adapter on every change to the text, not only when
        // typing ends.
        txtbatchsource_buscar.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                buscar3(txtbatchsource_buscar.getText().toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        btnBatchSource_buscar.setOnClickListener(this);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The adapter's items are clasePagos objects, so the tapped row casts back to the
                // payment it shows.
                clasePagos Pagos = (clasePagos) arg0.getItemAtPosition(arg2);
                if(Pagos!=null) {
                    Intent intRetorno = new Intent();
                    //Pasamos datos del objeto
                    intRetorno.putExtra("PAGOS", Pagos);
                    setResult(Activity.RESULT_OK, intRetorno);
                    finish();
                }
            }
        });
    }
    /**
     * Fills the list with every payment, without the name filter that buscar3 applies.
     */
    private void buscar()
    {
        pagos_controller db=new pagos_controller(this);
        ArrayList<clasePagos> list = new ArrayList();
        list=db.list_by_PAGOS();
        adaptador = new pagos_adapter(this,R.layout.pagos_line, list);
        lista.setAdapter(adaptador);
    }
    private void buscar3(String str) {
        clasePagos objPagos = new clasePagos();
        // For a search of "ana" the bound value is "%ana%".
        objPagos.setNombre("%" + str + "%");
        pagos_controller db=new pagos_controller(this);
        ArrayList<clasePagos> list = new ArrayList();
        list = db.list_by_PAGOS_NomAlumno(objPagos);
        adaptador = new pagos_adapter(this,R.layout.pagos_line,list);
        lista.setAdapter(adaptador);
    }
    /**
     * Back finishes without calling setResult, so the calling activity receives RESULT_CANCELED
     * and no payment.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
