package co.dranevia.celldata_android;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

//Mientras el menú principal está arriba, actualiza cada cierto tiempo los datos del equipo y del funcionario
//sobre la actividad de Globales; si la sesión expiró, Conexion lleva de vuelta a LoginActivity
public class Servicio extends Service {

    public static final long INTERVALO = 60000; //1 minuto

    /**
     * The handler is created on the main thread, so the updates run on the main looper.
     */
    Handler handler = new Handler();

    /**
     * The runnable reschedules itself even when it skips the update, so the loop runs until
     * onDestroy removes it.
     */
    Runnable actualizar = new Runnable() {
        @Override
        public void run() {
            Activity actividad = Globales.getActividad();
            if (actividad != null && Conexion.hasActiveInternetConnection()) {
                Conexion.actualizarDatosEquipo(actividad);
                Conexion.actualizarDatosFuncionario(actividad);
            }
            handler.postDelayed(this, INTERVALO);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending callback first keeps repeated start commands from stacking parallel
        // loops. The first refresh comes after one interval, not at once.
        handler.removeCallbacks(actualizar);
        handler.postDelayed(actualizar, INTERVALO);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(actualizar);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
