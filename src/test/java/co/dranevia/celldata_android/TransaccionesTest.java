/*
 * Runs card payments, purchases, the history with annulment, and the cash closing from a logged-in
 * MenuPrincipalActivity against the simulated server. Helpers walk the screens a user would: menu
 * button, data form, summary with card password, then RespuestaExitosaActivity. Assertions read
 * both screen text and the transacciones and anulaciones lists the server recorded, where index 0
 * is the first one sent.
 */
package co.dranevia.celldata_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import simulador.ServidorSimulado;

//Pago y compra con tarjeta, historial y anulación, cierre de caja
public class TransaccionesTest extends PruebaBase {

    /**
     * Set fresh before each test by ingresar; every flow starts from it.
     */
    MenuPrincipalActivity menu;

    @Before
    public void ingresar() {
        menu = abrir(iniciarSesion(EMPRESA, SUCURSAL), MenuPrincipalActivity.class);
    }

    //Del menú principal al resumen de pago, con los datos del cliente
    ResumenPagoActivity resumenPago(String valor) {
        // Every payment here uses client Luis and TARJETA; only the value changes.
        menu.findViewById(R.id.btnMenuPago).performClick();
        PagoActivity pago = abrir(menu, PagoActivity.class);
        escribir(pago, R.id.etUsuarioP, "Luis");
        escribir(pago, R.id.etTarjetaP, TARJETA);
        escribir(pago, R.id.etValorP, valor);
        pago.confirmarTransaccion(null);
        return abrir(pago, ResumenPagoActivity.class);
    }

    RespuestaExitosaActivity pagar(String valor) {
        ResumenPagoActivity resumen = resumenPago(valor);
        escribir(resumen, R.id.etClaveRP, "1234");
        // With a card password the simulated gateway approves; without one it rejects, as
        // pagoSinClaveEsRechazado shows.
        resumen.pedirRespuesta(null);
        return abrir(resumen, RespuestaExitosaActivity.class);
    }

    @Test
    public void pagoAprobado() {
        ResumenPagoActivity resumen = resumenPago("15000");
        // Only the last four of the 12 digits show, and 15000 shows as "$15.000,00", with dots for
        // thousands and a comma for cents.
        assertEquals("**** **** 9012", texto(resumen, R.id.tvTarjetaRP));
        assertEquals("$15.000,00", texto(resumen, R.id.tvValorRP));
        escribir(resumen, R.id.etClaveRP, "1234");
        resumen.pedirRespuesta(null);
        RespuestaExitosaActivity exito = abrir(resumen, RespuestaExitosaActivity.class);

        Map<String, String> t = ServidorSimulado.transacciones.get(0);
        assertEquals("Aprobado", t.get("RespuestaAgathos"));
        assertEquals("Pago", t.get("Tipo"));
        assertEquals(EMAIL, t.get("EmailUsuario_T"));
        assertEquals("Cod. Aprobación: " + t.get("NumAprobacion"), texto(exito, R.id.tvCodAprobTE));
        assertEquals("Nombre: Luis", texto(exito, R.id.tvNombreTE));
        assertEquals("Valor: $15.000,00", texto(exito, R.id.tvValorTE));

        exito.aceptarTransaccion(null);
        abrir(exito, MenuPrincipalActivity.class);
        // No log line may contain the full card number.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.msg, l.msg.contains(TARJETA));
    }

    @Test
    public void pagoSinClaveEsRechazado() {
        ResumenPagoActivity resumen = resumenPago("15000");
        resumen.pedirRespuesta(null);
        assertEquals("Lo sentimos su transacción no ha sido exitosa, por favor intenta de nuevo.", dialogo());
        assertNull(siguiente(resumen));
        // A rejected attempt is still recorded on the server, as Rechazado.
        assertEquals("Rechazado", ServidorSimulado.transacciones.get(0).get("RespuestaAgathos"));
    }

    @Test
    public void tarjetaYQrNoValidos() {
        PagoActivity pago = Robolectric.buildActivity(PagoActivity.class).setup().get();
        // Five digits fail the 12-digit check before any screen opens.
        escribir(pago, R.id.etTarjetaP, "12345");
        pago.confirmarTransaccion(null);
        assertEquals("Tarjeta no válida", dialogo());
        assertNull(siguiente(pago));

        pago.activarScan(null);
        Intent scan = siguiente(pago);
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // A QR result of the form name&card fills both fields.
        shadowOf(pago).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Luis&" + TARJETA));
        assertEquals("Luis", texto(pago, R.id.etUsuarioP));
        assertEquals(TARJETA, texto(pago, R.id.etTarjetaP));
        // Without '&' the QR is refused and the card field is cleared.
        shadowOf(pago).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Luis"));
        assertEquals("QR no válido", dialogo());
        assertEquals("", texto(pago, R.id.etTarjetaP));
    }

