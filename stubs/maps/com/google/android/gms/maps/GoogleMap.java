package com.google.android.gms.maps;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Google Maps' GoogleMap: keeps the markers and the camera target and writes them
 * into the SupportMapFragment's text view.
 */
public class GoogleMap {
    TextView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng target;

    /**
     * Only the target is kept and the zoom is ignored, unlike Maps, which also zooms the camera.
     */
    public void moveCamera(CameraUpdate update) {
        target = update.target;
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    /**
     * Returns the options themselves, not a Marker as Maps does.
     */
    public Object addMarker(MarkerOptions options) {
        markers.add(options);
        show();
        return options;
    }

    void show() {
        if (view == null) return;
        StringBuilder b = new StringBuilder();
        for (MarkerOptions m : markers) {
            if (b.length() > 0) b.append("\n\n");
            if (m.getTitle() != null) b.append(m.getTitle()).append('\n');
            if (m.getSnippet() != null) b.append(m.getSnippet()).append('\n');
            if (m.getPosition() != null) b.append(format(m.getPosition()));
        }
        if (markers.isEmpty() && target != null) b.append(format(target));
        view.setText(b.toString());
    }

    private static String format(LatLng p) {
        return String.format(Locale.US, "%.6f, %.6f", p.latitude, p.longitude);
    }
}
