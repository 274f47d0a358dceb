package co.dranevia.celldata_android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

//Compra con tarjeta: como el pago (QR, cancelar), con Iva y Cuotas, hacia el resumen de compra
public class CompraActivity extends PagoActivity {

    EditText etIva, etCuotas;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_compra );

        // These fields are inherited from PagoActivity and are rebound after setContentView, so
        // the lookups find this layout's views.
        etNombre = (EditText)findViewById( R.id.etUsuarioC );
        etTarjeta = (EditText)findViewById( R.id.etTarjetaC );
        etValor = (EditText)findViewById( R.id.etValorC );
        etIva = (EditText)findViewById( R.id.etIvaC );
        etCuotas = (EditText)findViewById( R.id.etCuotasC );
    }

    //Método para realizar el llamado a resumen de compra
    @Override
    public void confirmarTransaccion( View v ){

        tarjeta = etTarjeta.getText().toString();

        // The intent is built before the check, and every value travels as typed text. Only the
        // card length is validated. Its 12 characters let later screens show the last four with
        // substring(8).
        intent = new Intent( this, ResumenCompraActivity.class )
                .putExtra( "Nombre", etNombre.getText().toString() ).putExtra( "Tarjeta", tarjeta )
                .putExtra( "Valor", etValor.getText().toString() ).putExtra( "Iva", etIva.getText().toString() )
                .putExtra( "Cuotas", etCuotas.getText().toString() );

        //Verificar que la longitud del número de la tarjeta sea de 12
        if( tarjeta.length() == 12 )
            startActivity( intent );
        else Conexion.mostrarRespuesta( this, null, -1, "Tarjeta no válida" );
    }
}
