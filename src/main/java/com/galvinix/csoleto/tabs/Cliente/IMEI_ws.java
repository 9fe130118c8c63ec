/*
 * Uploads the nit and IMEI of every locally stored client to a SOAP web service as soon as an
 * instance is constructed. The constructor starts an AsyncTask whose background step loads the
 * clients with Cliente_controller.list_by_CLIENTE2 and passes them to setIMEI. setIMEI makes one
 * blocking SetRegIMEI_TR4 call per client and counts the replies equal to "OK". That count returns
 * to the UI thread and is shown in a toast.
 */
package com.galvinix.csoleto.tabs.Cliente;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galvinix.csoleto.tabs.DB.global_parameters;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IMEI_ws {

    Context contexto;
    int layoutResourceId;
    /**
     * Sent as the SOAPAction of each call and must match what the service expects for
     * SetRegIMEI_TR4.
     */
    private final String SOAP_ACTION  = "http://tempuri.org/IService1/SetRegIMEI_TR4";
    private final String METHOD_NAME  = "SetRegIMEI_TR4";
    public IMEI_ws(Context contexto, int layoutResourceId) {
        this.contexto = contexto;
        this.layoutResourceId=layoutResourceId;
        // Each construction starts one upload; the empty string passed to execute is not read by
        // doInBackground.
        new AsyncCallITEMWS().execute("");
    }

    /**
     * Makes blocking network calls on the calling thread, which is why it is invoked from
     * doInBackground. Returns how many clients were confirmed, e.g. three clients answered "OK", a
     * fault and "OK" give 2.
     */
    public Long setIMEI(ArrayList<claseCliente> ListaAux){
        long valorCorrecto=0;
        for (claseCliente data1 : ListaAux) {
        // A new request, envelope and transport are built for each client, so a failure on one
        // call does not carry over to the next.
        SoapObject request = new SoapObject(global_parameters.NAMESPACE, METHOD_NAME);
            try {
                request.addProperty("p_CodigoTR4", data1.getNitCliente());
                request.addProperty("p_IMEI", data1.getIMEI());


                // SOAP 1.1 envelope; dotNet makes ksoap2 serialize in the form .NET services
                // expect, and implicitTypes leaves out type attributes on the properties.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(global_parameters.URL);


                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response;

                // A server fault is printed and counts nothing; the loop moves on to the next
                // client.
                if (envelope.bodyIn instanceof SoapFault) {
                    String str= ((SoapFault) envelope.bodyIn).toString();
                    System.out.println("Error message : " + str);
                }else{
                    SoapObject obj = (SoapObject) envelope.bodyIn;
                    response = obj.getProperty("SetRegIMEI_TR4Result");
                    String Respuesta = response.toString();
                    // Only the exact reply "OK" counts; any other text, such as "ok" or an error
                    // message, is treated as not registered.
                    if(Respuesta.equals("OK") ){
                        valorCorrecto= valorCorrecto + 1;
                    }
                }

            } catch (Exception e) {
                // This client is skipped; an exception may carry no message
                System.out.println("Error message : " + e);
            }
        }
        return valorCorrecto;

    }


    public class AsyncCallITEMWS extends AsyncTask<String, Void, Integer> {
        Cliente_controller clienteController;
        @Override
        protected Integer doInBackground(String... params) {
            clienteController = new Cliente_controller(contexto);
            ArrayList<claseCliente> listCliente = clienteController.list_by_CLIENTE2();
            // The Long count is converted through its decimal text, e.g. 2L becomes "2" and then
            // 2.
            return Integer.valueOf(setIMEI(listCliente).toString());
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the UI thread, where showing a toast is allowed.
            Toast.makeText(contexto,"Se subieron  : "+result+" IMEI con Exito",
                    Toast.LENGTH_LONG).show();
        }
    }
}
