// Stand-in: la librería de soporte android.support.v7 no está en ningún registro que se alcance aquí.
// Esta AppCompatActivity es solo android.app.Activity, lo que la app usa de ella.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike the support library class, this adds nothing to Activity, so getSupportActionBar is
 * absent.
 */
public class AppCompatActivity extends Activity {
}
