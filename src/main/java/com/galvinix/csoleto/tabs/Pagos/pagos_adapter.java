package com.galvinix.csoleto.tabs.Pagos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinix.csoleto.tabs.R;

import java.util.List;

public class pagos_adapter extends ArrayAdapter<clasePagos> {

	//creación de las variables, constantes y objetos
	Context 				contexto;
	List<clasePagos> 		data 					= null;
	int 					layoutResourceId		= 0;
	
	//Constructor
	public pagos_adapter(Context context, int layoutResourceId,List<clasePagos> data) {
		super (context, layoutResourceId, data);
		//inicialización de variables
	    this.contexto = context;
		this.data = data;
		this.layoutResourceId = layoutResourceId;
	}
	
	/**
	 * convertView is reused when given, so every field below must be set on every call or a
	 * recycled row shows stale values.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
    	//definición del objeto View
		View limovil = convertView;	
		//obtiene el inflador de vistas del contexto
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//si la vista es nula
		if(limovil == null)
		{
			//crea la vista a partir del layout
			limovil = inflater.inflate(layoutResourceId, parent, false);
		}
        //definición de otros objetos locales
		TextView t3 = (TextView) limovil.findViewById(R.id.pagos_text3);//Texto 3
		TextView t2 = (TextView) limovil.findViewById(R.id.pagos_text2);//Texto 2
		TextView t1 = (TextView) limovil.findViewById(R.id.pagos_text1);//Texto 1
		ImageView i = (ImageView) limovil.findViewById(R.id.pagos_icon_list); //Imagen Lista
		//obtiene item de acuerdo a la posición
		clasePagos item = data.get(position);
		//muestra el nombre del item
		t3.setText("");
		// NroCuota and Fecha must be non-null. Cuota 3 gives "Cuota: 3 - " followed by Fecha as
		// stored.
		t2.setText("Cuota: " + item.getNroCuota().toString() + " - " + item.getFecha().toString());
		// Nombre must be non-null.
		t1.setText((item.getNombre()).trim());		
	    i.setImageResource(R.drawable.ic_aceptar);
		// devuelve la vista transformada
		return limovil;
	
	}
	
}
