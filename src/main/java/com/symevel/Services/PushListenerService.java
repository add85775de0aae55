package com.symevel.Services;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.symevel.MainActivity;
import com.symevel.R;
import com.symevel.Utils.NotifyUtils;

/**
 * Receives the clinic's pushed messages and hands each one to NotifyUtils.
 */
public class PushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Every message is shown the same way, with MainActivity as the target class.
        NotifyUtils.showNotification(this, MainActivity.class, data.getString("title"), data.getString("message"),
                R.drawable.ic_notification, 0);
    }
}