    @Test
    public void compraConIvaYCuotas() {
        menu.findViewById(R.id.btnMenuCompra).performClick();
        CompraActivity compra = abrir(menu, CompraActivity.class);
        escribir(compra, R.id.etUsuarioC, "Eva");
        escribir(compra, R.id.etTarjetaC, TARJETA);
        escribir(compra, R.id.etValorC, "80000");
        escribir(compra, R.id.etIvaC, "19");
        escribir(compra, R.id.etCuotasC, "3");
        compra.confirmarTransaccion(null);
        ResumenCompraActivity resumen = abrir(compra, ResumenCompraActivity.class);
        assertEquals("3", texto(resumen, R.id.tvCuotasRC));
        escribir(resumen, R.id.etClaveRC, "1234");
        resumen.pedirRespuesta(null);
        RespuestaExitosaActivity exito = abrir(resumen, RespuestaExitosaActivity.class);

        Map<String, String> t = ServidorSimulado.transacciones.get(0);
        // Iva and cuotas reach the server as typed, "19" and "3".
        assertEquals("Compra Aprobado 19 3", t.get("Tipo") + " " + t.get("RespuestaAgathos") + " " + t.get("Iva") + " " + t.get("NumCuotas"));
        assertEquals("Valor: $80.000,00", texto(exito, R.id.tvValorTE));
    }

    HistorialTActivity historial() {
        menu.findViewById(R.id.btnMenuAnulacion).performClick();
        return abrir(menu, HistorialTActivity.class);
    }

    @Test
    public void historialYAnulacion() {
        pagar("15000");
        pagar("2500");
        ListView lista = historial().findViewById(R.id.lvHistorial);
        assertEquals(2, lista.getAdapter().getCount());
        // Rows follow the server's order, and text1 shows Valor unformatted: "2500" for the second
        // payment.
        assertEquals("Pago: Luis - Valor: 2500", ((TextView) lista.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        lista.getChildAt(0).performClick();
        // The row starts the annulment from the history screen, but Robolectric keeps one queue of
        // started activities for the whole app, so the intent is read through menu.
        ResumenAnulacionActivity anulacion = abrir(menu, ResumenAnulacionActivity.class);
        assertEquals("$15.000,00", texto(anulacion, R.id.tvValorRA));

        escribir(anulacion, R.id.etClaveRA, "mala");
        anulacion.pedirRespuesta(null);
        // A wrong employee password stops the annulment before the gateway.
        assertEquals("Error en la clave", dialogo());

        escribir(anulacion, R.id.etClaveRA, CLAVE);
        escribir(anulacion, R.id.etMotivoAnulacion, "Cliente desiste");
        anulacion.pedirRespuesta(null);
        // Success starts MenuPrincipalActivity with the Anulacion flag, which shows the success
        // dialog.
        Intent vuelta = siguiente(anulacion);
        Robolectric.buildActivity(MenuPrincipalActivity.class, vuelta).setup();
        assertEquals("Su Anulación se realizó con éxito.", dialogo());
        assertEquals("true", ServidorSimulado.transacciones.get(0).get("Anulada"));
        assertEquals("Cliente desiste", ServidorSimulado.anulaciones.get(0).get("Motivo"));
        // The annulled payment drops out of the history, leaving one row.
        assertEquals(1, ((ListView) historial().findViewById(R.id.lvHistorial)).getAdapter().getCount());

        //el mismo código no se anula dos veces en la pasarela
        anulacion = Robolectric.buildActivity(ResumenAnulacionActivity.class, anulacion.getIntent()).setup().get();
        escribir(anulacion, R.id.etClaveRA, CLAVE);
        anulacion.pedirRespuesta(null);
        assertEquals("Lo sentimos su transacción no ha sido exitosa, por favor intenta de nuevo.", dialogo());
        // The repeated attempt is stored too, as Rechazada at index 1.
        assertEquals("Rechazada", ServidorSimulado.anulaciones.get(1).get("RespuestaAgathos"));

        //sin red obtparametros.php no responde "<cliente>-<...>" y la anulación se rechaza
        aceptarDialogo();
        anulacion = Robolectric.buildActivity(ResumenAnulacionActivity.class, anulacion.getIntent()).setup().get();
        sinRed();
        escribir(anulacion, R.id.etClaveRA, CLAVE);
        anulacion.pedirRespuesta(null);
        assertEquals("Lo sentimos su transacción no ha sido exitosa, por favor intenta de nuevo.", dialogo());
    }

    @Test
    public void cierreDeCajaPorTipo() {
        pagar("15000");
        pagar("2500");
        // The new purchase copies the first payment's exact timestamp, so it counts as today; the
        // second one falls on an older day.
        String hoy = ServidorSimulado.transacciones.get(0).get("FechaTransaccion");
        for (String fecha : new String[]{hoy, "2020-01-02 10:00:00"})
            ServidorSimulado.transacciones.add(Map.of("EmailUsuario_T", EMAIL, "RespuestaAgathos", "Aprobado",
                    "Tipo", "Compra", "Valor", "80000", "FechaTransaccion", fecha));
        menu.findViewById(R.id.btnMenuCierre).performClick();
        String[] cierre = texto(abrir(menu, CierreCajaActivity.class), R.id.tvCierre).split("\n");
        // cierre[0] is the header, and Compra sorts before Pago. Only today's purchase counts, 1
        // for 80000, while the payments add 15000 + 2500 = 17500.
        assertEquals("Compra: 1 transacciones, $80.000,00", cierre[1]);
        assertEquals("Pago: 2 transacciones, $17.500,00", cierre[2]);
        // The header plus one line for each of the two types, and nothing more.
        assertEquals(3, cierre.length);
    }
}
