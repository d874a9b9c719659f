package com.ixdalio.android.menus_manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ConfigUpdatedFromBO;
import com.ixdalio.spikemoreapps.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Management of menu which contains apps.
 *
 */
public class MenuAppsManager extends ConfigUpdatedFromBO<List<String>> {
		
	/*! Keyword for the button My apps */
	static final String KEYWORD_ALLAPPS = "allapps";
	/*! Keyword for the button of the company website */
	static final String KEYWORD_IMDOBILE = "idmobile";
	
	/*! The stores Id of locations */
	int storeId;
	
	/*! Prefix keyword to prefill the URL for GOOGLE PLAY*/
	static final String URL_GOOGLE_APP = "market://details?id=";
	/*! Prefix keyword to prefill the URL for AMAZON STORE*/
	static final String URL_AMAZON_APP = "amzn://apps/android?p=";
	/*! Prefix keyword to prefill the URL for SAMSUNG STORE*/
	static final String URL_SAMSUNG_APP = "samsungapps://ProductDetail/";
	
	/*! URL of the company website */
	static final String URL_IDMOBILE = "http://company.example/";
	
	/*! Google play : developer page */
	static final String URL_GOOGLE_DEV = "market://search?q=pub:Example+Publisher";
	/*! AMAZON STORE : developer page */
	static final String URL_AMAZON_DEV = URL_AMAZON_APP + "com.ixdalio.horoscope&showAll=1";
	/*! SAMSUNG STORE : developer page */
	static final String URL_SAMSUNG_DEV = "samsungapps://SellerDetail/SELLER_ID";
	
	/*! Time, in milliseconds, between two successful connections. */
	static final long INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS = 3L * 24L * 3600L * 1000L;
	
	/*! Time, in milliseconds, between two connections, if there is a connection error. */
	static final long INTERVAL_AFTER_FAILED_REQUEST_IN_MS = 3L * 12L * 3600L * 1000L;
	
	/*! Prefix of the preferences key where the config is stored. */
	static final String PREFERENCES_KEY_PREFIX = "menu_config_bo_";
		
	/*! HashMap which contains of all keyword for getting images on te resources. */
    static HashMap<String, Integer> mapIcons;
    /*! HashMap which contains of all keywords for getting names on te resources. */
    static HashMap<String, Integer> mapTitles;
	
    /*! Default list of keywords, used when there is no config. */
    final List<String> defaultConfig;
    
	
	/****************************************************************
	 *                                                              *
	 *                Part of the management memory R & R           *
	 *                                                              *
	 ***************************************************************/
    
