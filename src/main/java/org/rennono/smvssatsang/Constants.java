/*
 * Central table of the server endpoints, site links and string keys the app uses. Every
 * web-service address in APIName is built by joining BASE_URL with a script name, so all requests
 * share one host prefix. The nested classes group preference keys, POST form-field names and
 * endpoint addresses. ActAudioCategories, for example, posts the username and password fields to a
 * category endpoint and passes a listing endpoint on to the next screen.
 */
package org.rennono.smvssatsang;

public class Constants
{
	/**
	 * APIName reads this value when that nested class is first initialized. A change made before
	 * that point reaches every endpoint; a change made afterwards reaches none of them.
	 */
	public static String BASE_URL = "https://www.org-portal.example/mobile/";	
	 
    public static String WEBSITE_URL = "https://www.org-portal.example";
    
    public static String MEDITATION_AUDIO_URL = "https://www.org-portal.example/images/meditation/dhyan/23_Purushottamrup_thai_dhyan_karvu.mp3";
    
    public static String WEBSITE_URL_ANADIMUKTA = "http://prasang-site.example/prasangs";
    
	public static class SharedPreferences
	{
		/**
		 * Each preference key string is identical to its field name.
		 */
		public static String MEDITATION_IMAGE = "MEDITATION_IMAGE";
		public static String PUSH_NOTIFICATION_TOKEN = "PUSH_NOTIFICATION_TOKEN";
	}
	
	public static class APIParameters
	{
		/**
		 * These are form-field names, not values. Callers pair them with the stored user
		 * credentials as POST body parameters.
		 */
		public static String username = "username";
		public static String password = "password";
	}
	
	public static class APIName
	{
        public static String WS_Meditation = BASE_URL+"meditation.php";
		public static String WS_DailyDarshan = BASE_URL+"darshan_jcode.php";
		public static String WS_DailyDarshan_MandirListing = BASE_URL+"getdarshan.php";
		public static String WS_VachnamrutDetail = BASE_URL+"vachnamrut.php";
		public static String WS_BapaParchaDetail = BASE_URL+"bapanivatoparcha_a.php";
		public static String WS_BapaVatoDetail = BASE_URL+"bapanivato.php";
		public static String WS_EbooksListing = BASE_URL+"getebooks.php";
		public static String WS_EbooksDetail = BASE_URL+"ebook.php";

        public static String WS_EssayListing = BASE_URL+"getessay.php";
        public static String WS_EssayDetail = BASE_URL+"essay.php";

		public static String WS_AudioCategories = BASE_URL+"getaudioscat.php";
		public static String WS_VideoCategories = BASE_URL+"getvideoscat.php";
        public static String WS_5minVideoCategories = BASE_URL+"getvideosfivemincat.php";

		public static String WS_AudioListing = BASE_URL+"getaudios.php";
		public static String WS_VideoListing = BASE_URL+"getvideos.php";
        public static String WS_5minVideoListing = BASE_URL+"getvideosfivemin.php";

		public static String WS_AudioDetail = BASE_URL+"audio_jcode.php";

		public static String WS_LiveAudio = BASE_URL+"getliveaudio.php";
		public static String WS_LiveVideo = BASE_URL+"getlivedata.php";
		public static String WS_RegisterPushNotifications = BASE_URL+"addnotification.php";
        /**
         * Unlike the other endpoints, this one ends in a path separator rather than a script name.
         */
        public static String WS_TodaysPrayer = BASE_URL + "prayer/";
        public static String WS_Updates = BASE_URL + "updates.php";
	}	
}
