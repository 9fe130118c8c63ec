// Stands in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (ksoap2 is not served by
// any registry here): POSTs the envelope to the service URL with java.net.HttpURLConnection and
// parses the answer into the envelope's bodyIn.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;
    /** Connect and read timeout, in milliseconds. */
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends the request and fills envelope.bodyIn. A Fault answer (WCF sends it with HTTP 500) is
     * left in bodyIn as a SoapFault, which getResponse throws; an HTTP error without a SOAP Fault,
     * or an unreadable answer, throws IOException.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        envelope.write(request);
        byte[] data = request.toByteArray();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            byte[] answer;
            try {
                answer = in.readAllBytes();
            } finally {
                in.close();
            }
            try {
                envelope.parse(new ByteArrayInputStream(answer));
            } catch (IOException e) {
                if (status >= 400) {
                    throw new IOException("HTTP request failed, HTTP status: " + status, e);
                }
                throw e;
            }
            if (status >= 400 && !(envelope.bodyIn instanceof SoapFault)) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
