/*
 * Groups drawable resource ids under short names for the dashboard menu and the side menu. Each
 * field is only an alias for an R.drawable constant, so it can go wherever a drawable resource id
 * is expected, such as ContextCompat.getDrawable or ImageView.setImageResource. The class has no
 * state or logic. Adding a menu entry means adding a drawable resource and one field here.
 */
package app.util;

import lannero.mscp4e.R;

/**
 * Drawables of the dashboard menu, one per RegistryIcon the login response names, and the
 * feedback entry of the side menu.
 */
public final class MenuIcons {

    public static final int account = R.drawable.menu_account;
    public static final int approved = R.drawable.menu_approved;
    public static final int availability = R.drawable.menu_availability;
    public static final int bpass = R.drawable.menu_bpass;
    public static final int complaint = R.drawable.menu_complaint;
    public static final int contact = R.drawable.menu_contact;
    public static final int docWithSignature = R.drawable.menu_doc_with_signature;
    public static final int docWithoutSignature = R.drawable.menu_doc_without_signature;
    public static final int dpass = R.drawable.menu_dpass;
    public static final int ebook = R.drawable.menu_ebook;
    public static final int guFeedback = R.drawable.menu_gu_feedback;
    public static final int hrp = R.drawable.menu_hrp;
    public static final int info = R.drawable.menu_info;
    public static final int ipm = R.drawable.menu_ipm;
    public static final int joinToMe = R.drawable.menu_join_to_me;
    public static final int links = R.drawable.menu_links;
    public static final int mainDoc = R.drawable.menu_main_doc;
    public static final int news = R.drawable.menu_news;
    public static final int ourValues = R.drawable.menu_our_values;
    public static final int payslip = R.drawable.menu_payslip;
    public static final int registry = R.drawable.menu_registry;
    public static final int setting = R.drawable.menu_setting;
    public static final int shipMoney = R.drawable.menu_ship_money;
    public static final int survey = R.drawable.menu_survey;
    public static final int toBeApproved = R.drawable.menu_to_be_approved;
    public static final int toBeEvaluated = R.drawable.menu_to_be_evaluated;
    public static final int warnings = R.drawable.menu_warnings;
    public static final int workHours = R.drawable.menu_work_hours;

    /**
     * feedbackIdsEn stands apart from the menu icons above. Per the class comment, it belongs to
     * the feedback entry of the side menu.
     */
    public static final int feedbackIdsEn = R.drawable.feedback_ids_en;

    /**
     * The private constructor keeps the class as a holder of constants only; it is never
     * instantiated.
     */
    private MenuIcons() {
    }
}
