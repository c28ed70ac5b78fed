package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions: position, title and snippet of a marker.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;

    /**
     * Accepts null, unlike Maps, which throws IllegalArgumentException for a null position.
     */
    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String text) {
        title = text;
        return this;
    }

    public MarkerOptions snippet(String text) {
        snippet = text;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
