/*
 * Shows a manually swiped slider of eight feature slides, each a ResourceSliderView built from a
 * Resource. The layout fades in on create. When a slide reports close through OnCloseListener, the
 * layout fades out and the activity finishes once that animation ends.
 */
package lannero.mscp4e.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;

import res.R;

import views.ResourceSliderView;

import app.util.PermissionCodes;

import lannero.mscp4e.models.Resource;

public class TestSliderActivity extends AppCompatActivity implements ResourceSliderView.OnCloseListener {

    /**
     * Slides appear in the order they are added, with the layout's custom indicator. Auto-cycling
     * is stopped so the user moves between slides by swiping.
     */
    private void setupSlider() {
        SliderLayout sliderShow = findViewById(R.id.slider);

        // Each Resource takes a title, a description, an image and an empty url.
        Resource emailValidation = new Resource("E-MAIL VALIDATION", " You will be able to validate your personal email. Remember that a validate personal email will be used by Crewport to send secure code to reset your password", PermissionCodes.EMAIL_VALIDATION, "");
        Resource ipm = new Resource("IPM", "You will be able to view your IPM", PermissionCodes.IPM, "");
        Resource payslip = new Resource("PAYSLIP", "You will be able to view your payslip", PermissionCodes.PAYSLIP, "");
        Resource resources = new Resource("RESOURCES", "You will be able to access on important resources", PermissionCodes.RESOURCES, "");
        Resource graphicImprovements = new Resource("GRAPHIC IMPROVEMENTS", "The graphic of the app was redesigned to improve user experience", PermissionCodes.GRAPHIC_IMPROVEMENTS, "");
        Resource shipmoney = new Resource("SHIPMONEY", "You will be able to receive shipmoney notifications and check your balance", PermissionCodes.SHIPMONEY, "");
        Resource secureCode = new Resource("SECURE CODE", "You will be able to request a secure code to change your password. Remember that this password is required to access on Crewport, Contoso Portal and E-Learning ", PermissionCodes.SECURE_CODE, "");
        Resource ourValues = new Resource("OUR VALUES", "View the Contoso values. Our values are the beating heart of our business", PermissionCodes.OUR_VALUES, "");

        // create a slider view for each resource
        ResourceSliderView emailValidationSlide = new ResourceSliderView(this, emailValidation, this);
        ResourceSliderView ipmSlide = new ResourceSliderView(this, ipm, this);
        ResourceSliderView payslipSlide = new ResourceSliderView(this, payslip, this);
        ResourceSliderView resourcesSlide = new ResourceSliderView(this, resources, this);
        ResourceSliderView graphicImprovementsSlide = new ResourceSliderView(this, graphicImprovements, this);
        ResourceSliderView shipmoneySlide = new ResourceSliderView(this, shipmoney, this);
        ResourceSliderView secureCodeSlide = new ResourceSliderView(this, secureCode, this);
        ResourceSliderView ourValuesSlide = new ResourceSliderView(this, ourValues, this);

        PagerIndicator sliderIndicator = findViewById(R.id.custom_indicator);
        sliderShow.setCustomIndicator(sliderIndicator);
        sliderShow.addSlider(emailValidationSlide);
        sliderShow.addSlider(ipmSlide);
        sliderShow.addSlider(payslipSlide);
        sliderShow.addSlider(resourcesSlide);
        sliderShow.addSlider(graphicImprovementsSlide);
        sliderShow.addSlider(shipmoneySlide);
        sliderShow.addSlider(secureCodeSlide);
        sliderShow.addSlider(ourValuesSlide);
        sliderShow.stopAutoCycle();
    }

    @Override
    public void onClose() {
        // clearAnimation drops any running animation, such as the fade-in, so the listener
        // attached here belongs to the fade-out that is started. finish() waits for the end of the
        // fade so the activity stays visible until it completes.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out_anim);
        View mainLayout = findViewById(R.id.sliderMainLayout);
        mainLayout.clearAnimation();
        mainLayout.setAnimation(animation);
        mainLayout.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mainLayout.startAnimation(animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_slider);

        // The slides are added before the fade-in starts, so they fade in together with the
        // layout.
        setupSlider();

        // Fade-in animation on main layout
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
        // Puts the freshly loaded fade-in at its start state before it runs on the main layout.
        animation.reset();

        View mainLayout = findViewById(R.id.sliderMainLayout);
        mainLayout.startAnimation(animation);
    }
}
