/*
 * Turns a list of claseMensaje into list rows by inflating layoutResourceId and filling two text
 * views and an icon for each position. The layout must contain views with the ids text1, text2 and
 * icon_list.
 */
package com.galvinix.csoleto.tabs.Mensaje;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinix.csoleto.tabs.R;

import java.util.List;

public class mensaje_adapter extends ArrayAdapter<claseMensaje> {
    Context contexto;
    int layoutResourceId;
    List<claseMensaje> data = null;
    public mensaje_adapter(Context contexto, int layoutResourceId, List<claseMensaje> data) {
        super(contexto, layoutResourceId, data);
        this.contexto = contexto;
        this.data = data;
        this.layoutResourceId = layoutResourceId;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reuses a recycled row when the list supplies one. A fresh row is inflated without being
        // attached to parent, because the list view attaches it itself.
        if (row == null) {
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        TextView txtTitle = (TextView) row.findViewById(R.id.text2);
        TextView txtDesc = (TextView) row.findViewById(R.id.text1);
        ImageView image = (ImageView) row.findViewById(R.id.icon_list);
        claseMensaje objeto = data.get(position);
        // The title joins contact and time, so Contacto1 "X" and FechaHora "Y" show as "X - Y".
        // The description is the trimmed message, and every row gets the same icon.
        txtTitle.setText(objeto.getContacto1()+" - "+objeto.getFechaHora());
        txtDesc.setText(objeto.getMensaje().trim());
        image.setImageResource(R.drawable.ic_adjunto);
        return row;
    }
}
