// Stand-in: el backend PHP de CellData (backend.example y servidor.example, /proyectos2015/CellData/...) y la
// pasarela de tarjetas (gateway.example, /install y /transaction), servidores que estas máquinas no tienen.
// Un solo servidor HTTP en esta máquina, al que la JVM llega como proxy (http.proxyHost / http.proxyPort): las URLs
// de la app quedan como están. Guarda todo en memoria y calcula cada respuesta de lo que recibe.
// Cualquier otro host (la prueba de conexión a internet) responde 200.
package simulador;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServidorSimulado {

    //La sal del token, tal como la escribe Conexion
    static final String SAL = "TOKEN_SALT_PLACEHOLDER";
    //Código de cliente (customer code) del comercio, un ajuste del simulador
    public static final String CLIENTE = System.getProperty("simulador.cliente", "7001");

    //backend: equipos por MAC, empleados por email, transacciones y anulaciones
    public static final Map<String, Map<String, String>> equipos = new LinkedHashMap<>();
    public static final Map<String, Map<String, String>> empleados = new LinkedHashMap<>();
    public static final List<Map<String, String>> transacciones = new ArrayList<>();
    public static final List<Map<String, String>> anulaciones = new ArrayList<>();
    public static final List<Map<String, String>> sesiones = new ArrayList<>();
    //pasarela: código de aprobación -> anulado
    public static final Map<String, Boolean> aprobaciones = new HashMap<>();
    private static int ultimoCodigo = 100000;
    private static ServerSocket servidor;

    public static synchronized void iniciar(int puerto) throws IOException {
        if (servidor == null) {
            servidor = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
            Thread hilo = new Thread(() -> {
                while (true) {
                    try (Socket s = servidor.accept()) {
                        atender(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            hilo.setDaemon(true);
            hilo.start();
        }
    }

    public static synchronized void reiniciar() {
        equipos.clear();
        empleados.clear();
        transacciones.clear();
        anulaciones.clear();
        sesiones.clear();
        aprobaciones.clear();
    }

    //Una petición de proxy HTTP/1.1 ("GET http://host/ruta?consulta"), con su cuerpo si lo trae
    private static void atender(Socket s) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        URI uri = URI.create(linea(in).split(" ")[1]);
        int largo = 0;
        for (String h = linea(in); !h.isEmpty(); h = linea(in))
            if (h.toLowerCase().startsWith("content-length:")) largo = Integer.parseInt(h.substring(15).trim());
        Map<String, String> p = parametros(uri.getRawQuery());
        p.putAll(parametros(new String(in.readNBytes(largo), StandardCharsets.UTF_8)));
        String respuesta;
        synchronized (ServidorSimulado.class) {
            respuesta = responder(uri.getHost(), uri.getPath(), p);
        }
        byte[] cuerpo = respuesta == null ? new byte[0] : respuesta.getBytes(StandardCharsets.UTF_8);
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + (respuesta == null ? "404 Not Found" : "200 OK") + "\r\nContent-Length: "
                + cuerpo.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(cuerpo);
        out.flush();
    }

    private static String linea(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
            if (c != '\r') b.append((char) c);
        return b.toString();
    }

    private static Map<String, String> parametros(String s) {
        Map<String, String> p = new LinkedHashMap<>();
        if (s != null) {
            for (String par : s.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) p.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    static String responder(String host, String ruta, Map<String, String> p) {
        if (host.equals("gateway.example")) return pasarela(ruta, p.getOrDefault("data", ""));
        if (!host.equals("backend.example") && !host.equals("servidor.example")) return "ok";
        String email = p.getOrDefault("email", "");
        switch (ruta.substring(ruta.lastIndexOf('/') + 1)) {
            case "verificarequipo.php":
                Map<String, String> equipo = equipos.get(p.get("MAC"));
                return equipo == null ? "null" : new JSONObject(equipo).toString();
            case "registrarpin.php":
                for (Map<String, String> e : equipos.values())
                    if (e.get("PIN").equals(p.get("pin"))) return "0";
                if (equipos.containsKey(p.get("mac"))) return "0";
                Map<String, String> nuevo = new LinkedHashMap<>();
                nuevo.put("EstadoEquipo", "Activo");
                nuevo.put("PIN", p.get("pin"));
                nuevo.put("EmpresaEquipo", p.get("empresa"));
                nuevo.put("SucursalEquipo", p.get("sucursal"));
                nuevo.put("Referencia", p.get("referencia"));
                nuevo.put("Email", email);
                nuevo.put("Celular", p.get("celular"));
                equipos.put(p.get("mac"), nuevo);
                return "11";
            case "gdrempleado.php":
                if (empleados.containsKey(p.get("emailEmpleado"))) return "0";
                empleados.put(p.get("emailEmpleado"), p);
                return "1";
            case "obtdatosfuncionario.php":
                Map<String, String> empleado = empleados.get(email);
                return empleado == null || !empleado.get("ClaveEmpleado").equals(p.get("contrasena"))
                        ? "null" : new JSONObject(empleado).toString();
            case "establecerSesion.php":
                p.put("Fecha", ahora());
                sesiones.add(p);
                return "1";
            case "reportarclave.php":
                return empleados.containsKey(email) ? "Solicitud Realizada." : "El email " + email + " no está registrado.";
            case "gdrtransaccion.php":
                p.put("idTransaccion", String.valueOf(transacciones.size() + 1));
                p.put("FechaTransaccion", ahora());
                transacciones.add(p);
                return "1";
            case "obttransacciones.php":
                JSONArray lista = new JSONArray();
                for (Map<String, String> t : transacciones)
                    if (t.get("EmailUsuario_T").equals(p.get("EmailUsuario_T")) && vigente(t)) lista.put(new JSONObject(t));
                return lista.toString();
            case "gdranulacion.php":
                anulaciones.add(p);
                for (Map<String, String> t : transacciones)
                    if (t.get("idTransaccion").equals(p.get("CodTransaccion")) && "Aprobada".equals(p.get("RespuestaAgathos")))
                        t.put("Anulada", "true");
                return "1";
            case "obtparametros.php":
                //<cliente>-<si la transacción pedida aún se puede anular>
                boolean anulable = false;
                for (Map<String, String> t : transacciones)
                    anulable |= vigente(t) && (t.get("idTransaccion").equals(p.get("idTransaccion"))
                            || t.get("NumAprobacion").equals(p.get("idTransaccion")));
                return CLIENTE + "-" + (p.containsKey("anulacion") ? anulable : "true");
            default:
                return null;
        }
    }

    private static boolean vigente(Map<String, String> t) {
        return "Aprobado".equals(t.get("RespuestaAgathos")) && !t.containsKey("Anulada");
    }

    private static String pasarela(String ruta, String data) {
        String xml = new String(Base64.getDecoder().decode(data.trim()), StandardCharsets.UTF_8);
        boolean valido = etiqueta(xml, "token").equals(md5(String.join("~", etiqueta(xml, "year"),
                etiqueta(xml, "month"), etiqueta(xml, "day"), "$**", etiqueta(xml, "comercialCode"),
                etiqueta(xml, "branch"), etiqueta(xml, "tarjeta"), etiqueta(xml, "valor"),
                etiqueta(xml, "transactionType"), etiqueta(xml, "transactionCustomer"), SAL)));
        if (ruta.equals("/install")) {
            return String.valueOf(valido && !etiqueta(xml, "comercialCode").isEmpty()
                    && !etiqueta(xml, "branch").isEmpty() && !etiqueta(xml, "installCode").isEmpty());
        }
        String tipo = etiqueta(xml, "transactionType");
        String codigo = etiqueta(xml, "transactionAgathos");
        if (tipo.equals("1") || tipo.equals("2")) {
            valido &= etiqueta(xml, "tarjeta").matches("\\d{12}") && !etiqueta(xml, "clave").isEmpty();
            codigo = valido ? String.valueOf(++ultimoCodigo) : "";
        } else {
            valido &= tipo.equals("3") && Boolean.FALSE.equals(aprobaciones.get(codigo));
        }
        if (valido) aprobaciones.put(codigo, tipo.equals("3"));
        String respuesta = "<?xml version='1.0' encoding='UTF-8'?><conexion><body><transactionState>"
                + (valido ? "TRUE" : "FALSE") + "</transactionState><transactionAgathos>" + codigo
                + "</transactionAgathos></body></conexion>";
        return Base64.getEncoder().encodeToString(respuesta.getBytes(StandardCharsets.UTF_8));
    }

    private static String etiqueta(String xml, String nombre) {
        Matcher m = Pattern.compile("<" + nombre + ">(.*?)</" + nombre + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String ahora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
