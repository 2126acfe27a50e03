/*
 * Wraps two private SharedPreferences files. The general file holds the theme, login time, token,
 * training mode, order, address, currency, product page and version values under fixed keys; the
 * dealer-profile file is written and read by raw key. One shared instance is created on the first
 * getInstance(Context), and every later call of that method replaces its context. The no-argument
 * getInstance returns that instance, or null if the context version has never run. Writes commit
 * synchronously and return whether they succeeded; reads return the supplied default when a key is
 * absent.
 */
package com.alrevel.utilites;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	private static final String TAG = "PreferenceUtils";
	/**
	 * Shared by every caller and holds the most recently supplied context.
	 */
	private static PreferenceUtils pref=null;
	private Context context=null;

	private PreferenceUtils() {
		
	}

	private PreferenceUtils(Context context) {
		this.context=context;
	}

	public static PreferenceUtils getInstance(Context context) {
		if(pref==null){
			pref =new PreferenceUtils(context);
		}
		// Every read and write goes through whichever context was passed last, and the static
		// field keeps that context referenced until the next call.
		pref.context=context;
		return pref;
	}
	
	/**
	 * Returns null until getInstance(Context) has been called at least once.
	 */
	public static PreferenceUtils getInstance() {
		return pref;
	}

	private SharedPreferences getPreference(){
		// Two separate files are used, so clearing one leaves the other intact.
		return context.getSharedPreferences("swdealers_mobile", Context.MODE_PRIVATE);
	}
	
	private SharedPreferences getDealerPreference(){
        return context.getSharedPreferences("swdealers_profile", Context.MODE_PRIVATE);
    }

	private boolean saveString(String prefKey,String prefValue){
		SharedPreferences sharedPref = getPreference();
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		
		prefEditor.putString(prefKey, prefValue);
		// commit() writes to storage before it returns and reports whether the write succeeded.
		return prefEditor.commit();
	}
	
	public boolean saveDealerString(String prefKey,String prefValue){
        SharedPreferences sharedPref = getDealerPreference();
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        
        prefEditor.putString(prefKey, prefValue);
        return prefEditor.commit();
    }

	public String getString(String prefKey,String defaultValue){
		SharedPreferences sharedPref = getPreference();
		Log.d(TAG, "sharedPreferences for string = "+sharedPref);
		return sharedPref.getString(prefKey, defaultValue);
	}
	
	public String getDealerString(String prefKey,String defaultValue){
        SharedPreferences sharedPref = getDealerPreference();
        Log.d(TAG, "sharedPreferences for string = "+sharedPref);
        return sharedPref.getString(prefKey, defaultValue);
    }
	
	private boolean saveInt(String prefKey,int prefValue){
		SharedPreferences sharedPref = getPreference();
		SharedPreferences.Editor prefEditor = sharedPref.edit();

		prefEditor.putInt(prefKey, prefValue);
		return prefEditor.commit();
	}

	private int getInt(String prefKey,int defaultValue){
		SharedPreferences sharedPref = getPreference();
		return sharedPref.getInt(prefKey, defaultValue);
	}

	private boolean saveLong(String prefKey,long prefValue){
		SharedPreferences sharedPref = getPreference();
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putLong(prefKey, prefValue);
		return prefEditor.commit();
	}

	private long getLong(String prefKey,long defaultValue){
		SharedPreferences sharedPref = getPreference();
		Log.d(TAG, "sharedPreferences for long = "+sharedPref);
		return sharedPref.getLong(prefKey, defaultValue);
	}

	private boolean saveBoolean(String prefKey,boolean prefValue){
		SharedPreferences sharedPref = getPreference();
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putBoolean(prefKey, prefValue);
		return prefEditor.commit();
	}

	private boolean getBoolean(String prefKey,boolean defValue){
		SharedPreferences sharedPref = getPreference();
		Log.d(TAG, "sharedPreferences for boolean = "+sharedPref);
		return sharedPref.getBoolean(prefKey, defValue);
	}

	/**
	 * Empties only the general file; the dealer-profile values survive.
	 */
	public boolean clearPreferences() {
		SharedPreferences sharedPref = getPreference();
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.clear();
		return prefEditor.commit();
	}

	//Key Value Related Functions Start Here...

	public boolean saveAppTheme(int appTheme) {
		return saveInt("key_apptheme", appTheme);
	}

	public int getAppTheme() {
		// The default of 2 is the value ThemeUtils maps to the Production style.
		return getInt("key_apptheme", 2);
	}

	public boolean saveUserName(String userName){
		return saveString("key_username", userName);
	}
	public String getUserName(){
		return getString("key_username", "");
	}

	public boolean saveLastLoginTime(long lastLoginTime){
		return saveLong("key_lastlogin", lastLoginTime);
	}

	public long getLastLoginTime(){
		// -1 means no login time has been saved.
		return getLong("key_lastlogin",-1L);
	}

	public boolean saveAccessToken(String accessToken){
		return saveString("key_access_token",accessToken);
	}

	public String getAccessToken(){
		return getString("key_access_token","");
	}
	public String getAccessToken(String defValue){
		return getString("key_access_token",defValue);
	}

	public boolean setTrainingMode(boolean isTrainingMode){
		return saveBoolean("key_trainingmode",isTrainingMode);
	}

	public boolean isTrainingMode(){
		return  getBoolean("key_trainingmode",false);
	}

	public boolean saveOrderNumber(String orderNumber){
		return saveString("key_order_num",orderNumber);
	}

	public String getOrderNumber(){
		return getString("key_order_num","");
	}

	public boolean savePrevCity(String city){
		return saveString("key_prev_city",city);
	}

	public String getPrevCity(){
		return getString("key_prev_city","");
	}

	public boolean saveState(String state){
		return saveString("key_prev_state",state);
	}

	public String getState(){
		return getString("key_prev_state","");
	}

	public boolean saveZip(String zip){
		return saveString("key_prev_zip",zip);
	}

	public String getZip(){
		return getString("key_prev_zip", "");
	}

	public boolean saveUserConfig(String message) {
		return saveString("key_user_config",message);
	}

	public String getUserConfig(){
		// Returns null rather than an empty string, so a missing config can be told apart from an
		// empty one.
		return getString("key_user_config",null);
	}
	
	public boolean saveCurrentProductPage(int currentItem){
		return saveInt("key_product_exit_page", currentItem);
	}
	
	public boolean saveCurrency(String currency){
		return saveString("currency", currency);
	}
	
	public boolean saveCurrencySymbol(String currencySymbol){
		return saveString("currency_symbol",currencySymbol);
	}
	
	
	public String getCurrency(){
		return getString("currency",null);
	}
	
	public String getCurrencySymbol(){
		return  getString("currency_symbol",null);
	}

	/**
	 * False while no currency is saved.
	 */
	public boolean isCanadian(){
		return "CAD".equalsIgnoreCase(getCurrency()) ? true : false;
	}
	
	public boolean isUkDealer(){
		try {
			// Without a saved currency, getCurrency() returns null, the call throws, and the catch
			// returns false. The comparison ignores case, so "gbp" also counts.
			return getCurrency().equalsIgnoreCase("GBP") ? true : false;			
		} catch (Exception e) {
			return false;
		}

	}
	public int getCurrentProductPage(){
		// Defaults to page 0 when nothing has been saved.
		return getInt("key_product_exit_page",0);
	}
	
	
    public void setRoamInitialized(boolean isInitialized){
        // The commit result is discarded, so a failed write goes unreported here.
        saveBoolean("key_sp_is_initialized", isInitialized);
    }

    public boolean saveGooglePlayVersionCode(int versionCode){
    		return saveInt("google play_version_code", versionCode);
    	}
    	
    public int getGooglePlayVersionCode(){
    		// Returns 0 when no version code has been saved.
    		return getInt("google play_version_code", 0);
    	}
}
