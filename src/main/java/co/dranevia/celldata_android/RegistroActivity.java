/*
 * Registers a new employee from a form and sends the data to a PHP endpoint. onCreate binds the
 * fields, then fills company and branch from Globales and locks them against editing.
 * guardarEmpleado runs three checks in a fixed order: all fields filled, keys match, email
 * pattern. It shows a Toast for the first check that fails, and otherwise builds a URL-encoded
 * query string for a blocking call through Conexion.pedirRespuestaPHP. A trimmed reply of "1"
 * leads to LoginActivity and any other reply to MenuInicioActivity; the back key also goes to
 * MenuInicioActivity.
 */
package co.dranevia.celldata_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistroActivity extends Activity {

    EditText etNombre, etEmail, etCelular, etCargo;
    EditText etClave, etClaveConfirm;
    EditText etSucursal, etEmpresa;
    Button btnEnviar;

    /**
     * Ends in "?" so the query string built in guardarEmpleado begins directly with its first key,
     * without a leading "&".
     */
    private final String URL = "http://servidor.example/proyectos2015/CellData/mobile/gdrempleado.php?";
    String parametros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);


        //Permitir el uso correcto de conexiones en el WEB (sin esto no funciona)
        StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Thread policies apply per thread, so this permit-all policy stays on the UI thread after
        // the activity finishes.
        StrictMode.setThreadPolicy(p);

        etNombre = (EditText) findViewById(R.id.etNombre);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etCelular = (EditText) findViewById(R.id.etCelular);
        etCargo = (EditText) findViewById(R.id.etCargo);

        etSucursal = (EditText) findViewById(R.id.etSucursal);
        etEmpresa = (EditText) findViewById(R.id.etEmpresa);
        etClave = (EditText) findViewById(R.id.etClave);
        etClaveConfirm = (EditText) findViewById(R.id.etClave2);

        // Company and branch are still checked by verificarCampos, so if Globales returns empty
        // text for either, every save fails with the "fill all fields" message.
        etEmpresa.setText(Globales.getEmpresaEquipo());
        etSucursal.setText(Globales.getSucursalEquipo());

        etEmpresa.setEnabled(false);
        etSucursal.setEnabled(false);


        btnEnviar = (Button) findViewById(R.id.btnEnviar);

    }


    //Verificar que los campos no estén vacíos para poder guardar el empleado.
    public boolean verificarCampos() {
        // && stops at the first empty field. The confirm field is not listed: once etClave is
        // non-empty, an empty confirm field fails validarContrasenas instead.
        return verificarCampoNull(etEmail) && verificarCampoNull(etNombre) && verificarCampoNull(etCargo) &&
                verificarCampoNull(etCelular) && verificarCampoNull(etClave) && verificarCampoNull(etEmpresa) &&
                verificarCampoNull(etSucursal);
    }

    public boolean validarContrasenas() {
        // Exact comparison without trimming, so "abc " and "abc" do not match, even though only
        // the trimmed key is sent.
        return etClave.getText().toString().equals(etClaveConfirm.getText().toString());
    }

    //Verificar que el campo no es nulo
    public static boolean verificarCampoNull(EditText editText) {
        // Trimming makes a field of only spaces, such as "   ", count as empty.
        return !editText.getText().toString().trim().equals("") && !editText.getText().toString().equals(null);
    }

    public static boolean validarEmail(String emailStr) {
        Pattern emailRegex = Pattern.compile(
                "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE
        );
        Matcher matcher = emailRegex.matcher(emailStr);
        return matcher.find();
    }


    //Guardar un nuevo empleado con el PIN correspondiente para que pueda usar la app
    public void guardarEmpleado(View v) {

        if (verificarCampos()) {
            if (validarContrasenas()) {

                if (validarEmail(etEmail.getText().toString())) {

                    // Each field is trimmed and URL-encoded, and the key is sent only as the
                    // result of Conexion.getMD5. EstadoEmpleado is always "Activo", and the PIN
                    // from Globales is appended without encoding.
                    parametros = "emailEmpleado=" + URLEncoder.encode(etEmail.getText().toString().trim()) + "&NombreEmpleado=" + URLEncoder.encode(etNombre.getText().toString().trim())
                            + "&CargoEmpleado=" + URLEncoder.encode(etCargo.getText().toString().trim()) + "&CelularEmpleado=" + URLEncoder.encode(etCelular.getText().toString().trim())
                            + "&ClaveEmpleado=" + URLEncoder.encode(Conexion.getMD5(etClave.getText().toString().trim())) + "&EmpresaEmpleado=" + URLEncoder.encode(etEmpresa.getText().toString().trim())
                            + "&SucursalEmpleado=" + URLEncoder.encode(etSucursal.getText().toString().trim())
                            + "&EstadoEmpleado=" + "Activo"
                            + "&PinRegistro=" + Globales.getPINequipo();


                    String resp = Conexion.pedirRespuestaPHP(URL + parametros, this);
                    Log.w("Respuesta", resp);

                    // Only a reply of exactly "1" after trimming counts as saved; any other text,
                    // including an error message, takes the "already created" path.
                    if (resp.trim().equals("1")) { //Pudo guardar
                        //Ir a iniciar sesión
                        Conexion.mostrarRespuesta(this, LoginActivity.class, 1, "Bienvenido " + etNombre.getText().toString() + ", ya puede hacer uso de esta app.");

                    } else { //Ya fue guardado entonces otra persona usó el PIN ó hubo un error.

                        Conexion.mostrarRespuesta(this, MenuInicioActivity.class, 2, "Este Usuario ya ha sido creado");
                    }

                } else Toast.makeText(this, "Email inválido.", Toast.LENGTH_LONG).show();

            } else Toast.makeText(this, "Las claves no coinciden.", Toast.LENGTH_LONG).show();
        } else Toast.makeText(this, "Se deben llenar todos los campos.", Toast.LENGTH_LONG).show();


    }


    @Override
    public void onBackPressed() {
        // Opens MenuInicioActivity and finishes this one, so the form is not left on the back
        // stack.
        this.startActivity(new Intent(RegistroActivity.this, MenuInicioActivity.class));
        this.finish();
    }

}
