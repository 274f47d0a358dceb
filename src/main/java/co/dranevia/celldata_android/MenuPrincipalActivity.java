package co.dranevia.celldata_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;

public class MenuPrincipalActivity extends Activity {


    Button btnMPago,btnMCompra,btnMAnulacion,btnMCierre;
    /**
     * These static fields always hold the most recent instance and service intent; each onCreate
     * and onResume overwrites them.
     */
    static Activity activity;
    static Intent intentService;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_menu_principal );

        StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(p);

        activity= this;

        try{
          // getExtras() is null when no extras were passed; the empty catch absorbs that. A
          // missing "Anulacion" key reads as false, so the message shows only when the flag is
          // true.
          if(getIntent().getExtras().getBoolean("Anulacion"))
              Conexion.mostrarRespuesta(this,null,1,"Su Anulación se realizó con éxito.");
        }
        catch (Exception e){
            //No hago nada...
        }

        //Instanciar los Buttons
        btnMPago = (Button)findViewById( R.id.btnMenuPago );
        btnMCompra = (Button)findViewById( R.id.btnMenuCompra );
        btnMAnulacion = (Button)findViewById( R.id.btnMenuAnulacion );
        btnMCierre = (Button)findViewById( R.id.btnMenuCierre );
    }


    //Usar un switch-case para elegir el boton
    public void abrirOpcionMenu( View v ){

        // Other views fall through the default case and do nothing.
        switch( v.getId() )
        {
            case R.id.btnMenuPago:
               //realizar llamado a la actividad de pago con tarjeta
                startActivity( new Intent( this, PagoActivity.class ));
                break;

            case R.id.btnMenuAnulacion:
                //realizar llamado a la actividad Anulación
                startActivity( new Intent( this, HistorialTActivity.class ));
                break;

            case R.id.btnMenuCierre:
                //realizar llamado a la actividad que mostrará los resultados del cierre de caja
                startActivity( new Intent( this, CierreCajaActivity.class));
                break;

            case R.id.btnMenuCompra:
                //realizar llamado a la actividad que mostrará la opción de compra con tarjeta

                startActivity( new Intent( this, CompraActivity.class ));
                break;

            default:
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        intentService = new Intent(this,Servicio.class);
        //Inicializar variable global de ESTADO
        Globales.setActividad(this);
        // This runs on every resume. Starting a service that is already running delivers another
        // start command rather than a second instance.
        startService(intentService);

        //Actualizar datos si estos están en null y haya internet
        if( ( Globales.getEmailEmpleado()==null
         || Globales.getClaveEmpleado()==null
         || Globales.getMAC()==null
         || Globales.getPINequipo()==null
         || Globales.getSucursalEmpleado()==null
         || Globales.getEmpresaEmpleado()==null)
         && Conexion.hasActiveInternetConnection()) {

            // The reload runs only when at least one of those Globales values is null and a live
            // connection is confirmed.
            Conexion.actualizarDatosEquipo(this);
            Conexion.actualizarDatosFuncionario(this);
         }
    }

    //El boton atras no hace nada en esta actividad
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service through the static intent, which is the one created by the latest
        // onResume.
        stopService(intentService);
    }

}
