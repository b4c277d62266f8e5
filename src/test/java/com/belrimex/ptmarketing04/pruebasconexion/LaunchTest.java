/*
 * Robolectric test of the app's start on a fixed 360 by 640 dp xhdpi screen with native graphics,
 * so views get real sizes and drawing yields real pixels. The package's launch intent must name
 * SplashActivity; opening it with no saved login must mark the install in preferences and start
 * LoginActivity. The login screen is then opened from that intent, its three input fields are
 * checked, and its window is drawn into a PNG.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the launcher's intent opens the splash screen, which (with no saved login) goes on to the login
 * screen; a picture of that screen is written to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest extends AppTest {

    @Test
    public void launcherLandsOnLogin() throws Exception {
        Intent launch = launcherIntent();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        open(SplashActivity.class, launch);
        // The splash screen's next screen, captured from the intents it started.
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen records the "installed" flag; false is the default if it was never
        // written.
        assertTrue(prefs().getBoolean("installed", false));

        LoginActivity login = open(LoginActivity.class, next);
        assertTrue(login.findViewById(R.id.mail) instanceof EditText);
        assertTrue(login.findViewById(R.id.password) instanceof EditText);
        assertTrue(login.findViewById(R.id.codCliente) instanceof EditText);

        View screen = login.getWindow().getDecorView();
        // The decor view's size follows from the screen qualifiers on the class; ARGB_8888 keeps
        // full colour and alpha.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream does not create missing folders, so target is made first;
        // try-with-resources closes the stream even if compress throws.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Intent launcherIntent() {
        // Asks the package manager for the app's launcher activity; it returns null if the package
        // declares none.
        return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belrimex.ptmarketing04.pruebasconexion");
    }
}
