package lannero.mscp4e.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.squareup.picasso.Picasso;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import callbacks.IndexCallback;

import app.fragments.QuestionFragment;

import lannero.mscp4e.models.EvaluationInfo;
import lannero.mscp4e.models.EvaluationResponse;
import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.Skill;
import lannero.mscp4e.models.WsEvaluationResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsSendEvaluationRequest;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelfIpmActivity extends FragmentActivity implements IndexCallback {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private ArrayList slideFragments;
    private ArrayList evaluations;
    private EvaluationInfo evaluationInfo;
    private ProgressDialog progressDialog;
    private AHBottomNavigation bottomNavigation;
    private AlertDialog dialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge each time this screen returns to the foreground.
        loadUnreadNotifications();
    }

    private void loadUnreadNotifications() {
        ApiService apiService = ServiceGenerator.createService(ApiService.class,
                AppHelper.buildHeaders(getApplicationContext(), false, true));
        Call<WsGetUnreadNotificationsResponse> call = apiService.p4eoGetUnreadNotifications(
                AppHelper.getEmployeeId(getApplicationContext()));
        call.enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onResponse(Call<WsGetUnreadNotificationsResponse> call,
                                   Response<WsGetUnreadNotificationsResponse> response) {
                WsGetUnreadNotificationsResponse getUnreadNotificationsResponse = response.body();
                if (getUnreadNotificationsResponse != null) {
                    GetUnreadNotificationsResponse unreadNotificationsResponse = getUnreadNotificationsResponse.getResponse();
                    if (unreadNotificationsResponse != null) {
                        long errorCode = unreadNotificationsResponse.getCode();
                        if (errorCode == 0L) {
                            String unreadMessages = unreadNotificationsResponse.getResult();
                            if (unreadMessages != null) {
                                int unreadMessagesValue = -1;
                                try {
                                    unreadMessagesValue = Integer.parseInt(unreadMessages);
                                } catch (NumberFormatException nfe) {
                                    //pass
                                }
                                if (unreadMessagesValue != -1) {
                                    if (unreadMessagesValue == 0) {
                                        // Zero is sent as "null" so setNotificationBadge fails to
                                        // parse it and clears the badge instead of showing "0".
                                        setNotificationBadge (0, "null");
                                    } else {
                                        setNotificationBadge (0, unreadNotificationsResponse.getResult());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<WsGetUnreadNotificationsResponse> call, Throwable t) {}
        });
    }

    private static void onNavigationPosition(int position) {

    }

    /**
     * Positions follow the addItem order: 0 Inbox, 1 Logout, 2 Menu. Always returns true.
     */
    private boolean onTabSelected(int position, boolean wasSelected) {

        Intent intent;

        switch (position) {
            case 0: //Inbox
                intent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(intent);
                finish();
                break;
            case 1: //Logout
                AppHelper.clearUserToken(getApplicationContext());
                intent = new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case 2: //Menu
                finish();
                break;
        }
        return true;
    }

    /**
     * Weak references to every fragment passed to onAttachFragment, so this list does not keep
     * detached fragments alive.
     */
    final List fragmentRefs = new ArrayList();


    /**
     * Builds one QuestionFragment per evaluation into the activity's slideFragments, not into a
     * list of its own, and getItem reads that same list. getCount returns count, so count must not
     * exceed the number of slides built. A second adapter would append after the first set,
     * because slideFragments is only reset in onCreate.
     */
    protected class SlidePagerAdapter extends FragmentStatePagerAdapter {
        final ArrayList evaluations;
        final int count;
        public SlidePagerAdapter(FragmentManager fm, ArrayList evaluations, int count) {
            super(fm);
            this.count = count;
            this.evaluations = evaluations;
            for (int i = 0; i < this.evaluations.size(); i++) {
                QuestionFragment slide = QuestionFragment.newInstance(
                        i, (EvaluationInfo) this.evaluations.get(i), count);
                // The bundle of newInstance, which the fragment is re-created from after a restart.
                // onValuesSet reads "question_number" from it to map a fragment back to its
                // evaluation, and looks in the same bundle for "selected".
                Bundle bundle = slide.getArguments();
                bundle.putInt("question_number", i);
                slide.setArguments(bundle);
                slideFragments.add(slide);
            }
        }

        @Override
        public int getCount() { return count; }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) slideFragments.get(position);
        }
    }

    /**
     * Returns only fragments still reachable, in attach order rather than page order.
     */
    public List getFragments() {

        List result = new ArrayList();

        for (Object fragmentRef : fragmentRefs) {

            Fragment fragment = (Fragment) ((WeakReference) fragmentRef).get();

            if (fragment != null) {
                result.add(fragment);
            }
        }
        return result;
    }

    /**
     * Moves to the slide after the given index. For example, 2 goes to page 3.
     */
    private void goToSlide(int index) {
        viewPager.setCurrentItem(index + 1);
    }

    @Override
    public void onIndexSelected (int selected) {
    }

    @Override
    public void onIndexChanged (int changed) {
        Handler handler = new Handler();
        // Advances 300 ms later rather than at once.
        handler.postDelayed(() -> this.goToSlide(changed), 300);
    }

    @Override
    public void onCountChanged (int currentCount) {
        // Converts a one-based count to a zero-based page. For example, 3 goes to page 2.
        viewPager.setCurrentItem(currentCount - 1);
    }


    private void onDialogOk (DialogInterface dialogInterface, int button) {
        this.dialog.dismiss();
    }

    public void setNotificationBadge (int tab, String number) {
        int count = -2;
        try {
            count = Integer.parseInt(number);
        } catch (NumberFormatException nfe){
            //pass
        }
        // -2 means the text did not parse, as with "null", so the badge text is cleared. A literal
        // "-2" also clears it.
        if (count != -2) {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(number, tab);
        } else {
            bottomNavigation.setNotification("", tab);
        }
    }

    @Override
    public void onValuesSet(String option, String comment) {
        // The cast holds because getFragments builds an ArrayList.
        ArrayList addedFragments = (ArrayList) this.getFragments();
        boolean hasUnansweredQuestion = false;
        ArrayList skillList = new ArrayList();
        for (Object objFragment : addedFragments) {
            Fragment f = (Fragment) objFragment;
            if (!(f instanceof QuestionFragment)) continue;
            QuestionFragment fragment = (QuestionFragment) f;
            // Stays 0 when the arguments or the key are missing, since the caught exception leaves
            // the default. Such a fragment is then mapped to the first evaluation.
            int position = 0;
            try {
                position = (int) fragment.getArguments().get("question_number");
            } catch (Exception e) {
            }
            Skill skill = new Skill(((EvaluationInfo) evaluations.get(position)).getPkSkill());
            // The last position is the appended final slide, so it is neither scored nor checked
            // for an answer.
            if (position != evaluations.size() - 1) {
                String selected = (String) fragment.getArguments().get("selected");
                // Maps U=1, D=2, M=3, E=4, O=5. Any other non-empty letter adds the skill without
                // a score. A missing or empty selection on any question sets hasUnansweredQuestion, and nothing
                // is sent.
                if (selected != null && !selected.isEmpty()) {
                    if (selected.equals("U"))
                        skill.setSelfScore("1");
                    if (selected.equals("D"))
                        skill.setSelfScore("2");
                    if (selected.equals("M"))
                        skill.setSelfScore("3");
                    if (selected.equals("E"))
                        skill.setSelfScore("4");
                    if (selected.equals("O"))
                        skill.setSelfScore("5");
                    // Remove-then-add keeps one entry per skill only as far as Skill.equals treats
                    // them as equal. The same fragment can be listed twice if it was attached
                    // twice.
                    if (!skillList.isEmpty())
                        skillList.remove(skill);
                    skillList.add(skill);
                } else {
                    hasUnansweredQuestion = true;
                }
            }
        }
        if (hasUnansweredQuestion) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SelfIpmActivity.this);
            dialogBuilder.setTitle("ERROR");
            dialogBuilder.setMessage(getString(StringIds.unanswered_questions));
            dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, button) -> onDialogOk(dialog, button));
            // Cancel any earlier dialog before the field is overwritten, so none is left open
            // without a reference.
            if (dialog != null)
                dialog.cancel();
            dialog = dialogBuilder.create();
            dialog.show();
        } else  {
            if (progressDialog != null)
                progressDialog.cancel();
            progressDialog = new ProgressDialog(SelfIpmActivity.this);
            progressDialog.setMessage(getString(StringIds.loading));
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays up until a callback dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            HashMap headers = AppHelper.buildHeaders(getApplicationContext(), false, true);
            WsSendEvaluationRequest request = new WsSendEvaluationRequest(skillList, evaluationInfo.getDuty(),
                    evaluationInfo.getPkIpm(), evaluationInfo.getPkSpecificDuty());
            ApiService apiService = ServiceGenerator.createService(ApiService.class, headers);
            Call<WsEvaluationResponse> call = apiService.p4eoEvaluation(request);
            call.enqueue(new Callback<WsEvaluationResponse>() {

                @Override
                public void onResponse(Call<WsEvaluationResponse> call, Response<WsEvaluationResponse> response) {

                    WsEvaluationResponse wsResponse = response.body();
                    progressDialog.dismiss();

                    if (wsResponse != null) {
                        EvaluationResponse evaluationResponse = wsResponse.getResponse();
                        if (evaluationResponse != null) {
                            // Error code "0" returns RESULT_OK with "message", which is empty when
                            // the server sent none. "1000" clears the session and opens the
                            // prelogin screen with "view_error". Any other code shows it with its
                            // message.
                            if (evaluationResponse.getCode().equals("0")) {
                                Intent intent = new Intent();
                                if (evaluationResponse.getMessage() != null) {
                                    intent.putExtra("message", evaluationResponse.getMessage());
                                } else {
                                    intent.putExtra("message", "");
                                }
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else if (evaluationResponse.getCode().equals("1000")) {
                                AppHelper.clearUserToken(getApplicationContext());
                                Intent intent = new Intent(getApplicationContext(), PreloginActivity.class);
                                intent.putExtra("view_error", evaluationResponse.getMessage());
                                startActivity(intent);
                                finish();
                            } else {
                                AppHelper helper = new AppHelper();
                                if (evaluationResponse.getMessage() != null) {
                                    helper.showInfoDialog(SelfIpmActivity.this, "Error", evaluationResponse.getCode()
                                            + " - " + evaluationResponse.getMessage());
                                } else {
                                    helper.showInfoDialog(SelfIpmActivity.this, "Error", "1008 - System Error");
                                }
                            }
                        } else {
                            AppHelper helper = new AppHelper();
                            helper.showInfoDialog(SelfIpmActivity.this, "Error", "1008 - System Error");
                        }
                    } else {
                        // With no body, 4xx shows the 1004 text, 5xx shows the 1008 text, and
                        // anything else shows the generic error.
                        final int statusCode = response.code();
                        if (statusCode >= 400 && statusCode < 500) {
                            AppHelper helper = new AppHelper();
                            helper.showInfoDialog(SelfIpmActivity.this, "Error", "1004 (" +
                                    statusCode + ") - Connection timeout. \nPlease check your network connection and try again.");
                        } else if (statusCode >= 500 && statusCode < 600) {
                            AppHelper helper = new AppHelper();
                            helper.showInfoDialog(SelfIpmActivity.this, "Error", "1008 (" +
                                    statusCode + ") - Response timeout.\nPlease check your network connection and try again");
                        } else {
                            AppHelper helper = new AppHelper();
                            helper.showInfoDialog(SelfIpmActivity.this, "Error", "1008 - System Error");
                        }
                    }
                }

                @Override
                public void onFailure(Call<WsEvaluationResponse> call, Throwable t) {
                    //BAD CONNECTION
                    progressDialog.dismiss();
                    call.cancel();
                    AppHelper helper = new AppHelper();
                    helper.showInfoDialog(SelfIpmActivity.this, "Error", "1004 - Service unreachable");
                }
            });
        }
    }

    @Override
    public void onAttachFragment (Fragment fragment) {
        // Records every attached fragment, not only question slides. onValuesSet filters them by
        // type.
        fragmentRefs.add(new WeakReference(fragment));
    }

    private void dismissDialog(View v) {
        dialog.dismiss();
    }

    private void showHelpDialog (Typeface typeface, View v) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SelfIpmActivity.this);
        final View alertView = getLayoutInflater().inflate(LayoutIds.l_help_self_ipm, null);
        final Button okButton  = alertView.findViewById(ViewIds.ok);
        ArrayList views = AppHelper.flattenViews(alertView);
        for (Object view : views) {
            if ((view instanceof TextView)) {
                ((TextView) view).setTypeface(typeface);
            }
            if ((view instanceof Button)) {
                ((Button) view).setTypeface(typeface);
            }
        }
        okButton.setOnClickListener(btnView -> dismissDialog(btnView));
        alertBuilder.setView(alertView);
        if (dialog != null)
            dialog.cancel();
        dialog = alertBuilder.create();
        dialog.show();
    }

    public void setupToolbar (String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,
                ColorIds.colorPrimary));
        toolbar = findViewById(ViewIds.toolbar);
        // The toolbar may be absent from the layout, in which case title, background and click
        // handling are skipped.
        if(toolbar != null){

            if (title == null || title.isEmpty()) {
                toolbar.setTitle("");
            } else {
                toolbar.setTitle(title);
            }
            double scaleFactor = AppHelper.getSmallestScreenWidthDp(getWindowManager());
            // Width bands: up to 320 is small, 321 to 360 is medium, and above 360 is large. For
            // example, 360 is medium and 361 is large.
            if (scaleFactor  > 320  &&  scaleFactor <= 360) {
                toolbar.setBackground(ContextCompat.getDrawable(this,
                        DrawableIds.toolbarBackgroundMedium));
            } else if (scaleFactor <= 320) {
                toolbar.setBackground(ContextCompat.getDrawable(this,
                        DrawableIds.toolbarBackgroundSmall));
            } else {
                toolbar.setBackground(ContextCompat.getDrawable(this,
                        DrawableIds.toolbarBackgroundLarge));
            }

            toolbar.setOnClickListener(v -> {
                onToolbarBack(hideNavAction, v);
            });
        }

    }

    /**
     * Always finishes. Only when hideNavAction is false does it also open the dashboard, and onCreate
     * passes true.
     */
    private void onToolbarBack (boolean hideNavAction, View v) {
        finish();
        if (!hideNavAction) {
            startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
        }
    }

    public void setupBottomNavigation() {
        bottomNavigation = findViewById(ViewIds.bottomNavigation);

        // Create items
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem(
                "Inbox", DrawableIds.ic_inbox, ColorIds.navigationItem);
        AHBottomNavigationItem menuItem =
                new AHBottomNavigationItem("Menu", DrawableIds.ic_menu, ColorIds.navigationItem);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout",
                DrawableIds.ic_logout, ColorIds.navigationItem);

        // Add items
        bottomNavigation.addItem(inboxItem);
        // Logout is added before Menu. onTabSelected and setCurrentItem(2) depend on this index
        // order.
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);

        // Set background color
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this,
                ColorIds.colorPrimary));

        // Change colors
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));

        // Force to tint the drawable (useful for font with icon for example).
        bottomNavigation.setForceTint(true);

        // Manage titles.
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Set current item programmatically.
        bottomNavigation.setCurrentItem(2);

        // Registered after setCurrentItem(2), so the initial selection does not reach
        // onTabSelected and finish this screen.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> this.onTabSelected(position, wasSelected));
        bottomNavigation.setOnNavigationPositionListener(position -> onNavigationPosition(position));

    }

    public void deleteSelfIpm (View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(LayoutIds.a_self_ipm);
        toolbar = findViewById(ViewIds.toolbar);
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        // May be null when the extra is missing, which is checked before loading.
        evaluationInfo = (EvaluationInfo) getIntent().getSerializableExtra("evaluation");
        TextView titleView = findViewById(ViewIds.selfappraisal_title_textView);
        titleView.setTypeface(regularFont);
        titleView.setTextColor(Color.parseColor("#C1A371"));
        TextView helpButton = findViewById(ViewIds.helpText);
        helpButton.setTypeface(regularFont);
        TextView subTitleView = findViewById(ViewIds.headerText);
        subTitleView.setTypeface(regularFont);
        WeakReference imageBackground = new WeakReference(
                findViewById(ViewIds.evaluation_background_imageView)
        );
        Picasso.with(this).load(DrawableIds.evaluation_background).into(
                (ImageView) imageBackground.get());
        helpButton.setOnClickListener(v -> showHelpDialog(regularFont, v));
        setupToolbar(null, true);
        setupBottomNavigation();

        viewPager = findViewById(ViewIds.question_pager);
        // Must exist before SlidePagerAdapter is built, since its constructor appends to this
        // list.
        slideFragments = new ArrayList();
        HashMap params = AppHelper.buildHeaders(getApplicationContext(),
                false, true);
        if (evaluationInfo != null && evaluationInfo.getPkSpecificDuty() != null
                && !evaluationInfo.getPkSpecificDuty().isEmpty()) {
            if (progressDialog != null)
                progressDialog.cancel();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(StringIds.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            ApiService apiService = ServiceGenerator.createService(ApiService.class, params);
            Call<WsEvaluationResponse> call = apiService.p4eoEvaluation(
                    AppHelper.getEmployeeId(getApplicationContext()),
                    "3", "", evaluationInfo.getPkSpecificDuty());
            call.enqueue(new Callback<WsEvaluationResponse>() {

                @Override
                public void onResponse(Call<WsEvaluationResponse> call, Response<WsEvaluationResponse> response) {
                    progressDialog.dismiss();
                    WsEvaluationResponse wsEvaluationResponse = response.body();
                    if (wsEvaluationResponse != null) {
                        EvaluationResponse evaluationResponse = wsEvaluationResponse.getResponse();
                        if (evaluationResponse != null) {
                            // "1000" clears the session as the send does, and any other error code
                            // is shown. A null or empty list leaves the pager without an adapter
                            // and shows no message.
                            if ("1000".equals(evaluationResponse.getCode())) {
                                AppHelper.clearUserToken(getApplicationContext());
                                Intent intent = new Intent(getApplicationContext(), PreloginActivity.class);
                                intent.putExtra("view_error", evaluationResponse.getMessage());
                                startActivity(intent);
                                finish();
                            } else if (!"0".equals(evaluationResponse.getCode())) {
                                AppHelper helper = new AppHelper();
                                helper.showInfoDialog(SelfIpmActivity.this, "Error", evaluationResponse.getMessage() != null
                                        ? evaluationResponse.getCode() + " - " + evaluationResponse.getMessage() : "1008 - System Error");
                            } else if (evaluationResponse.getEvaluations() != null && (!evaluationResponse.getEvaluations().isEmpty())) {
                                // Appends a "finalSlide" entry, so pages = questions + 1. For
                                // example, 5 questions give 6 pages, and index 5 is the one
                                // onValuesSet never scores.
                                evaluations = evaluationResponse.getEvaluations();
                                // add finish slide
                                evaluations.add(new EvaluationInfo("finalSlide"));
                                pagerAdapter = new SlidePagerAdapter(getFragmentManager(), evaluations, evaluations.size());
                                viewPager.setAdapter(pagerAdapter);
                                // Every page change rebuilds the options menu.
                                viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                                    @Override
                                    public void onPageSelected(int position) {
                                        invalidateOptionsMenu();
                                    }
                                });
                            }
                        }
                    }
                }
                @Override
                public void onFailure(Call<WsEvaluationResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    call.cancel();
                    AppHelper helper = new AppHelper();
                    helper.showInfoDialog(SelfIpmActivity.this, "Error", "1004 - Service unreachable");
                }
            });
        } else {
            AppHelper helper = new AppHelper();
            helper.showInfoDialog(SelfIpmActivity.this, "Error",
                    evaluationInfo != null ? "1008 - System Error" : "1004 - Service unreachable");
        }
    }
}
