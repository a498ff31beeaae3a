package lannero.mscp4e.activities;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The test device as a phone with Google Play services: Robolectric's device has none, and the
 * library's check then finds no way to install them. Used where push registration goes on to start
 * the registration service.
 */
@Implements(GoogleApiAvailabilityLight.class)
public class PlayServicesPresent {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
