package com.galvinix.csoleto.tabs.Cliente;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinix.csoleto.tabs.Grupo.grupo_adapter;
import com.galvinix.csoleto.tabs.R;

import java.util.List;

/**
 * Binds each claseCliente to a row of cliente_line: name, NIT, the unread-message count that
 * TabFragment1 keeps in Celular ("   ...  ( 3 )") and the contact's picture from Exportados.
 */
public class cliente_adapter extends ArrayAdapter<claseCliente> {

    Context contexto;
    int layoutResourceId;
    List<claseCliente> data = null;

    public cliente_adapter(Context context, int layoutResourceId, List<claseCliente> clientes) {
        super(context, layoutResourceId, clientes);
        this.contexto = context;
        this.data = clientes;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is, so every field below is set on every call.
        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(layoutResourceId, parent, false);
        }

        TextView cliente_text1 = (TextView) view.findViewById(R.id.cliente_text1);  //Nombre
        TextView cliente_text2 = (TextView) view.findViewById(R.id.cliente_text2);  //NIT
        TextView cliente_text3 = (TextView) view.findViewById(R.id.cliente_text3);  //Mensajes nuevos
        ImageView cliente_icon_list = (ImageView) view.findViewById(R.id.cliente_icon_list);

        claseCliente cliente = data.get(position);

        cliente_text1.setText(cliente.getnNomCliente() == null ? "" : cliente.getnNomCliente().trim());
        cliente_text2.setText("NIT : " + (cliente.getNitCliente() == null ? "" : cliente.getNitCliente().trim()));

        // Celular holds the unread marker only for chat contacts (TabFragment1); for the
        // downloaded users it is the password, which must not be shown.
        String celular = cliente.getCelular() == null ? "" : cliente.getCelular().trim();
        if (celular.startsWith("...")) {
            cliente_text3.setText("  " + celular);
        } else {
            cliente_text3.setText(" ");
        }

        //Inicio Foto: Exportados/<nit>.jpg, bajada de PerfilUsuarios por TabFragment1 y form_login
        Bitmap foto = null;
        if (cliente.getNitCliente() != null) {
            String rutaFoto = Environment.getExternalStorageDirectory() + "/Exportados/" + cliente.getNitCliente().trim() + ".jpg";
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            foto = BitmapFactory.decodeFile(rutaFoto, options);
        }
        if (foto == null) {
            cliente_icon_list.setImageResource(R.drawable.ic_clientes); // Si la foto NO existe
        } else {
            cliente_icon_list.setImageBitmap(grupo_adapter.getRoundedCornerBitmap(grupo_adapter.resizeImage(foto, 60, 60)));
        }
        //Fin Foto

        return view;
    }
}
