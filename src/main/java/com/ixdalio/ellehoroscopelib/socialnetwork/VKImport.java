/*
 * Lets the user sign in to VK and then fills the inherited people list with the user's own profile
 * and their friends. Pressing the sign-in button starts authorization. When the SDK listener
 * receives a new token, one batch request asks for the current user and the friends list. Each
 * returned record becomes a PeopleSocialNetworkItem whose VK sex code and birthday text are
 * converted by hand. The list is refreshed after each part of the batch.
 */
package com.ixdalio.ellehoroscopelib.socialnetwork;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKBatchRequest;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKImport extends ListPeopleActivity {

	/**
	 * Permission scope passed to VKSdk.authorize when the sign-in button is pressed.
	 */
	private static final String[] sMyScope = new String[]{
		"friends"
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Disable the title
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		
		// As with the other importers, the title must be removed before super.onCreate sets the
		// content view.
		super.onCreate(savedInstanceState); 
		
		addLoginButton(R.layout.vk_login);
	
		 findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	             VKSdk.authorize(sMyScope, true, false);
	             if (HoroscopeApplication.LOG) Log.i("VKImport", "authorize");
	         }
	     });
		
		 // The listener does its work only in onReceiveNewToken; expiry, captcha and access-denied
		 // events are only logged.
		 VKSdk.initialize(new VKSdkListener() {
			@Override
			public void onReceiveNewToken(VKAccessToken newToken) {
				super.onReceiveNewToken(newToken);
				if (HoroscopeApplication.LOG) Log.i("VKImport", "onReceiveNewToken");
				
				VKRequest vkRequestFriends = VKApi.friends().get(VKParameters.from("fields",
						"id,"
						+ "first_name,"
						+ "last_name,"
						+ "sex,"
						+ "bdate,"
						+ "photo"
						));
				VKRequest vkRequestMyUser = VKApi.users().get(VKParameters.from("fields", 
																				"id,"
																				+ "first_name,"
																				+ "last_name,"
																				+ "sex,"
																				+ "bdate,"
																				+ "photo"
																				));
				// The order given here fixes the response indexes used below: responses[0] is the
				// current user and responses[1] is the friends list.
				VKBatchRequest batch = new VKBatchRequest(vkRequestMyUser, vkRequestFriends);
				batch.executeWithListener(new VKBatchRequest.VKBatchRequestListener() {
					@Override
					public void onComplete(VKResponse[] responses) {
						super.onComplete(responses);
						try {
							// The user request returns an array under "response", and the current
							// user is its first element.
							final JSONArray array = responses[0].json.getJSONArray("response");
							final JSONObject vkMyUser = array.getJSONObject(0);

							try {
								PeopleSocialNetworkItem item = new PeopleSocialNetworkItem(vkMyUser.get("first_name").toString(),
										vkMyUser.get("last_name").toString(),
										vkMyUser.getInt("sex") == 1? Person.Sex.FEMALE : Person.Sex.MALE,
												vkDateToDate(vkMyUser.get("bdate").toString()),
												new URL(vkMyUser.get("photo").toString()));
								addItem(item);
							} catch (MalformedURLException e) {
								Log.e("VKBatchRequestListener", "onComplete: MalformedURLException instanciating PeopleSocialNetworkItem", e);
								e.printStackTrace();
							} catch (JSONException e) {
								Log.e("VKBatchRequestListener", "onComplete: JSONException instanciating PeopleSocialNetworkItem", e);
								e.printStackTrace();
							}
							
			    			// This runs even when building the user's own entry failed, because
			    			// that inner try catches its own errors.
			    			refreshListView();
			    			
			    		} catch (JSONException e) {
			    			Log.e("VKBatchRequestListener", "onComplete: JSONException getting JSONArray 'response'", e);
							e.printStackTrace();
						}
					
						try {
							// The friends response is an object whose "items" array holds one
							// record per friend, unlike the user response.
							final JSONArray vkFriends = responses[1].json.getJSONObject("response").getJSONArray("items");
						
							for (int i = 0; i < vkFriends.length(); i++) {
								
								final JSONObject friend = vkFriends.getJSONObject(i);

								try {
									// JSONObject.get throws when "bdate" or "photo" is absent, so
									// a friend without a visible birthday or photo is skipped.
									PeopleSocialNetworkItem item = new PeopleSocialNetworkItem(friend.get("first_name").toString(),
											friend.get("last_name").toString(),
											friend.getInt("sex") == 1? Person.Sex.FEMALE : Person.Sex.MALE,
													vkDateToDate(friend.get("bdate").toString()),
													new URL(friend.get("photo").toString()));
									addItem(item);
								} catch (MalformedURLException e) {
									Log.e("VKBatchRequestListener", "onComplete: MalformedURLException instanciating PeopleSocialNetworkItem", e);
									e.printStackTrace();
								} catch (JSONException e) {
									Log.e("VKBatchRequestListener", "onComplete: JSONException instanciating PeopleSocialNetworkItem", e);
									e.printStackTrace();
								}
								
							}
							
			    			refreshListView();
			    		
			    		} catch (JSONException e) {
							Log.e("VKBatchRequestListener", "onComplete: JSONException getting JSONObject 'response' or JSONArray 'items'",e);
							e.printStackTrace();
						}
						
					}
					
				});
			}

			@Override
			public void onTokenExpired(VKAccessToken expiredToken) {
				if (HoroscopeApplication.LOG) Log.d("VKSdkListener", "onTokenExpired: token="+expiredToken);
			}

			@Override
			public void onCaptchaError(VKError captchaError) {
				if (HoroscopeApplication.LOG) Log.d("VKSdkListener", "onCaptchaError: error="+captchaError);
			}

			@Override
			public void onAccessDenied(VKError authorizationError) {
				if (HoroscopeApplication.LOG) Log.d("VKSdkListener", "onAccessDenied: error="+authorizationError);
			}
		 }, getResources().getString(R.string.vk_app_id));
	}

	/**
	 * Chooses the pattern by counting dots. "14.7" has one dot and parses with no year, which
	 * SimpleDateFormat fills as 1970, giving July 14, 1970. "14.7.1990" has two dots and parses
	 * fully. Any other dot count or a parse failure returns null, and that null becomes the item's
	 * birthday.
	 */
	private Date vkDateToDate(String vkDate){

		int occ = countOccurrences(vkDate, '.');
		Date result = null;
		try{
			if(occ == 1)
			{
				SimpleDateFormat format = new SimpleDateFormat("d.M", Locale.ENGLISH); 
				result = format.parse(vkDate);    
			}
			else if(occ==2)
			{
				SimpleDateFormat format = new SimpleDateFormat("d.M.yyyy", Locale.ENGLISH); 
				result = format.parse(vkDate);
			}
		} catch(ParseException e){
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// VKUIHelper is told about the activity's resume and destroy so that the SDK can track
		// which activity is on screen.
		VKUIHelper.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VKUIHelper.onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All results go to VKUIHelper only; super.onActivityResult is not called here.
		VKUIHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Counts the characters equal to needle, for example 2 for "14.7.1990" and '.'. A null
	 * haystack throws NullPointerException.
	 */
	public static int countOccurrences(String haystack, char needle)
	{
	    int count = 0;
	    for (int i=0; i < haystack.length(); i++)
	    {
	        if (haystack.charAt(i) == needle)
	        {
	             count++;
	        }
	    }
	    return count;
	}
	
	@Override
	protected String getNameEventAnalytics() {
		return "import-vk";
	}

}
