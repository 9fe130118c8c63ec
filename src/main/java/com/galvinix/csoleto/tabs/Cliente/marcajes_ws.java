/*
 * Uploads locally stored marcajes to a SOAP web service in the background as soon as an instance
 * is constructed. AsyncCallITEMWS gets the records from Marcajes_Controller's
 * list_by_MARCAJES_NoSubidos, and setMarcajes sends each one in its own GetMARCAJES_TR4 call.
 * Records the service accepts are marked "SiSubido" through the controller. The count of accepted
 * records returns to the UI thread and is shown in a toast.
 */
package com.galvinix.csoleto.tabs.Cliente;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galvinix.csoleto.tabs.DB.global_parameters;
import com.galvinix.csoleto.tabs.Marcajes.Marcajes_Controller;
import com.galvinix.csoleto.tabs.Marcajes.claseMarcajes;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class marcajes_ws {
    private final String SOAP_ACTION = "http://tempuri.org/IService1/GetMARCAJES_TR4";
    private final String METHOD_NAME = "GetMARCAJES_TR4";
    Context contexto;
    int layoutResourceId;

    /**
     * Constructing the object is enough to start the upload; contexto is later used from the
     * background thread to build controllers.
     */
    public marcajes_ws(Context contexto, int layoutResourceId) {
        this.contexto = contexto;
        this.layoutResourceId = layoutResourceId;
        new AsyncCallITEMWS().execute("");

    }

    public class AsyncCallITEMWS extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            ArrayList<claseMarcajes> marcajes = new ArrayList<claseMarcajes>();
            Marcajes_Controller marcajesController = new Marcajes_Controller(contexto);
            marcajes = marcajesController.list_by_MARCAJES_NoSubidos();
            // The Long count is converted to Integer through its string form.
            Integer Cantidad = Integer.valueOf(setMarcajes(marcajes).toString());
            return Cantidad;
        }

        @Override
        protected void onPostExecute(Integer Cantidad) {
            Toast.makeText(contexto, "Se subieron  : " + Cantidad + " Marcajes con Exito", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns how many records the service answered with "OK". Faults, other answers and
     * exceptions leave a record unchanged and uncounted, and the loop moves on to the next record.
     */
    public Long setMarcajes(ArrayList<claseMarcajes> marcajes) {
        Long vlg_result = 0l;
        for (claseMarcajes item : marcajes) {
            SoapObject requestSoap = new SoapObject(global_parameters.NAMESPACE, METHOD_NAME);
            try {
                requestSoap.addProperty("p_CodigoTR4", item.getCodigoTR4());
                requestSoap.addProperty("p_IMEI", item.getIMEI());
                requestSoap.addProperty("p_FechaHora", item.getFechaHora());
                requestSoap.addProperty("p_Tipo", item.getTipo());
                requestSoap.addProperty("p_Latitud", item.getLatitud());
                requestSoap.addProperty("p_Longitud", item.getLongitud());
                requestSoap.addProperty("p_Dispositivo", item.getDispositivo());
                // p_EsValido is sent with the record's current value, before it is switched to
                // "SiSubido" below.
                requestSoap.addProperty("p_EsValido", item.getEsValido());

                //Preparando de Sobre SOAP
                SoapSerializationEnvelope Sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // ksoap2 settings for a .NET service: dotNet encoding, no xsi type attributes and
                // no id/root adornments.
                Sobre.dotNet = true;
                Sobre.implicitTypes = true;
                Sobre.setAddAdornments(false);
                //Se cargo el SoapObject con los datos a ser consumidos
                Sobre.setOutputSoapObject(requestSoap);
                //Se instancio el protocolo standar de Transporte HTTP y se le paso la URL del WebService
                HttpTransportSE httpTransport = new HttpTransportSE(global_parameters.URL);
                httpTransport.call(SOAP_ACTION, Sobre);
                // mensaje de error devuelto por el servicio
                if (Sobre.bodyIn instanceof SoapFault) {
                    String err_msg = ((SoapFault) Sobre.bodyIn).toString();
                    System.out.println("Error message : " + err_msg);
                } else {
                    SoapObject response = (SoapObject) Sobre.bodyIn;
                    // procesamiento en caso OK
                    String RespuestaServicio = response.getProperty(METHOD_NAME + "Result").toString();
                    if (RespuestaServicio.equals("OK")) {
                        // Marking and updating happen only after an "OK", so a record is never
                        // flagged unless the service has accepted it.
                        item.setEsValido("SiSubido");
                        Marcajes_Controller marcajesController = new Marcajes_Controller(contexto);
                        marcajesController.Update(item);
                        vlg_result = vlg_result + 1l;
                    }
                }

            } catch (Exception ex) {
                // This record stays NoSubido for the next upload; an exception may carry no message
                System.out.println("Error message : " + ex);
            }
        }
        return vlg_result;
    }


}
