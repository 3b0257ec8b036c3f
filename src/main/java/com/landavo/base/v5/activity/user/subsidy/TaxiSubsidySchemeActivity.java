/*
 * Asks whether the user belongs to a taxi subsidy scheme through a two-page YES/NO pager. The YES
 * page sends its scheme choices to onDataPass, and on Done the activity either sends them with
 * PutSubsidySchemeTask or clears them, then opens the home screen. putSchemeModelList is shared
 * state: onDataPass replaces it, updateButtonStates reads its size to enable Done, and doneClicked
 * saves it to shared preferences. A send also starts a timeout runnable that cancels a task still
 * running. handleCallback removes that timeout before it handles the result.
 */
package com.landavo.base.v5.activity.user.subsidy;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeDataBinder;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeModel;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.asyctask.subsidy.PutSubsidySchemeTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Params;

import java.util.ArrayList;
import java.util.Arrays;

public class TaxiSubsidySchemeActivity extends CabsAppCompatActivity implements TaxiSubsidyYesFragment.OnDataPass {

	@BindView(R.id.activity_subsidy_scheme_done_button) TextView doneButton;

	/**
	 * Schedules the send timeout, and handleCallback removes that timeout when the result arrives.
	 */
	protected Handler stopHandler = new Handler();

	private BccAddress address;
	private boolean tabSelected;
	private boolean addressEnterManually;
	private PutSubsidySchemeTask putSubsidySchemeTask;

	/**
	 * Holds the list object that onDataPass was given, not a copy, so the YES page and this
	 * activity can refer to the same list.
	 */
	ArrayList<SubsidySchemeDataBinder> putSchemeModelList = new ArrayList<>();

	AppEventLogger eventLogger;
	Dialog subsidySchemeDialog;
	/**
	 * The id of the radio button last tapped, or -1 when none is selected; onRadioButtonClicked
	 * uses it to treat a second tap as clearing the choice.
	 */
	int selectedRadioButtonId = -1;
	private ViewPager viewPager;
	public final static String TAXI_SUBSIDY_HASHMAP_KEY = "TAXI_SUBSIDY_HASHMAP_KEY";

