package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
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

    /** The credentials and session token that every web-service call carries travel only over HTTPS. */
    @After
    public void noCleartextCalls() {
        assertEquals("web-service calls over plain HTTP", "[]", StubServer.CLEARTEXT.toString());
    }

    protected static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on real threads), or fails. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        RuntimeException last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // a view or list the condition reads is not there yet
                last = notYet;
            }
            Thread.sleep(20);
        }
        if (last != null) {
            throw last;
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

    /**
     * Like open(), but the AsyncTasks the screen starts wait until it is visible and a frame has run, so that its
     * toolbar menu exists before their results arrive (as on a device, where the network is slower than a frame).
     */
    protected static <T extends Activity> T openMenuFirst(Class<T> type, Intent intent) {
        final List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        T activity;
        try {
            activity = open(type, intent);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        for (Runnable task : held) {
            AsyncTask.SERIAL_EXECUTOR.execute(task);
        }
        return activity;
    }

    /** Waits until no progress dialog shows (the screens show one while each of their requests runs). */
    protected static void settle() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof ProgressDialog && d.isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Waits for a new showing dialog other than a progress dialog and returns it. */
    protected static AlertDialog alert() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() && d != lastAlert;
            }
        });
        lastAlert = (AlertDialog) ShadowDialog.getLatestDialog();
        return lastAlert;
    }

    /** The alert returned last: the next alert() waits for a newer one. */
    private static AlertDialog lastAlert;

    /** Taps the drawer entry with this text (the header takes list position 0). */
    protected static void drawer(MenuActivity screen, String text) {
        ListView lv = (ListView) screen.findViewById(R.id.lv);
        for (int i = 0; i < screen.mi.size(); i++) {
            if (screen.mi.get(i).getItem().equals(text)) {
                lv.performItemClick(null, i + 1, i + 1);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + text);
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

    /** Root and every view under it, depth first, in child order. */
    protected static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    /** The view under root whose text is the given one (a Snackbar's, for one). */
    protected static View withText(View root, String text) {
        for (View v : views(root)) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /** Waits until the screen shows the string's text (a Snackbar's, for one). */
    protected static void showsMessage(final Activity a, int text) throws Exception {
        final String message = a.getString(text);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(a.getWindow().getDecorView(), message) != null;
            }
        });
    }

    /** A connection whose requests to the web-service method fail (no response); the others go through. */
    protected static ClaseConexion failing(final String method) {
        return new ClaseConexion() {
            @Override
            public JSONObject sendRequest(String url) throws JSONException {
                return url.contains("/" + method + "?") ? null : super.sendRequest(url);
            }
        };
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

    /** Opens home once the splash or login screen's getCart has found a cart left over (home then prompts for it). */
    protected static MainActivity homeWithCart(Intent next) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalParams.CART_USER;
            }
        });
        return open(MainActivity.class, next);
    }

    protected static MainActivity loginToMain() throws Exception {
        return open(MainActivity.class, login(EMAIL, PASS, CCL));
    }
}
