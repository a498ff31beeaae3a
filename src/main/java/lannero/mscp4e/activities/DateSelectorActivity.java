package lannero.mscp4e.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import res.ColorIds;
import res.LayoutIds;
import res.ViewIds;

import java.util.ArrayList;

public class DateSelectorActivity extends AppCompatActivity {

    Typeface typeface;
    Toolbar toolbar;
    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        toolbar = findViewById(ViewIds.toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_date_selector);
        toolbar = findViewById(ViewIds.toolbar);
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        ArrayList<View> viewList = AppHelper.flattenViews(findViewById(ViewIds.container));

        for (View view : viewList) {
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            }
        }
        setupToolbar("", false);
    }
}
