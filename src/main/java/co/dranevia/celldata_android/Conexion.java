/*
 * Handles the app's network work: plain HTTP GETs to backend scripts, POSTs of Base64-encoded XML
 * to a transaction gateway, and connectivity checks, plus the toasts and dialogs that report
 * results. pedirRespuestaPHP checks the Wi-Fi or mobile link through estaConectado before each GET
 * and returns either the body or a fixed marker string. agathosRequest and obtAgathosXMLInstall
 * build XML that carries an MD5 token and Base64-encode it. conectarAgathos and installCelldata
 * post that text as the form field data, and conectarAgathos decodes the reply into JSON through
 * getxml. actualizarDatosEquipo and actualizarDatosFuncionario fetch device and employee records
 * in an AsyncTask and write them into Globales, where agathosRequest later reads the employee
 * company and branch.
 */
package co.dranevia.celldata_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class Conexion {
    /**
     * Public static flag; in this file it is only written, set to false by mostrarConexionFallida.
     */
    public static boolean conexion = true;

    /**
     * Returns the GET body or one of three markers: "sin conexion" when neither Wi-Fi nor mobile
     * is connected, "error" when the status is not 200, and the empty string when an IOException
     * is caught. The result is never null, so callers can log or trim it directly. Line breaks in
     * the body are dropped because lines are appended with no separator.
     */
    protected static String pedirRespuestaPHP(String direccionURL, final Activity activity){

        //Esto permite usar las peticiones HTTP en el hilo principal
        StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // setThreadPolicy affects only the calling thread, so when this runs inside doInBackground
        // it relaxes the background thread, not the main one.
        StrictMode.setThreadPolicy(p);

        String respuesta="";

        if (estaConectado(activity)) {

            try {
                //Conectarse a la página
                URL url = new URL(direccionURL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                // Starts at 200 so that, if getResponseCode throws, the body read below is still
                // attempted; an IOException from that read is caught further down and the empty
                // string is returned.
                int status = HttpURLConnection.HTTP_OK;
                try {
                    status = con.getResponseCode();
                } catch (Exception e) {
                    Log.w("ERROR", "la petición ha fallado");
                    // Besides the toast, this schedules the Wi-Fi settings screen, so a failed
                    // request can take the user away from the current screen three seconds later.
                    mostrarConexionFallida(activity);
                }

                //Leer la respuesta en String para retornarla
                if (status == HttpURLConnection.HTTP_OK) {
                    InputStream is = con.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    String line;
                    StringBuilder response = new StringBuilder();
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                    }
                    rd.close();
                    respuesta = response.toString();
                }
                else{
                    //Mostrar toast que no hay respuesta del servidor
                    mostrarToast(activity,"No hay respuesta del servidor.",Toast.LENGTH_SHORT);
                    respuesta="error";
                }
            } catch (IOException e) {
                // The exception is only printed, and respuesta keeps its initial empty string.
                e.printStackTrace();
            }
        }
        else{
            respuesta = "sin conexion";
        }

        return respuesta;
    }

    /**
     * Shows a toast, clears the conexion flag and, after 3000 ms, opens the system Wi-Fi settings
     * with request code 0. The Handler is bound to the main looper, so the Runnable runs on the UI
     * thread even when this is called from doInBackground.
     */
    protected static void mostrarConexionFallida(final Activity a){
        mostrarToast(a,"No hay respuesta del servidor, revise su conexión",Toast.LENGTH_SHORT);
        final Handler h = new Handler(Looper.getMainLooper());
        conexion = false;

        Runnable mMyRunnable = new Runnable()
        {
            @Override
            public void run() {
                a.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
            }
        };
        h.postDelayed(mMyRunnable,3000);
    }

    //Toast en el hilo principal, también si se pide desde una AsyncTask
    protected static void mostrarToast(final Activity activity, final String mensaje, final int duracion){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, mensaje, duracion).show();
            }
        });
    }

    /**
     * Wi-Fi is checked first and mobile only if Wi-Fi is down; the long toast appears only when
     * both are down. This reports link state only, not whether any server answers.
     */
    protected static Boolean estaConectado(Activity activity) {

        Boolean conectado = false;

        if (conectadoWifi(activity)) {
            conectado = true;

        } else {
            if (conectadoRedMovil(activity)) {
                conectado = true;
            } else {
                mostrarToast(activity, "Tu Dispositivo no tiene conexion a Internet.", Toast.LENGTH_LONG);
            }
        }
        return conectado;
    }

    /**
     * True only when the manager exists, a Wi-Fi NetworkInfo exists and it reports connected; any
     * missing piece gives false.
     */
    protected static Boolean conectadoWifi(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                if (info.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same three checks as conectadoWifi, applied to the mobile network type.
     */
    protected static Boolean conectadoRedMovil(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null) {
                if (info.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows a cancelable dialog built from layout_confirmacion that displays sMensaje. iOpcion 1
     * picks the exito icon and any other value picks the error icon. On Aceptar the dialog closes;
     * a non-null clase is started and the current activity finished, and iOpcion 0 also finishes
     * it. Example: LoginActivity with 2 shows the error icon, then opens login and finishes the
     * caller.
     */
    protected static void mostrarRespuesta(final Activity activity, final Class<?> clase, final int iOpcion, String sMensaje){

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.layout_confirmacion, null, true);
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(dialoglayout).setCancelable(true).show();

        TextView tvMensaje = (TextView)dialoglayout.findViewById(R.id.tvMensaje);
        ImageView ivIcono = (ImageView)dialoglayout.findViewById(R.id.ivIcono);
        Button btnAceptar = (Button)dialoglayout.findViewById(R.id.btnAceptarRespuesta);

        tvMensaje.setText(sMensaje);

        Drawable imagen;
        if(iOpcion==1){
            imagen = activity.getResources().getDrawable(R.drawable.exito);
        }
        else{
            imagen = activity.getResources().getDrawable(R.drawable.error);
        }

        ivIcono.setBackground(imagen);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                try {
                    if(clase != null) {
                        activity.startActivity(new Intent(activity, clase));
                        activity.finish();
                    }
                    if(iOpcion == 0) {
                        activity.finish();
                    }
                }catch (Exception e){}
            }
        });
    }

    /**
     * Returns the lowercase 32-character hex MD5 of input's bytes, taken in the platform default
     * charset.
     */
    public static String getMD5(String input)
    {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 makes the digest a non-negative number. toString(16) then drops leading
            // zero digits, so a digest whose first byte is 0x0a yields 31 characters before
            // padding.
            BigInteger number = new BigInteger(1, messageDigest);
            String hashtext = number.toString(16);
            // Now we need to zero pad it if you actually want the full 32 chars.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getBase64(String param){

        // The single-argument Commons Codec call produces unchunked Base64 with no line breaks;
        // the input bytes use the platform default charset.
        byte[] encodeBytes = Base64.encodeBase64(param.getBytes());

        return new String(encodeBytes);
    }

    /**
     * Takes a Base64 reply, possibly wrapped in double quotes, and returns the decoded text. The
     * "false" test runs on param as received, before quotes are stripped, so only the bare word
     * (in any case) short-circuits.
     */
    public static String getxml(String param){
        Log.w("INPUT XML", param.replace("\"", " ").replace(" ", ""));

        if(param.equalsIgnoreCase("false")) {
            return "false";
        }

        // Quotes are first turned into spaces and then every space is removed, so "\"abcd\""
        // becomes abcd and any spaces inside the payload are dropped too.
        byte[] decodedBytes = Base64.decodeBase64(param.replace("\"", " ").replace(" ", "").getBytes());
        Log.w("decodedBytes ", new String(decodedBytes));

        return new String(decodedBytes);
    }

    /**
     * Builds the transaction XML and returns it Base64-encoded for conectarAgathos. The token,
     * comercialCode and branch read the employee company and branch from Globales, so
     * actualizarDatosFuncionario must have stored them first; a field still null is concatenated
     * as the text "null".
     */
    public static String agathosRequest(String numTarjeta, String clave, String valor, String tipo, String cliente, String cuotas, String agathos){
        Date date = new Date();
        Log.w("Fecha", date.toString());

        // getMonth is zero-based and getYear counts from 1900, hence the +1 and +1900. There is no
        // zero padding, so month index 2 becomes "3" and day 7 stays "7".
        String day = String.valueOf(date.getDate());
        String month = String.valueOf(date.getMonth()+1);
        String year = String.valueOf(date.getYear()+1900);

        // Fields are joined with "~" in a fixed order and hashed by getMD5. clave, cuotas and
        // agathos travel only in the XML body and are not part of the token.
        String token = year + "~" + month + "~" + day + "~$**~"
                        + Globales.getEmpresaEmpleado() + "~" + Globales.getSucursalEmpleado() + "~"
                        + numTarjeta + "~" + valor + "~" + tipo + "~"
                        + cliente + "~TOKEN_SALT_PLACEHOLDER";

        token = getMD5(token);

        Log.w("Token", token);

        String xml = "<?xml version='1.0' encoding='UTF-8'?>"
                + "<conexion><head><year>" + year + "</year><month>" + month + "</month><day>" + day + "</day>"
                + "<comercialCode>" + Globales.getEmpresaEmpleado() + "</comercialCode>"
                + "<transactionType>" + tipo + "</transactionType><token>" + token + "</token></head><body>"
                + "<branch>" + Globales.getSucursalEmpleado() + "</branch><installCode>" + Globales.getPINequipo() + "</installCode>"
                + "<tarjeta>" + numTarjeta + "</tarjeta><clave>" + clave + "</clave>"
                + "<valor>" + valor + "</valor><cuotas>" + cuotas + "</cuotas>"
                + "<transactionCustomer>" + cliente + "</transactionCustomer>"
                + "<transactionAgathos>" + agathos + "</transactionAgathos>"
                + "<transactionState></transactionState></body></conexion>";

        return getBase64(xml);
    }

    /**
     * Posts input as the form field data, Base64-decodes the reply with getxml and turns the XML
     * into JSON with org.json. It returns null when the XML cannot be parsed or an IOException
     * occurs, so callers must check for null.
     */
    public static JSONObject conectarAgathos(String input){
        JSONObject json = null;
        try {

            // Single-argument URLEncoder.encode uses the platform default charset; the Base64
            // characters +, / and = are percent-encoded so they survive form decoding.
            input = "data=" + URLEncoder.encode(input);
            byte[] postData = input.getBytes( "UTF-8" );

            int postDataLength = postData.length;

            URL url = new URL("http://gateway.example/transaction");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // setRequestProperty replaces an earlier value for the same key, so the form content
            // type set below is the one actually sent.
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            conn.setUseCaches( false );

            OutputStream os = conn.getOutputStream();
            os.write(postData);
            os.flush();
            os.close();

            InputStream is = conn.getInputStream();

            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            StringBuilder total = new StringBuilder();


            for (String line; (line = r.readLine()) != null; ) {
                total.append(line);
            }
            r.close();
            String resp = total.toString();

            // The reply lines were joined without separators, so Base64 split across lines is
            // rejoined before decoding.
            resp = getxml(resp);

            try {
                json = XML.toJSONObject(resp);
            } catch (JSONException e) {
                Log.e("JSON exception", e.getMessage());
                e.printStackTrace();
            }

            Log.w("XML", resp);
            Log.w("JSON", String.valueOf(json));

            return json;
        } catch(IOException ex){
            Log.w("Agathos", "ex: " + ex.getMessage().toString());
            ex.printStackTrace();
            return json;
        }
    }

    /**
     * Builds the install XML (company, branch, phone, email and install code, with an empty
     * transactionType) and returns it Base64-encoded for installCelldata.
     */
    public static String obtAgathosXMLInstall(String empresa, String sucursal, String celular, String email, String pinreg){

        Date date = new Date();
        Log.w("Fecha", date.toString());

        String day = String.valueOf(date.getDate());
        String month = String.valueOf(date.getMonth()+1);
        String year = String.valueOf(date.getYear()+1900);

        // The five "~" after sucursal leave four empty fields where agathosRequest puts card
        // number, value, type and customer, so both tokens keep the same field positions.
        String token = year + "~" + month + "~" + day + "~$**~" + empresa + "~" + sucursal +
                        "~" + "~" + "~" + "~" + "~" + "TOKEN_SALT_PLACEHOLDER";

        token = getMD5(token);

        Log.w("Token", token);

        String xml = "<?xml version='1.0' encoding='UTF-8'?>"
                        + "<conexion><head><year>" + year + "</year><month>" + month + "</month><day>" + day + "</day>"
                        + "<comercialCode>" + empresa + "</comercialCode>"
                        + "<transactionType>" + "" + "</transactionType><token>" + token + "</token></head>"
                        + "<body>"
                        + "<branch>" + sucursal + "</branch>"
                        + "<cellphone>" + celular + "</cellphone>"
                        + "<email>" + email + "</email>"
                        + "<installCode>" + pinreg + "</installCode>"
                        + "</body></conexion>";

        Log.w("XMLINSTALL", xml);

        return getBase64(xml);
    }

    /**
     * Posts input to the install endpoint the same way conectarAgathos does, but returns the raw
     * reply text without decoding it. It returns null when an IOException occurs.
     */
    public static String installCelldata(String input){
        String resp = null;
        try {

            input = "data=" + URLEncoder.encode(input);
            Log.w("inputINSTALL", input);
            byte[] postData = input.getBytes( "UTF-8" );

            int postDataLength = postData.length;

            URL url = new URL("http://gateway.example/install");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            conn.setUseCaches( false );

            OutputStream os = conn.getOutputStream();
            os.write(postData);
            os.flush();
            os.close();

            InputStream is = conn.getInputStream();

            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            StringBuilder total = new StringBuilder();


            for (String line; (line = r.readLine()) != null; ) {
                total.append(line);
            }
            r.close();
            resp = total.toString();

            Log.w("RespuestaINSTALL", resp);

        } catch(IOException ex){
            Log.w("Agathos", "ex: " + ex.getMessage().toString());
            ex.printStackTrace();
        }

        return resp;
    }

    /**
     * Makes a real HTTP request to a fixed public address and returns true only on status 200,
     * unlike estaConectado, which only checks link state. The connect timeout is 1500 ms, and the
     * request runs on the calling thread.
     */
    public static boolean hasActiveInternetConnection() {
        boolean conectado = false;
        try {
            HttpURLConnection urlc = (HttpURLConnection) new URL("http://www.google.com").openConnection();
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(1500);
            urlc.connect();
            conectado = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            Log.w("internet", "Error checking internet connection", e);
        }

        return conectado;
    }

    /**
     * Stores the Wi-Fi MAC in Globales before starting the task, because the background request
     * reads it back as the MAC query parameter. onPostExecute runs on the UI thread and writes the
     * device state, PIN, company and branch into Globales. A marker reply such as "error" or "sin
     * conexion" fails JSON parsing, so the exception is printed and the old values stay.
     */
    public static void actualizarDatosEquipo(Activity act){
        final Activity a = act;

        //Buscar datos actualizados del equipo
        WifiManager manager = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        Globales.setMAC(info.getMacAddress());

        AsyncTask<Void, Void, String> traerDatosEquipo = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                return Conexion.pedirRespuestaPHP("http://backend.example/proyectos2015/CellData/mobile/verificarequipo.php?MAC=" + Globales.getMAC(), a);
            }

            protected void onPostExecute(String respuesta){
                Log.w("PostExecute", respuesta);
                try {
                    JSONObject jsonObject = new JSONObject(respuesta);

                    String activo = jsonObject.getString("EstadoEquipo");
                    String pin = jsonObject.getString("PIN");
                    String empresa = jsonObject.getString("EmpresaEquipo");
                    String sucursal = jsonObject.getString("SucursalEquipo");

                    Globales.setEstadoEquipo(activo);
                    Globales.setPINequipo(pin);
                    Globales.setEmpresaEquipo(empresa);
                    Globales.setSucursalEquipo(sucursal);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };

        // Returns at once; Globales changes only later, when onPostExecute runs.
        traerDatosEquipo.execute(null, null, null);
    }

    /**
     * Sends the stored email and password as query parameters; String.valueOf turns a null field
     * into the text "null". A reply of "null" (after trim) opens the error dialog, which starts
     * LoginActivity and finishes the current activity. Any other reply is parsed as JSON, and its
     * nine fields overwrite the employee data in Globales, including the company and branch that
     * agathosRequest uses.
     */
    public static void actualizarDatosFuncionario(Activity act){
        final Activity a = act;

        WifiManager manager = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        Globales.setMAC(info.getMacAddress());

        AsyncTask<Void, Void, String> traerDatosFuncionario = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String parametros = "email="+URLEncoder.encode(String.valueOf(Globales.getEmailEmpleado()))+"&contrasena="+URLEncoder.encode(String.valueOf(Globales.getClaveEmpleado()));
                return Conexion.pedirRespuestaPHP("http://backend.example/proyectos2015/CellData/mobile/obtdatosfuncionario.php?"+parametros, a);
            }

            protected void onPostExecute(String respuesta){
                Log.w("PostExecute", respuesta);

                if (respuesta.trim().equals("null")) {
                    Conexion.mostrarRespuesta(a, LoginActivity.class, 2, "Su sesión ha expirado, por favor ingrese de nuevo.");
                }
                else{
                    try {
                        JSONObject json = new JSONObject(respuesta);
                        Globales.setEmailEmpleado(json.getString("emailEmpleado"));
                        Globales.setNombreEmpleado(json.getString("NombreEmpleado"));
                        Globales.setCargoEmpleado(json.getString("CargoEmpleado"));
                        Globales.setCelularEEmpleado(json.getString("CelularEmpleado"));
                        Globales.setClaveEmpleado(json.getString("ClaveEmpleado"));
                        Globales.setEmpresaEmpleado(json.getString("EmpresaEmpleado"));
                        Globales.setSucursalEmpleado(json.getString("SucursalEmpleado"));
                        Globales.setEstadoEmpleado(json.getString("EstadoEmpleado"));
                        // If a key is missing, getString throws after the earlier setters have
                        // run, so Globales can be left partly updated.
                        Globales.setPinRegistro(json.getString("PinRegistro"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        };

        traerDatosFuncionario.execute(null, null, null);
    }
}
