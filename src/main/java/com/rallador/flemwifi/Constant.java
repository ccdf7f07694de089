/*
 * Groups the string constants the app shares: two web page addresses, the app name, a setting
 * name, key names for stored preferences and key names for intent extras. Every value is a static
 * field, so no instance is needed.
 */
package com.rallador.flemwifi;

public final class Constant {

	public static final String URL_BUY = "http://www.shop.example/m2/index.php";
	public static final String URL_HELP="http://www.help.example/faq/faq_android.html";
	/**
	 * Key strings for stored settings. Renaming a value changes the key itself, so entries saved
	 * under the old string are no longer found through it.
	 */
	public static final class PREFERENCE{
		public static final String PREFERENCE_KEY_PUSH_FLAG = "pushStatus";
		public static final String PREFERENCE_KEY_AUTO_LOGIN="autoLogin";
		public static final String PREFERENCE_KEY_USERNAME="username";
		public static final String PREFERENCE_KEY_USERNAME_LIST="username_list";
		public static final String PREFERENCE_KEY_PASSWORD="password";
		public static final String PREFERENCE_PARAM_KEY_TOKEN="token";
		public static final String PREFERENCE_KEY_FIRST_DIMMER = "firstDimmer";
		public static final String PREFERENCE_KEY_ENERGY_PRICE = "energyPrice";
		public static final String PREFERENCE_KEY_ENERGY_UNIT = "energyUnit";
		
	}
	
	public static final String APP_NAME = "FLEMWIFI";
	public static final String ENERGY_SETTING="energy_setting";
	/**
	 * Extra names for intents. The sending and receiving sides must use the same constant for a
	 * value to arrive.
	 */
	public static final class INTENT_EXTRA_KEY{
		public static final String PARAM_KEY_PIN_INDEX="index";
		public static final String PARAM_KEY_MAC="mac";
		public static final String PARAM_KEY_OBJ="obj";
		public static final String PARAM_KEY_USERNAME="user";
		public static final String PARAM_KEY_URI="uri";
		public static final String PARAM_KEY_BITMAP="bitmap";
		public static final String PARAM_KEY_LOGOUT_FLAG="logout";
		public static final String PARAM_KEY_FLAG="flag";
		public static final String PARAM_KEY_USE_NUM="useNum";
		public static final String PARAM_KEY_TIMER="timer";
	}
}
