package co.dranevia.celldata_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

//Trabajo 1: arranque y verificación del equipo
public class MainActivityTest extends PruebaBase {

    @Test
    public void equipoNoRegistradoMuestraElFormulario() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.btnIngresar).getVisibility());
        esperar(2000);
        assertEquals("EL dispositivo no está registrado.", toast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnIngresar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.etPin).getVisibility());
        assertNull(siguiente(main));
    }

    @Test
    public void equipoActivoEntraAlMenuInicio() {
        registrarEquipo("Activo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(2000);
        assertEquals("BIENVENIDO ", toast());
        abrir(main, MenuInicioActivity.class);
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
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo caida = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, caida);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, caida);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(2000);
        assertEquals("No hay respuesta del servidor, revise su conexión", toast());
        esperar(3000);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, siguiente(main).getAction());
    }
}
