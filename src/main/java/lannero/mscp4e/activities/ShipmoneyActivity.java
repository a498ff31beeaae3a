package lannero.mscp4e.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.squareup.picasso.Picasso;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.ShipmoneyResponse;
import lannero.mscp4e.models.ShipmoneySettings;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsShipmoneyResponse;
import lannero.mscp4e.utils.P4eoGlobal;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShipmoneyActivity extends AppCompatActivity {

    RelativeLayout rootLayout;
    Toolbar toolbar;
    AHBottomNavigation bottomNavigation;
    ShipmoneyResponse shipmoneyData;
    ImageView expandImage,notificationImage, statusImage;
    TextView statusLabel, detailText, toggleLabel,infoLink,messageText;
    Button actionButton;
    AlertDialog dialog;
    ProgressDialog progressDialog;
    boolean expanded = false;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( LayoutIds.activityShipmoney);
        rootLayout = findViewById( ViewIds.rootLayout);
        ToolbarHelper.applyDialogStyle(rootLayout, getApplicationContext());

        expandImage = findViewById( ViewIds.expandImage);
        notificationImage =  findViewById( ViewIds.notificationImage);
        statusImage =  findViewById( ViewIds.statusImage);
        statusLabel =  findViewById(ViewIds.statusLabel);
        detailText = findViewById( ViewIds.detailText);
        toggleLabel = findViewById( ViewIds.toggleLabel);
        messageText = findViewById(ViewIds.messageText);
        infoLink = findViewById( ViewIds.infoLink);
        actionButton = findViewById( ViewIds.actionButton);
        actionButton.setOnClickListener(v -> onActionClicked(v));

        expandImage.setOnClickListener(v -> toggleDetails(v));
        infoLink.setOnClickListener(v -> showHelpDialog(v));

        setupToolbar(null, true);
        setupBottomNavigation();

        if(progressDialog!=null){
            progressDialog.cancel();
        }

        progressDialog = new ProgressDialog( ShipmoneyActivity.this);// Create a ProgressDialog including a textview and a progress wheel
        progressDialog.setMessage(getString( StringIds.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiService apiService = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false,true));
        Call<WsShipmoneyResponse> call = apiService.p4eoShipmoney(AppHelper.getEmployeeId(getApplicationContext()));
        call.enqueue(new Callback<WsShipmoneyResponse>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(@NonNull Call<WsShipmoneyResponse> call, @NonNull Response<WsShipmoneyResponse> response) {
                if(response.body() !=null){

                    WsShipmoneyResponse wsShipmoneyResponse = response.body();
                    Log.d("SHIPMONEYRES=","="+(wsShipmoneyResponse != null ? wsShipmoneyResponse.getResponse() : null));
                    if(wsShipmoneyResponse != null && wsShipmoneyResponse.getResponse() !=null){
                        shipmoneyData = wsShipmoneyResponse.getResponse();
                        if(shipmoneyData.getCode()==0){
                            ShipmoneySettings shipmoneySettings = ((P4eoGlobal) getApplication()).getShipmoneySettings();
                            if(shipmoneySettings!= null && shipmoneySettings.getAllowNotification().equals("1")){
                                checkUnreadNotifications();
                            }else{
                                progressDialog.dismiss();
                                actionButton.setVisibility(View.VISIBLE);
                                actionButton.setText("ENABLE IT NOW!");
                                notificationImage.setVisibility(View.VISIBLE);
                                Picasso.with(notificationImage.getContext()).load( DrawableIds.messagesIcon).into(notificationImage);
                                messageText.setText(getString( StringIds.notificationsDisabled));
                                actionButton.setOnClickListener(view -> {
                                    Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                                    finish();
                                    startActivity(settingsIntent);
                                });
                            }

                        }else if(shipmoneyData.getCode()==1000){
                            progressDialog.dismiss();
                            AppHelper.clearUserToken(getApplicationContext());
                            Intent preloginIntent = new Intent( getApplicationContext(), PreloginActivity.class);
                            preloginIntent.putExtra("view_error",shipmoneyData.getMessage());
                            startActivity(preloginIntent);
                            finish();
                        }else{
                            progressDialog.dismiss();
                            new AppHelper().showInfoDialog(ShipmoneyActivity.this,"Error",shipmoneyData.getMessage()!=null?shipmoneyData.getMessage():"1008 - System Error");
                        }
                    }else{
                        progressDialog.dismiss();
                        new AppHelper().showInfoDialog(ShipmoneyActivity.this,"Error","1008 - System Error");
                    }

                }else{
                    progressDialog.dismiss();
                    if(response!=null){
                        if(response.code()>=400&&response.code()<500){
                            new AppHelper().showInfoDialog(ShipmoneyActivity.this,"Error","1004 ("+response.code()+") - Connection timeout. \nPlease check your network connection and try again.");
                        }else if(response.code()>=500&&response.code()<600){
                            new AppHelper().showInfoDialog(ShipmoneyActivity.this,"Error","1008 ("+response.code()+") - Response timeout.\nPlease check your network connection and try again");
                        }else{
                            new AppHelper().showInfoDialog(ShipmoneyActivity.this,"Error","1008 - System Error");
                        }
                    }else{
                        new AppHelper().showInfoDialog(ShipmoneyActivity.this,"Error","1008 - System Error");
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsShipmoneyResponse> call, @NonNull Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    private void checkUnreadNotifications() {
        ApiService apiService = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false,true));
        Call<WsGetUnreadNotificationsResponse> call = apiService.p4eoGetUnreadCustomNotifications(AppHelper.getEmployeeId(getApplicationContext()),"5");
        call.enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(@NonNull Call<WsGetUnreadNotificationsResponse> call, @NonNull Response<WsGetUnreadNotificationsResponse> response) {
                WsGetUnreadNotificationsResponse wsGetUnreadNotificationsResponse = response.body();
                progressDialog.dismiss();
                if(wsGetUnreadNotificationsResponse !=null){
                    GetUnreadNotificationsResponse unreadNotificationsResponse = wsGetUnreadNotificationsResponse.getResponse();
                    if(unreadNotificationsResponse !=null){
                        Log.d("UNREAD","="+unreadNotificationsResponse.getMessage()+" "+unreadNotificationsResponse.getDescription());
                        if(unreadNotificationsResponse.getCode() ==0){
                            if(unreadNotificationsResponse.getResult()!=null){
                                int unreadCount = -1;

                                try {
                                    unreadCount = Integer.parseInt(unreadNotificationsResponse.getResult());
                                }catch (NumberFormatException e){}

                                if (unreadCount != -1) {
                                    notificationImage.setVisibility(View.VISIBLE);
                                   if(unreadCount==0) {
                                        setNotificationBadge(0, "null");
                                        actionButton.setVisibility(View.GONE);
                                        Picasso.with(notificationImage.getContext()).load(DrawableIds.noMessagesIcon).into(notificationImage);
                                    } else {
                                       setNotificationBadge(0, unreadNotificationsResponse.getResult());
                                       actionButton.setVisibility(View.VISIBLE);
                                       Picasso.with(notificationImage.getContext()).load(DrawableIds.messagesIcon).into(notificationImage);
                                       actionButton.setText("VIEW THEM NOW");
                                       actionButton.setOnClickListener(view -> {
                                           Intent messagesIntent = new Intent(getApplicationContext(), MessagesActivity.class);
                                           messagesIntent.putExtra("SHIPMONEY","ok");
                                           startActivity(messagesIntent);
                                           finish();
                                       });

                                    }

                                    if(unreadNotificationsResponse.getDescription()!=null) {
                                        messageText.setText(unreadNotificationsResponse.getDescription().toUpperCase());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsGetUnreadNotificationsResponse> call, @NonNull Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    private void onActionClicked(View v) {

    }

    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    private void toggleDetails(View v) {
        if(!expanded) {
            expanded = true;

            if (shipmoneyData!= null && shipmoneyData.getBalance() !=null) {
                statusImage.setVisibility(View.VISIBLE);
                statusLabel.setVisibility(View.VISIBLE);
                if(shipmoneyData.getCardStatus() !=null){
                    switch (shipmoneyData.getCardStatus().toLowerCase()) {
                        //NOT ACTIVE
                        case "0":
                            statusLabel.setTextColor(Color.parseColor("#FF0000"));
                            if(shipmoneyData.getCardType().equals("0")){
                                Picasso.with(this).load(DrawableIds.cardInactive).into(statusImage);
                            }else {
                                Picasso.with(this).load(DrawableIds.cardInactiveAlt).into(statusImage);
                            }
                            statusLabel.setText("NOT ACTIVE");
                            break;
                            //PRE ACTIVE
                        case "1":
                            statusLabel.setTextColor(Color.parseColor("#EBB109"));
                            if(shipmoneyData.getCardType().equals("0")){
                                Picasso.with(this).load(DrawableIds.cardPreActive).into(statusImage);
                            }else{
                                Picasso.with(this).load(DrawableIds.cardPreActiveAlt).into(statusImage);
                            }
                            statusLabel.setText("PRE ACTIVE");
                            break;
                            //ACTIVE
                        case "2":
                            statusLabel.setTextColor(Color.parseColor("#1AC902"));
                            if(shipmoneyData.getCardType().equals("0")){
                                Picasso.with(this).load(DrawableIds.cardActive).into(statusImage);
                            }else{
                                Picasso.with(this).load(DrawableIds.cardActiveAlt).into(statusImage);
                            }
                            statusLabel.setText("ACTIVE");
                            break;
                    }
                }
                detailText.setText(shipmoneyData.getBalance());
            } else {
                expanded = true;
                statusImage.setVisibility(View.VISIBLE);
                statusLabel.setVisibility(View.VISIBLE);
                Picasso.with(this).load(DrawableIds.cardInactiveAlt).into(statusImage);
                statusLabel.setText("NOT ACTIVE");
                detailText.setText("-");
            }

            Picasso.with(this).load(DrawableIds.hideIcon).into(expandImage);
            toggleLabel.setText("HIDE");

        } else {
            expanded = false;
            statusImage.setVisibility(View.INVISIBLE);
            statusLabel.setVisibility(View.INVISIBLE);

            detailText.setText(getString( StringIds.balanceHidden));
            Picasso.with(this).load(DrawableIds.viewIcon).into(expandImage);
            toggleLabel.setText("VIEW");
        }
    }

    private void showHelpDialog(View v) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShipmoneyActivity.this);
        View popupView = getLayoutInflater().inflate( LayoutIds.helpDialog, null);
        ToolbarHelper.applyDialogStyle(popupView, getApplicationContext());
        Button closeButton = popupView.findViewById( ViewIds.closeButton);

        closeButton.setOnClickListener(button -> dismissDialog(button));
        dialogBuilder.setView(popupView);
        if (dialog != null) {
            dialog.cancel();
        }
        dialog = dialogBuilder.create();

        dialog.show();
    }

    private void dismissDialog(View v){ dialog.dismiss(); }

    private boolean handleTabSelected(int position, boolean wasSelected) {
        Intent messageIntent;
        switch (position) {
            case 0:
                messageIntent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(messageIntent);
                finish();
                break;
            case 1: // Logout
            {
                AppHelper.clearUserToken(getApplicationContext());
                Intent preloginIntent = new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(preloginIntent);
                finish();
            }
            break;
            case 2:
                finish();
                break;
        }
        return true;
    }

    private static void handleNavigationPosition(int position) {
        return;
    }

    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));
        toolbar = findViewById( ViewIds.toolbar);

        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }

    @SuppressLint("ResourceAsColor")
    public void setupBottomNavigation() {
        bottomNavigation = findViewById( ViewIds.bottomNavigation);

        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.inboxIcon, ColorIds.navItem);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.menuIcon, ColorIds.navItem);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", DrawableIds.logoutIcon, ColorIds.navItem);

        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);

        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.primary));
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);

        bottomNavigation.setTitleState( AHBottomNavigation.TitleState.ALWAYS_SHOW);

        bottomNavigation.setCurrentItem(2);
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> handleTabSelected(position, wasSelected));

        bottomNavigation.setOnNavigationPositionListener(position -> handleNavigationPosition(position));
    }

    public void setNotificationBadge(int itemIndex, String value) {
        int notificationCount = -2;
        try {
            notificationCount = Integer.parseInt(value);
        } catch (NumberFormatException e) {

        }
        if (notificationCount != -2) {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(value, itemIndex);
        } else {
            bottomNavigation.setNotification("", itemIndex);
        }
    }
}
