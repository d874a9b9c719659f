/*
 * Lets the user log in to Facebook and then fills the inherited people list from two asynchronous
 * Graph API requests, one for the user's own profile and one for their friends. A successful login
 * first clears the list. The two requests run independently and each refreshes the list when its
 * response arrives. Every JSON record goes through addFacebookProfile, which reads the name, turns
 * the birthday into a Date with parseFacebookDate, picks a sex and builds a picture URL. It then
 * adds one PeopleSocialNetworkItem. Login results only reach the callback because onActivityResult
 * forwards them to callbackManager.
 */
package com.ixdalio.ellehoroscopelib.socialnetwork;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.ixdalio.android.util.LogC;
import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookImport extends ListPeopleActivity {
	
	/**
	 * Created in onCreate and fed by onActivityResult; without that forwarding the LoginButton
	 * callback below never runs.
	 */
	private CallbackManager callbackManager;
	private LoginButton loginButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Disable the title
		requestWindowFeature (Window.FEATURE_NO_TITLE);
				
		// The window feature has to be requested before super.onCreate, because the base class
		// calls setContentView and features cannot be requested after content is set.
		super.onCreate(savedInstanceState); 

		FacebookSdk.sdkInitialize(getApplicationContext());
		// Logging out here clears the SDK's current token, so the button starts signed out.
		LoginManager.getInstance().logOut();
		addLoginButton(R.layout.facebook_login);
		loginButton = (LoginButton)this.findViewById(R.id.login_button);
		// The one package name tested here leaves out the gender permission and every other
		// package asks for it, which matches the field lists built in updateMyProfile.
		if(this.getPackageName().equals("com.ixdalio.horoscope")){
			if (HoroscopeApplication.LOG)
				Log.d("IDMOBILE", "FacebookImport.onCreate: not requesting user_gender");
      loginButton.setReadPermissions("public_profile", "user_friends", "user_birthday");
		} else {
			if (HoroscopeApplication.LOG)
				Log.d("IDMOBILE", "FacebookImport.onCreate: requesting user_gender");
			loginButton.setReadPermissions("public_profile", "user_friends", "user_birthday", "user_gender");
		}

		callbackManager = CallbackManager.Factory.create();
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				if (HoroscopeApplication.LOG)
					Log.d("IDMOBILE", "FacebookImport.onSuccess: loginResult=" + loginResult);
				// Clearing first keeps a repeated login from duplicating entries. The two requests
				// then finish in either order, so the user's own entry and the friends can appear
				// in any order.
				emptyList();
				updateMyProfile();
				updateFriendsList();
			}
			@Override
			public void onCancel() {
				// A cancelled or failed login leaves an empty list; refreshListView is not called,
				// so the import button keeps its last state.
				emptyList();
			}
			@Override
			public void onError(FacebookException exception) {
				emptyList();
			}
		});

		// if we are already logged in, update list
		if(AccessToken.getCurrentAccessToken()!=null && ! AccessToken.getCurrentAccessToken().isExpired()){
			updateFriendsList();
			updateMyProfile();
		}
	}
	
	private void updateMyProfile() {
		Bundle parameters = new Bundle();
		if (this.getPackageName().equals("com.ixdalio.horoscope")) {
			parameters.putString("fields", "id, first_name, last_name, birthday");
		} else {
			parameters.putString("fields", "id, first_name, last_name, gender, birthday");
		}

		if (HoroscopeApplication.LOG)
			Log.d("IDMOBILE", "FacebookImport.updateMyProfile: parameters=" + parameters);

		// The callback runs when the request completes. On an error only the status text changes
		// and nothing is added; otherwise the status is cleared and the profile becomes one list
		// entry.
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject me, GraphResponse response) {
				if (HoroscopeApplication.LOG)
					Log.d("IDMOBILE", "FacebookImport.updateMyProfile: me=" + me + " response=" + response);
				if (response.getError() != null) {
					if (HoroscopeApplication.LOG)
						Log.d("IDMOBILE", "FacebookImport.updateMyProfile: response.getError()=" + response.getError());
					loginStatusTextView.setText(getString(R.string.failed_login));
				} else {
					loginStatusTextView.setText("");
					addFacebookProfile(me);
					refreshListView();
				}
			}
		});
		request.setParameters(parameters);
		request.executeAsync();
	}

	private void updateFriendsList(){
		Bundle parameters = new Bundle();
		// Unlike updateMyProfile, gender is requested for friends whatever the package name is.
		parameters.putString("fields", "id, first_name, last_name, gender, birthday");
		GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray jsonArray, GraphResponse response) {
				// The response error is not checked here; parseJSONFriends simply returns when the
				// array is null or empty.
				parseJSONFriends(jsonArray);
				refreshListView();
			}
		});
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	/**
	 * Turns one Graph API user object into a list entry. It does not refresh the view, so callers
	 * call refreshListView afterwards.
	 */
	public void addFacebookProfile(JSONObject objectFriend){
		if (HoroscopeApplication.LOG)
			Log.d("IDMOBILE", "FacebookImport.addFacebookProfile: objectFriend=" + objectFriend);
		try {
			LogC.d("FACEBOOK", "Adding profilAdded"+objectFriend.getString("id"));
			Date birthday = parseFacebookDate(objectFriend);
			String firstName = objectFriend.getString("first_name");
			String lastName = objectFriend.getString("last_name");
			String genderString = objectFriend.optString("gender");
			if (HoroscopeApplication.LOG)
				Log.d("IDMOBILE", "FacebookImport.addFacebookProfile: birthday=" + birthday + " firstName=" + firstName + " lastName=" + lastName + " genderString=" + genderString);
			boolean isHoroscopeApp = getPackageName().equals("com.ixdalio.horoscope");
			Person.Sex gender;
			// A missing or blank gender falls back to MALE for the one tested package and FEMALE
			// otherwise. A present value maps to MALE only when it is exactly "male"; any other
			// text, such as "Male", gives FEMALE.
			if (genderString == null || genderString.trim().length() == 0) {
				if (HoroscopeApplication.LOG)
					Log.d("IDMOBILE", "FacebookImport.addFacebookProfile: no gender received");
				gender = isHoroscopeApp? Person.Sex.MALE : Person.Sex.FEMALE;
			} else {
				gender = genderString.equals("male")? Person.Sex.MALE : Person.Sex.FEMALE;
			}
			if (HoroscopeApplication.LOG)
				Log.d("IDMOBILE", "FacebookImport.addFacebookProfile: gender=" + gender);
			// The picture URL is built from the record's id and the current access token, so a
			// token must be present when this runs.
			URL urlPicture = new URL("https://graph.facebook.com/"+objectFriend.getString("id")+"/picture?type=normal&method=GET&access_token="+AccessToken.getCurrentAccessToken().getToken());
			PeopleSocialNetworkItem item = new PeopleSocialNetworkItem(firstName,lastName,gender,birthday,urlPicture);
			addItem(item);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login activity's result to the Facebook SDK, which then calls onSuccess,
		// onCancel or onError above.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Always returns a non-null Date. A missing birthday gives January 1 of the current year, a
	 * month/day-only birthday gets the current year appended, and anything unparseable falls back
	 * to the current time.
	 */
	public Date parseFacebookDate(JSONObject objectFriend) {
		
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy"); 
		Date birthday = null;
		// isNull is true both when the key is absent and when it holds JSON null.
		if (objectFriend.isNull("birthday")) {
			String defaultDate = "01/01/" + Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
			try {
				birthday = format.parse(defaultDate);
			} catch (ParseException e) {
				e.printStackTrace();
				birthday = new Date();
			}
		} else {
			try {
				String date = objectFriend.getString("birthday");
				// A birthday of the form MM/dd has no birth year
				String defaultDate = "[0-1][0-9]/[0-3][0-9]";
				Pattern p = Pattern.compile(defaultDate);
				Matcher m = p.matcher(date);
				// For example "07/14" matches and becomes "07/14/" plus the current year. A full
				// "07/14/1990" does not match and is parsed as it stands, and a year-only value
				// such as "1990" fails to parse and leaves birthday null.
				if( m.matches() ) {
					// No birth year is provide, we have to add a year
					date += "/" + Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
					try {
						birthday = format.parse(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					try {
						birthday = format.parse(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// This catches every failed parse above, so callers never receive null.
		if (birthday == null) {
			birthday = new Date();
		}
		return birthday;
	}

	/**
	 * Each array element is handled on its own, so one malformed entry is skipped without stopping
	 * the rest.
	 */
	private void parseJSONFriends(JSONArray jsonArray) {
		if(jsonArray==null||jsonArray.length()<=0)
			return;
		for(int i=0; i<jsonArray.length();++i){
			try {
				JSONObject friendObject = jsonArray.getJSONObject(i);
				addFacebookProfile(friendObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	protected String getNameEventAnalytics() {
		return "import-fb";
	}

	
}
