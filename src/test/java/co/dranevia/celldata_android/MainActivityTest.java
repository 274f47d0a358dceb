/*
 * Drives MainActivity against the simulated server through each startup outcome: an unregistered
 * device showing the registration form, an active one reaching MenuInicioActivity, a disabled one
 * stopping, and no network leading to Wi-Fi settings. Registration through the form is also
 * checked. Most tests let 2000 ms of looper time pass, the length of the startup check, before
 * reading the toast or the next activity.
 */
package co.dranevia.celldata_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import simulador.ServidorSimulado;

//Arranque, verificación y registro del equipo
public class MainActivityTest extends PruebaBase {

    @Test
    public void equipoNoRegistradoMuestraElFormulario() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before the startup check finishes, the registration button stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btnIngresar).getVisibility());
        esperar(2000);
        assertEquals("EL dispositivo no está registrado.", toast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnIngresar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.etPin).getVisibility());
        // No activity was started, so the user must fill the form.
        assertNull(siguiente(main));
    }

    @Test
    public void equipoActivoEntraAlMenuInicio() {
        registrarEquipo("Activo");
        abrir(Robolectric.buildActivity(MainActivity.class).setup().get(), 2000, MenuInicioActivity.class);
        // The expected welcome text ends in a space, exactly as the toast shows it.
        assertEquals("BIENVENIDO ", toast());
        // Startup copies the server's device PIN and branch into Globales.
        assertEquals(PIN, Globales.getPINequipo());
        assertEquals(SUCURSAL, Globales.getSucursalEquipo());
    }

    @Test
    public void equipoDeshabilitadoNoEntra() {
        registrarEquipo("Inactivo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(2000);
        assertEquals("Su equipo está deshabilitado", toast());
        assertNull(siguiente(main));
    }

    @Test
    public void sinRedLlevaALosAjustesDeWifi() {
        sinRed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(2000);
        assertEquals("No hay respuesta del servidor, revise su conexión", toast());
        esperar(3000);
        // The toast comes at 2 s, and Wi-Fi settings open only after 3 more seconds.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, siguiente(main).getAction());
    }

    //Llena el formulario de registro de MainActivity y pulsa btnIngresar
    static MainActivity registrarDesdeFormulario(String pin) {
        // No device is registered here, so after 2 s the form this helper fills is on screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(2000);
        escribir(main, R.id.etReferenciaE, "Caja 1");
        escribir(main, R.id.etEmailE, "caja@tienda.co");
        escribir(main, R.id.etCelularE, "3001112233");
        escribir(main, R.id.etEmpresaE, EMPRESA);
        escribir(main, R.id.etSucursalE, SUCURSAL);
        escribir(main, R.id.etPin, pin);
        main.findViewById(R.id.btnIngresar).performClick();
        return main;
    }

    @Test
    public void equipoNuevoSeRegistraYEntraAlMenuInicio() {
        MainActivity main = registrarDesdeFormulario(PIN);
        abrir(main, MenuInicioActivity.class);
        assertEquals(EMPRESA, Globales.getEmpresaEquipo());
        assertEquals(SUCURSAL, Globales.getSucursalEquipo());
        // The server keeps the new device under the MAC the app reports, already Activo.
        assertEquals("Activo", ServidorSimulado.equipos.get(main.obtMACAddress()).get("EstadoEquipo"));
    }

    @Test
    public void registroRechazadoDaError() {
        //la pasarela no instala un equipo sin PIN: el formulario sigue ahí para corregirlo
        MainActivity main = registrarDesdeFormulario("");
        // No screen opens on refusal, so the same form can be corrected and sent again.
        assertEquals("Error en el registro.", toast());
        escribir(main, R.id.etPin, PIN);
        main.findViewById(R.id.btnIngresar).performClick();
        abrir(main, MenuInicioActivity.class);

        // The device record is copied under another MAC and the app's own entry removed. The PIN
        // now belongs to a different device, so registering again with it fails.
        ServidorSimulado.equipos.put("otra-mac", registrarEquipo("Activo"));
        // The activity is only built, not set up, just to read its MAC.
        ServidorSimulado.equipos.remove(Robolectric.buildActivity(MainActivity.class).get().obtMACAddress());
        main = registrarDesdeFormulario(PIN);
        assertEquals("Error en el registro.", toast());
        assertNull(siguiente(main));
    }
}
