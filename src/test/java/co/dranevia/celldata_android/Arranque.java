package co.dranevia.celldata_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import simulador.ServidorSimulado;

//Arranque de la app, no una prueba (README): levanta el servidor simulado, abre MainActivity en Robolectric,
//su anfitrión, deja correr sus 2 segundos de inicio e imprime la pantalla a la que llega. Con -Dpasos="a;b;..."
//sigue usando la app: "id=texto" escribe en un campo, "id" pulsa una vista (o el botón del diálogo a la vista),
//"lista=N" pulsa la fila N de una lista, "esperar=N" deja pasar N segundos; tras cada paso imprime la pantalla.
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    /**
     * Opened activities, newest on top. peek is the one on screen, and the first one is never
     * popped.
     */
    ArrayDeque<Activity> pila = new ArrayDeque<>();

    @Test
    public void iniciar() throws Exception {
        ServidorSimulado.iniciar(Integer.getInteger("http.proxyPort"));
        pila.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        avanzar(2);
        // With no pasos, the split yields one empty string, which is skipped below.
        for (String paso : System.getProperty("pasos", "").split(";")) {
            if (paso.isEmpty()) continue;
            // The limit of 2 keeps any further '=' inside the text to type.
            String[] p = paso.split("=", 2);
            Activity a = pila.peek();
            System.out.println("> " + paso);
            if (p[0].equals("esperar")) {
                avanzar(Integer.parseInt(p[1]));
                continue;
            }
            // Ids are looked up by resource name. An unknown name gives 0, and the lookup below
            // then returns null.
            int id = a.getResources().getIdentifier(p[0], "id", a.getPackageName());
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // A showing dialog wins when it holds the id, so its buttons can be pressed by name.
            View v = d != null && d.isShowing() && d.findViewById(id) != null ? d.findViewById(id) : a.findViewById(id);
            // The ListView test comes first, so "lista=N" clicks a row instead of typing.
            // getChildAt counts only the rows laid out on screen.
            if (v instanceof ListView) ((ListView) v).getChildAt(Integer.parseInt(p[1])).performClick();
            else if (p.length > 1) ((EditText) v).setText(p[1]);
            else v.performClick();
            avanzar(2);
        }
    }

    //Deja pasar el tiempo, sigue a la actividad abierta o vuelve a la anterior, e imprime la pantalla
    void avanzar(int segundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
        Intent i;
        // Implicit intents, such as the Wi-Fi settings or the QR scanner, have no component and
        // are only printed.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() == null) {
                System.out.println("(abre " + i.getAction() + ")");
                continue;
            }
            try {
                Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
                pila.push(Robolectric.buildActivity(c, i).setup().get());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        // Every started service is built as Servicio, the only service the app starts.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            Robolectric.buildService(Servicio.class, i).create().startCommand(0, 1);
        while (pila.size() > 1 && pila.peek().isFinishing()) pila.pop();
        // Runs the work posted by the activities just created before the screen is printed.
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder s = new StringBuilder("== " + pila.peek().getClass().getSimpleName() + "\n");
        vistas(pila.peek().getWindow().getDecorView(), s);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null && d.isShowing()) vistas(d.getWindow().getDecorView(), s.append("-- diálogo\n"));
        System.out.println(s + "-- último toast: " + ShadowToast.getTextOfLatestToast());
    }

    void vistas(View v, StringBuilder s) {
        // Hidden subtrees are skipped. Buttons are TextViews too, so their labels print.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) vistas(((ViewGroup) v).getChildAt(k), s);
        else if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Views without an id print an empty name.
            String nombre = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            // An empty EditText still prints, showing its hint in parentheses.
            if (t.length() > 0 || v instanceof EditText)
                s.append("  [").append(nombre).append("] ").append(t.length() > 0 ? t.getText() : "(" + t.getHint() + ")").append("\n");
        }
    }
}
