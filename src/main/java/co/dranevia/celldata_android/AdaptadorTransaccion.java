/*
 * Feeds the history ListView with one two-line row for each Transaccion in the list it was given.
 * Tapping a row starts ResumenAnulacionActivity with that transaction's client name, card,
 * approval code, value and id as extras. getCount, getItem and getView all index the same list, so
 * the list must not change while the ListView shows it.
 */
package co.dranevia.celldata_android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

//Adaptador de la lista del historial: cada fila abre el resumen de anulación de su transacción
public class AdaptadorTransaccion extends BaseAdapter {

    /**
     * Held by reference as passed in, and indexed directly by position.
     */
    ArrayList<Transaccion> transacciones;
    Activity activity;

    public AdaptadorTransaccion(ArrayList<Transaccion> transacciones, Activity activity) {
        this.transacciones = transacciones;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return transacciones.size();
    }

    @Override
    public Object getItem(int position) {
        return transacciones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, since Transaccion has no numeric key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Transaccion t = transacciones.get(position);
        // text1 shows the type, client and raw Valor text, e.g. "Pago: Luis - Valor: 2500". text2
        // masks the card with substring(8), so "123456789012" shows as "**** **** 9012"; a card
        // number shorter than 8 characters throws here.
        View fila = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);

        ((TextView) fila.findViewById(android.R.id.text1)).setText(t.getTipo() + ": " + t.getNombreCliente() + " - Valor: " + t.getValor());
        ((TextView) fila.findViewById(android.R.id.text2)).setText("**** **** " + t.getNumTarjeta().substring(8) + " - " + t.getFecha());

        // The listener captures the final t of this position, so each row opens its own
        // transaction.
        fila.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ResumenAnulacionActivity.class)
                        .putExtra("Nombre", t.getNombreCliente()).putExtra("Tarjeta", t.getNumTarjeta())
                        .putExtra("CodAprob", t.getNumAprobacion()).putExtra("Valor", t.getValor())
                        .putExtra("CodTran", t.getIdTransaccion()));
            }
        });
        return fila;
    }
}
