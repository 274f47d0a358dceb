package co.dranevia.celldata_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import simulador.ServidorSimulado;

//Lo común a las pruebas: el servidor simulado limpio, y el equipo y el funcionario de prueba
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    //el '+' del email llega como espacio a un servidor que lo recibe en una URL sin codificar
    static final String EMAIL = "ana+caja@tienda.co", CLAVE = "secreta", EMPRESA = "900123", SUCURSAL = "centro";
    /**
     * TARJETA has the 12 characters the forms require.
     */
    static final String PIN = "4321", TARJETA = "123456789012";

    @Before
    public void prepararServidor() throws Exception {
        ServidorSimulado.iniciar(Integer.getInteger("http.proxyPort"));
        // Clears the backend state left by an earlier test.
        ServidorSimulado.reiniciar();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); //las AsyncTask de Conexion terminan al avanzar el looper
        // Globales is static and outlives each test, so the session is cleared here.
        Globales.setEmailEmpleado(null);
        Globales.setClaveEmpleado(null);
    }

    //Un equipo registrado en el backend, con la MAC que la app lee
    static Map<String, String> registrarEquipo(String estado) {
        Map<String, String> equipo = new LinkedHashMap<>();
        equipo.put("EstadoEquipo", estado);
        equipo.put("PIN", PIN);
        equipo.put("EmpresaEquipo", EMPRESA);
        equipo.put("SucursalEquipo", SUCURSAL);
        // The activity is built without setup only to read the MAC. The entry replaces any earlier
        // one under that MAC.
        ServidorSimulado.equipos.put(Robolectric.buildActivity(MainActivity.class).get().obtMACAddress(), equipo);
        return equipo;
    }

    //Un funcionario de la empresa y sucursal dadas, guardado en el backend
    static void registrarFuncionario(String empresa, String sucursal) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("emailEmpleado", EMAIL);
        f.put("NombreEmpleado", "Ana");
        f.put("CargoEmpleado", "Cajera");
        f.put("CelularEmpleado", "3001234567");
        // The key is stored as MD5, the same form registration stores.
        f.put("ClaveEmpleado", Conexion.getMD5(CLAVE));
        f.put("EmpresaEmpleado", empresa);
        f.put("SucursalEmpleado", sucursal);
        f.put("EstadoEmpleado", "Activo");
        f.put("PinRegistro", PIN);
        ServidorSimulado.empleados.put(EMAIL, f);
    }

    //El equipo registrado arranca por MainActivity, que pasa a MenuInicioActivity
    static void arrancarEquipo() {
        registrarEquipo("Activo");
        // Waits the 2 seconds of MainActivity's startup before expecting MenuInicioActivity.
        abrir(Robolectric.buildActivity(MainActivity.class).setup().get(), 2000, MenuInicioActivity.class);
    }

    //El equipo arranca y el funcionario inicia sesión por LoginActivity
    static LoginActivity iniciarSesion(String empresa, String sucursal) {
        // The employee must exist before login, and the device starts first, so login runs with
        // the device's company and branch loaded.
        registrarFuncionario(empresa, sucursal);
        arrancarEquipo();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, R.id.etUser, EMAIL);
        escribir(login, R.id.etcontrasena, CLAVE);
        login.ingresarSistema(null);
        return login;
    }

    //El teléfono sin Wi-Fi ni red móvil
    static void sinRed() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both connection types report DISCONNECTED, so neither Wi-Fi nor mobile counts as
        // connected.
        NetworkInfo caida = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, caida);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, caida);
    }

    static void esperar(long ms) {
        // Advances the fake clock and runs every main-looper task due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Runs pending posts first, so a toast they queue is seen.
        esperar(0);
        return ShadowToast.getTextOfLatestToast();
    }

    //El mensaje del diálogo de Conexion.mostrarRespuesta que está a la vista
    static String dialogo() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog is showing, including one already dismissed.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.tvMensaje)).getText().toString();
    }

    static void aceptarDialogo() {
        // Assumes a dialog exists. Without one, this throws NullPointerException.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnAceptarRespuesta).performClick();
    }

    static Intent siguiente(Activity a) {
        // Consumes the intent, so a second call returns the next one or null.
        return shadowOf(a).getNextStartedActivity();
    }

    //La actividad siguiente, creada y a la vista con el intent con que la app la abrió
    static <T extends Activity> T abrir(Activity a, Class<T> clase) {
        return abrir(a, 0, clase);
    }

    //Lo mismo, tras dejar pasar ms milisegundos
    static <T extends Activity> T abrir(Activity a, long ms, Class<T> clase) {
        esperar(ms);
        Intent i = siguiente(a);
        // Fails if the app opened another activity, and throws if it opened none.
        org.junit.Assert.assertEquals(clase.getName(), i.getComponent().getClassName());
        // The activity is built with the app's own intent, so its extras arrive.
        return Robolectric.buildActivity(clase, i).setup().get();
    }
}
