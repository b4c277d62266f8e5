package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import android.app.Activity;
import android.view.View;

import com.belrimex.ptmarketing04.pruebasconexion.R;

/**
 * Panel de error de red (empty_network) de la pantalla actual, con su botón de reintentar.
 */
public class ErrorNetwork {

    /**
     * Panel de la última pantalla que llamó a init; dismissError y showError actúan sobre él.
     */
    private static View pane;

    /**
     * Busca el panel empty_network de la actividad y asigna el listener a su botón de reintentar.
     * @param activity pantalla que contiene el panel
     * @param listener acción del botón reintentar
     */
    public static void init(Activity activity, final View.OnClickListener listener) {
        final View activityPane = activity.findViewById(R.id.empty_network);
        pane = activityPane;
        if (activityPane != null) {
            View retry = activityPane.findViewById(R.id.retry_network);
            if (retry != null) {
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pressed pane becomes the current one, so the listener's
                        // dismissError() hides this screen's pane even after another screen
                        // called init.
                        pane = activityPane;
                        listener.onClick(v);
                    }
                });
            }
        }
    }

    /**
     * Oculta el panel de error.
     */
    public static void dismissError() {
        if (pane != null) {
            pane.setVisibility(View.GONE);
        }
    }

    /**
     * Muestra el panel de error.
     */
    public static void showError() {
        if (pane != null) {
            pane.setVisibility(View.VISIBLE);
        }
    }
}
