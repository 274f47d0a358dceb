/*
 * Shows the employee's transaction history. onCreate fetches a JSON array for the stored email,
 * turns each element into a Transaccion and hands the list to AdaptadorTransaccion for the
 * ListView. The fetch runs synchronously on the main thread before the adapter is set, so the list
 * is complete when shown. onResume refreshes device and employee data in the background when a
 * real request succeeds; otherwise it shows the failure toast and opens Wi-Fi settings.
 */
package co.dranevia.celldata_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistorialTActivity extends AppCompatActivity {

    public static String URL = "http://backend.example/proyectos2015/CellData/mobile/obttransacciones.php?EmailUsuario_T=";

    ListView lvHistorialT;

    ArrayList<Transaccion> arrayListTransaccion = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_historial_t);

        lvHistorialT = (ListView) this.findViewById(R.id.lvHistorial);

        // Must run before mostrarTransacciones, since the adapter receives this list only once.
        // Through pedirRespuestaPHP it also relaxes the main thread's StrictMode policy, which the
        // main-thread network check in onResume relies on.
        traerTransacciones();
        mostrarTransacciones(lvHistorialT);
    }

    public void cancelarTransaccion(View v){
        // CLEAR_TOP returns to an existing menu instance and closes the activities above it.
        startActivity(new Intent(this, MenuPrincipalActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Conexion.hasActiveInternetConnection()) {
            Conexion.actualizarDatosEquipo(this);
            Conexion.actualizarDatosFuncionario(this);
        }
        else{
            Conexion.mostrarConexionFallida(this);
        }
    }

    protected void traerTransacciones(){

        String respuesta = Conexion.pedirRespuestaPHP(URL+URLEncoder.encode(String.valueOf(Globales.getEmailEmpleado())), this);

        try{
            // Marker replies such as "error" or "sin conexion" are not arrays, so this throws, the
            // empty catch swallows it and the list stays empty.
            JSONArray jsonArray = new JSONArray(respuesta);

            for(int i = 0; i<jsonArray.length(); i++){
                JSONObject json = jsonArray.getJSONObject(i);

                // A missing key throws here, but elements added before it remain in the list.
                String idTransaccion = json.getString("idTransaccion");
                String numAprobacion = json.getString("NumAprobacion");
                String numTarjeta = json.getString("NumTarjeta");
                String nombreCliente = json.getString("NombreCliente");
                String valor = json.getString("Valor");
                String tipo = json.getString("Tipo");
                String fecha = json.getString("FechaTransaccion");

                arrayListTransaccion.add(new Transaccion(fecha,valor,idTransaccion,numAprobacion,nombreCliente,numTarjeta,tipo));
            }
        }catch (Exception e){}

    }

    protected void mostrarTransacciones(ListView listView){
        AdaptadorTransaccion adaptador = new AdaptadorTransaccion(arrayListTransaccion, this);
        listView.setAdapter(adaptador);
    }

}
