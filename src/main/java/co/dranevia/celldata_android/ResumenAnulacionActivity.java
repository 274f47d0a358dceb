/*
 * Annuls an earlier card transaction after the employee re-enters their key. onCreate reads the
 * Nombre, Tarjeta, CodAprob, Valor and CodTran extras and shows a masked card and the formatted
 * value; onResume refreshes device and employee data in Globales when online. pedirRespuesta
 * compares the hashed key with Globales, fetches a customer code for the approval code and sends a
 * type "3" request to Agathos through Conexion. It reads transactionState and transactionAgathos
 * from the JSON reply and records the outcome at gdranulacion.php. It then either shows a failure
 * message or returns to MenuPrincipalActivity with the Anulacion extra.
 */
package co.dranevia.celldata_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class ResumenAnulacionActivity extends AppCompatActivity {

    /**
     * Transaction type passed to Conexion.agathosRequest; the purchase screen uses "1" and the
     * payment screen "2".
     */
    public static final String tipo = "3";
    private final String URL = "http://servidor.example/proyectos2015/CellData/mobile/gdranulacion.php?";

    /**
     * Ends in idTransaccion=, and pedirRespuesta appends codCompra, which holds the CodAprob extra
     * rather than CodTran.
     */
    private final String URL2 = "http://servidor.example/proyectos2015/CellData/php/obtparametros.php?anulacion=true&idTransaccion=";
    TextView tvTarjeta, tvValor, tvCodigo;
    Button btnEnviar;
    EditText etClave,etMotivo;
    String codCompra, valor, nombre, tarjeta, parametros,codTran,motivo;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen_anulacion);

        tvTarjeta = (TextView) findViewById(R.id.tvTarjetaRA);
        tvValor = (TextView) findViewById(R.id.tvValorRA);
        tvCodigo = (TextView) findViewById(R.id.tvCompraRA);
        etClave = (EditText) findViewById(R.id.etClaveRA);
        etMotivo = (EditText) findViewById(R.id.etMotivoAnulacion);

        btnEnviar = (Button) findViewById(R.id.btnEnviarCA);
        btnEnviar.setEnabled(true);
        btnEnviar.setVisibility(View.VISIBLE);

        bundle = this.getIntent().getExtras();

        nombre = bundle.getString("Nombre");
        tarjeta = bundle.getString("Tarjeta");
        codCompra = bundle.getString("CodAprob");
        valor = bundle.getString("Valor");
        codTran = bundle.getString("CodTran");


        // substring(8) keeps everything from the ninth character, so a 16-digit number shows its
        // last 8 digits. A value shorter than 8 characters throws.
        tvTarjeta.setText("**** **** " + tarjeta.substring(8)); //colocar los *** y solo mostrar al cliente el final de la tarjeta

        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US); //Modificar el valor a formato de moneda (Locale.US hay que usarlo para poder cambiar la coma y punto)
        // Example: valor "1234.5" formats as "$1,234.50", and the swap through "&" gives
        // "$1.234,50". A non-numeric valor throws NumberFormatException.
        String formatValor = format.format(Double.valueOf(valor)).replace(".", "&").replace(",", ".").replace("&", ","); //Esto es simplemente cambiar las comas por puntos y viceversa para obtener el valor que se necesita

        tvValor.setText(formatValor);
        tvCodigo.setText(codCompra);
    }


    public void pedirRespuesta(View v) {

        // Only onCreate shows the button again, so after a rejected attempt or a wrong key it
        // stays hidden.
        btnEnviar.setEnabled(false); //desactivar el botón para que no le den click de nuevo
        btnEnviar.setVisibility(View.INVISIBLE); //ocultar el botón
        // These defaults are kept if the Agathos reply cannot be read. "NULL" is not "TRUE", so
        // the rejected branch runs and CodAprobacion=NULL is recorded.
        String numAprobacion = "NULL";
        String transactionState= "NULL";

        // The reason is URL-encoded once here. The key is trimmed and passed through
        // Conexion.getMD5 before being compared with the stored employee key; on a mismatch no
        // request is made.
        motivo = URLEncoder.encode(etMotivo.getText().toString().trim());
        //Obtener el MD5 de la clave ingresada
        String clave = Conexion.getMD5(etClave.getText().toString().trim());
        //verificar clave
        if (clave.equals(Globales.getClaveEmpleado())) {

            // The reply is split on "-". The first piece is the customer code, and the second goes
            // into tAgathos, which is "" when there is no dash; for example, "ABC-false" gives
            // "ABC" and "false".
            String respuestaParametros = Conexion.pedirRespuestaPHP( ((URL2+codCompra).trim()), this);
            //Dividir los datos
            String[] datos = respuestaParametros.split("-"); //Separados por guión
            String custumercode = datos[0];
            String tAgathos = datos.length > 1 ? datos[1] : "";
            if (tAgathos.equalsIgnoreCase("false")) {
            }

            // Card, key, value and installments are left empty; only the type, the customer code
            // and the approval code are filled.
            String peticion = Conexion.agathosRequest("","","",tipo,custumercode,"",codCompra);

            JSONObject json = Conexion.conectarAgathos(peticion);


            // Any exception, such as a missing key in the reply or a null json, is caught and
            // leaves both defaults in place.
            try {

                JSONObject transaccion = json.getJSONObject("conexion");
                JSONObject body = transaccion.getJSONObject("body");

                transactionState = body.getString("transactionState");
                numAprobacion = body.getString("transactionAgathos");


            } catch (Exception e) {
                e.printStackTrace();
            }
            // "true" in any letter case counts as approved; every other value, including the
            // default, takes the rejected path.
            if (!transactionState.equalsIgnoreCase("TRUE")) {

                // The rejected outcome is still recorded on the server before the message is
                // shown. The email goes through String.valueOf, so a missing one is sent as
                // "null".
                parametros = "&CodAprobacion=" + numAprobacion   + "&Motivo="+ motivo+ "&RespuestaAgathos=Rechazada&CodTransaccion=" + codTran + "&EmailUsuario_A=" + URLEncoder.encode(String.valueOf(Globales.getEmailEmpleado())) + "&CodPin_A=" + Globales.getPINequipo();

                Conexion.pedirRespuestaPHP(URL + parametros,this);
                Conexion.mostrarRespuesta(this, null, 0, "Lo sentimos su transacción no ha sido exitosa, por favor intenta de nuevo.");

            } else {

                parametros = "&CodAprobacion=" + numAprobacion + "&Motivo="+ motivo+ "&RespuestaAgathos=Aprobada&CodTransaccion=" + codTran +
                        "&EmailUsuario_A=" + URLEncoder.encode(String.valueOf(Globales.getEmailEmpleado())) + "&CodPin_A=" + Globales.getPINequipo();


                Conexion.pedirRespuestaPHP(URL + parametros,this);



                // CLEAR_TOP finishes the activities above an existing MenuPrincipalActivity, this
                // one included, and the Anulacion extra is set to true.
                this.startActivity(new Intent(this, MenuPrincipalActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("Anulacion",true));



            }
        } else {

            Conexion.mostrarRespuesta(this, null, 0, "Error en la clave");

        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and on every return, so Globales is refreshed before pedirRespuesta
        // reads the key, email and PIN.
        if (Conexion.hasActiveInternetConnection()) {
            Conexion.actualizarDatosEquipo(this); // set Globales
            Conexion.actualizarDatosFuncionario(this);
        } else {
            Conexion.mostrarConexionFallida(this);
        }
    }


    public void cancelarTransaccion(View v) {
        // Leaves without contacting any server.
        this.finish();
    }
}
