/*
 * Shows locally stored clients in a list filtered by name and returns the tapped one to the
 * calling Activity. onCreate finds the views, wires the listeners and runs a first search with the
 * text box's starting text. The search button repeats the search with the current text. Tapping a
 * row sends back that client together with the full client list as RESULT_OK and closes the
 * screen.
 */
package com.galvinix.csoleto.tabs.Cliente;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class vista_cliente extends Activity implements  View.OnClickListener{
	
	ListView lista;
	Button      btnBatchSource_buscar;
	EditText    txtbatchsource_buscar;


    ArrayAdapter adaptador;

    ArrayList<claseCliente> ListaCliente;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_cliente);
        // getObjects must run before setEvents and buscar5, which use the views it finds.
        // Otherwise they would hit null fields.
        getObjects();
        setEvents();

        buscar5( txtbatchsource_buscar.getText().toString() ) ;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated, so the returned menu is empty.
        return true;
    }

    
    /***************************************************************************************************************/
    /**** Toda logica de Botones   *********************************************************************************/

    @Override
    public void onClick(View v) {
       // The filter text is read at the moment of the click, not stored.
       if (v.getId() == R.id.btnBatchSource_buscar)     { buscar5( txtbatchsource_buscar.getText().toString() ) ; }
    }

    /*****************************************************************************************/
    /******************************* Capturar Objetos  y Asignar Eventos *********************/

    private void getObjects() {
        btnBatchSource_buscar    = (Button)   findViewById(R.id.btnBatchSource_buscar);
        lista              	     = (ListView) findViewById(R.id.listabatchsource);
        txtbatchsource_buscar    = (EditText) findViewById(R.id.txtbatchsource_buscar);

    }


    private void setEvents() {
        btnBatchSource_buscar.setOnClickListener(this);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's element, which is cast back to the
                // claseCliente the adapter was built from.
                claseCliente clcl=(claseCliente)parent.getItemAtPosition(position);

    	        Cliente_controller fdc=new Cliente_controller(vista_cliente.this);
            	// The full list is reloaded from the controller on each tap, so the caller gets
            	// every stored client, not just the filtered rows on screen.
            	ListaCliente    =    fdc. list_by_CLIENTE2() ;


            	    if(clcl!=null){
            	            /** Devolvemos el cliente elegido y la lista completa a la Activity que llamo **/
            	    		Intent intentBatchSource=new Intent();
            	    	             intentBatchSource.putExtra("cliente",clcl);
            	    	             // putParcelableArrayListExtra accepts only lists of
            	    	             // Parcelable, so claseCliente must stay Parcelable for this
            	    	             // to compile.
            	    	             intentBatchSource.putParcelableArrayListExtra("ListaCliente", ListaCliente);

            	            	   setResult(RESULT_OK, intentBatchSource);
            	            	   finish();
            	    };
            
            	
            }
        });

    }

        /**
         * Fills the list with every stored client, without any filter.
         */
        private void buscar() {
        	Cliente_controller  btscl_controller=new Cliente_controller(this);
        	ArrayList<claseCliente>batchsource_lc=new ArrayList<claseCliente>();
        	
        	batchsource_lc =    btscl_controller. list_by_CLIENTE2() ;


        	adaptador = new cliente_adapter(this,
	                    R.layout.cliente_line,
	                    batchsource_lc);
			
            lista.setAdapter( adaptador );   
		
        }

        private void buscar3(String filtro) {
        	claseCliente btscl=new claseCliente();
    		// Works like buscar5 but matches on the nit field instead of the name.
    		btscl.setNitCliente("%" + filtro  + "%");

        	Cliente_controller  btscl_controller=new Cliente_controller(this);
        	ArrayList<claseCliente>batchsource_lc=new ArrayList<claseCliente>();
        	batchsource_lc =    btscl_controller. list_by_CLIENTE5( btscl ) ;

				adaptador = new cliente_adapter(this,
	                    R.layout.cliente_line,
	                    batchsource_lc);
			
            lista.setAdapter( adaptador );   
		
        }

        private void buscar5(String filtro) {
        	claseCliente btscl=new claseCliente();
    		// The filter is wrapped in % on both sides, so "ana" becomes "%ana%". It is set on an
    		// otherwise empty claseCliente that list_by_CLIENTE5 receives as its criteria.
    		btscl.setNomCliente("%" + filtro  + "%");

        	Cliente_controller  btscl_controller=new Cliente_controller(this);
        	ArrayList<claseCliente>batchsource_lc=new ArrayList<claseCliente>();
        	batchsource_lc =    btscl_controller. list_by_CLIENTE5( btscl ) ;

				adaptador = new cliente_adapter(this,
	                    R.layout.cliente_line,
	                    batchsource_lc);
			
            // A new adapter replaces the old one on every search, so the list shows only the
            // latest results.
            lista.setAdapter( adaptador );   
		
        }

}
