// Stand-in for Google Play services (not served): the location settings check, answered from the
// device's LocationManager (GPS or network provider enabled -> SUCCESS, else RESOLUTION_REQUIRED).
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Unlike Play services, this answers at once and ignores the request; with no context or
 * LocationManager, both flags stay false and the result is RESOLUTION_REQUIRED.
 */
public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        boolean gps = false;
        boolean network = false;
        Context context = client.getContext();
        LocationManager lm = context == null ? null
                : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        int code = (gps || network) ? LocationSettingsStatusCodes.SUCCESS
                : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(
                new Status(code), new LocationSettingsStates()));
    }
}
