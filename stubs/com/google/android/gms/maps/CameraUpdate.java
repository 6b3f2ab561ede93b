// Stand-in for Google Maps' CameraUpdate, for running the app under Robolectric.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
