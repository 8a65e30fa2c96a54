/*
 * Lets a user who has already filled in earlier registration details choose a password and a
 * nationality, then creates the profile on the server. onCreate takes the partly filled
 * GRegisterRequest from the intent and starts fetching the country list. That list is kept in
 * gFetchCountryResponse, and showCountryDialog reads it to build a searchable picker. Picking a
 * country sets countryOfNationalityId, which register() later puts into the request. After the
 * fields are validated, callRegisterApi posts the JSON and, on success, saves the returned user
 * data and clears the task before opening the home screen.
 */
package com.melrotec.loyaltyapp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.adapter.CountryCodeListAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.model.FetchCountryData;
import com.melrotec.loyaltyapp.request.GBaseRequestBean;
import com.melrotec.loyaltyapp.request.GRegisterRequest;
import com.melrotec.loyaltyapp.response.GFetchCountryResponse;
import com.melrotec.loyaltyapp.response.GUserDataResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

// Set Password activity class.
public class GPasswordSetActivity extends GBaseActivity implements
		View.OnClickListener {
	private CheckBox termsCheckBox,communicationCheckBox;
	private Spinner countrySpinner;
	private CountryCodeListAdapter countryCodeListAdapter;
	/**
	 * Stays empty until setNationality runs, and register() sends whatever value it holds.
	 */
	private String countryOfNationalityId = "";
	private GRegisterRequest gRegisterRequest;
	private StringEntity registerEntity;
	/**
	 * Allows only one automatic retry per activity instance. It is set to false before the retry,
	 * so a second failure with the same code is not retried.
	 */
	private boolean isFirstTimeError = true;
	/**
	 * Stays null until the first FetchNationality reply has been parsed. showCountryDialog checks
	 * this field to choose between opening the picker and fetching the list again.
	 */
	private GFetchCountryResponse gFetchCountryResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getRegisterData();
		setContentView(R.layout.activity_password_set);
		// Set Theme to children while created.
		GUtils.setThemeColor(this,
				findViewById(R.id.password_set_container));
		setOnClickListener();
		fetchNationality();
		initViews();
	}

	// Fetch register data from intent.
	private void getRegisterData() {
		// Carries the fields gathered on earlier screens. This activity only adds the password and
		// the nationality id to it.
		gRegisterRequest = (GRegisterRequest) getIntent()
				.getSerializableExtra("REGISTER_REQUEST");
	}

	// Initialise views of activity.
	private void initViews() {
		countrySpinner = (Spinner) findViewById(R.id.nationality_spinner);
		termsCheckBox = (CheckBox) findViewById(R.id.terms_check_box_register);
		communicationCheckBox = (CheckBox) findViewById(R.id.communicate_check_box_register);

	}

	// Set onCLick listener to views.
	private void setOnClickListener() {
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.nationality_spinner_drop_down).setOnClickListener(this);
		findViewById(R.id.terms_text_register).setOnClickListener(this);
		findViewById(R.id.nationality_text).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nationality_text:
			showCountryDialog();
			break;
		case R.id.nationality_spinner_drop_down:
			showCountryDialog();
			break;
		case R.id.terms_text_register:
			startActivityForClass(GTermsConditionActivity.class, false);
			break;
		case R.id.btn_register:
			register();
		}
	}
	
	// Fetch country list from server.
	private void fetchNationality() {
		try {

			// The progress state started here is ended by requestDidFinish in the response
			// callback.
			requestDidStart();

			GBaseRequestBean gBaseRequestBean = new GBaseRequestBean();
			gBaseRequestBean.setBrand("happyME");
			gBaseRequestBean.setSource("Mobile Device");
			gBaseRequestBean
					.setLanguage(GUtils.getLanguageString(GPasswordSetActivity.this));

			Gson gson = new Gson();
			String request = gson.toJson(gBaseRequestBean);

			StringEntity se = new StringEntity(request);

			GNetworkManager.post(GPasswordSetActivity.this, "profile/FetchNationality", se,
					new GNetworkManager.NetworkInterface() {

						@Override
						public void onResponse(GApiResponseWrapper baseResponse) {
							// Called before parsing, so a parse exception caught below still ends
							// the progress state.
							requestDidFinish();
							try {
								Gson responseGson = new Gson();
								gFetchCountryResponse = responseGson
										.fromJson(baseResponse
												.getJsonObjectResponse()
												.toString(),
												GFetchCountryResponse.class);
								// A null parse result shows nothing. Any status other than success
								// shows the server's status text as a toast.
								if (gFetchCountryResponse != null) {
									switch (gFetchCountryResponse
											.getStatusCode()) {
									case GNetworkConstants.SUCCESS_CODE:
										populateCountrySpinner(gFetchCountryResponse
												.getData());
										break;
									default:
										showToast(gFetchCountryResponse
												.getStatus());
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// Populate spinner with fetched country related data.
	private void populateCountrySpinner(List<FetchCountryData> data) {
		
	}

	// Register user data.
	private void register() {
		try {
			// The checks run in a fixed order, and only the first failing one is reported: both
			// fields present, then minimum length, then matching, then nationality, then terms
			// accepted.
			if (GUtils.getValueFromView(findViewById(R.id.password)) != null
					&& GUtils.getValueFromView(findViewById(R.id.confirm_password)) != null) {
				// The bound is inclusive, so a password exactly PASSWORD_LENGTH characters long is
				// accepted.
				if (GUtils.getValueFromView(findViewById(R.id.password)).length() >= GConstants.PASSWORD_LENGTH) {
					if (GUtils.getValueFromView(findViewById(R.id.password))
							.equals(
									GUtils.getValueFromView(findViewById(R.id.confirm_password)))) {
						// This checks the text shown in the nationality view, not
						// countryOfNationalityId.
						if (GUtils.getValueFromView(findViewById(R.id.nationality_text)) != null) {
							if (!termsCheckBox.isChecked()) {
								showToast(getResources().getString(
										R.string.register_terms_condition_message));
							} else {
								// Ended by requestDidFinish in callRegisterApi's callback once the
								// server answers.
								requestDidStart();
								gRegisterRequest.setPassword(GUtils
										.getValueFromView(findViewById(R.id.password)));
								gRegisterRequest
										.setNationalityid(countryOfNationalityId);
								Gson gson = new Gson();
								String request = gson.toJson(gRegisterRequest);

								// The encoding is given explicitly so that non-ASCII names in the
								// request are sent as UTF-8.
								registerEntity = new StringEntity(
										request, "UTF-8");
								// The entity is also stored in the field, so the same body can be
								// posted again if registration is retried.
								callRegisterApi(registerEntity);
							}
						} else {
							showToast(getResources().getString(
									R.string.select_nationality));
						}
					} else {
						showToast(getResources().getString(
								R.string.error_password_mismatch));
					}
				} else {
					showToast(getResources().getString(
							R.string.error_password_length));
				}
			} else {
				showToast(getResources().getString(R.string.all_field_mandatory));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Call the API for creating profile.
	private void callRegisterApi(StringEntity registerEntity) {
		// Posts the JSON to CreateProfile. On success the returned profile is copied into local
		// storage through GUtils setters, and the app moves on to the home screen.
		GNetworkManager.post(GPasswordSetActivity.this, "profile/CreateProfile",
				registerEntity, new GNetworkManager.NetworkInterface() {

					@Override
					public void onResponse(GApiResponseWrapper baseResponse) {
						try {
							requestDidFinish();
							// A failed transport-level response shows the wrapper's message and
							// skips parsing.
							if (baseResponse.isSuccess()) {
								Gson gson = new Gson();
								GUserDataResponse gUserDataResponse = gson
										.fromJson(baseResponse
												.getJsonObjectResponse()
												.toString(),
												GUserDataResponse.class);
								if (gUserDataResponse != null) {
									// The status text is shown for every parsed reply, whether it
									// succeeds or fails.
									showToast(gUserDataResponse.getStatus());
									switch (gUserDataResponse.getStatusCode()) {
									case GNetworkConstants.SUCCESS_CODE:
										// On register success, store user data and navigate to home
										GUtils.setUserName(GPasswordSetActivity.this,
												gUserDataResponse.getData()
														.getFname());
										GUtils.setCardNumber(GPasswordSetActivity.this,
												gUserDataResponse.getData()
														.getCardnumber());
										GUtils.setUniqueSessionId(GPasswordSetActivity.this,
												gUserDataResponse.getData()
														.getUniquesessionid());
										GUtils.setCurrentEmail(
												GPasswordSetActivity.this,
												gUserDataResponse.getData()
														.getEmail());
										GUtils.setProfilePic(
												GPasswordSetActivity.this,
												gUserDataResponse.getData()
														.getProfilerurl());
										GUtils.setPassword(GPasswordSetActivity.this,
												gUserDataResponse.getData()
														.getPassword());
										GUtils.setTotalPoints(
												GPasswordSetActivity.this,
												gUserDataResponse.getData()
														.getPointstotal());
										GUtils.setPhoneNumber(
												GPasswordSetActivity.this,
												gUserDataResponse.getData()
														.getMobileno());
										GUtils.setReferralCode(
												GPasswordSetActivity.this,
												gUserDataResponse.getData()
														.getReferralcode());
										// Finishes every activity in the task first, so pressing
										// back on the home screen cannot return to the
										// registration screens.
										ActivityCompat.finishAffinity(GPasswordSetActivity.this);
										GApplication
												.getInstance()
												.trackEvent(
														"Registration",
														"Register complete",
														"");
										startActivityForClass(
												GHomeActivity.class, true);
										break;
									default:
										// Retry once when the server answers with status 60000
										if (isFirstTimeError
												&& gUserDataResponse
														.getStatusCode() == 60000) {
											// The earlier callback already ran requestDidFinish,
											// so progress is started again before the same entity
											// is posted a second time.
											isFirstTimeError = false;
											requestDidStart();
											callRegisterApi(registerEntity);
										}
										break;
									}
								}
							} else {
								showToast(baseResponse.getMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// Show the country list selection. Without a fetched list, a tap fetches it again instead.
	private void showCountryDialog() {
		if (gFetchCountryResponse == null || gFetchCountryResponse.getData() == null) {
			fetchNationality();
			return;
		}
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_alert_dialog_list);

		final EditText countryEditText = (EditText) dialog
				.findViewById(R.id.countryEditText);
		countryEditText.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Matching is a case-insensitive substring test, and entries with a null name are
				// skipped. For example, typing "ind" over India, Indonesia and Iran leaves India
				// and Indonesia.
				if (countryEditText.getText().length() > 0) {
					String countryValue = countryEditText.getText()
							.toString();
					List<FetchCountryData> iteratedCountry = new ArrayList<FetchCountryData>();
					for (FetchCountryData countryData : gFetchCountryResponse
							.getData()) {
						if (countryData != null) {
							if (countryData.getName() != null) {
								if (countryData
										.getName()
										.toLowerCase()
										.contains(
												countryValue
														.toLowerCase())) {
									iteratedCountry.add(countryData);
								}
							}
						}
					}
					countryCodeListAdapter.setCountry(iteratedCountry);
					countryCodeListAdapter.notifyDataSetChanged();
				} else if (countryEditText.getText().length() == 0) {
					countryCodeListAdapter
							.setCountry(gFetchCountryResponse.getData());
					countryCodeListAdapter.notifyDataSetChanged();
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});
		ListView list = (ListView) dialog.findViewById(R.id.countryListView);
		// The watcher above uses this field only when text changes. That happens after the adapter
		// is created here, so the watcher always sees an adapter built for this dialog.
		countryCodeListAdapter = new CountryCodeListAdapter(this,
				gFetchCountryResponse.getData());
		list.setAdapter(countryCodeListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position refers to the adapter's current list, which may be filtered. With
				// the filtered list India, Indonesia, position 1 picks Indonesia.
				List<FetchCountryData> iteratedCountry = countryCodeListAdapter
						.getCountry();
				if (iteratedCountry != null) {
					if (iteratedCountry.size() > 0) {
						setNationality(iteratedCountry.get(position).getName(),
								iteratedCountry.get(position).getId());
					}
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// Set the nationality from country selected.
	public void setNationality(String nationality, String id) {
		// The id is stored for register(), and the visible name fills the field that register()
		// checks for a nationality.
		countryOfNationalityId = id;
		GUtils.setValueToView(findViewById(R.id.nationality_text), nationality);
	}
}
