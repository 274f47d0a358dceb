/*
 * Holds one transaction of the employee's history, built from the server's JSON and read by
 * AdaptadorTransaccion to draw and open each row.
 */
package co.dranevia.celldata_android;

//Una transacción del funcionario, tal como la devuelve obttransacciones.php
public class Transaccion {

    /**
     * Every field is kept as the server's text, valor and fecha included, so no parsing or
     * formatting happens here.
     */
    private String fecha, valor, idTransaccion, numAprobacion, nombreCliente, numTarjeta, tipo;

    /**
     * All seven arguments are Strings, so swapping two of them still compiles.
     */
    public Transaccion(String fecha, String valor, String idTransaccion, String numAprobacion,
                       String nombreCliente, String numTarjeta, String tipo) {
        this.fecha = fecha;
        this.valor = valor;
        this.idTransaccion = idTransaccion;
        this.numAprobacion = numAprobacion;
        this.nombreCliente = nombreCliente;
        this.numTarjeta = numTarjeta;
        this.tipo = tipo;
    }

    public String getFecha() {
        return fecha;
    }

    public String getValor() {
        return valor;
    }

    public String getIdTransaccion() {
        return idTransaccion;
    }

    public String getNumAprobacion() {
        return numAprobacion;
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public String getNumTarjeta() {
        return numTarjeta;
    }

    public String getTipo() {
        return tipo;
    }
}
