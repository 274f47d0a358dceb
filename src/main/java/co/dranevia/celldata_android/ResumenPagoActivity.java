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

/**
 * Payment screen: card, key and value go to Agathos as tipo "2". Iva and NumCuotas are recorded as
 * the literal "NULL".
 */
public class ResumenPagoActivity extends AppCompatActivity {

    private final static String URL = "http://servidor.example/proyectos2015/CellData/mobile/gdrtransaccion.php?";
    private final static String URL2 = "http://servidor.example/proyectos2015/CellData/php/obtparametros.php";


    static final String tipo = "2";
    TextView tvTarjeta, tvValor;
    Button btnEnviarP;
    EditText etClave;
    String valor, nombre, tarjeta, parametros, clave;
    Bundle bundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen_pago);

        tvTarjeta = (TextView) findViewById(R.id.tvTarjetaRP);
        tvValor = (TextView) findViewById(R.id.tvValorRP);
        etClave = (EditText) findViewById(R.id.etClaveRP);
        btnEnviarP = (Button) findViewById(R.id.btnEn);

        btnEnviarP.setEnabled(true);
        btnEnviarP.setVisibility(View.VISIBLE);


        bundle = this.getIntent().getExtras();

        nombre = bundle.getString("Nombre");
        tarjeta = bundle.getString("Tarjeta");
        valor = bundle.getString("Valor");

        // Tarjeta needs at least 8 characters or substring throws. Only the part from the ninth
        // character on is shown.
        tvTarjeta.setText("**** **** " + tarjeta.substring(8)); //colocar los *** y solo mostrar al cliente el final de la tarjeta

        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US); //Modificar el valor a formato de moneda (Locale.US hay que usarlo para poder cambiar la coma y punto)
        String formatValor = format.format(Double.valueOf(valor)).replace(".", "&").replace(",", ".").replace("&", ","); //Esto es simplemente cambiar las comas por puntos y viceversa para obtener el valor que se necesita

        tvValor.setText(formatValor);


    }


    public void pedirRespuesta(View v) {

        // Blocked before the network calls so one tap sends only one payment. It is not restored
        // here.
        btnEnviarP.setEnabled(false); //desactivar el botón para que no le den click de nuevo
        btnEnviarP.setVisibility(View.INVISIBLE); //ocultar el botón

        String numAprobacion = "NULL";
        String transactionState= "NULL";

        // The key is passed as typed, untrimmed and unhashed.
        clave = etClave.getText().toString();

        //Obtener custumerCode de la app para enviar a agathos para la consulta y realice la transacción
        String respuestaParametros = Conexion.pedirRespuestaPHP(URL2,this);
        // Only the text before the first "-" is used as the customer code.
        String[] datos = respuestaParametros.split("-"); //Separados por guión
        String custumercode = datos[0];

        // A payment sends no installments and no purchase code.
        String peticion = Conexion.agathosRequest(tarjeta,clave,valor,tipo,custumercode,"","");

        //Realizar la conexión con agathos para hacer el pago del recibo
        JSONObject jsonObject = Conexion.conectarAgathos(peticion);

        //Obtener de la respuesta de agathos el NumAprobacion y el RespuestaAgathos

        try {

           JSONObject transaccion = jsonObject.getJSONObject("conexion");
            JSONObject body = transaccion.getJSONObject("body");

            transactionState = body.getString("transactionState");
            numAprobacion = body.getString("transactionAgathos");



        } catch (Exception e) {
            e.printStackTrace();
        }


        // Both outcomes are recorded on the server. Only an approved payment opens the receipt.
        if (!transactionState.equalsIgnoreCase("TRUE")) { //Rechazado algo salió mal

            parametros = "NumAprobacion=" + numAprobacion + "&Tipo=Pago&NumTarjeta=" + tarjeta + "&NombreCliente=" + URLEncoder.encode(nombre.trim()) + "&Valor=" + valor
                    + "&Iva=NULL&NumCuotas=NULL&RespuestaAgathos=Rechazado" +
                    "&EmailUsuario_T=" + URLEncoder.encode(String.valueOf(Globales.getEmailEmpleado())) + "&CodPin=" + Globales.getPINequipo();

            Conexion.pedirRespuestaPHP(URL + parametros, this);

            Conexion.mostrarRespuesta(this, null, 0, "Lo sentimos su transacción no ha sido exitosa, por favor intenta de nuevo.");

        } else { //pago Exitoso

            parametros = "NumAprobacion=" + numAprobacion + "&Tipo=Pago&NumTarjeta=" + tarjeta + "&NombreCliente=" + URLEncoder.encode(nombre) + "&Valor=" + valor
                    + "&Iva=NULL&NumCuotas=NULL&RespuestaAgathos=Aprobado" +
                    "&EmailUsuario_T=" + URLEncoder.encode(String.valueOf(Globales.getEmailEmpleado())) + "&CodPin=" + Globales.getPINequipo();

            Conexion.pedirRespuestaPHP(URL + parametros, this);


            this.startActivity(new Intent(this, RespuestaExitosaActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
                    putExtra("CodAprob", numAprobacion).putExtra("Nombre", nombre).putExtra("Valor", valor));

        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only device data is refreshed here, not employee data.
        if (Conexion.hasActiveInternetConnection()) {

            Conexion.actualizarDatosEquipo(this);

        } else {
            Conexion.mostrarConexionFallida(this);
        }
    }


    public void cancelarTransaccion(View v) {
        this.finish();
    }

}
