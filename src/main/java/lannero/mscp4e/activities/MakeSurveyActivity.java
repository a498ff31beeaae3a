/*
 * Runs one survey as a paged screen: it loads the questions of the Survay passed in the intent,
 * shows one SurveyQuestionFragment per page, and posts the collected scores and a comment to the
 * service. The questions callback puts an optional intro slide first and a final slide last.
 * SurveyPagerAdapter then fills the shared fragments list in page order. Fragments call back
 * through IndexCallback: onIndexChanged and onCountChanged move the pager, and onValuesSet reads
 * each attached fragment's question_number and score to build the send request. A bottom bar
 * offers Inbox, Logout and Menu, with an unread badge on Inbox.
 */
package lannero.mscp4e.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import res.R;

import app.fragments.SurveyQuestionFragment;
import app.util.AppHelper;
import app.util.ToolbarHelper;

import callbacks.IndexCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lannero.mscp4e.customviews.LockedViewPager;
import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.SaveSurvey;
import lannero.mscp4e.models.Survay;
import lannero.mscp4e.models.SurvayResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsSendSurveyRequest;
import lannero.mscp4e.models.WsSurvayResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MakeSurveyActivity extends FragmentActivity implements IndexCallback {
    private final String logTag = MakeSurveyActivity.class.getSimpleName();
    private LockedViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private AlertDialog deleteDialog;
    private View overlayView;
    /**
     * Employee id read in onCreate. It is the path argument of the unread-notifications call and
     * is also put into every SaveSurvey and the send request.
     */
    private String userId;
    /**
     * Shared by the questions load and the survey send. Each one cancels the previous dialog
     * before replacing this field, and the callbacks dismiss whichever dialog is current.
     */
    private ProgressDialog progressDialog;
    /**
     * The survey from the intent extra "survay". Its getPkSurvey() keys both the questions request
     * and the send request.
     */
    private Survay survey;
    private Toolbar toolbar;
    /**
     * Set from the questions response. It holds the server questions plus an optional leading
     * intro slide and a trailing final slide, so an index here equals a pager position and a
     * fragment's question_number.
     */
    private ArrayList surveys;
    /**
     * Strong list of the pager's fragments in page order. SurveyPagerAdapter's constructor appends
     * to it and its getItem reads it by position, so it must be empty before the adapter is built.
     */
    private ArrayList fragments;
    /**
     * Weak references to each framework fragment attached to this activity, added in
     * onAttachFragment. getAttachedFragments skips references that have already been cleared.
     */
    final List attachedFragments = new ArrayList<>();
    private AHBottomNavigation bottomNavigation;
    private RelativeLayout rootLayout;

       /**
        * Asks the service for the unread count of userId and shows it on tab 0, Inbox. Example:
        * result "3" gives the badge "3". Result "0" is passed on as "null", which
        * showNotificationBadge cannot parse, so the notification text is set empty. A non-numeric
        * result changes nothing.
        */
       private void fetchUnreadNotifications () {
        HashMap headers = AppHelper.buildHeaders(getApplicationContext(), false, true);
        ApiService service = ServiceGenerator.createService(ApiService.class, headers);
        Call<WsGetUnreadNotificationsResponse> call = service.p4eoGetUnreadNotifications(userId);

        call.enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onResponse(Call<WsGetUnreadNotificationsResponse> call, Response<WsGetUnreadNotificationsResponse> response) {
                // Retrofit gives a null body for an unsuccessful HTTP response, and then nothing
                // is updated.
                WsGetUnreadNotificationsResponse output = response.body();

                if (output != null) {
                    GetUnreadNotificationsResponse jsonResponse = output.getResponse();
                    if (jsonResponse != null) {
                        if (jsonResponse.getCode() == 0) {
                            if (jsonResponse.getResult() != null) {
                                // -1 marks an unparseable result. The empty catch leaves it in
                                // place, so neither badge branch runs.
                                int count = -1;
                                try {
                                    count = Integer.parseInt(jsonResponse.getResult());
                                } catch (NumberFormatException e) {

                                }

                                if (count != -1) {
                                    if (count == 0) {
                                        showNotificationBadge(0, "null");
                                    } else {
                                        showNotificationBadge(0, jsonResponse.getResult());
                                    }
                                }
                             }
                        }
                    }
                }

            }

            // A failed call is ignored, so the badge keeps its previous state.
            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    /**
     * Positions follow the addItem order in setupBottomNavigation: 0 Inbox, 1 Logout, 2 Menu.
     * Returns true for every position.
     */
    private boolean onBottomTabSelected(int position, boolean wasSelected) {
        switch (position) {
            case 0:
                Intent messagesIntent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(messagesIntent);
                finish();
                break;
            case 1:
                AppHelper.clearUserToken(getApplicationContext());

                // NEW_TASK together with CLEAR_TASK empties the task's back stack, so after logout
                // Back cannot return to screens opened with the cleared token.
                Intent prelogin = new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(prelogin);
                finish();
                break;
            case 2:
                // Menu only closes this screen, returning to the activity below it.
                finish();
                break;
        }
        return true;
    }
    private static void onNavigationPosition(int position) {

    }

    /**
     * Moves one page past the reported index, e.g. index 2 shows page 3.
     */
    private void moveToNextPage(int position) {
        viewPager.setCurrentItem(position+1);
    }
    private void dismissDeleteDialog(View view) {
        deleteDialog.dismiss();
    }
    private void closeActivity(View view) {
        finish();
    }

    private void onToolbarNavigate(boolean hideNavAction, View view) {
        // The activity is finished first in both cases. The dashboard is opened only when
        // hideNavAction is false, and this activity passes true.
        finish();

        if (!hideNavAction) {
            Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(dashboard);
        }
    }
    /**
     * Builds the three tabs, colours them, marks Menu as current and routes tab taps to
     * onBottomTabSelected.
     */
    public void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.active_alerts_bottom_navigation);

// Create items
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", R.drawable.ic_messages_bottom, R.color.colorAccent);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", R.drawable.ic_menu_bottom, R.color.colorAccent);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", R.mipmap.ic_logout_bottom, R.color.colorAccent);

