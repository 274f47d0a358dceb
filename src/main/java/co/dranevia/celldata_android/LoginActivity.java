/*
 * Signs an employee in and handles password-reset requests from a login form. ingresarSistema
 * checks the email and password, sends the email and a hash of the password to a server script,
 * and copies the JSON reply into Globales. It then asks a second script to open a session for that
 * email and the device MAC. The main menu opens only when the employee's company and branch match
 * the device's values already held in Globales. reportarClave sends the entered email to a reset
 * script, and Back always returns to MenuInicioActivity.
 */
package co.dranevia.celldata_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText etUser,etContrasena ;
    Button btnIngresar,btnReportarClave;
    String parametros,parametros2,usuario,contrasena;

    private final String   URL  = "http://backend.example/proyectos2015/CellData/mobile/obtdatosfuncionario.php?" ;
    private final String   URL2 = "http://backend.example/proyectos2015/CellData/mobile/establecerSesion.php?" ;



    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_login );

        // Turns off StrictMode thread checks so the synchronous Conexion.pedirRespuestaPHP calls
        // below, which return the server reply directly, can run from the button handlers on the
        // UI thread.
        StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(p);

        etUser= (EditText)findViewById( R.id.etUser );
        etContrasena= (EditText)findViewById( R.id.etcontrasena);
        btnIngresar= (Button)findViewById( R.id.btnIngresar);
        btnReportarClave=(Button)findViewById( R.id.btnReportarClave);

    }


    public void ingresarSistema( View v ){

        usuario = etUser.getText().toString().trim();
        // The password is trimmed before hashing, so leading or trailing spaces never reach the
        // credential; only the hash is sent in the request.
        contrasena = Conexion.getMD5(etContrasena.getText().toString().trim());//Se obtiene el hash MD5 de la clave

        // Email format is checked first, then the password field is checked for emptiness; either
        // failure shows a toast and sends no request.
        if( RegistroActivity.validarEmail( usuario ) )
        {
            if( RegistroActivity.verificarCampoNull( etContrasena ) )
            {
                // The email is URL-encoded because it may contain characters such as '+' or '@',
                // while the hash is appended without encoding.
                parametros = "email="+URLEncoder.encode(usuario)+"&contrasena="+contrasena;
                String  respuesta = (Conexion.pedirRespuestaPHP( URL+parametros, this ));
                Log.w("Respuesta", ""+respuesta.length());

                // The server answers the literal text "null" for unknown credentials; trim lets a
                // reply with trailing whitespace or a newline still match.
                if( respuesta.trim().equals( "null" ) )
                {
                    Conexion.mostrarRespuesta( this, LoginActivity.class,2, "Lo sentimos tu registro no ha sido exitoso, por favor intenta de nuevo." );
                }
                else
                {
                    try {
                        //Inicializar variables globales
                        JSONObject  json = new JSONObject( respuesta );
                        // getString throws for any missing key, which jumps to the catch below;
                        // fields set before that key stay in Globales and the user stays on this
                        // screen with no message.
                        Globales.setEmailEmpleado( json.getString( "emailEmpleado" ) );
                        Globales.setNombreEmpleado( json.getString( "NombreEmpleado" ) );
                        Globales.setCargoEmpleado( json.getString( "CargoEmpleado" ) );
                        Globales.setCelularEEmpleado( json.getString( "CelularEmpleado" ) );
                        Globales.setClaveEmpleado( json.getString( "ClaveEmpleado") );
                        Globales.setEmpresaEmpleado( json.getString( "EmpresaEmpleado" ) );
                        Globales.setSucursalEmpleado( json.getString( "SucursalEmpleado" ) );
                        Globales.setEstadoEmpleado( json.getString( "EstadoEmpleado" ) );
                        Globales.setPinRegistro( json.getString( "PinRegistro" ) );

                        //Establecer la sesion para el correo ingresado
                        parametros2 = "EmailUsuario="+URLEncoder.encode(String.valueOf(Globales.getEmailEmpleado()))+"&TipoSesion=Inicio"+"&MAC="+Globales.getMAC();

                        // The session-start reply does not decide navigation. Only the
                        // case-insensitive company and branch comparison with the device values
                        // does, so an employee branch of "Norte" passes against a device branch of
                        // "norte".
                        respuesta = ( Conexion.pedirRespuestaPHP( URL2+parametros2, this ) );

                        //Inicializar la actividad de menu principal si los datos son correctos
                        if( Globales.getEmpresaEmpleado().equalsIgnoreCase( Globales.getEmpresaEquipo()) &&
                            Globales.getSucursalEmpleado().equalsIgnoreCase( Globales.getSucursalEquipo()) ){

                            Log.w("respuesta",respuesta);
                            //Abrir la actividad
                            startActivity( new Intent( this, MenuPrincipalActivity.class ) );
                            // Finishing removes the login screen so it is not kept beneath the
                            // main menu.
                            finish();
                        }
                        else {

                            Conexion.mostrarRespuesta( this, null, 2, "Usted no pertenece a esta sucursal." );
                        }}
                    catch( Exception e ) { e.printStackTrace(); }
                }
            }
            else Toast.makeText( this, "Ingrese la contraseña.", Toast.LENGTH_LONG ).show();
        }
        else Toast.makeText( this, "Email inválido.", Toast.LENGTH_LONG ).show();
    }

    /**
     * Asks the server to start a password change for the entered email, after checking its format.
     */
    public void reportarClave( View v ){

        String resp;
        usuario = etUser.getText().toString().trim();

        if( RegistroActivity.validarEmail( usuario ) )
        {   usuario = URLEncoder.encode(usuario);
            String url = "http://backend.example/proyectos2015/CellData/mobile/reportarclave.php?email="+usuario;
            resp=Conexion.pedirRespuestaPHP( url, this );
            Log.w("Respuesta: ",resp);
            // Success is recognised only by this exact trimmed reply. Any other server text is
            // shown to the user as the error message.
            if( resp.trim().equals("Solicitud Realizada.")){
                Conexion.mostrarRespuesta(this, null,1,"Solicitud de cambio de contraseña enviada, revise su email.");
            }
            else
                Conexion.mostrarRespuesta(this, null,2,resp);
        }
        else
            Toast.makeText( this, "Email inválido", Toast.LENGTH_LONG ).show();
    }

    //se sobrescribira el on backbutton para que lo retorne al activity inicial
    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour by opening the start menu and closing this screen.
        startActivity( new Intent( this, MenuInicioActivity.class) );
        finish();
    }
}