	public MenuAppsManager(Context c, int store) {
		super(c);
		
		//-----> Initialisation of the Map containing the icons
		mapIcons = new HashMap<String, Integer>(0);
        // All my apps          ->  ic_app_ourapps
        mapIcons.put(KEYWORD_ALLAPPS, R.drawable.ic_app_ourapps);

        // Company website      ->  ic_app_idmobile
        mapIcons.put(KEYWORD_IMDOBILE, R.drawable.ic_app_idmobile);

		//----> LIFESTYLES
		mapIcons.put("com.ixdalio.ellehoroscope", R.drawable.ic_app_ellehoroscope);
		mapIcons.put("com.ixdalio.horoscope", R.drawable.ic_app_my_horoscope);
		mapIcons.put("com.ixdalio.flashlight", R.drawable.ic_menu_app_flashlite);


			//---> CONTEST
			mapIcons.put("com.ixdalio.charity",R.drawable.ic_app_swiss_charity);
			mapIcons.put("com.ixdalio.contests",R.drawable.ic_app_swiss_contests);
			mapIcons.put("com.ixdalio.mogoroad",R.drawable.ic_app_swiss_traffic);
			//---> METEOS
			mapIcons.put("com.ixdalio.denmarkmeteo", R.drawable.ic_app_meteo_da);
			mapIcons.put("com.ixdalio.turkeymeteo", R.drawable.ic_app_meteo_tr);
			mapIcons.put("com.ixdalio.ukrainemeteo", R.drawable.ic_app_meteo_ukraine);
			mapIcons.put("com.ixdalio.austriameteo", R.drawable.ic_app_meteo_austria);
			mapIcons.put("com.ixdalio.belgiummeteo", R.drawable.ic_app_meteo_be);
			mapIcons.put("com.ixdalio.swissmeteo", R.drawable.ic_app_meteo_ch);
			mapIcons.put("com.ixdalio.worldmeteo", R.drawable.ic_app_meteo_world);
			mapIcons.put("com.ixdalio.francemeteo", R.drawable.ic_app_meteo_fr);
			mapIcons.put("com.ixdalio.italymeteo", R.drawable.ic_app_meteo_it);
			mapIcons.put("com.ixdalio.deutschlandmeteo", R.drawable.ic_app_meteo_de);
			mapIcons.put("com.ixdalio.portugalmeteo", R.drawable.ic_app_meteo_pt);
			mapIcons.put("com.ixdalio.spainmeteo", R.drawable.ic_app_meteo_es);
			mapIcons.put("com.ixdalio.swedenmeteo", R.drawable.ic_app_meteo_se);
			mapIcons.put("com.ixdalio.usameteo", R.drawable.ic_app_meteo_usa);
			mapIcons.put("com.ixdalio.norwaymeteo", R.drawable.ic_app_meteo_no);
			mapIcons.put("com.ixdalio.brazilmeteo", R.drawable.ic_app_meteo_br);
			mapIcons.put("com.ixdalio.ukmeteo", R.drawable.ic_app_meteo_uk);
			mapIcons.put("com.ixdalio.finlandmeteo", R.drawable.ic_app_meteo_fi);
			mapIcons.put("com.ixdalio.japanmeteo", R.drawable.ic_app_meteo_jp);
			mapIcons.put("com.ixdalio.chinameteo", R.drawable.ic_app_china);
			mapIcons.put("com.ixdalio.rumeteo", R.drawable.ic_app_meteo_ru);
			mapIcons.put("com.ixdalio.netherlandsmeteo", R.drawable.ic_app_meteo_nl);
			mapIcons.put("com.ixdalio.australiameteo", R.drawable.ic_app_meteo_au);


    	//-----> Initialisation of the Map containing the names
    	mapTitles = new HashMap<String, Integer>(0);
        // All my apps          ->  all_apps
        mapTitles.put(KEYWORD_ALLAPPS, R.string.all_apps);

        // Company website      ->  id_mobile
    	mapTitles.put(KEYWORD_IMDOBILE, R.string.id_mobile);

		//----> LIFESTYLES
		mapTitles.put("com.ixdalio.ellehoroscope", R.string.ellehoroscope);
		mapTitles.put("com.ixdalio.horoscope", R.string.horoscope);
		mapTitles.put("com.ixdalio.flashlight", R.string.flashlight);

			//---> CONTEST
			mapTitles.put("com.ixdalio.charity",R.string.swiss_charity_title);
			mapTitles.put("com.ixdalio.contests",R.string.swiss_contests_title);
			mapTitles.put("com.ixdalio.mogoroad",R.string.swiss_charity_title);
			//---> METEOS
			mapTitles.put("com.ixdalio.australiameteo", R.string.australia_meteo);
			mapTitles.put("com.ixdalio.brazilmeteo", R.string.brazil_meteo);
			mapTitles.put("com.ixdalio.chinameteo", R.string.china_meteo);
			mapTitles.put("com.ixdalio.austriameteo", R.string.austria_meteo);
			mapTitles.put("com.ixdalio.belgiummeteo", R.string.belgium_meteo);
			mapTitles.put("com.ixdalio.turkeymeteo", R.string.turkey_meteo);
			mapTitles.put("com.ixdalio.ukrainemeteo", R.string.ukraine_meteo);
			mapTitles.put("com.ixdalio.denmarkmeteo", R.string.denmark_meteo);
			mapTitles.put("com.ixdalio.swissmeteo", R.string.swiss_meteo);
			mapTitles.put("com.ixdalio.worldmeteo", R.string.world_meteo);
			mapTitles.put("com.ixdalio.francemeteo", R.string.france_meteo);
			mapTitles.put("com.ixdalio.italymeteo", R.string.italy_meteo);
			mapTitles.put("com.ixdalio.deutschlandmeteo", R.string.deutschland_meteo);
			mapTitles.put("com.ixdalio.portugalmeteo", R.string.portugal_meteo);
			mapTitles.put("com.ixdalio.spainmeteo", R.string.spain_meteo);
			mapTitles.put("com.ixdalio.swedenmeteo", R.string.sweden_meteo);
			mapTitles.put("com.ixdalio.usameteo", R.string.usa_meteo);
			mapTitles.put("com.ixdalio.norwaymeteo", R.string.norway_meteo);
			mapTitles.put("com.ixdalio.ukmeteo", R.string.uk_meteo);
			mapTitles.put("com.ixdalio.finlandmeteo", R.string.finland_meteo);
			mapTitles.put("com.ixdalio.japanmeteo", R.string.japan_meteo);
			mapTitles.put("com.ixdalio.rumeteo", R.string.russia_meteo);
			mapTitles.put("com.ixdalio.netherlandsmeteo", R.string.netherlands_meteo);

		storeId = store;
		
		// Known stores: 0 = Google, 1 = Amazon, 2 = Samsung
		if ( (storeId != 0) && (storeId != 2) && (storeId != 1) )
		{
			throw new IllegalStateException("This store is null or unknown");
		}
		
		//----> Other fields
        defaultConfig = new ArrayList<String>();
        defaultConfig.add(KEYWORD_ALLAPPS);
        defaultConfig.add(KEYWORD_IMDOBILE);
	}
	
