/*
 * Reads a last known position from the device without asking for a new fix, then patches it into
 * the appointment row through LocationTask. The service stays alive only while that request runs,
 * and LocationTask stops it with the start id it was given.
 */
package com.symevel.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.symevel.Models.AppointmentModel;

import dfapi.ApiException;
import dfapi.BaseAsyncRequest;

import org.json.JSONException;

/**
 * Sends the patient's last known location ("lat,lng") to the row of the appointment in
 * "appointmentLoc1", then stops. NotificationActvity starts it once location is allowed.
 */
public class PatientLocation extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppointmentModel appoint = (AppointmentModel) intent.getSerializableExtra("appointmentLoc1");
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first, and the network provider only when GPS has no stored fix.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            // With no fix at all, nothing is sent.
            stopSelf(startId);
        } else {
            // The doubles are joined as their full text, so 1.5 and -2.25 give "1.5,-2.25".
            new LocationTask(appoint.getId(), location.getLatitude() + "," + location.getLongitude(), startId).execute();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class LocationTask extends BaseAsyncRequest {

        private int id;
        private String location;
        private int startId;

        LocationTask(int id, String location, int startId) {
            this.id = id;
            this.location = location;
            this.startId = startId;
        }

        @Override
        protected void doSetup() throws ApiException {
            callerName = "LocationTask";
            serviceName = "mysql/_table";
            endPoint = "appointment";
            verb = "PATCH";
            // The value goes inside quotes as it is; a double's text holds no quote that could
            // break the JSON.
            requestString = "{\"resource\":[ {\"id\":" + id + ",\"Location\":\"" + location + "\"}]}";
            applicationApiKey = "YOUR_API_KEY";
            sessionToken = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("session", "12");
        }

        @Override
        protected void processResponse(String response) throws ApiException, JSONException {
        }

        @Override
        protected void onCompletion(boolean success) {
            // Stops on failure too, so a failed send is not retried; stopSelf with this id does
            // nothing if a later start has come in.
            stopSelf(startId);
        }
    }
}
