package lannero.mscp4e.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.applidium.headerlistview.HeaderListView;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.squareup.picasso.Picasso;

import app.adapters.SectionedMenuAdapter;

import callbacks.SearchSection;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import lannero.mscp4e.R;
import lannero.mscp4e.models.EmployeePush;
import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.GetVersionResponse;
import lannero.mscp4e.models.LoginResponse;
import lannero.mscp4e.models.ShipmoneySettings;
import lannero.mscp4e.models.Statistics;
import lannero.mscp4e.models.Value;
import lannero.mscp4e.models.ValueResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsGetVersionResponse;
import lannero.mscp4e.models.WsValueResponse;
import lannero.mscp4e.utils.P4eoGlobal;
import lannero.mscp4e.utils.firebasenotifications.RegistrationIntentService;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.ToolbarHelper;
import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends AppCompatActivity implements SectionedMenuAdapter.ItemClickListener, SearchSection.SectionCallback
{
	private static final String TAG = DashboardActivity.class.getSimpleName();

	private TextView nameView;

	private Toolbar toolbar;

	private boolean shipmoneyPending;

	private View loadingView;
	private RelativeLayout contentLayout;

	public static DashboardActivity instance;

	private LoginResponse loginResponse;
	private EditText searchField;

	private SectionedMenuAdapter listAdapter;
	private HeaderListView headerListView;
	private AlertDialog currentDialog;
	private AlertDialog shipmoneyDialog;
	private ProgressDialog loadingDialog;
	private Typeface typeface;
	private RelativeLayout containerLayout;

	private WeakReference<ImageView> clearButtonRef;

	private WeakReference<ImageView> avatarRef;

	private TextView subtitleView;
	private AHBottomNavigation bottomNavigation;

	private boolean searchActive = false;
	private boolean clearing = false;

	public static Boolean isForeground = false;

	@Override
	protected void onPause()
	{
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		isForeground = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);


		int companyValue = getIntent().getIntExtra("mscValue", -1);

		Log.d(TAG, "CompanyValue: " + companyValue);

		typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

		toolbar = findViewById(R.id.tool_bar);

		setupToolbar(null, true);

		try
		{
			//initialize views
			loadingView = findViewById(R.id.sectionLoading);
			contentLayout = findViewById(R.id.dashboardLayout);
			containerLayout = findViewById(R.id.dashboardContainer);

			nameView = findViewById(R.id.nameView);
			nameView.setTypeface(typeface);

			subtitleView = findViewById(R.id.subtitleView);
			if (companyValue != -1)
			{
				if (companyValue != 0)
					subtitleView.setText(String.format("%d", companyValue));
			}

			clearButtonRef = new WeakReference<>(findViewById(R.id.clearSearchButton));

			searchField = findViewById(R.id.searchField);

			avatarRef = new WeakReference<>(findViewById(R.id.avatarView));
		} catch (Exception e)
		{
			Log.d(TAG, "Error:" + e);
		}

		avatarRef.get().setOnClickListener(this::onGreetingClick);

		if (loadingDialog != null)
		{
			loadingDialog.cancel();
		}

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.generic_login_loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);

		loadingDialog.show();
		setupBottomNavigation();

		String fromNotification = getIntent().getStringExtra("fromNotification");
		if (fromNotification != null && fromNotification.equals("ok"))
		{
			Intent intent = new Intent(getApplicationContext(), MessagesActivity.class);
			startActivity(intent);
		} else
			new Handler().postDelayed(this::checkAppVersion, 500);


		if(AppHelper.shouldAskStoragePermission(this))
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1010);
		}
	}

	private static void onNavPositionChanged(int position)
	{
	}

	public void setupToolbar(String title, boolean hideNavAction) {

		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));


		toolbar = findViewById(R.id.tool_bar);

		ToolbarHelper.setupToolbar(DashboardActivity.this, R.id.tool_bar, title, hideNavAction);


	}

	public void showLoading(final boolean show)
	{
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
		contentLayout.animate().setDuration(shortAnimTime).alpha(
				show ? 0 : 1).setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});

		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
		loadingView.animate().setDuration(shortAnimTime).alpha(
				show ? 1 : 0).setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void showMessageDialog(String message)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();

		final View dialogView = inflater.inflate(R.layout.popup_info, null);

		Button dismissButton = dialogView.findViewById(R.id.dismissButton);

		for (View v : AppHelper.flattenViews(dialogView))
		{
			if (v instanceof TextView)
			{
				((TextView) v).setTypeface(typeface);
			}
			if (v instanceof Button)
			{
				((Button) v).setTypeface(typeface);
			}
		}

		dismissButton.setOnClickListener(this::onInfoDismiss);

		TextView descView = dialogView.findViewById(R.id.descriptionView);


		if (message != null)
		{
			descView.setText(message.toUpperCase());
		} else
		{
			descView.setVisibility(View.GONE);
		}

		dismissButton.setTypeface(Typeface.DEFAULT_BOLD);

		dialogBuilder.setView(dialogView);

		if (this.currentDialog != null)
		{
			this.currentDialog.cancel();
		}

		this.currentDialog = dialogBuilder.create();
		this.currentDialog.show();
	}

	@Override
	public void onSearchClosed()
	{
		findViewById(R.id.searchContainer).setVisibility(View.GONE);
		toolbar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onChildSelected(String registryIcon)
	{
		Intent intent = null;

		switch (registryIcon)
		{
			// Warnings
			case "warnings.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), WarningsActivity.class);
				break;

			//Payslip
			case "payslip.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), PayslipActivity.class);
				break;

			//Account
			case "account.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), AccountActivity.class);
				break;

			//Shipmoney
			case "shipmoney.png":
				intent = new Intent();
				shipmoneyPending = true;
				intent.setClass(getApplicationContext(), ShipmoneyActivity.class);
				break;

			//Complaint
			case "complaint.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), DescriptionComplaintActivity.class);
				break;

			case "registry.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), RegistryActivity.class);
				break;

			case "links.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), LinksActivity.class);
				break;

			case "bpass.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), BoardingPassActivity.class);
				break;

			case "jointome.png":
				break;

			case "docwithsignature.png":
				break;

			case "main_doc.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), PersonalDataActivity.class);
				intent = null;
				break;

			case "contact.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), ContactActivity.class);
				break;

			case "ourvalues.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), CompanyValuesActivity.class);
				intent.putExtra("isLogged", "yes");
				break;

			case "gufeedback.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), FeedbackActivity.class);
				break;

			case "dpass.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), DisembarkPassActivity.class);
				break;

			case "docwithoutsignature.png":
				break;

			case "whours.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), WorkingHoursActivity.class);
				break;

			case "hrp.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), HrPointActivity.class);
				break;

			case "ebook.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), EbooksActivity.class);
				break;

			case "news.png":
				intent = new Intent();

				ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), true,false))
						.p4eoConnectStatistics(new Statistics(AppHelper.getEmployeeId(getApplicationContext()), "connect menu")).enqueue(new Callback<WsValueResponse>()
				{
					@Override
					public void onResponse(Call<WsValueResponse> call, Response<WsValueResponse> response)
					{
						WsValueResponse wrapper = response.body();
						if (wrapper != null)
						{
							Log.d("RESPONSE_STAT", wrapper.getResponse().toString());
						}
					}

					@Override
					public void onFailure(Call<WsValueResponse> call, Throwable t)
					{
						call.cancel();
					}
				});
				intent.setClass(getApplicationContext(), MyWebViewActivity.class);
				intent.putExtra("url", "https://connect.crewportal.example");
				break;

			case "info.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), AppVersionActivity.class);
				break;

			case "setting.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), SettingsActivity.class);
				break;

			case "approved.png":
				break;

			case "ipm.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), IPMSearchActivity.class);
				break;

			case "to_be_evaluated.png":
				break;

			case "survey.png":
				intent = new Intent();
				intent.setClass(getApplicationContext(), SurveyActivity.class);
				break;

			case "to_be_approved.png":
				break;

		}

		if (intent != null)
		{
			if (shipmoneyPending)
			{
				shipmoneyPending = false;
				ShipmoneySettings settings = ((P4eoGlobal) getApplication()).getShipmoneySettings();
				if (settings != null && !settings.getAllowBalanceServices().equals("0"))
				{
				} else
				{
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

					LayoutInflater inflater = getLayoutInflater();

					final View dialogView = inflater.inflate(R.layout.popup_no_detail, null);

					((TextView) dialogView.findViewById(R.id.descView)).setText(getString(R.string.generic_dialog_shipmoney_disabled));
					dialogView.findViewById(R.id.closeButton).setOnClickListener(this::onShipmoneyDismiss);

					Button okButton = dialogView.findViewById(R.id.dismissButton);

					okButton.setText(android.R.string.ok);
					ToolbarHelper.applyDialogStyle(dialogView, getApplicationContext());

					okButton.setOnClickListener(this::onShipmoneySettings);
					dialogBuilder.setView(dialogView);
					if (this.shipmoneyDialog != null)
					{
						this.shipmoneyDialog.cancel();
					}

					this.shipmoneyDialog = dialogBuilder.create();
					this.shipmoneyDialog.show();
					return;
				}
				finish();
			}

			startActivity(intent);
		} else
		{
			Toast.makeText(getApplicationContext(), "Function not enabled!", Toast.LENGTH_LONG).show();
		}
	}

	public void showToastOnUi(String message)
	{
		runOnUiThread(() -> showToast(message));
	}

	public void setupBottomNavigation()
	{
		bottomNavigation = findViewById(R.id.homeBottomNav);
		AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", R.drawable.message, R.color.bottomNavItem);
		AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", R.drawable.menu, R.color.bottomNavItem);
		AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", R.mipmap.logout, R.color.bottomNavItem);

		bottomNavigation.addItem(inboxItem);
		bottomNavigation.addItem(logoutItem);
		bottomNavigation.addItem(menuItem);

		bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
		bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
		bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
		bottomNavigation.setForceTint(true);
		bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

		bottomNavigation.setCurrentItem(2);

		bottomNavigation.setOnTabSelectedListener(this::onTabSelected);

		bottomNavigation.setOnNavigationPositionListener(DashboardActivity::onNavPositionChanged);

	}

	private boolean onTabSelected(int position, boolean wasSelected)
	{
		switch (position)
		{
			case 0:
				Intent intent = new Intent(getApplicationContext(), MessagesActivity.class);
				startActivity(intent);

				break;

			case 1:
				AppHelper.clearUserToken(this);
				intent = new Intent(getApplicationContext(), PreloginActivity.class);
				startActivity(intent);
				finish();
				break;

		}

		return true;
	}

	public void startRegistrationService()
	{
		if (checkPlayServices())
		{
			// Start the service that registers this device for push notifications.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
	}

	public void setNotificationBadge(int index, String text)
	{
		int count = -2;

		try
		{
			count = Integer.parseInt(text);
		} catch (NumberFormatException e)
		{
		}

		if (count != -2)
		{
			bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
			bottomNavigation.setNotification(text, index);
		} else
		{
			bottomNavigation.setNotification("", index); // resetto
		}
	}

	private void clearSearch(View view)
	{
		clearing = true;
		searchField.setText("");
		clearButtonRef.get().setVisibility(View.INVISIBLE);
		searchActive = false;

		headerListView = findViewById(R.id.menuView);

		headerListView.getListView().destroyDrawingCache();
		headerListView.getListView().setDrawingCacheEnabled(false);
		headerListView.getListView().setScrollingCacheEnabled(false);
		headerListView.setNestedScrollingEnabled(false);
		headerListView.setVerticalScrollBarEnabled(false);
		headerListView.setAdapter(null);

		listAdapter = new SectionedMenuAdapter(getApplicationContext(), loginResponse.getMenu(), this);

		headerListView.setAdapter(listAdapter);
	}

	private void onSurveyClose(View view)
	{
		currentDialog.dismiss();
	}

	private void onSurveyCancel(View view)
	{
		currentDialog.dismiss();
	}

	private void onSurveyStart(View view)
	{
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SurveyActivity.class);

		startActivity(intent);
		currentDialog.dismiss();
	}

	public void valueSelected(View v)
	{
		if (AppHelper.isNetworkAvailable(getApplicationContext()))
		{
			int companyValue = 0;
			int id = v.getId();

			if (id == R.id.valueBestWorld)
			{
				companyValue = 1;
			} else if (id == R.id.valueDirectToTheWorld)
			{
				companyValue = 2;
			} else if (id == R.id.valueHarmonyTheWorld)
			{
				companyValue = 3;
			} else if (id == R.id.valueRespectForTheWorld)
			{
				companyValue = 4;
			} else if (id == R.id.valueMaterForTheWorld)
			{
				companyValue = 5;
			} else
			{
				companyValue = 0;
			}

			sendValue(companyValue);
			currentDialog.dismiss();
		} else
		{
			currentDialog.dismiss();
			new AppHelper().showInfoDialog(this, "Error", "No internet connection");
		}

	}

	private void onInfoDismiss(View view)
	{
		currentDialog.dismiss();
	}

	private void onGreetingClick(View view)
	{
		String text = "Hello " + nameView.getText().toString();
		showMessageDialog(text);
	}

	private void showHeaderIcon(int companyValue)
	{
		switch (companyValue)
		{
			case 0:
				showMessageDialog("Hello " + nameView.getText().toString());
				break;
			case 1:
				Picasso.with(this).load(R.drawable.bestworld).into(avatarRef.get());
				break;
			case 2:
				Picasso.with(this).load(R.drawable.directtotheworld).into(avatarRef.get());
				break;
			case 3:
				Picasso.with(this).load(R.drawable.harmonytheworld).into(avatarRef.get());
				break;
			case 4:
				Picasso.with(this).load(R.drawable.respectfortheworld).into(avatarRef.get());
				break;
			case 5:
				Picasso.with(this).load(R.drawable.materfortheworld).into(avatarRef.get());
				break;
			default:
				avatarRef.get().setVisibility(View.GONE);
				break;
		}
	}

	private void sendValue(int value)
	{
		HashMap<String, String> headers = AppHelper.buildHeaders(getApplicationContext(), false, true);

		Value item = new Value(String.valueOf(value), AppHelper.getEmployeeId(getApplicationContext()));

		ServiceGenerator.createService(ApiService.class, headers).p4eoSetValue(item).enqueue(new Callback<WsValueResponse>()
		{
			@Override
			public void onResponse(Call<WsValueResponse> call, Response<WsValueResponse> response)
			{
				WsValueResponse wrapper = response.body();

				if (wrapper != null)
				{
					ValueResponse resp = wrapper.getResponse();

					if (resp != null)
					{
						if (resp.getCode() == 0)
						{
							showHeaderIcon(value);
						} else if (resp.getCode() == 1000)
						{
							AppHelper.clearUserToken(getApplicationContext());
							Intent intent = new Intent(getApplicationContext(), PreloginActivity.class);
							intent.putExtra("view_error", resp.getMessage());
							startActivity(intent);
							finish();
						} else
						{
							new AppHelper().showInfoDialog(DashboardActivity.this, "Error", resp.getMessage() != null ? resp.getCode() + " - " + resp.getMessage() : "1008 - System Error");
						}
					} else
					{
						new AppHelper().showInfoDialog(DashboardActivity.this, "Error", "1008 - System Error");
					}
				} else
				{
					int errorCode = response.code();

					if (errorCode >= 400 && errorCode < 500)
					{
						new AppHelper().showInfoDialog(DashboardActivity.this, "Error", "1004 (" + errorCode + ") - " + "Connection timeout. \n" + "Please check your network connection and try again.");
					} else if (errorCode >= 500 && errorCode < 600)
					{
						new AppHelper().showInfoDialog(DashboardActivity.this, "Error", "1008 (" + errorCode + ") - " + "Response timeout.\nPlease check your network connection and try again");
					} else
					{
						new AppHelper().showInfoDialog(DashboardActivity.this, "Error", "1008 - System Error");
					}
				}
			}

			@Override
			public void onFailure(Call<WsValueResponse> call, Throwable t)
			{
				showLoading(false);

				new AppHelper().showInfoDialog(DashboardActivity.this, "Error", "1004 - Service unreachable");
				call.cancel();
			}
		});
	}

	private void loadDashboard()
	{
		fetchUnreadNotifications();
		loginResponse = ((P4eoGlobal) getApplication()).getLoginResponse();

		if (loginResponse != null)
		{
			if (loginResponse.getFullName() != null)
				nameView.setText(loginResponse.getFullName());

			if (loginResponse.getMscCode() != null)
				subtitleView.setText(loginResponse.getMscCode());

			if (loginResponse.getMscValue() != null)
				showHeaderIcon(Integer.parseInt(loginResponse.getMscValue()));

			headerListView = findViewById(R.id.menuView);

			headerListView.getListView().destroyDrawingCache();
			headerListView.getListView().setDrawingCacheEnabled(false);
			headerListView.getListView().setScrollingCacheEnabled(false);
			headerListView.setNestedScrollingEnabled(false);
			headerListView.setVerticalScrollBarEnabled(false);

			listAdapter = new SectionedMenuAdapter(this, loginResponse.getMenu(), this);

			headerListView.setAdapter(listAdapter);


			searchField.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					Log.d("CROSSICON=", "BOOL=" + clearing);
					if (!clearing)
					{
						if (!s.toString().isEmpty())
						{
							clearButtonRef.get().setVisibility(View.VISIBLE);
							listAdapter.getFilter().filter(s.toString());
							listAdapter.notifyDataSetChanged();
							searchActive = true;
							Log.d("CHAR_SEQ", "SETTING STRING = TRUE");
						} else
						{
							String msg = "!!isSetString? FALSE";

							if (searchActive)
							{
								listAdapter.getFilter().filter("");
								listAdapter.notifyDataSetChanged();
								searchActive = false;
								msg = "isSetString? TRUE";
							}
							Log.d("CHAR_SEQ", msg);

							clearButtonRef.get().setVisibility(View.INVISIBLE);
						}
					} else
					{
						clearing = false; // ogni volta che premo crossIcon, entra in OnTextChanged, ma ritorna sempre.
					}
				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});

			clearButtonRef.get().setOnClickListener(this::clearSearch);

			int survey = getIntent().getIntExtra("employee_survey", -1);

			if (survey != -1)
			{
				if (survey == 1)
				{
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DashboardActivity.this);
					LayoutInflater inflater = getLayoutInflater();

					View dialogView = inflater.inflate(R.layout.popup_survey, null);
					TextView titleView = dialogView.findViewById(R.id.titleView);
					titleView.setTypeface(typeface);

					TextView descView = dialogView.findViewById(R.id.descView);

					dialogView.findViewById(R.id.closeButton).setOnClickListener(this::onSurveyClose);

					String description = "\nDear " + loginResponse.getFullName() + "\n" +
							"Thank you for taking the time to complete this survey to help us understand your life onboard and the areas we need to focus on for improvement.\n\n" +
							"This survey is completely anonymous and results are combined by department and by ship to provide feedback and implement action plans.\n\n" +
							"This is a recurring survey to check on how you are feeling about your work and life onboard and to help us as a Company to grow and improve.\n\n";

					Button cancelButton = dialogView.findViewById(R.id.cancelButton);
					Button okButton = dialogView.findViewById(R.id.okButton);

					cancelButton.setOnClickListener(this::onSurveyCancel);
					okButton.setOnClickListener(this::onSurveyStart);

					descView.setText(description);

					dialogBuilder.setView(dialogView);
					dialogBuilder.setCancelable(false);
					if (this.currentDialog != null)
					{
						this.currentDialog.cancel();
					}

					this.currentDialog = dialogBuilder.create();
					this.currentDialog.show();
				}
			}
		} else // session expired
		{
			AppHelper.clearUserToken(getApplicationContext());
			Intent intent = new Intent(getApplicationContext(), PreloginActivity.class);
			intent.putExtra("view_error", "Session expired!");
			startActivity(intent);
			finish();
		}

		for (View v : AppHelper.flattenViews(findViewById(R.id.dashboardContainer)))
		{
			if (v instanceof TextView)
			{
				((TextView) v).setTypeface(typeface);
			}
			if (v instanceof Button)
			{
				((Button) v).setTypeface(typeface);
			}
		}

		loadingDialog.dismiss();

		showNotificationPrompt();
	}

	private void showNotificationPrompt()
	{
		instance = this;

		SharedPreferences userDetails = getSharedPreferences("user_info_storage", MODE_PRIVATE);

		if (userDetails.getString("notif_allowed", "").isEmpty())
		{

			AppHelper helper = new AppHelper();

			helper.showConfirmDialog(this, "Info", "\"Crew App\" Would like to Send You Notifications" +
					"\n\nNotifications may include alerts and sounds. These can be configured in Settings", view -> onDenyNotifications(helper, view), view -> onAllowNotifications(helper, view));
		}
	}

	private void onDenyNotifications(AppHelper helper, View view)
	{
		new Thread(DashboardActivity.this::deletePushToken).start();
		helper.dismissDialog();
	}

	private void deletePushToken()
	{
		Call<ValueResponse> requestObj = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true)).p4eoDeletePush(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

		requestObj.enqueue(new DeletePushCallback(this));
	}

	private void onAllowNotifications(AppHelper helper, View view)
	{
		EmployeePush reg = new EmployeePush();
		reg.setDeviceType("2");
		reg.setEmployeeId(AppHelper.getEmployeeId(getApplicationContext()));
		reg.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

		Call<ValueResponse> requestObj = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true)).p4eoPush(reg);

		requestObj.enqueue(new RegisterPushCallback(this));
		helper.dismissDialog();
	}

	private void onShipmoneyDismiss(View view)
	{
		shipmoneyDialog.dismiss();
	}

	private void onShipmoneySettings(View view)
	{
		finish();
		Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
		startActivity(intent);
	}

	private boolean checkPlayServices()
	{
		final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

		GoogleApiAvailabilityLight apiAvailability = GoogleApiAvailabilityLight.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (apiAvailability.isUserResolvableError(resultCode))
			{
				try
				{
					startIntentSenderForResult(apiAvailability.getErrorResolutionPendingIntent(getApplicationContext(), resultCode, 0).getIntentSender(), PLAY_SERVICES_RESOLUTION_REQUEST, null, 0, 0, 0);
				} catch (IntentSender.SendIntentException e)
				{
					Log.e("MyActivity", "Error launching intent", e);
				}
			} else
			{
				Log.i(TAG, "This device is not supported by Google Play Services.");
				showToastOnUi("This device is not supported by Google Play Services.");
				finish();
			}

			return false;
		}
		return true;
	}

	private void checkAppVersion()
	{
		HashMap<String, String> headers = AppHelper.buildHeaders(getApplicationContext(), false, true);

		ServiceGenerator.createService(ApiService.class, headers).p4eoUpdate(AppHelper.getEmployeeId(getApplicationContext()), "2.1.21", "2").enqueue(new Callback<WsGetVersionResponse>()
		{
			@Override
			public void onResponse(Call<WsGetVersionResponse> call, Response<WsGetVersionResponse> response)
			{
				WsGetVersionResponse wrapper = response.body();

				if (wrapper != null)
				{
					GetVersionResponse resp = wrapper.getResponse();

					if (resp != null)
					{
						Intent intent;

						if (resp.getCode() == 0)
						{
							if (resp.getVersion() != null)
							{
								Log.d("RESPONSEUPP=", resp.toString());

								if (resp.getDescription() == null || resp.getDescription().equals("no update"))
								{
									loadDashboard();
								} else
								{
									loadingDialog.dismiss();
									intent = new Intent(getApplicationContext(), UpdateAppActivity.class);
									intent.putExtra("update_response", resp);
									startActivity(intent);
									finish();
								}
							} else
							{
								loadDashboard();
							}
						} else if (resp.getCode() == 1000)
						{
							AppHelper.clearUserToken(getApplicationContext());

							intent = new Intent(getApplicationContext(), PreloginActivity.class);
							intent.putExtra("view_error", resp.getMessage());
							startActivity(intent);
							finish();
						} else
						{
							loadDashboard();
						}
					} else
					{
						loadDashboard();
					}
				} else
				{
					loadDashboard();
				}
			}

			@Override
			public void onFailure(Call<WsGetVersionResponse> call, Throwable t)
			{
				loadDashboard();
			}
		});
	}

	private void fetchUnreadNotifications()
	{
		HashMap<String, String> headers = AppHelper.buildHeaders(getApplicationContext(), false, true);

		ServiceGenerator.createService(ApiService.class, headers).p4eoGetUnreadNotifications(AppHelper.getEmployeeId(getApplicationContext())).enqueue(new Callback<WsGetUnreadNotificationsResponse>()
		{
			@Override
			public void onResponse(Call<WsGetUnreadNotificationsResponse> call, Response<WsGetUnreadNotificationsResponse> response)
			{
				WsGetUnreadNotificationsResponse wrapper = response.body();

				if (wrapper != null)
				{
					GetUnreadNotificationsResponse resp = wrapper.getResponse();

					if (resp != null)
					{
						if (resp.getCode() == 0)
						{
							if (resp.getResult() != null)
							{
								int unreadCount = -1;

								try
								{
									unreadCount = Integer.parseInt(resp.getResult());
								} catch (NumberFormatException e)
								{
								}

								if (unreadCount != -1)
								{
									if (unreadCount == 0)
									{
										setNotificationBadge(0, "null");
									} else
									{
										setNotificationBadge(0, resp.getResult());
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Call<WsGetUnreadNotificationsResponse> call, Throwable t)
			{

			}
		});
	}

	private void showToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

}
