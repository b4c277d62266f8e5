package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the app runs in Robolectric against the web-service stand-in, reached through
 * the host names the code names (stubs/hosts). Each test starts from a fresh stand-in and no saved login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String EMAIL = "compras@talleresruiz.example", PASS = "ruiz2024", CCL = "C1001";

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        StubServer.reset();
        prefs().edit().clear().commit();
    }

    protected static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on real threads), or fails. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in time");
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    protected static Intent nextStarted() throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Starts the screen of the intent, created, started, resumed and visible. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the newest dialog to be showing and returns it. */
    protected static Dialog dialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Logs in as a client the way the app does with a saved login: the splash screen's auth request. */
    protected static Intent login(String email, String pass, String ccl) throws Exception {
        prefs().edit().putBoolean("is_login", true).putBoolean("installed", true).putString("us_email", email)
                .putString("us_pass", pass).putString("codigo", ccl).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertNotNull(next);
        return next;
    }

    protected static MainActivity loginToMain() throws Exception {
        return open(MainActivity.class, login(EMAIL, PASS, CCL));
    }
}
