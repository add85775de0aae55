// Stand-in for Google Play services (not served): the providers' states, which no caller reads.
package com.google.android.gms.location;

public class LocationSettingsStates {
}
