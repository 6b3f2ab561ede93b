/*
 * Checks and requests location permissions and checks Google Play services availability for one
 * Context. askPermissions and the error dialog cast that context to Activity, so both need an
 * Activity. Any other context throws ClassCastException.
 */
package app.brinobex.contenu.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleMapProvider {
    private Context context;
    private static final int ERROR_DIALOG_REQUEST = 9001;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 124;

    public GoogleMapProvider(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when both the fine and the coarse permissions are granted. One of them
     * alone gives false.
     */
    public boolean getLocationPermission() {

        return ContextCompat.checkSelfPermission(context,
                Constants.FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context,
                        Constants.COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing for a null context. The outcome arrives in the Activity's
     * onRequestPermissionsResult with request code 124.
     */
    public void askPermissions() {
        if (context != null) {
            ActivityCompat.requestPermissions((Activity) context,
                    Constants.PERMISSIONS,
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }


    /**
     * Returns true only on SUCCESS. A user-resolvable error shows the Play services error dialog
     * with request code 9001 and still returns false. Any other error returns false with no
     * dialog.
     */
    public boolean isServicesOk() {

        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (available == ConnectionResult.SUCCESS) {
            return true;
        } else if (GoogleApiAvailability.getInstance().isUserResolvableError(available)) {
            Dialog dialog = GoogleApiAvailability.getInstance()
                    .getErrorDialog((Activity) context, available, ERROR_DIALOG_REQUEST);
            dialog.show();
        }
        return false;

    }

}
