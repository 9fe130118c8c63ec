/*
 * Fetches RC-IVA rows for one user, month and year from a SOAP service and stores them on the
 * device. Creating a rciva_ws starts the work: each constructor runs an AsyncTask whose
 * doInBackground calls getCliente, which sends the request and hands the reply to
 * ClientesFromSoaptoData. A non-empty list then goes to Cliente_controller.processClienteRCIVA.
 * Back on the UI thread, onPostExecute shows the row count in a Toast.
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

public class rciva_ws {

    private final String SOAP_ACTION =  "http://tempuri.org/IService1/GetRCIVA_TR4";
    private final String METHOD_NAME =  "GetRCIVA_TR4";

    Context contexto;
    int layoutResourceId;
    String p_Usuario;
    String p_Contrasena;
    String p_Mes;
    String p_Anho;


    /**
     * Keeps the context, which the Toast and the controller use later, and starts the fetch at
     * once.
     */
    public rciva_ws(Context context, int layoutResourceId){
        this.contexto=context;
        this.layoutResourceId=layoutResourceId;
        AsyncCallPARTYWS task = new AsyncCallPARTYWS();
        // doInBackground reads four arguments: user, password, month and year (none given here)
        task.execute("", "", "", "");
    }


    /**
     * The four values go to the task as user, password, month, year, the order in which
     * doInBackground reads them by index.
     */
    public rciva_ws(Context context, int layoutResourceId,  String p_Usuario, String p_Contrasena, String p_Mes, String p_Anho  ){
        this.contexto=context;
        this.layoutResourceId=layoutResourceId;
        this.p_Usuario=p_Usuario;
        this.p_Contrasena=p_Contrasena;
        this.p_Mes=p_Mes;
        this.p_Anho=p_Anho;
        AsyncCallPARTYWS task = new AsyncCallPARTYWS();
        task.execute(p_Usuario,p_Contrasena,p_Mes,p_Anho);
    }


    public ArrayList<claseCliente> getCliente(String p_Usuario, String p_Contrasena, String p_Mes, String p_Anho){
        SoapObject request = new SoapObject(global_parameters.NAMESPACE, METHOD_NAME);
        request.addProperty("p_usuario", p_Usuario);
        request.addProperty("p_contrasena", p_Contrasena);
        request.addProperty("p_mes", p_Mes);
        request.addProperty("p_anho", p_Anho);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With dotNet set, ksoap2 writes the parameters in the namespace-qualified form that .NET
        // services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // The timeout for the blocking call is 300000 ms, or five minutes. In this file the call
        // is made from doInBackground, off the UI thread.
        HttpTransportSE androidHttpTransport = new HttpTransportSE( global_parameters.URL ,300000);
        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);
            // The cast and the conversion both run inside the try. A reply of another shape, or a
            // record missing one of its _itemNN children, ends in the catch and gives null rather
            // than a partial list.
            SoapObject resultado_xml=(SoapObject)envelope.getResponse();
            return ClientesFromSoaptoData(resultado_xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Each child of the reply is one record whose first five fields are read by name and trimmed.
     * An empty reply gives an empty list.
     */
    public ArrayList<claseCliente> ClientesFromSoaptoData(SoapObject soap_CARFTEL){
        ArrayList<claseCliente> Clientes_lc   	= new ArrayList<claseCliente>();

        String NUM_BP="";
        String NOM_BP="";
        String PCT_ARRENDAMIENTO ="";
        String ING_GRAVADO ="";
        String ING_NOGRAVADO="";

        for (int i = 0; i < soap_CARFTEL.getPropertyCount(); i++) {
            SoapObject j = (SoapObject) soap_CARFTEL.getProperty(i);
            NUM_BP=j.getProperty("_item01").toString().trim();
            NOM_BP=j.getProperty("_item02").toString().trim();
            PCT_ARRENDAMIENTO =j.getProperty("_item03").toString().trim();
            ING_GRAVADO =j.getProperty("_item04").toString().trim();
            ING_NOGRAVADO=j.getProperty("_item05").toString().trim();

            // The constructor is positional: _item02 fills the second argument, _item01 the third
            // and _item05 the ninth. The empty strings fill slots this service does not send.
            claseCliente cli=new claseCliente(0,  NOM_BP,NUM_BP,PCT_ARRENDAMIENTO ,ING_GRAVADO,"","","",ING_NOGRAVADO,"");
            Clientes_lc.add(cli);

        }
        return  Clientes_lc;
    }



    public  class AsyncCallPARTYWS extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... param) {
            ArrayList<claseCliente> Clientes_lc   	= new ArrayList<claseCliente>();
            Clientes_lc = getCliente(param[0].toString(),param[1].toString(),param[2].toString(),param[3].toString());

            // getCliente returns null when the service call fails
            if (Clientes_lc == null) {
                return 0;
            }

            // The controller is created only when there are rows to store.
            if (!Clientes_lc.isEmpty())
            {
                Cliente_controller cc = new  Cliente_controller (contexto);
                cc.processClienteRCIVA(Clientes_lc);
            }
            return Clientes_lc.size();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A failed call and an empty result both show 0.
            Toast.makeText(contexto, "Se actualizaron : " + result + " RC-IVA " , Toast.LENGTH_LONG).show();
        }
    }

}
