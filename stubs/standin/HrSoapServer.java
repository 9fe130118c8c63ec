/*
 * Stand-in for the company's HR SOAP web service (the WCF service "Service1.svc", namespace
 * http://tempuri.org/, contract IService1) that the app reaches at global_parameters.URL through
 * ksoap2. A small SOAP 1.1 server on the JDK's com.sun.net.httpserver that answers the six methods
 * the app calls, from data read at start, and keeps in memory what it is sent.
 *
 * Data: stubs/standin/hr-data.txt, relative to the working directory (the project root). UTF-8, one
 * record a line, fields split by '|'; blank lines and lines starting with '#' are skipped.
 *   USUARIO|_item01|...|_item09      the GetUSUARIOS_TR4 row: name, NIT (the login ID), password,
 *                                    IMEI, device, latitude, longitude, radius, device description
 *   ASISTENCIA|periodo|_item01|...|_item36
 *                                    an attendance row of a period (the p_mes/p_anho of
 *                                    GetASISTENCIA_TR4_RH1): "M0" the current one by the app's rule
 *                                    (the month before until the 23rd, this month from the 24th),
 *                                    "M-1" the one before, or a fixed "yyyy-MM"; _item21 is the NIT.
 *                                    The rows of "M<k>" periods are written as if M0 were 2026-11:
 *                                    at start their date (_item01) and payroll period (_item20) move
 *                                    by the months from 2026-11 to the current period
 *   VACACION|_item01|...|_item29     a vacation row; _item09 is the NIT
 *   RCIVA|_item01|...|_item05        an RC-IVA row; _item01 is the NIT
 * The data file's own header describes what each item holds.
 *
 * Methods (read from the SOAPAction header, else from the body's first element):
 *   GetUSUARIOS_TR4(p_usuario, p_contrasena)                 the user's row, if ID and password match
 *   GetASISTENCIA_TR4_RH1(p_usuario, p_contrasena, p_mes, p_anho)   the user's rows of that period
 *   GetVACACIONES_TR4_RH1(p_usuario, p_contrasena)           the user's vacation rows
 *   GetRCIVA_TR4(p_usuario, p_contrasena, p_mes, p_anho)     the user's RC-IVA rows
 *   SetRegIMEI_TR4(p_CodigoTR4, p_IMEI)                      stores the IMEI (also as the user's), "OK"
 *   GetMARCAJES_TR4(p_CodigoTR4, p_IMEI, p_FechaHora, p_Tipo, p_Latitud, p_Longitud,
 *                   p_Dispositivo, p_EsValido)               stores the clock-in, "OK"
 * Rows go back as WCF writes a list: <MethodResult><a:ClaseX><a:_item01>..</a:_item01>..</a:ClaseX>..
 * A request it cannot serve gets HTTP 500 with a SOAP Fault.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class HrSoapServer {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String TEMPURI = "http://tempuri.org/";
    static final String DATOS = "http://schemas.datacontract.org/2004/07/WcfServiceTR4";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final Path ARCHIVO_DATOS = Paths.get("stubs", "standin", "hr-data.txt");
    static final YearMonth M0_ESCRITO = YearMonth.of(2026, 11);
    static final DateTimeFormatter DMA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final HttpServer server;
    private final List<String[]> usuarios = new ArrayList<String[]>();
    private final List<String[]> asistencias = new ArrayList<String[]>();
    private final List<String[]> vacaciones = new ArrayList<String[]>();
    private final List<String[]> rciva = new ArrayList<String[]>();
    private final Map<String, String> imeis = new LinkedHashMap<String, String>();
    private final List<Map<String, String>> marcajes = new ArrayList<Map<String, String>>();

    private HrSoapServer(int port) throws IOException {
        cargarDatos();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Service1.svc", this::atender);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static HrSoapServer start(int port) throws IOException {
        return new HrSoapServer(port);
    }

    /** The service URL, for global_parameters.URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/Service1.svc";
    }

    public void stop() {
        server.stop(0);
    }

    /** IMEIs received by SetRegIMEI_TR4: CodigoTR4 → last IMEI sent for it. */
    public synchronized Map<String, String> imeis() {
        return new LinkedHashMap<String, String>(imeis);
    }

    /** Clock-ins received by GetMARCAJES_TR4, in arrival order: parameter name → value. */
    public synchronized List<Map<String, String>> marcajes() {
        return new ArrayList<Map<String, String>>(marcajes);
    }

    private void cargarDatos() throws IOException {
        List<String> lineas = Files.readAllLines(ARCHIVO_DATOS, StandardCharsets.UTF_8);
        for (int n = 0; n < lineas.size(); n++) {
            String linea = lineas.get(n);
            if (linea.trim().isEmpty() || linea.startsWith("#")) {
                continue;
            }
            String[] campos = linea.split("\\|", -1);
            String[] resto = java.util.Arrays.copyOfRange(campos, 1, campos.length);
            switch (campos[0]) {
                case "USUARIO": agregar(usuarios, resto, 9, n); break;
                case "ASISTENCIA": agregar(asistencias, resto, 1 + 36, n); break;
                case "VACACION": agregar(vacaciones, resto, 29, n); break;
                case "RCIVA": agregar(rciva, resto, 5, n); break;
                default:
                    throw new IOException(ARCHIVO_DATOS + ":" + (n + 1) + ": registro desconocido " + campos[0]);
            }
        }
        YearMonth actual = YearMonth.from(LocalDate.now().minusDays(23));   // the 24th starts a period
        long meses = M0_ESCRITO.until(actual, ChronoUnit.MONTHS);
        for (String[] fila : asistencias) {
            if (fila[0].startsWith("M")) {
                fila[0] = actual.plusMonths(Integer.parseInt(fila[0].substring(1))).toString();
                fila[1] = LocalDate.parse(fila[1], DMA).plusMonths(meses).format(DMA);
                fila[20] = YearMonth.parse(fila[20]).plusMonths(meses).toString();
            }
        }
    }

    private static void agregar(List<String[]> lista, String[] campos, int cantidad, int n) throws IOException {
        if (campos.length != cantidad) {
            throw new IOException(ARCHIVO_DATOS + ":" + (n + 1) + ": se esperaban " + cantidad
                    + " campos y hay " + campos.length);
        }
        lista.add(campos);
    }

    private void atender(HttpExchange exchange) throws IOException {
        String respuesta;
        int estado = 200;
        try {
            byte[] cuerpo = exchange.getRequestBody().readAllBytes();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(cuerpo));
            Element body = hijo(doc.getDocumentElement(), "Body");
            Element llamada = body == null ? null : primerElemento(body);
            if (llamada == null) {
                throw new IllegalArgumentException("El sobre no trae la llamada en el Body");
            }
            String metodo = llamada.getLocalName();
            String accion = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (accion != null) {
                accion = accion.replace("\"", "").trim();
                if (!accion.isEmpty()) {
                    metodo = accion.substring(accion.lastIndexOf('/') + 1);
                }
            }
            Map<String, String> p = new LinkedHashMap<String, String>();
            for (Element e = primerElemento(llamada); e != null; e = siguienteElemento(e)) {
                p.put(e.getLocalName(), e.getTextContent());
            }
            respuesta = sobre(metodo, responder(metodo, p));
        } catch (IllegalArgumentException e) {
            estado = 500;
            respuesta = falla("s:Client", e.getMessage());
        } catch (Exception e) {
            estado = 500;
            respuesta = falla("s:Server", e.toString());
        }
        byte[] datos = respuesta.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(estado, datos.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(datos);
        }
    }

    /** The content of the method's Result element. */
    private synchronized String responder(String metodo, Map<String, String> p) {
        switch (metodo) {
            case "GetUSUARIOS_TR4": {
                String[] usuario = usuario(p);
                List<String[]> filas = new ArrayList<String[]>();
                if (usuario != null) {
                    filas.add(usuario);
                }
                return filas("ClaseUsuario", filas, 0);
            }
            case "GetASISTENCIA_TR4_RH1": {
                String[] usuario = usuario(p);
                List<String[]> filas = new ArrayList<String[]>();
                if (usuario != null) {
                    YearMonth periodo = YearMonth.of(Integer.parseInt(valor(p, "p_anho")), Integer.parseInt(valor(p, "p_mes")));
                    for (String[] fila : asistencias) {
                        if (fila[0].equals(periodo.toString()) && fila[1 + 20].equals(usuario[1])) {
                            filas.add(fila);
                        }
                    }
                }
                return filas("ClaseAsistencia", filas, 1);
            }
            case "GetVACACIONES_TR4_RH1":
                return filas("ClaseVacacion", delUsuario(vacaciones, 8, usuario(p)), 0);
            case "GetRCIVA_TR4":
                return filas("ClaseRCIVA", delUsuario(rciva, 0, usuario(p)), 0);
            case "SetRegIMEI_TR4": {
                String codigo = valor(p, "p_CodigoTR4");
                String imei = valor(p, "p_IMEI");
                imeis.put(codigo, imei);
                for (String[] usuario : usuarios) {
                    if (usuario[1].equals(codigo)) {
                        usuario[3] = imei;
                    }
                }
                return "OK";
            }
            case "GetMARCAJES_TR4":
                marcajes.add(new LinkedHashMap<String, String>(p));
                return "OK";
            default:
                throw new IllegalArgumentException("Metodo no soportado: " + metodo);
        }
    }

    /** The user whose NIT and password are p_usuario and p_contrasena, or null. */
    private String[] usuario(Map<String, String> p) {
        String id = valor(p, "p_usuario");
        String clave = valor(p, "p_contrasena");
        for (String[] usuario : usuarios) {
            if (usuario[1].equals(id) && usuario[2].equals(clave)) {
                return usuario;
            }
        }
        return null;
    }

    private static List<String[]> delUsuario(List<String[]> lista, int columnaNit, String[] usuario) {
        List<String[]> filas = new ArrayList<String[]>();
        if (usuario != null) {
            for (String[] fila : lista) {
                if (fila[columnaNit].equals(usuario[1])) {
                    filas.add(fila);
                }
            }
        }
        return filas;
    }

    private static String valor(Map<String, String> p, String nombre) {
        String v = p.get(nombre);
        return v == null ? "" : v.trim();
    }

    /** Rows as a WCF list; each row's items start at column desde. */
    private static String filas(String clase, List<String[]> filas, int desde) {
        StringBuilder xml = new StringBuilder();
        for (String[] fila : filas) {
            xml.append("<a:").append(clase).append('>');
            for (int i = desde; i < fila.length; i++) {
                String item = String.format("_item%02d", i - desde + 1);
                xml.append("<a:").append(item).append('>').append(escapar(fila[i]))
                        .append("</a:").append(item).append('>');
            }
            xml.append("</a:").append(clase).append('>');
        }
        return xml.toString();
    }

    private static String sobre(String metodo, String resultado) {
        return "<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>"
                + "<" + metodo + "Response xmlns=\"" + TEMPURI + "\">"
                + "<" + metodo + "Result xmlns:a=\"" + DATOS + "\" xmlns:i=\"" + XSI + "\">"
                + resultado
                + "</" + metodo + "Result></" + metodo + "Response></s:Body></s:Envelope>";
    }

    private static String falla(String codigo, String mensaje) {
        return "<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body><s:Fault>"
                + "<faultcode>" + codigo + "</faultcode>"
                + "<faultstring xml:lang=\"es-BO\">" + escapar(String.valueOf(mensaje)) + "</faultstring>"
                + "</s:Fault></s:Body></s:Envelope>";
    }

    private static Element hijo(Element padre, String nombreLocal) {
        for (Element e = primerElemento(padre); e != null; e = siguienteElemento(e)) {
            if (nombreLocal.equals(e.getLocalName())) {
                return e;
            }
        }
        return null;
    }

    private static Element primerElemento(Node padre) {
        Node n = padre.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Element siguienteElemento(Node nodo) {
        Node n = nodo.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
