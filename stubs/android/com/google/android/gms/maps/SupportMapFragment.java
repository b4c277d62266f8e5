// Stand-in for Google Maps' SupportMapFragment: a plain placeholder view; hands a GoogleMap stand-in to callers once its view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (getView() != null) {
            deliver();
        }
    }

    /** Hands the map to the waiting callbacks on the main thread, as the real one does later. */
    private void deliver() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (!pending.isEmpty()) {
                    pending.remove(0).onMapReady(map);
                }
            }
        });
    }
}