	/**
	 * Get a list of item menus. If there is not menu config, it return null.
	 * */
	public List<AppItemMenu> getListApps() {
		//-----> Verify that the current config is still valid
		restoreStateIfNeeded();
		//-----> OK, then it returns it
		List<String> listKeyword = getCurrentConfig();		
		return getListItemMenusFromKeywords(listKeyword);
	}
	
	/**
	 * Convert a list of keywords into a list of item menu.
	 * */
	List<AppItemMenu> getListItemMenusFromKeywords(List<String> listStrings) {
		List<AppItemMenu> listItems;
		
		if (listStrings == null) {
			listItems = null;
		} else {
			listItems = new ArrayList<AppItemMenu>(0);
			for (String keyword : listStrings) {
				AppItemMenu itemMenu = getItemMenuFromKeyword(keyword);
				if (itemMenu != null) {
					listItems.add(itemMenu);
				}
			}
		}
		
		return listItems;
	}
	
	
	/**
	 * Get the item menu using a keyword. This keyword has to be a key existing in the Maps.
	 * If this keyword is not found by the Maps, it is not considered as an error (Hence, it returns null),
	 * however this keyword will not be displayed in the menu.
	 * The return value can be : null
	 * */
	@SuppressWarnings("deprecation")
	AppItemMenu getItemMenuFromKeyword(String keyword) {
		AppItemMenu itemMenu = null;
		//-----> Search information in the map by keyword
		Integer idName = mapTitles.get(keyword);
		Integer idImage = mapIcons.get(keyword);
		String url = null;		
		
		
		//-----> Get the URL depending on the keyword and the store.
		if (keyword.equals(KEYWORD_IMDOBILE)) {
			url = URL_IDMOBILE;
		}
		else if (keyword.equals(KEYWORD_ALLAPPS)) {
			switch(storeId) {
				case 0: url = URL_GOOGLE_DEV; break;
				case 1: url = URL_AMAZON_DEV; break;
				case 2: url = URL_SAMSUNG_DEV; break;
			}
		}
		else {//-----> Case of project links.
			switch(storeId) {
				case 0: url = URL_GOOGLE_APP + keyword; break;
				case 1: url = URL_AMAZON_APP + keyword; break;
				case 2: url = URL_SAMSUNG_APP + keyword; break;
			}
		}
		
		//----> Verify that the argument are correctly initialiased
		if ( (idImage != null) && (idName != null) && (url != null) ) {
			//-----> Making the intent
			Intent intentClick = new Intent();
			intentClick.setAction(Intent.ACTION_VIEW);
			intentClick.addCategory(Intent.CATEGORY_BROWSABLE);

			int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
			intentClick.setData(Uri.parse(url));
			intentClick.addFlags(flags);
			
			//-----> Getting Title
			final String title = context.getString(idName);
						
			//-----> Getting icons
			final Drawable image = context.getResources().getDrawable(idImage);
			
			//-----> Creation of the object
			if ( (title != null) && (image != null) ) {
				itemMenu = new AppItemMenu(title, image, intentClick);
			}
		}
		
		return itemMenu;
	}
		
