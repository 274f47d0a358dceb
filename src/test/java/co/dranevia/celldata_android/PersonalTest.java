/*
 * Covers the employee side: MenuInicioActivity's two buttons, registering an employee tied to the
 * device's company, PIN and branch, logging in and its failures, and the password-change request.
 * Handlers such as guardarEmpleado, ingresarSistema and reportarClave are called directly with
 * null for the View. Results are read from the latest toast, the visible dialog, or the simulated
 * server's maps.
 */
package co.dranevia.celldata_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.Robolectric;

import simulador.ServidorSimulado;

//Menú de inicio, registro del funcionario, ingreso y solicitud de cambio de clave
public class PersonalTest extends PruebaBase {

    @Test
    public void menuInicioAbreIngresoYRegistro() {
        MenuInicioActivity menu = Robolectric.buildActivity(MenuInicioActivity.class).setup().get();
        menu.findViewById(R.id.btnInicioSesion).performClick();
        abrir(menu, LoginActivity.class);
        // siguiente consumed the first intent, so a fresh menu checks the second button on its
        // own.
        menu = Robolectric.buildActivity(MenuInicioActivity.class).setup().get();
        menu.findViewById(R.id.btnRegistrate).performClick();
        abrir(menu, RegistroActivity.class);
    }

    static RegistroActivity llenarRegistro(String email, String clave2) {
        // The device starts first so the registration screen can take its company, branch and PIN.
        arrancarEquipo();
        RegistroActivity r = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        escribir(r, R.id.etNombre, "Ana");
        escribir(r, R.id.etEmail, email);
        escribir(r, R.id.etCelular, "3001234567");
        escribir(r, R.id.etCargo, "Cajera");
        escribir(r, R.id.etClave, CLAVE);
        escribir(r, R.id.etClave2, clave2);
        return r;
    }

    @Test
    public void funcionarioSeRegistraConLaEmpresaDelEquipo() {
        RegistroActivity r = llenarRegistro(EMAIL, CLAVE);
        // The branch field arrives prefilled with the device's branch.
        assertEquals(SUCURSAL, texto(r, R.id.etSucursal));
        r.guardarEmpleado(null);
        assertEquals("Bienvenido Ana, ya puede hacer uso de esta app.", dialogo());
        aceptarDialogo();
        abrir(r, LoginActivity.class);
        // The server keeps the MD5 of the password rather than the password, plus the device's
        // company and PIN.
        assertEquals(Conexion.getMD5(CLAVE), ServidorSimulado.empleados.get(EMAIL).get("ClaveEmpleado"));
        assertEquals(EMPRESA, ServidorSimulado.empleados.get(EMAIL).get("EmpresaEmpleado"));
        assertEquals(PIN, ServidorSimulado.empleados.get(EMAIL).get("PinRegistro"));

        // Registering the same email again is refused, and accepting the dialog leads back to
        // MenuInicioActivity.
        r = llenarRegistro(EMAIL, CLAVE);
        r.guardarEmpleado(null);
        assertEquals("Este Usuario ya ha sido creado", dialogo());
        aceptarDialogo();
        abrir(r, MenuInicioActivity.class);
    }

    @Test
    public void registroRevisaCamposClavesYEmail() {
        RegistroActivity r = llenarRegistro(EMAIL, "otra");
        // Checks run in this order: mismatched passwords, then email format, then blank fields; a
        // field holding only a space counts as blank.
        r.guardarEmpleado(null);
        assertEquals("Las claves no coinciden.", toast());
        escribir(r, R.id.etClave2, CLAVE);
        escribir(r, R.id.etEmail, "ana.tienda.co");
        r.guardarEmpleado(null);
        assertEquals("Email inválido.", toast());
        escribir(r, R.id.etCargo, " ");
        r.guardarEmpleado(null);
        assertEquals("Se deben llenar todos los campos.", toast());
        assertNull(siguiente(r));
        // None of the rejected attempts reached the server.
        assertEquals(0, ServidorSimulado.empleados.size());
    }

    @Test
    public void funcionarioIngresaAlMenuPrincipal() {
        LoginActivity login = iniciarSesion(EMPRESA, SUCURSAL);
        abrir(login, MenuPrincipalActivity.class);
        assertEquals("Ana", Globales.getNombreEmpleado());
        // The session stored on the server carries the email exactly as typed, '+' included.
        assertEquals(EMAIL, ServidorSimulado.sesiones.get(0).get("EmailUsuario"));
    }

    @Test
    public void ingresoFallido() {
        // The employee belongs to branch norte while the device is in centro, so login is refused
        // with a dialog.
        LoginActivity login = iniciarSesion(EMPRESA, "norte");
        assertEquals("Usted no pertenece a esta sucursal.", dialogo());
        assertNull(siguiente(login));

        escribir(login, R.id.etcontrasena, "mala");
        login.ingresarSistema(null);
        assertEquals("Lo sentimos tu registro no ha sido exitoso, por favor intenta de nuevo.", dialogo());
        escribir(login, R.id.etcontrasena, "");
        // An empty password is caught on the phone with a toast, while a wrong one needs the
        // server's dialog.
        login.ingresarSistema(null);
        assertEquals("Ingrese la contraseña.", toast());
        escribir(login, R.id.etUser, "ana");
        // With both the email and the password wrong, the email format is reported first.
        login.ingresarSistema(null);
        assertEquals("Email inválido.", toast());
    }

    @Test
    public void solicitudDeCambioDeClave() {
        registrarFuncionario(EMPRESA, SUCURSAL);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, R.id.etUser, EMAIL);
        login.reportarClave(null);
        assertEquals("Solicitud de cambio de contraseña enviada, revise su email.", dialogo());
        escribir(login, R.id.etUser, "otro@tienda.co");
        login.reportarClave(null);
        // The refusal names the unknown email in the dialog.
        assertEquals("El email otro@tienda.co no está registrado.", dialogo());
    }
}
