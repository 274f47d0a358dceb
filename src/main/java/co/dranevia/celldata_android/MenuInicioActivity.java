package co.dranevia.celldata_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * Start menu with login and registration buttons. Each button finishes this screen after launching
 * its target, so the target has to start this activity again to come back here, as
 * LoginActivity.onBackPressed does.
 */
public class MenuInicioActivity extends AppCompatActivity {


    //Atributo de clase
    Intent intentRegistro,intentLogin;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_menu_inicio);

        //OJO. NO BORRAR, PUES ESO PERMITE EL ENVIO DE CONSULTAS HTTP. PUEDE SER UN RIESGO, PERO ES PARA EFECTOS DE LA APP
        StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(p);

        // Both intents are built once and reused on every click.
        intentLogin = new Intent(this,LoginActivity.class);
        intentRegistro = new Intent( this, RegistroActivity.class );
        Log.w("ACTIVITY: ", "MENU INICIO");
        //Obtener el manejador de los botones
        Button  btnInicioSesion = (Button) findViewById( R.id.btnInicioSesion );
        Button btnResgistrate = (Button)findViewById(R.id.btnRegistrate);

        btnInicioSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                abrirlogin();
            }
        });

        btnResgistrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                abrirRegistro();
            }
        });

    }

    //modificar para cambiar de actividad en el boton registrate
    public void abrirRegistro(){
        // Finishing removes this menu from the back stack, so back from the registration screen
        // does not return here unless that screen starts it again.
        startActivity( intentRegistro );
        finish();
    }

    //modificar para cambiar de actividad en el boton inicio de sesión
    public void abrirlogin(){

        startActivity( intentLogin );
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.menu_menu_inicio, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if( id == R.id.action_settings ){
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //El boton atras no hace nada en esta actividad
    @Override
    public void onBackPressed() {
    }

}
