/*
 * Confirms a card purchase using the Nombre, Tarjeta, Valor, Iva and Cuotas extras. pedirRespuesta
 * hides the send button and fetches the customer code. It then sends the card, the key as typed,
 * the value, the installments and type "1" to Agathos through Conexion, with no local key check as
 * the annulment screen has. Whatever transactionState comes back, the purchase is recorded at
 * gdrtransaccion.php as Aprobado or Rechazado. Approval then opens RespuestaExitosaActivity with
 * the approval code, name and value, while rejection shows a message.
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

public class ResumenCompraActivity extends AppCompatActivity {


    /**
     * Type "1" marks a purchase in the Agathos request.
     */
    public static final String tipo = "1";
    public static final String URL = "http://servidor.example/proyectos2015/CellData/mobile/gdrtransaccion.php?";
    /**
     * Called without a transaction id, unlike the annulment lookup.
     */
    private final static String URL2 = "http://servidor.example/proyectos2015/CellData/php/obtparametros.php";

    TextView tvTarjeta, tvValor, tvIva, tvCuotas;
    Button btnEnviarC;
    EditText etClave;
    String valor, nombre, tarjeta, iva, parametros, cuotas;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen_compra);

        bundle = this.getIntent().getExtras();

        tvTarjeta = (TextView) findViewById(R.id.tvTarjetaRC);
        tvValor = (TextView) findViewById(R.id.tvValorRC);
        tvIva = (TextView) findViewById(R.id.tvIvaRC);
        tvCuotas = (TextView) findViewById(R.id.tvCuotasRC);
        etClave = (EditText) findViewById(R.id.etClaveRC);

        btnEnviarC = (Button) findViewById(R.id.btnEnviarCC);

        nombre = bundle.getString("Nombre");
        tarjeta = bundle.getString("Tarjeta");
        valor = bundle.getString("Valor");
        iva = bundle.getString("Iva");
        cuotas = bundle.getString("Cuotas");

        btnEnviarC.setEnabled(true);
        btnEnviarC.setVisibility(View.VISIBLE);

        // Shows the card from its ninth character on; a value shorter than 8 characters throws.
        tvTarjeta.setText("**** **** " + tarjeta.substring(8));

        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US); //Modificar el valor a formato de moneda (Locale.US hay que usarlo para poder cambiar la coma y punto)
        // Example: valor "50000" gives "$50,000.00", then "$50.000,00" after swapping points and
        // commas.
        String formatValor = format.format(Double.valueOf(valor)).replace(".", "&").replace(",", ".").replace("&", ","); //Esto es simplemente cambiar las comas por puntos y viceversa para obtener el valor que se necesita

        tvValor.setText(formatValor);
        // Iva and installments are shown exactly as received.
        tvIva.setText(iva);
        tvCuotas.setText(cuotas);
    }

    //Enviar la información necesaria para verificar la aprobación de la compra entre agathos y el PHP (comercio)
    public void pedirRespuesta(View v) {

        // Only onCreate shows the button again, so after a rejection it stays hidden.
        btnEnviarC.setEnabled(false); //desactivar el botón para que no le den click de nuevo
        btnEnviarC.setVisibility(View.INVISIBLE); //ocultar el botón

        // Sent as typed, without trimming or hashing.
        String clave = etClave.getText().toString();

        String respuestaParametros = Conexion.pedirRespuestaPHP(URL2,this);
        String[] datos = respuestaParametros.split("-"); //Separados por guión
        // Only the piece before the first dash is used; a reply with no dash is taken whole.
        String custumercode = datos[0];

        // The last argument, which the annulment screen fills with its approval code, is empty
        // here.
        String peticion = Conexion.agathosRequest(tarjeta,clave,valor,tipo,custumercode,cuotas,"");

            JSONObject json = Conexion.conectarAgathos(peticion);

        // These defaults are kept if the reply cannot be read, which sends the flow to the
        // rejected branch with NumAprobacion=NULL.
        String numAprobacion = "NULL";
        String transactionState= "NULL";

        // Catches any failure reading the reply, including a missing key or a null json.
        try {

            JSONObject transaccion = json.getJSONObject("conexion");
            JSONObject body = transaccion.getJSONObject("body");

                transactionState = body.getString("transactionState");
                numAprobacion = body.getString("transactionAgathos");


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only "true" in any letter case counts as approved.
        if (!transactionState.equalsIgnoreCase("TRUE")) {

            // Starts without "&" because URL ends in "?". Only the name and email are URL-encoded;
            // card, value, Iva and installments go in as received.
            parametros = "NumAprobacion=" + numAprobacion + "&Tipo=Compra&NumTarjeta=" + tarjeta + "&NombreCliente=" + URLEncoder.encode(nombre) + "&Valor=" + valor
                    + "&Iva=" + iva + "&NumCuotas=" + cuotas + "&RespuestaAgathos=Rechazado" +
                    "&EmailUsuario_T=" + URLEncoder.encode(String.valueOf(Globales.getEmailEmpleado())) + "&CodPin=" + Globales.getPINequipo();

            // The server's reply is not read; the rejection is recorded and then shown to the
            // user.
            Conexion.pedirRespuestaPHP(URL + parametros, this);

            Conexion.mostrarRespuesta(this, null, 0, "Lo sentimos su transacción no ha sido exitosa, por favor intenta de nuevo.");


        } else {

            parametros = "NumAprobacion=" + numAprobacion + "&Tipo=Compra&NumTarjeta=" + tarjeta + "&NombreCliente=" + URLEncoder.encode(nombre) + "&Valor=" + valor
                    + "&Iva=" + iva + "&NumCuotas=" + cuotas + "&RespuestaAgathos=Aprobado" +
                    "&EmailUsuario_T=" + URLEncoder.encode(String.valueOf(Globales.getEmailEmpleado())) + "&CodPin=" + Globales.getPINequipo();

            Conexion.pedirRespuestaPHP(URL + parametros, this);

            // These are the extras RespuestaExitosaActivity reads. CLEAR_TOP finishes activities
            // above an existing instance of it.
            this.startActivity(new Intent(ResumenCompraActivity.this, RespuestaExitosaActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
                    putExtra("CodAprob", numAprobacion).putExtra("Nombre", nombre).putExtra("Valor", valor));

        }


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes device and employee data in Globales before pedirRespuesta reads the email and
        // PIN for the record.
        if (Conexion.hasActiveInternetConnection()) {
            Conexion.actualizarDatosEquipo(this); // set Globales
            Conexion.actualizarDatosFuncionario(this);
        } else {
            Conexion.mostrarConexionFallida(this);
        }
    }


    public void cancelarTransaccion(View v) {
        // Closes without any request.
        this.finish();
    }
}
