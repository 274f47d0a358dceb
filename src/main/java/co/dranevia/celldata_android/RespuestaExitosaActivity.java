package co.dranevia.celldata_android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receipt shown after an approved purchase or payment. It needs the Nombre, CodAprob and Valor
 * extras.
 */
public class RespuestaExitosaActivity extends AppCompatActivity {

    TextView tvCodAprob, tvNombre, tvValor, tvFecha;
    String nombre, codAprob, fecha, valor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_respuesta_exitosa);

        Bundle bundle = this.getIntent().getExtras();

        // The date is the device time when this screen opens.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //Para obtener el formato apropiado
        Date date = new Date();
        fecha = sdf.format(date);

        nombre = bundle.getString("Nombre");
        codAprob = bundle.getString("CodAprob");
        valor = bundle.getString("Valor");

        tvFecha = (TextView) findViewById(R.id.tvFechaTE);
        tvNombre = (TextView) findViewById(R.id.tvNombreTE);
        tvCodAprob = (TextView) findViewById(R.id.tvCodAprobTE);
        tvValor = (TextView) findViewById(R.id.tvValorTE);

        tvFecha.setText("Fecha: " + fecha);
        tvCodAprob.setText("Cod. Aprobación: " + codAprob);
        tvNombre.setText("Nombre: " + nombre);

        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US); //Modificar el valor a formato de moneda (Locale.US hay que usarlo para poder cambiar la coma y punto)
        // Valor must parse as a double. For example, 1234567.5 formats as "$1,234,567.50" and
        // becomes "$1.234.567,50". "&" is a safe placeholder because the formatted text never
        // contains it.
        String formatValor = format.format(Double.valueOf(valor)).replace(".", "&").replace(",", ".").replace("&", ","); //Esto es simplemente cambiar las comas por puntos y viceversa para obtener el valor que se necesita

        tvValor.setText("Valor: " + formatValor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_respuesta_exitosa, menu);
        return true;
    }

    /**
     * Back does nothing, so the user can only leave through aceptarTransaccion.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    public void aceptarTransaccion(View v) {

        // CLEAR_TOP closes the screens stacked above an existing MenuPrincipalActivity.
        this.startActivity(new Intent(this, MenuPrincipalActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
