/*
 * Shows one point on a Google map with a titled marker, read from fragment arguments or from
 * restored saved state. onCreate takes the coordinates and texts from the arguments.
 * onActivityCreated overwrites them from saved state and fetches the child fragment manager. Each
 * onResume then calls setupMap, which finds the embedded SupportMapFragment in that manager and
 * requests the map asynchronously. The callback keeps the map and calls addMarker, which centres
 * the camera and places the marker. Arguments and saved state use the same keys.
 */
package sk.alsato.tanzanit.controller.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import d.a.a.location.LocationFilter;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;

public class MapFragment extends BaseFragment {
    private SupportMapFragment mapFragment;
    private FragmentManager fragmentManager;

    private GoogleMap googleMap;

    /**
     * Read from the arguments, possibly replaced by saved state, and checked with
     * LocationFilter.isValid before any marker is placed.
     */
    private double latitude;
    private double longitude;
    private String title;
    private String subtitle;
    /**
     * Returned as the page title; title and subtitle go on the marker instead.
     */
    private String titleName;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as the arguments, read back in onActivityCreated after recreation.
        outState.putDouble("PRM_LATITUDE", latitude);
        outState.putDouble("PRM_LONGITUDE", longitude);
        outState.putString("PRM_TITLE", title);
        outState.putString("PRM_SUBTITLE", subtitle);
        outState.putString("PRM_TITLENAME", titleName);
    }

    /**
     * Returns true only when a camera update was built and applied; coordinates rejected by
     * LocationFilter add nothing and return false.
     */
    private boolean addMarker(GoogleMap googleMap) {

        boolean result = false;
        CameraUpdate factory = null;

        if  (LocationFilter.isValid(latitude, longitude)) {

            try {
                LatLng coordinates = new LatLng(latitude, longitude);
                // The zoom is fixed at 15. An exception while building or applying the update is
                // swallowed, leaving factory null, but the marker below is still added.
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(coordinates, 15);

                if (update != null) {
                    googleMap.moveCamera(update);
                }
                factory = update;
            } catch (Exception ignored) {
            }

            MarkerOptions marker = new MarkerOptions();
            marker.position(new LatLng(latitude, longitude));
            marker.title(title);
            marker.snippet(subtitle);
            googleMap.addMarker(marker);
        }

        result = (factory != null);
        return result;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle args = getArguments();
        if (args != null) {
            // Missing keys give 0.0 for the coordinates and null for the texts.
            latitude = args.getDouble("PRM_LATITUDE", 0.0);
            longitude = args.getDouble("PRM_LONGITUDE", 0.0);
            title = args.getString("PRM_TITLE");
            subtitle = args.getString("PRM_SUBTITLE");
            titleName = args.getString("PRM_TITLENAME");
        }
    }

    /**
     * Runs on every onResume and returns at once once a map is held. If the map fragment cannot be found
     * yet, it does nothing and is tried again on the next call.
     */
    private void setupMap() {

        OnMapReadyCallback callback = null;

        if (mapFragment != null) {
            // Once a map is held, nothing is requested again, so repeated resumes add no further
            // markers.
            if (googleMap != null) return;
            callback = new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap _googleMap) {
                    // Anything already drawn on this map is cleared before the marker is added.
                    _googleMap.clear();
                    googleMap = _googleMap;
                    addMarker(_googleMap);
                }
            };
        } else {
            // Null until onActivityCreated has run.
            if (fragmentManager == null) return;
            // The map fragment lives in the layout inflated by onCreateView and is registered
            // under the child fragment manager.
            mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map_mapFragment);
            if (mapFragment == null) return;
            callback = new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap _googleMap) {
                    if (_googleMap != null) {
                        googleMap = _googleMap;
                        addMarker(googleMap);
                    }
                }
            };
        }
        mapFragment.getMapAsync(callback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved values take precedence over the arguments read in onCreate, so a recreated
        // fragment shows the point it had.
        if (savedInstanceState != null) {
            latitude = savedInstanceState.getDouble("PRM_LATITUDE", 0.0);
            longitude = savedInstanceState.getDouble("PRM_LONGITUDE", 0.0);
            title = savedInstanceState.getString("PRM_TITLE");
            subtitle = savedInstanceState.getString("PRM_SUBTITLE");
            titleName = savedInstanceState.getString("PRM_TITLENAME");
        }
        // Empty hook, run after the values are final and before the fragment manager is fetched.
        onPrepareArgs();

        loadFragmentManager();
    }

    public void loadFragmentManager() {
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initialized is inherited from BaseFragment and is set here on the first resume only.
        if (!initialized) {
            initialized = true;
        }

        setupMap();
    }

    public void onPrepareArgs() {

    }

    @Override
    public boolean onItemClick(int resId, Object data) {
        // Claims only clicks whose resId is 1.
        return resId == 1;
    }

    @Override
    public String getTitle() {
        return titleName;
    }

}