	/*******************************************************************************************
	 *                                                                                         *
	 *                              Management of updating                                     *
	 *                                                                                         *
	 ******************************************************************************************/
	@Override
	protected String getPreferencesKey() {		
		return PREFERENCES_KEY_PREFIX + AppUtil.getStoreName(storeId);
	}
		
	@Override
	protected long getIntervalSuccessRequestInMillis() {		
		return INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS;
	}
	
	@Override
	protected long getIntervalFailedRequestInMillis() {		
		return INTERVAL_AFTER_FAILED_REQUEST_IN_MS;
	}
	
	@Override
	protected String getUrlUpdateServer() {
		StringBuilder strUrlBuilder = new StringBuilder(80);
		//Url : STATIC
		strUrlBuilder.append("http://moreapps.example/appmenusws.php?bundle=");
		//Bundle param : dynamic
		strUrlBuilder.append(context.getPackageName());
		//OS param : static
		strUrlBuilder.append("&os=android");
		//Name Store param : dynamic
		strUrlBuilder.append("&store=");
		strUrlBuilder.append(AppUtil.getStoreName(storeId));
				
		return strUrlBuilder.toString();
	}	

	@Override
	protected List<String> getDefaultConfig() {
		return defaultConfig;
	}
	
	/******************************************************************************************
	 *                                                                                        *
	 *           Parsing the Json answer to get the list oof keywords                         *	 
	 *                                                                                        *
	 *****************************************************************************************/
	
	/**
	 * Parses the return JSON answer. The return JSON is
	 * hardcoded, this is not dynamic parsing.
	 * <p>
	 * For more reference : this format of JSON is random list of strings.
	 * <p>
	 * {"success":true,"content":{"apps":["com.ixdalio.ellehoroscope","com.ixdalio.horoscope", etc...]}}
	 * */
	@Override
	protected List<String> parseStringIntoConfig(String jsonAnswer) {
		List<String> listStringParce = null;
		
		if (jsonAnswer != null) {
			try {
				JSONObject obj = new JSONObject(jsonAnswer);
				if (obj.has("success") && obj.getBoolean("success") && obj.has("content")) {
					JSONObject objContent = obj.getJSONObject("content");
					if (objContent.has("apps")) {
						JSONArray arrayApps = objContent.getJSONArray("apps");						
						listStringParce = new ArrayList<String>(0);						
						int index = 0;
						int length = arrayApps.length();
						while (index < length) {
							String content = arrayApps.getString(index);
							listStringParce.add(content);
							index++;
						}
					}
				}
			} catch (JSONException e) {
				//-----> There was an error here
				listStringParce = null;
			}			
		}
				
		return listStringParce;
	}
	
}
