package co.dranevia.celldata_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Entry screen. Two seconds after each resume it checks connectivity and identifies the device to
 * the server by its Wi-Fi MAC. A registered, active device goes on to MenuInicioActivity; an
 * unregistered one gets the hidden registration form.
 */
public class MainActivity extends AppCompatActivity {


    /**
     * Placeholder until obtMACAddress runs inside the delayed runnable.
     */
    String address = "no hay";
    String email,celular,referencia,pin,empresa,sucursal;
    String xmlb64,respuestaAgathos;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        //OJO. NO BORRAR, PUES ESO PERMITE EL ENVIO DE CONSULTAS HTTP. PUEDE SER UN RIESGO, PERO ES PARA EFECTOS DE LA APP
        StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(p);

    }


    //Metodo invocado cuando el activity ya es view por el usuario
    @Override
    protected void onResume() {
        super.onResume();

        // The Handler is created on the main thread, so the runnable runs there and may touch
        // views and show toasts. Nothing cancels it, and each onResume posts another one.
        Handler h = new Handler();
        final Intent i = new Intent(this,MenuInicioActivity.class);
        final Activity activity=this;
        //2 segundos de retardo
        Runnable mMyRunnable = new Runnable() {
            @Override
            public void run() {

                if( Conexion.estaConectado( activity) )
                {
                    address = obtMACAddress(); //Obtener mac address de la tablet

                    //inicializar variable global de la MAC
                    Globales.setMAC(address);

                    // If the request throws, verificarMac returns "ninguna". That is neither
                    // "null" nor JSON, so iniciarCelldata fails to parse it and the screen stays
                    // as it is.
                    String respuesta = verificarMac( address); // Verificar la dirección MAC con el servidor

                    // A literal "null" reply means the server has no device registered for this
                    // MAC.
                    if( respuesta.equalsIgnoreCase("null") ) // Si no hubo registro de equipo
                    {
                        Toast.makeText( activity, "EL dispositivo no está registrado.", Toast.LENGTH_LONG ).show();

                        //inicializar los componentes para solicitar los datos de registro
                        final EditText etReferencia,etEmail,etCelular,etEmpresa,etSucursal,etPin;
                        final Button btnIngresar;

                        etReferencia = (EditText) findViewById(R.id.etReferenciaE);
                        etEmail= (EditText) findViewById(R.id.etEmailE);
                        etCelular = (EditText) findViewById(R.id.etCelularE);
                        etEmpresa = (EditText) findViewById(R.id.etEmpresaE);
                        etSucursal = (EditText) findViewById(R.id.etSucursalE);
                        etPin = (EditText) findViewById(R.id.etPin);
                        btnIngresar = (Button) findViewById(R.id.btnIngresar);

                        //volver los elementos visibles
                        btnIngresar.setVisibility(View.VISIBLE);
                        etReferencia.setVisibility(View.VISIBLE);
                        etEmail.setVisibility(View.VISIBLE);
                        etCelular.setVisibility(View.VISIBLE);
                        etEmpresa.setVisibility(View.VISIBLE);
                        etSucursal.setVisibility(View.VISIBLE);
                        etPin.setVisibility(View.VISIBLE);

                        //implementar onclickListener para el boton Ingresar
                        btnIngresar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                referencia=etReferencia.getText().toString().trim();
                                email=etEmail.getText().toString().trim();
                                celular=etCelular.getText().toString().trim();
                                empresa=etEmpresa.getText().toString().trim();
                                sucursal=etSucursal.getText().toString().trim();
                                pin=etPin.getText().toString().trim();

                                //Obtener xmlb64 desde AgathosWeb para la inicialización de agathos con el empleado.
                                xmlb64=Conexion.obtAgathosXMLInstall( empresa, sucursal, celular, email, pin );

                                //registrar equipo en agathos
                                respuestaAgathos=Conexion.installCelldata(xmlb64);

                                //si el registro fue exitoso
                                Log.w("Registro equipo",String.valueOf(respuestaAgathos));
                                // Comparing from the constant side also handles a null reply. The
                                // device is registered on the own server only after the Agathos
                                // install answers "true".
                                if("true".equalsIgnoreCase(respuestaAgathos)) {

                                    registrarEquipo(referencia, email, celular, empresa, sucursal, pin);
                                }
                                else {
                                    Toast.makeText( activity, "Error en el registro.", Toast.LENGTH_LONG ).show();
                                }
                            }
                        });

                    }
                    else                 // Si hubo registro de equipo
                        iniciarCelldata( respuesta, i );
                }
                else
                {
                    Toast.makeText( activity, "El dispositivo no esta conectado a internet", Toast.LENGTH_LONG ).show();
                    Conexion.mostrarConexionFallida(activity);
                }
            }
        };
        // Delay of 2000 ms before the check runs.
        h.postDelayed(mMyRunnable, 2000 );
    }


    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        //Esto no se ha usado...

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if( id == R.id.action_settings ){
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //Metodo que devulve la MAC ADDRESS del movil
    public String obtMACAddress() {

        // The address comes from the current Wi-Fi connection info. It is stored in Globales and
        // later sent in query strings without URL-encoding.
        WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();

        return info.getMacAddress();
    }


    /**
     * Returns the raw server reply for this MAC: "null" when unregistered, otherwise the device
     * record as JSON. It returns "ninguna" when the request throws.
     */
    public String verificarMac(String address)
    {
        String respuesta="ninguna";
        try {

            String  url = "http://backend.example/proyectos2015/CellData/mobile/verificarequipo.php?MAC="+address;

            //Obtener la respuesta del servidor apartir del url
            respuesta = (Conexion.pedirRespuestaPHP( url, this ));

        }
        catch( Exception e )
        { e.printStackTrace(); }

        return respuesta;
    }

    /**
     * All four keys are read before any Globales setter runs, so a missing key leaves Globales
     * untouched. Only an EstadoEquipo equal to "activo", ignoring case, lets the app continue.
     */
    public void iniciarCelldata( String respuesta, Intent i ){

        try {

            JSONObject  json = new JSONObject( respuesta );
            String activo = json.getString( "EstadoEquipo" );
            String pin = json.getString( "PIN" );
            String empresa = json.getString( "EmpresaEquipo" );
            String sucursal = json.getString( "SucursalEquipo" );

            //inicializar variables globales del PIN y estado del equipo
            Globales.setEstadoEquipo(activo);
            Globales.setPINequipo(pin);
            Globales.setEmpresaEquipo(empresa);
            Globales.setSucursalEquipo( sucursal );

            if( activo.equalsIgnoreCase("activo") ) {

                Toast.makeText( this, "BIENVENIDO ", Toast.LENGTH_LONG ).show();
                startActivity(i);
                finish();
            }
            else Toast.makeText( this, "Su equipo está deshabilitado", Toast.LENGTH_LONG ).show();
        }
        catch( Exception e ){ e.printStackTrace(); }

    }

    //Registrar equipo por primera vez
    public void registrarEquipo( String referencia, String email, String celular, String empresa, String sucursal, String pin ){

        // Every value typed by the user is URL-encoded below; the MAC from Globales is appended as
        // it is.
        Intent i = new Intent(this,MenuInicioActivity.class);
        String respuesta;
        String  referenciaURL = URLEncoder.encode( referencia );
        String  emailURL = URLEncoder.encode( email );
        String  celularURL = URLEncoder.encode( celular );
        String  empresaURL = URLEncoder.encode( empresa );
        String  sucursalURL = URLEncoder.encode( sucursal );
        String  pinURL = URLEncoder.encode( pin );


        String  url = "http://backend.example/proyectos2015/CellData/mobile/registrarpin.php?";
        String  parametros = "mac="+Globales.getMAC()+"&pin="+pinURL+"&referencia="+referenciaURL+"&email="+emailURL+"&celular="+celularURL+"&empresa="+empresaURL+"&sucursal="+sucursalURL;

        // Only the reply "11", ignoring case, counts as a successful insert; any other text shows
        // the error toast.
        respuesta=(Conexion.pedirRespuestaPHP(url+parametros, this));

        //Si el equipo fue registrado correctamente, entonces iniciar el cEldata
        if(respuesta.equalsIgnoreCase("11")){ //Si se insertó bien los datos del equipo...
            // The device values in Globales are set only after a successful insert. LoginActivity
            // later compares the employee's company and branch against these typed values.
            Globales.setPINequipo(pin);
            Globales.setEmpresaEquipo(empresa);
            Globales.setSucursalEquipo(sucursal);
            Globales.setEstadoEquipo("Activo"); //Internamente está activo el equipo
            startActivity(i);
            finish();
        }
        else Toast.makeText(this,"Error en el registro.",Toast.LENGTH_LONG).show();
    }
}
