/*
 * Loads 29-field records from the GetVACACIONES_TR4_RH1 SOAP operation into local storage through
 * ClaseGenerica29_Controller.processAsistencia. Constructing the object starts an AsyncTask whose
 * doInBackground calls getCliente to post the user and password. ClientesFromSoaptoData maps each
 * record of the reply to a ClaseGenerica29 of 29 strings. onPostExecute then reports in a Toast
 * how many lines arrived.
 */
package com.galvinix.csoleto.tabs.Cliente;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galvinix.csoleto.tabs.DB.ClaseGenerica29;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica29_Controller;
import com.galvinix.csoleto.tabs.DB.global_parameters;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class vacaciones_ws {

    private final String SOAP_ACTION = "http://tempuri.org/IService1/GetVACACIONES_TR4_RH1";
    private final String METHOD_NAME = "GetVACACIONES_TR4_RH1";
    Context contexto;
    int layoutResourceId;
    String p_Usuario;
    String p_Contrasena;


    public vacaciones_ws(Context context, int layoutResourceId) {
        this.contexto = context;
        this.layoutResourceId = layoutResourceId;
        AsyncCallPARTYWS task = new AsyncCallPARTYWS();
        // doInBackground reads two arguments: user and password (none given here)
        task.execute("", "");
    }

    /**
     * Both values go to the task in the order doInBackground reads them: user, then password.
     */
    public vacaciones_ws(Context context, int layoutResourceId, String p_Usuario, String p_Contrasena) {
        this.contexto = context;
        this.layoutResourceId = layoutResourceId;
        this.p_Usuario = p_Usuario;
        this.p_Contrasena = p_Contrasena;

        AsyncCallPARTYWS task = new AsyncCallPARTYWS();
        task.execute(p_Usuario, p_Contrasena);
    }

    public ArrayList<ClaseGenerica29> getCliente(String p_Usuario, String p_Contrasena) {
        SoapObject request = new SoapObject(global_parameters.NAMESPACE, METHOD_NAME);
        request.addProperty("p_usuario", p_Usuario);
        request.addProperty("p_contrasena", p_Contrasena);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet = true gives the namespace-qualified parameter form that .NET services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);


        // The blocking call waits up to 300000 ms, or five minutes, before failing into the catch
        // below.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(global_parameters.URL, 300000);
        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject resultado_xml = (SoapObject) envelope.getResponse();
            // The conversion also runs inside the try. A record missing any of its 29 children
            // makes ksoap2 throw, and the whole download becomes null instead of a partial list.
            return ClientesFromSoaptoData(resultado_xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each child of the reply is one record and becomes one ClaseGenerica29. An empty reply gives
     * an empty list, which is reported as 0 lines.
     */
    public ArrayList<ClaseGenerica29> ClientesFromSoaptoData(SoapObject soap_CARFTEL) {
        ArrayList<ClaseGenerica29> Clientes_lc = new ArrayList<ClaseGenerica29>();

        String item01 = "";
        String item02 = "";
        String item03 = "";
        String item04 = "";
        String item05 = "";
        String item06 = "";
        String item07 = "";
        String item08 = "";
        String item09 = "";

        String item10 = "";
        String item11 = "";
        String item12 = "";
        String item13 = "";
        String item14 = "";
        String item15 = "";
        String item16 = "";
        String item17 = "";
        String item18 = "";
        String item19 = "";

        String item20 = "";
        String item21 = "";
        String item22 = "";
        String item23 = "";
        String item24 = "";
        String item25 = "";
        String item26 = "";
        String item27 = "";
        String item28 = "";
        String item29 = "";


        // The locals are overwritten on every pass, so each object gets only the values of its own
        // record.
        for (int i = 0; i < soap_CARFTEL.getPropertyCount(); i++) {
            SoapObject j = (SoapObject) soap_CARFTEL.getProperty(i);
            // Unlike the two other service classes, these values are not trimmed, so any spaces
            // the service sends are stored as received.
            item01 = j.getProperty("_item01").toString();
            item02 = j.getProperty("_item02").toString();
            item03 = j.getProperty("_item03").toString();
            item04 = j.getProperty("_item04").toString();
            item05 = j.getProperty("_item05").toString();
            item06 = j.getProperty("_item06").toString();
            item07 = j.getProperty("_item07").toString();
            item08 = j.getProperty("_item08").toString();
            item09 = j.getProperty("_item09").toString();
            item10 = j.getProperty("_item10").toString();

            item11 = j.getProperty("_item11").toString();
            item12 = j.getProperty("_item12").toString();
            item13 = j.getProperty("_item13").toString();
            item14 = j.getProperty("_item14").toString();
            item15 = j.getProperty("_item15").toString();
            item16 = j.getProperty("_item16").toString();
            item17 = j.getProperty("_item17").toString();
            item18 = j.getProperty("_item18").toString();
            item19 = j.getProperty("_item19").toString();

            item20 = j.getProperty("_item20").toString();
            item21 = j.getProperty("_item21").toString();
            item22 = j.getProperty("_item22").toString();
            item23 = j.getProperty("_item23").toString();
            item24 = j.getProperty("_item24").toString();
            item25 = j.getProperty("_item25").toString();
            item26 = j.getProperty("_item26").toString();
            item27 = j.getProperty("_item27").toString();
            item28 = j.getProperty("_item28").toString();
            item29 = j.getProperty("_item29").toString();


            // The arguments are positional, from _item01 first through _item29 last. Swapping two
            // here swaps those fields in every stored row.
            ClaseGenerica29 cli = new ClaseGenerica29(item01, item02,
                    item03, item04, item05, item06, item07, item08, item09, item10,
                    item11, item12, item13, item14, item15, item16, item17, item18, item19, item20,
                    item21, item22, item23, item24, item25, item26, item27, item28, item29);

            Clientes_lc.add(cli);

        }
        return Clientes_lc;
    }


    public class AsyncCallPARTYWS extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... param) {
            ArrayList<ClaseGenerica29> Clientes_lc = new ArrayList<ClaseGenerica29>();
            Clientes_lc = getCliente(param[0].toString(), param[1].toString());

            // getCliente returns null when the service call fails
            if (Clientes_lc == null) {
                return 0;
            }

            // The controller is built only when there is something to write, and it gets all rows
            // in one processAsistencia call.
            if (!Clientes_lc.isEmpty()) {
                ClaseGenerica29_Controller cc = new ClaseGenerica29_Controller(contexto);
                cc.processAsistencia(Clientes_lc);
            }
            return Clientes_lc.size();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A failed call and an empty reply both show 0 here, since doInBackground returns 0
            // for null.
            Toast.makeText(contexto, "Se cargaron : " + result + " lineas nuevas", Toast.LENGTH_LONG).show();
        }
    }

}
