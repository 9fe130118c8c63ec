/*
 * Fetches one batch of attendance records from a SOAP web service on a background thread and
 * reports how many arrived. Building an instance starts the work at once: the constructor launches
 * AsyncCallPARTYWS, whose doInBackground calls getCliente. getCliente sends user, password, month
 * and year, then hands the response to ClientesFromSoaptoData, which turns each record into a
 * ClaseGenerica36 built from 36 strings. Non-empty batches go to
 * ClaseGenerica36_Controller.processAsistencia. onPostExecute then shows the count in a toast, and
 * the caller needs no further call.
 */
package com.galvinix.csoleto.tabs.Cliente;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galvinix.csoleto.tabs.DB.ClaseGenerica36;
import com.galvinix.csoleto.tabs.DB.ClaseGenerica36_Controller;
import com.galvinix.csoleto.tabs.DB.global_parameters;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class asistencia_ws {
    /**
     * Sent as the SOAPAction header, so it must name the same operation as METHOD_NAME, which
     * becomes the request element name inside global_parameters.NAMESPACE.
     */
    private final String SOAP_ACTION = "http://tempuri.org/IService1/GetASISTENCIA_TR4_RH1";
    private final String METHOD_NAME = "GetASISTENCIA_TR4_RH1";
    Context contexto;

    int layoutResourceId;

    String p_Usuario;
    String p_Contrasena;
    String p_Mes;
    String p_Anho;


    /**
     * Queries the service with empty user, password, month and year, since the task gets four
     * empty strings.
     */
    public asistencia_ws(Context context, int textViewResourceId) {
        this.contexto=context;
        this.layoutResourceId = textViewResourceId;
        AsyncCallPARTYWS task = new AsyncCallPARTYWS();
        // doInBackground reads four arguments: user, password, month and year (none given here)
        task.execute("", "", "", "");
    }

    /**
     * The fields keep the arguments, but the task receives them directly through execute. Each
     * argument must be non-null because doInBackground calls toString on every one.
     */
    public asistencia_ws(Context context, int textViewResourceId, String p_usuario, String p_contrasena,  String p_mes, String p_anho) {
        this.contexto=context;
        this.layoutResourceId = textViewResourceId;
        this.p_Usuario = p_usuario;
        this.p_Contrasena = p_contrasena;
        this.p_Mes = p_mes;
        this.p_Anho = p_anho;

        AsyncCallPARTYWS task = new AsyncCallPARTYWS();
        task.execute(p_usuario, p_contrasena, p_mes, p_anho);
    }



    /**
     * Blocks until the service answers, so it must run off the main thread; here only the
     * AsyncTask calls it. It returns the converted records, an empty list when the response has no
     * children, or null when the call or the conversion throws; the exception is only printed.
     */
    public ArrayList<ClaseGenerica36> getCliente(String p_usuario, String p_contrasena,  String p_mes, String p_anho) {

        SoapObject request = new SoapObject(global_parameters.NAMESPACE, METHOD_NAME);

        request.addProperty("p_usuario", p_usuario);
        request.addProperty("p_contrasena", p_contrasena);
        request.addProperty("p_mes", p_mes);
        request.addProperty("p_anho", p_anho);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Makes ksoap2 write the parameter elements in the form a .NET service binds by name.
        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        // The timeout is in milliseconds: 300000 gives the call five minutes before it fails into
        // the catch below.
        HttpTransportSE httpTransport = new HttpTransportSE(global_parameters.URL,300000);


        try {


            httpTransport.call(SOAP_ACTION, envelope);

            // The cast expects the body to hold a complex object; anything else throws
            // ClassCastException, which the catch turns into a null result.
            SoapObject response = (SoapObject) envelope.getResponse();

            // convierte los registros en clases de almacenamiento
            return ClientesFromSoaptoData(response);


        } catch (Exception exception) {
            exception.printStackTrace();

        }
        return null;
    }


    /**
     * Each child of result is one record. Its fields are read by the names "_item01" to "_item36"
     * and passed in that order, so constructor position k receives "_itemk". Example: a response
     * with 3 children yields a list of 3 objects in response order. Any exception while reading a
     * record propagates, and when called from getCliente it turns the whole batch into null.
     */
    public ArrayList<ClaseGenerica36> ClientesFromSoaptoData(SoapObject result) {

        String _item01="";
        String _item02="";
        String _item03="";
        String _item04="";
        String _item05="";
        String _item06="";
        String _item07="";
        String _item08="";
        String _item09="";
        String _item10="";
        String _item11="";
        String _item12="";
        String _item13="";
        String _item14="";
        String _item15="";
        String _item16="";
        String _item17="";
        String _item18="";
        String _item19="";
        String _item20="";
        String _item21="";
        String _item22="";
        String _item23="";
        String _item24="";
        String _item25="";
        String _item26="";
        String _item27="";
        String _item28="";
        String _item29="";
        String _item30="";
        String _item31="";
        String _item32="";
        String _item33="";
        String _item34="";
        String _item35="";
        String _item36="";


        ArrayList<ClaseGenerica36> e_datosdeWS = new ArrayList<ClaseGenerica36>();
        if (result.getPropertyCount() > 0) {
            for (int i = 0; i < result.getPropertyCount(); i++) {
                // A child that is not a SoapObject makes this cast throw ClassCastException.
                SoapObject rootCachorro = (SoapObject) result.getProperty(i);
                _item01 = rootCachorro.getProperty("_item01").toString();
                _item02 = rootCachorro.getProperty("_item02").toString();
                _item03 = rootCachorro.getProperty("_item03").toString();
                _item04 = rootCachorro.getProperty("_item04").toString();
                _item05 = rootCachorro.getProperty("_item05").toString();
                _item06 = rootCachorro.getProperty("_item06").toString();
                _item07 = rootCachorro.getProperty("_item07").toString();
                _item08 = rootCachorro.getProperty("_item08").toString();
                _item09 = rootCachorro.getProperty("_item09").toString();
                _item10 = rootCachorro.getProperty("_item10").toString();
                _item11 = rootCachorro.getProperty("_item11").toString();
                _item12 = rootCachorro.getProperty("_item12").toString();
                _item13 = rootCachorro.getProperty("_item13").toString();
                _item14 = rootCachorro.getProperty("_item14").toString();
                _item15 = rootCachorro.getProperty("_item15").toString();
                _item16 = rootCachorro.getProperty("_item16").toString();
                _item17 = rootCachorro.getProperty("_item17").toString();
                _item18 = rootCachorro.getProperty("_item18").toString();
                _item19 = rootCachorro.getProperty("_item19").toString();
                _item20 = rootCachorro.getProperty("_item20").toString();
                _item21 = rootCachorro.getProperty("_item21").toString();
                _item22 = rootCachorro.getProperty("_item22").toString();
                _item23 = rootCachorro.getProperty("_item23").toString();
                _item24 = rootCachorro.getProperty("_item24").toString();
                _item25 = rootCachorro.getProperty("_item25").toString();
                _item26 = rootCachorro.getProperty("_item26").toString();
                _item27 = rootCachorro.getProperty("_item27").toString();
                _item28 = rootCachorro.getProperty("_item28").toString();
                _item29  = rootCachorro.getProperty("_item29").toString();
                _item30  = rootCachorro.getProperty("_item30").toString();
                _item31 = rootCachorro.getProperty("_item31").toString();
                _item32 = rootCachorro.getProperty("_item32").toString();
                _item33 = rootCachorro.getProperty("_item33").toString();
                _item34 = rootCachorro.getProperty("_item34").toString();
                _item35 = rootCachorro.getProperty("_item35").toString();
                _item36 = rootCachorro.getProperty("_item36").toString();

                e_datosdeWS.add(new ClaseGenerica36( _item01, _item02, _item03, _item04, _item05, _item06, _item07, _item08, _item09, _item10, _item11,_item12,_item13,_item14,_item15,_item16,_item17,_item18,_item19,_item20,_item21,_item22,_item23,_item24,_item25,_item26,_item27,_item28,_item29,_item30,_item31,_item32,_item33,_item34,_item35,_item36));
                _item01="";
                _item02="";
                _item03="";
                _item04="";
                _item05="";
                _item06="";
                _item07="";
                _item08="";
                _item09="";
                _item10="";
                _item11="";
                _item12="";
                _item13="";
                _item14="";
                _item15="";
                _item16="";
                _item17="";
                _item18="";
                _item19="";
                _item20="";
                _item21="";
                _item22="";
                _item23="";
                _item24="";
                _item25="";
                _item26="";
                _item27="";
                _item28="";
                _item29="";
                _item30="";
                _item31="";
                _item32="";
                _item33="";
                _item34="";
                _item35="";
                _item36="";
            }
        }
        return e_datosdeWS;
    }



    public class AsyncCallPARTYWS extends AsyncTask<String, Void, Integer> {


        /**
         * Returns 0 when the call failed and otherwise the record count. Only non-empty batches
         * reach the controller, so an empty answer writes nothing and also yields 0.
         */
        @Override
        protected Integer doInBackground(String... params) {


            ArrayList<ClaseGenerica36> RegistrosWS = new ArrayList<ClaseGenerica36>();

            RegistrosWS = getCliente(params[0].toString(),params[1].toString(), params[2].toString(), params[3].toString());

            // la llamada al servicio fallo
            if (RegistrosWS == null) {
                return 0;
            }

            if (RegistrosWS.isEmpty()==false) {
                // Built on the background thread with the stored context. processAsistencia
                // finishes before onPostExecute runs, so the toast appears only after the records
                // are handed over.
                ClaseGenerica36_Controller GVC = new ClaseGenerica36_Controller(contexto);
                GVC.processAsistencia(RegistrosWS);
            }

            return RegistrosWS.size();
        }


        /**
         * Runs on the main thread, where the toast must be shown. A failed call and an empty
         * answer both display 0, because doInBackground returns 0 for each.
         */
        @Override
        protected void onPostExecute(Integer result) {

            Toast.makeText(contexto, "Se cargaron : "+ result+" marcajes nuevos", Toast.LENGTH_LONG).show();

        }
    }


}
