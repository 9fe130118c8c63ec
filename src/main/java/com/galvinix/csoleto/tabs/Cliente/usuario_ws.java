/*
 * Downloads the user list for a login from a SOAP service and saves it through
 * Cliente_controller.processCliente. The constructor starts an AsyncTask whose doInBackground
 * calls getCliente, which posts the user and password. ClientesFromSoaptoData then turns each
 * record of the reply into a claseCliente. Finally, onPostExecute shows the count of loaded users
 * in a Toast on the UI thread.
 */
package com.galvinix.csoleto.tabs.Cliente;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galvinix.csoleto.tabs.DB.global_parameters;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class usuario_ws {

    private final String SOAP_ACTION = "http://tempuri.org/IService1/GetUSUARIOS_TR4";
    private final String METHOD_NAME = "GetUSUARIOS_TR4";
    Context contexto;
    int layoutResourceId;
    String p_Usuario;
    String p_Contrasena;


    /**
     * Starts the fetch immediately. doInBackground reads the three values in this order: user,
     * password, modo.
     */
    public usuario_ws(Context context, int layoutResourceId, String p_Usuario,
                      String p_Contrasena, String modo) {
        this.contexto = context;
        this.layoutResourceId = layoutResourceId;
        this.p_Usuario = p_Usuario;
        this.p_Contrasena = p_Contrasena;
        AsyncCallPARTYWS task = new AsyncCallPARTYWS();
        task.execute(p_Usuario, p_Contrasena, modo);
    }

    public ArrayList<claseCliente> getCliente(String p_Usuario, String p_Contrasena, String modo) {
        SoapObject request = new SoapObject(global_parameters.NAMESPACE, METHOD_NAME);
        request.addProperty("p_usuario", p_Usuario);
        request.addProperty("p_contrasena", p_Contrasena);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 qualify the parameters with the namespace, as .NET services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);


        // The timeout is 300000 ms, or five minutes. The call blocks, so it runs on the worker
        // thread, where doInBackground calls it.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(global_parameters.URL, 300000);
        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);
            // A reply that is not a SoapObject, or a record lacking one of _item01 to _item09,
            // throws inside this try. getCliente then returns null and no rows are stored.
            SoapObject resultado_xml = (SoapObject) envelope.getResponse();
            return ClientesFromSoaptoData(resultado_xml, modo);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Treats each child of the reply as one user record and reads nine fields by name, trimming
     * each. An empty reply gives an empty list, which doInBackground reports as 0 without calling
     * the controller.
     */
    public ArrayList<claseCliente> ClientesFromSoaptoData(SoapObject soap_CARFTEL, String modo) {
        ArrayList<claseCliente> Clientes_lc = new ArrayList<claseCliente>();

        String nomCliente = "";
        String nitCliente = "";
        String celular = "";
        String imei = "";
        String dispositivo = "";
        String latitud = "";
        String longitud = "";

        String radio = "";
        String descDispositivo = "";

        for (int i = 0; i < soap_CARFTEL.getPropertyCount(); i++) {
            SoapObject j = (SoapObject) soap_CARFTEL.getProperty(i);
            nomCliente = j.getProperty("_item01").toString().trim();
            nitCliente = j.getProperty("_item02").toString().trim();
            celular = j.getProperty("_item03").toString().trim();
            imei = j.getProperty("_item04").toString().trim();
            dispositivo = j.getProperty("_item05").toString().trim();
            latitud = j.getProperty("_item06").toString().trim();
            longitud = j.getProperty("_item07").toString().trim();
            radio = j.getProperty("_item08").toString().trim();
            descDispositivo = j.getProperty("_item09").toString().trim();

            // The constructor is positional, so the nit (_item02) goes before the name (_item01).
            // Reordering these arguments shifts every field that follows.
            claseCliente cli = new claseCliente(0, nitCliente, nomCliente, celular, imei, dispositivo, latitud, longitud, radio, descDispositivo);
            Clientes_lc.add(cli);

        }
        return  Clientes_lc;
    }


    public class AsyncCallPARTYWS extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... param) {
            ArrayList<claseCliente> Clientes_lc = new ArrayList<claseCliente>();
            Clientes_lc = getCliente(param[0].toString(), param[1].toString(), param[2].toString());

            // getCliente returns null when the service call fails
            if (Clientes_lc == null) {
                return 0;
            }

            if (!Clientes_lc.isEmpty()) {
                Cliente_controller cc = new Cliente_controller(contexto);
                // processCliente receives the whole list in one call, and only when it has at
                // least one row.
                cc.processCliente(Clientes_lc);
            }
            return Clientes_lc.size();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The same text is shown for every count, including 0 after a failed call, so the
            // Toast alone does not tell the two apart.
            Toast.makeText(contexto,
                    "Se cargaron : " + result + " usuarios nuevos .. Por favor vuelva a intentar !!", Toast.LENGTH_LONG).show();
        }
    }

}
