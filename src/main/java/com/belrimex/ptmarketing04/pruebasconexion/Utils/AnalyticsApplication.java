package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Clase Application de la app: da el Tracker de Analytics e inicia el cargador de imágenes,
 * ya que las pantallas llaman a displayImage sin iniciarlo.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    /**
     * Devuelve el Tracker por defecto, creándolo la primera vez.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("tracker");
        }
        return mTracker;
    }
}
