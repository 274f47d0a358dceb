/*
 * Collects a payer name, a card number and an amount, and forwards them as intent extras to
 * ResumenPagoActivity, where the payment request is made. The name and card can be filled from a
 * QR code read by the ZXing scanner app: activarScan starts it with request code 0, and
 * onActivityResult splits the result. Cancelling returns to the main menu.
 */
package co.dranevia.celldata_android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public class PagoActivity extends AppCompatActivity {

    //atributos
    String nombre, tarjeta, valor;
    EditText etNombre,etTarjeta,etValor;
    Intent intent;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_pago );


        etNombre= (EditText)findViewById( R.id.etUsuarioP );
        etTarjeta= (EditText)findViewById( R.id.etTarjetaP );
        etValor = (EditText)findViewById( R.id.etValorP );
    }


    //Método para finalizar la actividad
    public void cancelarTransaccion( View v ){

        // CLEAR_TOP removes any screens stacked above an existing main menu, so the menu is
        // reached without piling a new copy on top.
        startActivity( new Intent( this, MenuPrincipalActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ) );
        finish();
    }


    //Método para realizar el llamado a resumen de pago
    public void confirmarTransaccion( View v ){

        intent = new Intent( this, ResumenPagoActivity.class);

        nombre=etNombre.getText().toString();
        tarjeta=etTarjeta.getText().toString();
        valor=etValor.getText().toString();
        Log.w("Envio",nombre+" "+valor);

        //Pasar los datos al activity de Resumen donde se realizará la petición de pago al servidor
        intent.putExtra("Nombre", nombre);
        intent.putExtra("Tarjeta", tarjeta);
        // Extras are attached before validation. Only the card length is checked, not its
        // characters or the amount, so "123456789012" passes while 11 or 13 characters show
        // "Tarjeta no válida".
        intent.putExtra("Valor", valor);

        //Verificar que la longitud del número de la tarjeta sea de 12
        if(tarjeta.length() == 12 )
            startActivity( intent );
        else Conexion.mostrarRespuesta( this, null, -1, "Tarjeta no válida" );

    }

    public void activarScan( View v ){

        try {
            // This action is handled by the ZXing Barcode Scanner app. If no app handles it, the
            // launch throws and the catch opens its store page instead.
            Intent intent = new Intent( "com.google.zxing.client.android.SCAN" );
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(intent, 0);
        }
        catch (Exception e){
            Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            startActivity(marketIntent);
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ){
        super.onActivityResult( requestCode, resultCode, data );

        // Request code 0 is the one used by activarScan.
        if( requestCode == 0 ){

            if( resultCode == RESULT_OK ){
                try {
                    String  contents = data.getStringExtra("SCAN_RESULT");
                    // The QR text is expected as "name&card": "Ana Perez&123456789012" fills the
                    // name with "Ana Perez" and the card with "123456789012", and any later fields
                    // are ignored. Text without '&' makes campos[1] throw, and a null result
                    // throws as well; both cases clear the fields and report an invalid QR.
                    String[] campos = contents.trim().split( "&" );

                    etNombre.setText( campos[0] );

                    etTarjeta.setText( campos[1] );

                    Log.w( "Resultado QR:", campos[0] );
                }
                catch( Exception e ){
                    etNombre.setText("");
                    etTarjeta.setText("");
                    Conexion.mostrarRespuesta(this, null, -1, "QR no válido");
                }
            }
        }
    }
}
