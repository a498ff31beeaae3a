package lannero.mscp4e.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import res.ColorIds;
import res.DrawableIds;
import res.ViewIds;
import res.LayoutIds;

import app.util.AppHelper;
import util.SecurityChecker;

import services.Notifcations;

public class SplashActivity extends AppCompatActivity {

    private boolean securityBlocked = false;


    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        super.onCreate(savedInstanceState);
        setContentView( LayoutIds.activitySplash);
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        w.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));
        ImageView splashImageView = findViewById( ViewIds.splashImage);
        double smallestScreenWidth = AppHelper.getSmallestScreenWidthDp(getWindowManager());
        if (smallestScreenWidth <= 360) {
            Picasso.with(this).load( DrawableIds.splashImageSmall).into(splashImageView);
        } else {
            Picasso.with(this).load( DrawableIds.splashImage).into(splashImageView);
        }

        if(SecurityChecker.isDeviceCompromised(this)){
            securityBlocked = true;
            new AlertDialog.Builder(this).setTitle("Warning!").setMessage("Your device does not meet the security requirements").setPositiveButton(android.R.string.ok, (dialog, which) -> dismissWarning(dialog, which)).show();
        }
    }

    private void dismissWarning(DialogInterface dialog, int which){
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!securityBlocked){
            Handler handler = new Handler();

            handler.postDelayed(() -> {


                Intent myIntent = null;
                SharedPreferences sharedPreferences = getSharedPreferences("user_info_storage", Context.MODE_PRIVATE);
                if(!TextUtils.isEmpty(sharedPreferences.getString("user_token", ""))) {
                    myIntent = new Intent(getApplicationContext(), DashboardActivity.class);
                    String fromNotification = getIntent().getStringExtra("fromNotification");
                    if(fromNotification!= null && fromNotification.equals("ok")){
                        myIntent.putExtra("fromNotification","ok");
                    }
                }else {
                    myIntent = new Intent(getApplicationContext(), PreloginActivity.class);
                }
                DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
                float screenDPWidth = metrics.widthPixels / metrics.density;
                if(screenDPWidth>600){
                    AppHelper app = new AppHelper();
                    app.showActionDialog(this,"Error", "The app is compatible only with smartphone devices",(view) -> onWarningDismissed(view));
                } else{
                    startActivity(myIntent);
                    Intent configService = new Intent(getApplicationContext(), Notifcations.class);
                    configService.putExtra("isFirstTime", true);
                    startService(configService);
                }
            }, 500);
        }

    }

    private void onWarningDismissed(View v){
        finish();
    }
}
