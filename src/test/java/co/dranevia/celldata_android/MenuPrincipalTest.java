/*
 * Checks MenuPrincipalActivity's buttons, the success dialog after an annulment, and the Servicio
 * that refreshes session data every INTERVALO. Each test first logs in through PruebaBase, so
 * Globales holds the employee and device data the menu and service use.
 */
package co.dranevia.celldata_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

//Menú principal y vigilancia de la sesión (Servicio)
public class MenuPrincipalTest extends PruebaBase {

    @Test
    public void botonesAbrenCadaOpcion() {
        MenuPrincipalActivity menu = abrir(iniciarSesion(EMPRESA, SUCURSAL), MenuPrincipalActivity.class);
        int[] botones = {R.id.btnMenuPago, R.id.btnMenuCompra, R.id.btnMenuAnulacion, R.id.btnMenuCierre};
        Class<?>[] opciones = {PagoActivity.class, CompraActivity.class, HistorialTActivity.class, CierreCajaActivity.class};
        for (int k = 0; k < botones.length; k++) {
            // siguiente removes the intent it returns, so each pass checks only the intent this
            // button just started.
            menu.findViewById(botones[k]).performClick();
            assertEquals(opciones[k].getName(), siguiente(menu).getComponent().getClassName());
        }
        assertNull(dialogo());
    }

    @Test
    public void trasUnaAnulacionMuestraElExito() {
        // Consuming the login's intent leaves the session set without opening the menu from it.
        siguiente(iniciarSesion(EMPRESA, SUCURSAL));
        // The boolean extra Anulacion makes the menu show the success dialog when it is created.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MenuPrincipalActivity.class).putExtra("Anulacion", true);
        Robolectric.buildActivity(MenuPrincipalActivity.class, i).setup();
        assertEquals("Su Anulación se realizó con éxito.", dialogo());
    }

    @Test
    public void servicioActualizaDatosYLaSesionExpirada() {
        abrir(iniciarSesion(EMPRESA, SUCURSAL), MenuPrincipalActivity.class);
        // The controller is kept so this menu can be destroyed at the end; its setup starts
        // Servicio.
        ActivityController<MenuPrincipalActivity> menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup();
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Servicio.class.getName(), servicio.getComponent().getClassName());
        // startCommand schedules the first refresh one INTERVALO later.
        Robolectric.buildService(Servicio.class, servicio).create().startCommand(0, 1);

        Globales.setNombreEmpleado("otro");
        Globales.setPINequipo("otro");
        // One interval of looper time runs the refresh, which puts the server's values back over
        // the altered globals.
        esperar(Servicio.INTERVALO);
        assertEquals("Ana", Globales.getNombreEmpleado());
        assertEquals(PIN, Globales.getPINequipo());
        assertNull(dialogo());

        // A hash of another password no longer matches the server, so the next refresh reports an
        // expired session.
        Globales.setClaveEmpleado(Conexion.getMD5("vieja"));
        esperar(Servicio.INTERVALO);
        assertEquals("Su sesión ha expirado, por favor ingrese de nuevo.", dialogo());
        aceptarDialogo();
        abrir(menu.get(), LoginActivity.class);

        // Destroying the menu stops Servicio.
        menu.destroy();
        assertEquals(Servicio.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void actualizacionSinRedAvisaDesdeSuHilo() {
        MenuPrincipalActivity menu = abrir(iniciarSesion(EMPRESA, SUCURSAL), MenuPrincipalActivity.class);
        // Each task runs on a new thread that is joined, so doInBackground is off the main thread
        // but done before the assertion.
        ShadowPausedAsyncTask.overrideExecutor(r -> { //doInBackground en un hilo propio, como en el teléfono
            Thread hilo = new Thread(r);
            hilo.start();
            try {
                hilo.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        sinRed();
        Conexion.actualizarDatosFuncionario(menu);
        assertEquals("Tu Dispositivo no tiene conexion a Internet.", toast());
    }
}