	private ArrayList<SubsidySchemeDataBinder> storedSubsidyBinders;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.taxi_subsidy_scheme);
		ButterKnife.bind(this); // bind the butterknife library to this activity
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setVerticalFadingEdgeEnabled(true);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		// No up arrow is shown; leaving the screen goes through onBackPressed, which opens the
		// home screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		address = sharedPreferencesHelper.getSuburbDetails();
		TextView areYouMemberText = (TextView) findViewById(R.id.are_you_member_text);
		// Shows the layout's text as HTML; Android N and later need the mode argument, and older
		// versions use the single-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			areYouMemberText.setText(Html.fromHtml(areYouMemberText.getText().toString(), Html.FROM_HTML_MODE_LEGACY));
		} else {
			areYouMemberText.setText(Html.fromHtml(areYouMemberText.getText().toString()));
		}

		final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.addTab(tabLayout.newTab().setText("YES"));
		tabLayout.addTab(tabLayout.newTab().setText("NO"));

		viewPager = (ViewPager) findViewById(R.id.pager);
		FragmentPagerAdapter adapterViewPager;
		// FragmentPagerAdapter calls getItem only when the pager first needs a page, and it reuses
		// that fragment after that.
		adapterViewPager = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
					case 0:
						tabSelected = true;
						Fragment fragment = new TaxiSubsidyYesFragment();
						// The static delegate lets the YES fragment send its scheme choices back
						// to onDataPass.
						TaxiSubsidyYesFragment.delegate = TaxiSubsidySchemeActivity.this;
						return fragment;
					case 1:
						tabSelected = false;
						return new TaxiSubsidyNoFragment();
					default:
						// Never reached, because getCount limits positions to 0 and 1.
						return null;
				}
			}

			@Override
			public int getCount() {
				return 2;
			}
		};
		viewPager.setAdapter(adapterViewPager);
		// Swiping the pager selects the matching tab, and the tab listener below moves the pager,
		// so the two stay in step.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
				// Position 1 is the NO page, where Done is always enabled because no scheme has to
				// be picked.
				if (tab.getPosition() == 1) {
					Bundle bundle = new Bundle();
					bundle.putString("eventCategory", "Button");
					bundle.putString("eventAction", "Touch");
					bundle.putString("eventLabel", "Yes");
					CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

					tabSelected = false;
					doneButton.setClickable(true);
					// Context.getColor(int) needs API 23, so on older devices only the clickable
					// state changes.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						doneButton.setTextColor(TaxiSubsidySchemeActivity.this.getColor(R.color.colorPrimary));
					}
				}

				// On the YES page, updateButtonStates enables Done only if at least one scheme has
				// been chosen.
				if (tab.getPosition() == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("eventCategory", "Button");
					bundle.putString("eventAction", "Touch");
					bundle.putString("eventLabel", "No");
					CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

					tabSelected = true;
					updateButtonStates();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		// The screen opens on the NO page, so Done starts out enabled.
		viewPager.setCurrentItem(1);

		if (viewPager.getCurrentItem() == 1) {
			doneButton.setClickable(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				doneButton.setTextColor(TaxiSubsidySchemeActivity.this.getColor(R.color.colorPrimary));
			}
		}

		// Passed on to the home screen in callHomeScreen.
		addressEnterManually = getIntent().getBooleanExtra("addressEnterManually", false);
		eventLogger = new AppEventLogger();

	}

	@Override
	protected void onResume() {
		super.onResume();

		AppEventLogger.logScreen(this, "taxi_subsidy_scheme");
	}

	@OnClick(R.id.activity_subsidy_scheme_done_button)
	public void doneClicked() {
		Bundle bundle = new Bundle();
		bundle.putString("eventCategory", "Button");
		bundle.putString("eventAction", "Touch");
		bundle.putString("eventLabel", "Done");
		CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

		// On the YES page the chosen schemes are saved and sent, and the home screen opens only
		// after handleCallback reports success. On the NO page the list is emptied and saved, and
		// the home screen opens at once with no network call.
		if (viewPager.getCurrentItem() == 0) {
			sharedPreferencesHelper.setACCCVoucherStateList(putSchemeModelList);
			putSubsidySchemeData(putSchemeModelList);
		} else {
			if (putSchemeModelList.size() > 0) {

				// Loops over a copy because removeModel removes items from putSchemeModelList, and
				// changing the list being looped over would throw. For example, with ids 3, 3, 5:
				// the first pass removes both 3s, the second 3 finds nothing, and 5 leaves the
				// list empty.
				for (SubsidySchemeDataBinder model : new ArrayList<>(putSchemeModelList)) {
					putSchemeModelList = removeModel(model.schemeId);
				}
			}

			sharedPreferencesHelper.setACCCVoucherStateList(putSchemeModelList);

			callHomeScreen();
		}
	}

	/**
	 * Removes every entry with the given schemeId from putSchemeModelList in place and returns
	 * that same list.
	 */
	private ArrayList<SubsidySchemeDataBinder> removeModel(int schemeId) {
		for (SubsidySchemeDataBinder model : new ArrayList<>(putSchemeModelList)) {
			if (model.schemeId == (schemeId)) {
				putSchemeModelList.remove(model);
			}
		}
		return putSchemeModelList;
	}

	/**
	 * Records analytics values only when at least one scheme is chosen. The task starts only when
	 * the device is online; when offline, nothing else happens and the screen stays open.
	 */
	private void putSubsidySchemeData(ArrayList<SubsidySchemeDataBinder> list) {

		BccAddress fromAddress = sharedPreferencesHelper.getCurrentLocationAddress();

		if (list.size() > 0) {
			eventLogger.setValue(AppEventLogger.vTrue, "set_on_registration", AppEventLogger.kEventTaxiSubsidyScheme);

			if (fromAddress != null && fromAddress.suburb != null)
				eventLogger.setValue(fromAddress.suburb.state, "state", AppEventLogger.kEventTaxiSubsidyScheme);
		}

		if (isInternetConnected()) {
			this.putSubsidySchemeTask = new PutSubsidySchemeTask(this, this);
			putSubsidySchemeTask.execute(list);
			// The timeout starts after execute and is removed in handleCallback, so it runs only
			// if no result has arrived within Params.TIMEOUT_SHORT.
			stopHandler.postDelayed(stopAsyncTaskRunnable, Params.TIMEOUT_SHORT);
		}
	}

	// Hides the wait message and cancels the async task if it is still running.
	private Runnable stopAsyncTaskRunnable = new Runnable() {
		@Override
		public void run() {
			popupDialogManager.hideWaitMessage();
			// Cancels only a task that is still pending or running; a finished or never-started
			// task is left as it is.
			if (putSubsidySchemeTask != null && !putSubsidySchemeTask.getStatus().equals(AsyncTask.Status.FINISHED))
				putSubsidySchemeTask.cancel(true);
		}
	};

	public void onRadioButtonClicked(View view) {

		SubsidySchemeModel model = new SubsidySchemeModel();

		switch (view.getId()) {
			case R.id.radio_current_location:
				model.isEnabled = view.isEnabled();
				break;

		}

		// A second tap on the same button clears the whole group. For example, tap A and the id is
		// A; tap A again and the group is cleared and the id is -1; tap B and the id is B.
		if (selectedRadioButtonId == view.getId()) {
			((RadioGroup) view.getParent()).clearCheck();
			selectedRadioButtonId = -1;
		} else {
			selectedRadioButtonId = view.getId();
		}
	}

	public void moreOrLessClicked(View view) {
		TextView linkTextView = (TextView) view;
		Log.i("xxx", "text = " + linkTextView.getText());
		// The link's current label decides the direction: "see more..." shows the eight extra
		// options and changes the label, and any other label hides them again.
		if ("see more...".equals(linkTextView.getText())) {
			linkTextView.setText("see less...");
			setEnableRadio(R.id.checkbox_interstate, true);
			setEnableRadio(R.id.radio_mptp, true);
			setEnableRadio(R.id.radio_ttss, true);
			setEnableRadio(R.id.radio_ttss_act, true);
			setEnableRadio(R.id.radio_tss_qld, true);
			setEnableRadio(R.id.radio_tss_tas, true);
			setEnableRadio(R.id.radio_tss_nt, true);
			setEnableRadio(R.id.radio_tuss, true);
		} else {
			linkTextView.setText("see more...");
			setEnableRadio(R.id.checkbox_interstate, false);
			setEnableRadio(R.id.radio_mptp, false);
			setEnableRadio(R.id.radio_ttss, false);
			setEnableRadio(R.id.radio_ttss_act, false);
			setEnableRadio(R.id.radio_tss_qld, false);
			setEnableRadio(R.id.radio_tss_tas, false);
			setEnableRadio(R.id.radio_tss_nt, false);
			setEnableRadio(R.id.radio_tuss, false);
		}
	}

	public void subsidySchemeClicked(View view) {

		Bundle bundle = new Bundle();
		bundle.putString("eventCategory", "Link");
		bundle.putString("eventAction", "Touch");
		bundle.putString("eventLabel", "Taxi Subsidy Scheme");
		CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

		showSubsidySchemeDialog();
	}

	public void subsidySchemeDialogCloseClicked(View view) {
		// Sets the dialog to null after dismissing it, so a second close tap does nothing.
		if (subsidySchemeDialog != null) {
			subsidySchemeDialog.dismiss();
			subsidySchemeDialog = null;
		}
	}

	private void showSubsidySchemeDialog() {

		subsidySchemeDialog = new Dialog(TaxiSubsidySchemeActivity.this, R.style.transparent_dialog_borderless);
		// Not cancelable, so the back key or an outside tap won't close it; only
		// subsidySchemeDialogCloseClicked does.
		subsidySchemeDialog.setCancelable(false);
		subsidySchemeDialog.setContentView(R.layout.taxi_subsidy_scheme_dialog);

		TextView areYouMemberText = (TextView) subsidySchemeDialog.findViewById(R.id.taxi_subsidy_schemes_text);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			areYouMemberText.setText(Html.fromHtml(areYouMemberText.getText().toString(), Html.FROM_HTML_MODE_LEGACY));
		} else {
			areYouMemberText.setText(Html.fromHtml(areYouMemberText.getText().toString()));
		}
		subsidySchemeDialog.show();
	}

	private void setEnableRadio(int resourceId, boolean isEnabled) {
		// Changes visibility: GONE also removes the view from the layout, and VISIBLE brings it
		// back.
		int visible = isEnabled ? View.VISIBLE : View.GONE;
		findViewById(resourceId).setVisibility(visible);
	}

	@Override
	public void onDataPass(ArrayList<SubsidySchemeDataBinder> subsidySchemeModels) {
		this.putSchemeModelList = subsidySchemeModels;

		updateButtonStates();
	}

	@Override
	public void handleCallback(@Nullable Object object, AsyncTaskType calledFrom, boolean hasError) {

		// Removes the timeout first, so the timeout runnable can't hide the wait message or cancel
		// the task after the result has arrived.
		stopHandler.removeCallbacks(stopAsyncTaskRunnable);

		switch (calledFrom) {

			case PUT_SUBSIDY_SCHEME:

				// On failure, logs the server error and shows an error dialog while the user stays
				// on this screen; on success, logs success and opens the home screen.
				if (hasError) {
					eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kSuccess, AppEventLogger.kEventTaxiSubsidyScheme);
					eventLogger.setValue(AppEventLogger.vFailReasonServerError, AppEventLogger.kFailReason, AppEventLogger.kEventTaxiSubsidyScheme);
					AppEventLogger.logEventWithName(AppEventLogger.kEventTaxiSubsidyScheme, eventLogger.logParameters(AppEventLogger.kEventTaxiSubsidyScheme));
					popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorStringBuilder.toString(), null);
				} else {
					eventLogger.setValue(AppEventLogger.vTrue, AppEventLogger.kSuccess, AppEventLogger.kEventTaxiSubsidyScheme);
					AppEventLogger.logEventWithName(AppEventLogger.kEventTaxiSubsidyScheme, eventLogger.logParameters(AppEventLogger.kEventTaxiSubsidyScheme));
					callHomeScreen();
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		callHomeScreen();
	}

	private void callHomeScreen() {

		Intent intent = new Intent(this, CenteredHomeScreen.class);
		// Logs registration complete each time this runs: on back, on Done from the NO page, and
		// after a successful send.
		AppEventLogger.logEventWithName(AppEventLogger.kEventRegistrationComplete, null, Arrays.asList(AppEventLogger.LogProvider.logProviderFirebase, AppEventLogger.LogProvider.logProviderKochava));
		// NEW_TASK together with CLEAR_TASK empties the back stack so the home screen becomes its
		// root; finish then closes this activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("addressEnterManually", addressEnterManually);
		startActivity(intent);
		finish();
	}

	public void updateButtonStates() {
		// Done is clickable and uses the primary color when at least one scheme is chosen;
		// otherwise it is not clickable and its text is white.
		if (putSchemeModelList.size() > 0) {
			doneButton.setClickable(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				doneButton.setTextColor(this.getColor(R.color.colorPrimary));
			}
		} else {
			doneButton.setClickable(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				doneButton.setTextColor(this.getColor(R.color.white));
			}
		}
	}
}
