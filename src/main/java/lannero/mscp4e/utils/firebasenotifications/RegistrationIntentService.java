/*
 * IntentService subclass whose worker thread is named RegIntentService through the superclass
 * constructor.
 */
package lannero.mscp4e.utils.firebasenotifications;

import android.app.IntentService;
import android.content.Intent;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
