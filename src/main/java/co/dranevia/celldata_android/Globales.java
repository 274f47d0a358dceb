/*
 * Holds process-wide static state shared by screens and Conexion: the current activity, device
 * data (MAC, PIN, state, company and branch) and the logged-in employee's data. Conexion's update
 * tasks fill these fields from server replies and its request builders read them back, so values
 * are only as fresh as the last completed update. Each accessor reads or writes a single field
 * with no checks or synchronization.
 */
package co.dranevia.celldata_android;

import android.app.Activity;

public class Globales {
    private static Activity actividad;
    /**
     * Device fields start as empty strings, so a URL or XML built before an update inserts nothing
     * rather than the text "null".
     */
    private static String MAC = "";
    private static String PINequipo = "";
    private static String estadoEquipo = "";
    private static String empresaEquipo = "";
    private static String sucursalEquipo = "";
    
    //datos del empleado
    private static String emailEmpleado;
    /**
     * Employee fields stay null until set; concatenating one yields "null", as the token in
     * agathosRequest would show.
     */
    private static String nombreEmpleado;
    private static String cargoEmpleado;
    private static String celularEEmpleado;
    /**
     * Holds the password sent by actualizarDatosFuncionario, which then overwrites it with the
     * ClaveEmpleado value from the reply.
     */
    private static String claveEmpleado;
    private static String empresaEmpleado;
    private static String sucursalEmpleado;
    private static String estadoEmpleado;
    private static String pinRegistro;

    public static Activity getActividad() {
        return actividad;
    }

    public static void setActividad(Activity actividad) {
        Globales.actividad = actividad;
    }

    public static String getMAC() {
        return MAC;
    }

    /**
     * Written from the Wi-Fi connection info before each device lookup; the lookup URL reads it
     * back through getMAC.
     */
    public static void setMAC(String MAC) {
        Globales.MAC = MAC;
    }

    /**
     * Read by agathosRequest as the installCode element.
     */
    public static String getPINequipo() {
        return PINequipo;
    }

    public static void setPINequipo(String PINequipo) {
        Globales.PINequipo = PINequipo;
    }

    public static String getEstadoEquipo() {
        return estadoEquipo;
    }

    public static void setEstadoEquipo(String estadoEquipo) {
        Globales.estadoEquipo = estadoEquipo;
    }

    public static String getEmpresaEquipo() {
        return empresaEquipo;
    }

    public static void setEmpresaEquipo(String empresaEquipo) {
        Globales.empresaEquipo = empresaEquipo;
    }

    public static String getSucursalEquipo() {
        return sucursalEquipo;
    }

    public static void setSucursalEquipo(String sucursalEquipo) {
        Globales.sucursalEquipo = sucursalEquipo;
    }

    public static String getEmailEmpleado() {
        return emailEmpleado;
    }

    /**
     * Also overwritten by actualizarDatosFuncionario with the server's emailEmpleado.
     * HistorialTActivity passes it through String.valueOf, so a null value becomes "null" in the
     * query.
     */
    public static void setEmailEmpleado(String emailEmpleado) {
        Globales.emailEmpleado = emailEmpleado;
    }

    public static String getNombreEmpleado() {
        return nombreEmpleado;
    }

    public static void setNombreEmpleado(String nombreEmpleado) {
        Globales.nombreEmpleado = nombreEmpleado;
    }

    public static String getCargoEmpleado() {
        return cargoEmpleado;
    }

    public static void setCargoEmpleado(String cargoEmpleado) {
        Globales.cargoEmpleado = cargoEmpleado;
    }

    public static String getCelularEEmpleado() {
        return celularEEmpleado;
    }

    public static void setCelularEEmpleado(String celularEEmpleado) {
        Globales.celularEEmpleado = celularEEmpleado;
    }

    public static String getClaveEmpleado() {
        return claveEmpleado;
    }

    public static void setClaveEmpleado(String claveEmpleado) {
        Globales.claveEmpleado = claveEmpleado;
    }

    /**
     * Read by agathosRequest for both the token and the comercialCode element.
     */
    public static String getEmpresaEmpleado() {
        return empresaEmpleado;
    }

    public static void setEmpresaEmpleado(String empresaEmpleado) {
        Globales.empresaEmpleado = empresaEmpleado;
    }

    public static String getSucursalEmpleado() {
        return sucursalEmpleado;
    }

    public static void setSucursalEmpleado(String sucursalEmpleado) {
        Globales.sucursalEmpleado = sucursalEmpleado;
    }

    public static String getEstadoEmpleado() {
        return estadoEmpleado;
    }

    public static void setEstadoEmpleado(String estadoEmpleado) {
        Globales.estadoEmpleado = estadoEmpleado;
    }

    public static String getPinRegistro() {
        return pinRegistro;
    }

    public static void setPinRegistro(String pinRegistro) {
        Globales.pinRegistro = pinRegistro;
    }
}
