/*
 * Binds a list of chat rooms to list rows, showing each room's IDChat under text2, its trimmed
 * name under text1 and a fixed icon.
 */
package com.galvinix.csoleto.tabs.Room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinix.csoleto.tabs.R;

import java.util.List;

public class room_adapter extends ArrayAdapter<claseRoom> {
    List<claseRoom> data = null;
    Context contexto;
    int layoutResourceId;

    /**
     * Keeps the same list given to ArrayAdapter, so getView reads the rows the adapter counts.
     */
    public room_adapter(Context context, int layoutResourceId, List<claseRoom> data) {
        super(context, layoutResourceId, data);
        this.contexto = context;
        this.data = data;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is, so every view in it is overwritten below on each call.
        if (convertView == null)  convertView = inflater.inflate(layoutResourceId, parent, false);
        TextView id = (TextView) convertView.findViewById(R.id.text2);
        TextView nombre = (TextView) convertView.findViewById(R.id.text1);
        ImageView imagen = (ImageView) convertView.findViewById(R.id.icon_list);
        claseRoom currentRoom = data.get(position);
        id.setText(currentRoom.getIDChat());
        // NomChat must be non-null here, since trim is called on it.
        nombre.setText(currentRoom.getNomChat().trim());
        imagen.setImageResource(R.drawable.ic_clientes);
        return convertView;
    }
}
