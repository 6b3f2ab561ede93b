// Stand-in for Google Maps' GoogleMap, for running the app under Robolectric.
// Nothing is drawn: the map keeps the markers added.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();

    GoogleMap() {
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
    }

    /** Stand-in only (no such member in the real map): the markers shown, for tests. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