// Add items

        bottomNavigation.addItem(inboxItem);
        // Logout is added before Menu, so positions are 0 Inbox, 1 Logout, 2 Menu.
        // onBottomTabSelected and the badge on tab 0 depend on this order.
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);

        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // Accent and inactive colours are both white, so the selected tab is not set apart by
        // colour.
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));

        // Force to tint the drawable
        bottomNavigation.setForceTint(true);

        // Manage titles
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Marks Menu as current. The listeners are registered only afterwards, so this call never
        // reaches onBottomTabSelected and cannot finish the activity.
        bottomNavigation.setCurrentItem(2);

        // Set listeners
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> onBottomTabSelected(position, wasSelected));
        bottomNavigation.setOnNavigationPositionListener(position -> onNavigationPosition(position));
    }
    /**
     * Returns a new list holding only the fragments whose weak references are still set. The cast
     * is unchecked because attachedFragments is a raw List.
     */
    public List getAttachedFragments() {
        List notNullFragments = new ArrayList<>();
        for (WeakReference<Fragment> ref : (List<WeakReference<Fragment>>) attachedFragments) {
            Fragment f = ref.get();
            if (f != null) {
                notNullFragments.add(f);
            }
        }
        return notNullFragments;
    }

    /**
     * A title that parses as an int is shown in a red badge on the given tab. Any other title,
     * such as "null" or "", sets an empty notification text. -2 only marks the not-parsed case.
     */
    public void showNotificationBadge(int tab, String title) {
        int count = -2;
        try {
            count = Integer.parseInt(title);
        } catch (NumberFormatException e) {

        }
        if (count != -2) {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(title, tab);
        } else {
            bottomNavigation.setNotification("", tab);
        }
    }

    @Override
    public void onIndexChanged(int index) {
        // The page change is posted 300 ms later rather than done at once. new Handler() binds to
        // the calling thread's Looper, so this must run on a thread that has one, such as the main
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> moveToNextPage(index), 300);
    }

    /**
     * Colours the status bar, sets the title (empty for null or ""), picks a shadow background by
     * smallest screen width, and makes a tap anywhere on the toolbar call onToolbarNavigate.
     */
    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();

        // setStatusBarColor takes effect only while the window draws system bar backgrounds, so
        // this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        toolbar = findViewById(R.id.make_survey_toolbar);
        if (toolbar != null) {
            if (title != null && !title.isEmpty()) {
                toolbar.setTitle(title);
            } else {
                toolbar.setTitle("");
            }

            double screenWidth = AppHelper.getSmallestScreenWidthDp(getWindowManager());
            // Widths in dp: 320 or less gets the extra-small shadow, above 320 up to 360 the small
            // one, and above 360 the regular toolbar shadow. For example, 360 gets small and 411
            // gets regular.
            if (screenWidth > 320 && screenWidth <= 360) {
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.drop_shadow_small));
            } else if (screenWidth <= 320) {
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.drop_shadow_xsmall));
            } else {
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.toolbar_shadow));
            }

            toolbar.setOnClickListener(view -> onToolbarNavigate(hideNavAction, view));
        }
    }

    @Override
    public void onIndexSelected(int index) {

    }

    /**
     * Builds one SaveSurvey for each attached question fragment whose arguments hold a score. It
     * then posts them with the comment and closes the screen on success.
     */
    @Override
    public void onValuesSet(String option, String comment) {
        final List fragments = getAttachedFragments();

        ArrayList surveyDetails = new ArrayList<>();
        SaveSurvey surveyAnswer;

        for (Object fragment: fragments) {
            if (fragment instanceof SurveyQuestionFragment) {
                SurveyQuestionFragment surveyFragment = (SurveyQuestionFragment) fragment;

                int questionNumber = 0;
                try {
                    // A missing key yields null, and unboxing it to int throws. The catch then
                    // leaves the fragment read as question 0.
                    questionNumber = (int) surveyFragment.getArguments().get("question_number");
                } catch (Exception e) {
                    Log.w(logTag, "surveyFragment.getArguments().get(ARG_PAGE) Error:"+e);
                }

                int totalQuestions = surveys.size();

                // questionNumber indexes surveys, which includes any intro slide, so it is a pager
                // position rather than a plain server question index.
                surveyAnswer = new SaveSurvey(((Survay)surveys.get(questionNumber)).getPkSurveyDetail(), userId);
                // the last page is the final slide and carries no score
                if (questionNumber != totalQuestions-1) {
                    Integer score = 0;
                    try {
                        // A missing "score" key gives null without throwing, and that fragment's
                        // answer is then left out.
                        score = (Integer) surveyFragment.getArguments().get("score");
                        Log.d(logTag, "Question n°"+questionNumber +" with score:"+score);
                    } catch (Exception e) {
                        Log.w(logTag, "Error in surveyFragment.getArguments().get(score) " + e);
                    }

                    if (score != null) {
                        surveyAnswer.setScore(score.toString());

                        // Removes an entry equal to this one, as judged by SaveSurvey's equals,
                        // before the new answer is added.
                        if (!surveyDetails.isEmpty()) {
                            surveyDetails.remove(surveyAnswer);
                        }
                        surveyDetails.add(surveyAnswer);
                    }
                }

            }
        }

        // Cancelling first keeps a single progress dialog on screen if a previous one is still
        // showing.
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        progressDialog = new ProgressDialog(MakeSurveyActivity.this);
        progressDialog.setMessage(getString(R.string.server_commination));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so Back cannot remove it; only the response or failure callback
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        HashMap headers = AppHelper.buildHeaders(getApplicationContext(), false, true);

        // this.survey is the Survay from the intent; the request is keyed by that survey's
        // getPkSurvey().
        WsSendSurveyRequest request = new WsSendSurveyRequest(this.survey.getPkSurvey(), surveyDetails, comment, userId);

        ApiService service = ServiceGenerator.createService(ApiService.class, headers);
        Call<WsSurvayResponse> call = service.p4eoSendSurvey(request);

        call.enqueue(new Callback<WsSurvayResponse>() {
            @Override
            public void onResponse(Call<WsSurvayResponse> call, Response<WsSurvayResponse> response) {
                progressDialog.dismiss();
                WsSurvayResponse output = response.body();

                if (output != null) {
                    SurvayResponse jsonResponse = output.getResponse();

                    if (jsonResponse != null) {
                        if (jsonResponse.getCode() == 0) {
                            // Success returns the server message to the caller under "message"
                            // with RESULT_OK and closes the survey.
                            Intent intent = new Intent();
                            intent.putExtra("message", jsonResponse.getMessage());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            AppHelper appHelper = new AppHelper();
                            // Shows "code - message", e.g. code 7 with message X gives "7 - X".
                            // The fixed 1008 text is used when the message is null.
                            appHelper.showInfoDialog(MakeSurveyActivity.this, "Error",
                                    (jsonResponse.getMessage() != null) ? (jsonResponse.getCode() + " - " + jsonResponse.getMessage()) : "1008 - System Error");
                        }
                    } else {
                        AppHelper appHelper = new AppHelper();
                        appHelper.showInfoDialog(MakeSurveyActivity.this, "Error", "1008 - System Error");
                    }
                } else {
                    AppHelper appHelper = new AppHelper();
                    appHelper.showInfoDialog(MakeSurveyActivity.this, "Error", "1008 - System Error");
                }
            }

            @Override
            public void onFailure(Call<WsSurvayResponse> call, Throwable t) {
                progressDialog.dismiss();

                // Marks the failed call as cancelled before the unreachable-service dialog is
                // shown.
                call.cancel();

                AppHelper appHelper = new AppHelper();
                appHelper.showInfoDialog(MakeSurveyActivity.this, "Error", "1004 - Service unreachable");
            }
        });
    }


    @Override
    public void onCountChanged (int count) {
        // A count of 3 selects pager index 2.
        viewPager.setCurrentItem(count-1);
    }

    /**
     * Has the public, single-View signature that android:onClick needs. Shows a confirmation
     * dialog in which No dismisses it and Yes finishes the activity without sending any answer.
     */
    public void deleteSurvey (View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MakeSurveyActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View prompt = inflater.inflate(R.layout.dialog_delete_survey, null);

        TextView title = prompt.findViewById(R.id.confirmation_title);
        title.setText("Survey App");
        TextView message = prompt.findViewById(R.id.confirmation_message);
        message.setText(getString(R.string.delete_survey_confirmation));

        Button no = prompt.findViewById(R.id.no_button);
        Button yes = prompt.findViewById(R.id.yes_button);

        no.setText(getString(android.R.string.no));
        yes.setText(getString(android.R.string.yes));

        ToolbarHelper.applyDialogStyle(prompt, getApplicationContext());

        no.setOnClickListener(view1 -> dismissDeleteDialog(view1));
        yes.setOnClickListener(view1 -> closeActivity(view1));

        alertDialogBuilder.setView(prompt);

        // Only one delete dialog is kept: the old one is cancelled before the field is replaced,
        // and dismissDeleteDialog acts on the current one.
        if (deleteDialog != null) {
            deleteDialog.cancel();
        }
        deleteDialog = alertDialogBuilder.create();
        deleteDialog.show();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // The adapter uses getFragmentManager(), so its framework fragments arrive here. Weak
        // references keep this list from holding them alive.
        attachedFragments.add(new WeakReference<Fragment>(fragment));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_survey);

        overlayView = findViewById(R.id.survey_overlay);
        rootLayout = findViewById(R.id.make_survey_layout);

        userId = AppHelper.getEmployeeId(MakeSurveyActivity.this);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        ImageView titleFixPic = findViewById(R.id.title_fix_pic);
        ToolbarHelper.tintImageView(this, titleFixPic, R.color.colorPrimary);

        // Read before the description and the questions request, which both use it.
        survey = (Survay) getIntent().getSerializableExtra("survay");
        TextView title = findViewById(R.id.survey_title);
        title.setTypeface(typeface, Typeface.BOLD);

        TextView description = findViewById(R.id.survey_description);
        description.setText((survey != null && survey.getDescription() != null) ? survey.getDescription() : "");
        description.setTypeface(typeface);

        // A null title gives an empty toolbar title. With true, a toolbar tap only finishes this
        // activity.
        setupToolbar(null, true);

        // Must be a new empty list before the adapter is built, because SurveyPagerAdapter appends
        // to it and getItem reads it by page position.
        this.fragments = new ArrayList();

        // Must run before the questions response arrives, because that callback calls
        // fetchUnreadNotifications, whose badge update uses bottomNavigation.
        setupBottomNavigation();

        viewPager = findViewById(R.id.make_survey_view_pager);

        final HashMap headers = AppHelper.buildHeaders(getApplicationContext(), false, true);

        if (progressDialog != null) {
            progressDialog.cancel();
        }

        progressDialog = new ProgressDialog(MakeSurveyActivity.this);
        progressDialog.setMessage(getString(R.string.server_commination));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiService service = ServiceGenerator.createService(ApiService.class, headers);
        // Everything that depends on the questions, including the pager adapter, is set up in this
        // callback.
        Call<WsSurvayResponse> call = service.p4eoSurvayQuestions(survey.getPkSurvey());

        call.enqueue(new Callback<WsSurvayResponse>() {
            @Override
            public void onResponse(Call<WsSurvayResponse> call, Response<WsSurvayResponse> response) {
                progressDialog.dismiss();
                WsSurvayResponse output = response.body();

                if (output != null) {
                    SurvayResponse jsonResponse = output.getResponse();

                    if (jsonResponse != null) {
                        if (jsonResponse.getCode() == 0) {
                            // A null or empty result leaves the pager without an adapter and shows
                            // no dialog.
                            if (jsonResponse.getResult() != null && !jsonResponse.getResult().isEmpty()) {
                                surveys = jsonResponse.getResult();

                                /* Show intro */
                                if (jsonResponse.getIntro() != null && !jsonResponse.getIntro().isEmpty()) {
                                    // The intro slide is put first only when the response carries
                                    // a non-empty intro.
                                    Survay introSurvey = new Survay("introSlide");
                                    introSurvey.setTag("introSlide");
                                    introSurvey.setDescription("Intro");
                                    introSurvey.setIntro(jsonResponse.getIntro());

                                    surveys.add(0, introSurvey);
                                }

                                // The final slide is always appended, and onValuesSet skips the
                                // last index when scoring. Example: 4 questions plus an intro give
                                // 6 pages, indices 0 to 5, with 5 as the final slide.
                                Survay finalSurvay = new Survay("finalSlide");
                                finalSurvay.setTag("finalSlide");
                                surveys.add(finalSurvay);

                                // count equals surveys.size(), so each entry, synthetic slides
                                // included, gets a page. The flag tells each fragment whether an
                                // intro slide is present.
                                pagerAdapter = new MakeSurveyActivity.SurveyPagerAdapter(getFragmentManager(), surveys, surveys.size(),
                                        (jsonResponse.getIntro() != null && !jsonResponse.getIntro().isEmpty()));

                                viewPager.setAdapter(pagerAdapter);
                                viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                                    @Override
                                    public void onPageSelected(int position) {
                                        // Re-queries the options menu each time a page is
                                        // selected.
                                        invalidateOptionsMenu();
                                    }
                                });
                            }
                        } else if (jsonResponse.getCode() == 1000) {
                            AppHelper.clearUserToken(getApplicationContext());

                            Intent prelogin = new Intent(getApplicationContext(), PreloginActivity.class);
                            prelogin.putExtra("view_error", jsonResponse.getMessage());
                            startActivity(prelogin);
                            finish();
                        } else {
                            AppHelper appHelper = new AppHelper();
                            appHelper.showInfoDialog(MakeSurveyActivity.this, "Error",
                                    (jsonResponse.getMessage() != null) ? (jsonResponse.getCode() + " - " +jsonResponse.getMessage()) : "1008 - System Error");
                        }
                    } else {
                        AppHelper appHelper = new AppHelper();
                        appHelper.showInfoDialog(MakeSurveyActivity.this, "Error", "1008 - System Error");
                    }
                } else {
                    AppHelper appHelper = new AppHelper();
                    // A null body shows this fixed text instead of the 1008 message used below.
                    appHelper.showInfoDialog(MakeSurveyActivity.this, "Error", "ERROR CUSTOM");
                }

                // Runs after every response that reaches onResponse, whatever its code, but not
                // after a failure.
                fetchUnreadNotifications();
            }


            @Override
            public void onFailure(Call<WsSurvayResponse> call, Throwable t) {
                progressDialog.dismiss();

                call.cancel();

                AppHelper appHelper = new AppHelper();
                appHelper.showInfoDialog(MakeSurveyActivity.this, "Error", "1004 - Service unreachable");
            }
        });
    }

    /**
     * Creates every page fragment up front in the constructor and stores it in the activity's
     * fragments list. getItem only hands back a stored fragment and never builds one from surveys.
     */
    protected class SurveyPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page count, passed in separately from surveys.size(); onCreate passes the same value.
         */
        int count;
        ArrayList surveys;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            // Reads the outer activity's fragments list, not this.surveys, so position must be
            // below that list's size.
            return (Fragment) fragments.get(position);
        }

        public SurveyPagerAdapter(FragmentManager fm, ArrayList surveys, int count, boolean showIntro) {
            super(fm);
            this.count = count;
            this.surveys = surveys;

            Bundle bundle;
            Fragment fragment;

            for (int i=0; i<surveys.size(); i++) {
                fragment = SurveyQuestionFragment.newInstance((Survay) surveys.get(i), i, count, showIntro);
                // The bundle of newInstance, which the fragment is re-created from after a
                // restart. A "score" read in onValuesSet is found only if it is put into this same
                // bundle.
                bundle = fragment.getArguments();
                // The pager index i, which onValuesSet uses to look the question up in surveys.
                bundle.putInt("question_number", i);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
    }
}
