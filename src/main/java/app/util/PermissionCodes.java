package app.util;

import android.Manifest;
import android.util.Patterns;

import java.util.regex.Pattern;

import lannero.mscp4e.R;

/**
 * Shared constants: the images of the feature slides and menu grids (drawable ids passed as a
 * Resource's image), the order of the social slides, the storage permissions asked with request
 * 1010, and the e-mail pattern of the personal data form.
 */
public final class PermissionCodes {

    public static final int IPM_ICON = R.drawable.ipm_icon;
    public static final int PAYSLIP_ICON = R.drawable.payslip_icon;
    public static final int CONTACTS_ICON = R.drawable.contacts_icon;
    public static final int BOARDING_PASS_ICON = R.drawable.boarding_pass_icon;

    public static final int CONNECT_IMAGE = R.drawable.connect_slide;
    public static final int CAREERS_IMAGE = R.drawable.careers_slide;
    public static final int WORLD_IMAGE = R.drawable.world_slide;
    public static final int VALUES_IMAGE = R.drawable.values_slide;
    public static final int DEFAULT_SOCIAL_IMAGE = R.drawable.social_slide;

    public static final int EMAIL_VALIDATION = R.drawable.email_validation_slide;
    public static final int IPM = R.drawable.ipm_slide;
    public static final int PAYSLIP = R.drawable.payslip_slide;
    public static final int RESOURCES = R.drawable.resources_slide;
    public static final int GRAPHIC_IMPROVEMENTS = R.drawable.graphic_improvements_slide;
    public static final int SHIPMONEY = R.drawable.shipmoney_slide;
    public static final int SECURE_CODE = R.drawable.secure_code_slide;
    public static final int OUR_VALUES = R.drawable.our_values_slide;

    public static final int FACEBOOK_ORDER = 4;
    public static final int INSTAGRAM_ORDER = 5;

    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final Pattern EMAIL_PATTERN = Patterns.EMAIL_ADDRESS;

    private PermissionCodes() {
    }
}
