/*
 * Splash screen that waits two seconds on a background thread, then finishes and opens
 * Main_Activity.
 */
package jad.whistle.camera.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class Splash_Activity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                } catch (Exception e) {
                    return;
                } finally {
                    // Runs in finally, so even when the sleep is interrupted and the catch
                    // returns, the splash still finishes and Main_Activity still starts.
                    finish();

                    Intent i = new Intent(Splash_Activity.this, Main_Activity.class);
                    startActivity(i);
                }
            }
        };
        splashThread.start();

    }
}
