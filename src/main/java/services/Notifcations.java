package services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Notification set-up, started by SplashActivity on each launch with the extra "isFirstTime".
 * On a first-time start it registers the channel the app's notifications are posted on (API 26
 * and up), then it stops itself.
 */
public class Notifcations extends Service {

    public static final String CHANNEL_ID = "p4eo_notifications";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isFirstTime = intent != null && intent.getBooleanExtra("isFirstTime", false);
        if (isFirstTime && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
