/*
 * Builds the end-of-day cash summary. It fetches the employee's transactions as a JSON array and
 * keeps those whose FechaTransaccion starts with today's yyyy-MM-dd. It counts them and sums their
 * Valor by Tipo, then writes one line for each type under a header in tvCierre. Both maps are
 * TreeMaps, so types print alphabetically, Compra before Pago.
 */
package co.dranevia.celldata_android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

//Cierre de caja: cantidad y valor total de las transacciones de hoy del funcionario, por tipo
public class CierreCajaActivity extends AppCompatActivity {

    TextView tvCierre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cierre_caja);

        tvCierre = (TextView) findViewById(R.id.tvCierre);

        String hoy = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Conexion returns the response text directly, so the totals are computed before onCreate
        // ends. The email is URL-encoded, so a '+' in it is not read as a space.
        String respuesta = Conexion.pedirRespuestaPHP(HistorialTActivity.URL + URLEncoder.encode(String.valueOf(Globales.getEmailEmpleado())), this);

        Map<String, Integer> cantidades = new TreeMap<>();
        Map<String, Double> totales = new TreeMap<>();
        try {
            JSONArray jsonArray = new JSONArray(respuesta);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (json.getString("FechaTransaccion").startsWith(hoy)) {
                    String tipo = json.getString("Tipo");
                    cantidades.put(tipo, cantidades.getOrDefault(tipo, 0) + 1);
                    // Valor arrives as text and is parsed as a double. A malformed value or
                    // missing key jumps to the catch, keeping only the rows counted before it; a
                    // response that is not an array leaves just the header.
                    totales.put(tipo, totales.getOrDefault(tipo, 0.0) + Double.valueOf(json.getString("Valor")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // US currency format, then the separators are swapped: 17500 gives "$17,500.00" and
        // becomes "$17.500,00".
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        StringBuilder cierre = new StringBuilder("Cierre de caja " + hoy);
        for (String tipo : cantidades.keySet()) {
            //cambiar las comas por puntos y viceversa, como en los resúmenes
            String total = format.format(totales.get(tipo)).replace(".", "&").replace(",", ".").replace("&", ",");
            cierre.append("\n").append(tipo).append(": ").append(cantidades.get(tipo)).append(" transacciones, ").append(total);
        }
        tvCierre.setText(cierre);
    }
}
