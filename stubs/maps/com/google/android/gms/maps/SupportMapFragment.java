package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Google Maps' SupportMapFragment (Play services are not available here). It shows
 * the map's markers as text: title, snippet and position of each.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setPadding(24, 24, 24, 24);
        map.view = text;
        map.show();
        return text;
    }

    /** The callback runs once the fragment's view exists, on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map.view != null) {
            map.view.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        } else {
            callback.onMapReady(map);
        }
    }
}
