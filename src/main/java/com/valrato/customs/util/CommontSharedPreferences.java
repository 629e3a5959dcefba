/*
 * Static accessors over one private SharedPreferences file named COMMONT_DATA, created lazily from
 * the application context and reused afterwards. Each setter writes one key and commits
 * synchronously. Each getter reads that key with a fixed default, so an unset value comes back as
 * an empty string, 0, false or the stated default. The password goes through
 * PublicFunction.encrypt before storage and through decrypt after reading.
 */
package com.valrato.customs.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrato.customs.MyApplication;

public class CommontSharedPreferences {
	private static SharedPreferences sp;
	private static final String COMMONT_DATA = "COMMONT_DATA";

	private static SharedPreferences getInstance() {
		// MyApplication.mContext must already be set before the first call of any accessor.
		if (sp == null) {
			sp = MyApplication.mContext.getSharedPreferences(COMMONT_DATA, Context.MODE_PRIVATE);
		}
		return sp;
	}
	
	public static void setLoginStatus(boolean loginStatus){
		// commit writes on the calling thread and returns success; most setters discard that
		// result.
		getInstance().edit().putBoolean("loginstatus", loginStatus).commit();
	}
	public static boolean getLoginStatus(){
		return getInstance().getBoolean("loginstatus", false);
	}
	
	public static void setUserID(String userID) {
		// Logs the commit result as the text "true" or "false".
		boolean bool = getInstance().edit().putString("userid", userID).commit();
		LogUtil.i(bool+"");
	}
	
	public static String getUserID() {
		return getInstance().getString("userid", "");
	}
	
	public static void setUsername(String username) {
		getInstance().edit().putString("username", username).commit();
	}
	
	public static String getUsername() {
		return getInstance().getString("username", "");
	}
	
	public static void setPassword(String password) {
		getInstance().edit().putString("password", PublicFunction.encrypt(password)).commit();
	}
	
	public static String getPassword() {
		// When no password is stored, the empty default is still passed through decrypt.
		return PublicFunction.decrypt(getInstance().getString("password", ""));
	}
	
	public static void setNewsPictureLastQueryTime(String lastQueryTime){
		// Stored as a string under key newsPicture, unlike the long-valued times below; it
		// defaults to the empty string.
		getInstance().edit().putString("newsPicture", lastQueryTime).commit();
	}
	
	public static String getNewsPictureLastQueryTime(){
		return getInstance().getString("newsPicture","");
	}
	//tip:设置和获取第一次用户数据查询时间
	public static void setServerLastQueryTime(long lastQueryTime){
		// Despite the method name, this writes serverdepTime, the key read by
		// getServerDepLastQueryTime.
		getInstance().edit().putLong("serverdepTime", lastQueryTime).commit();
	}
	public static long getServerDepLastQueryTime(){
		// Until set, this returns the fixed default 1426435200000L, the same default as
		// servercontactsTime. depTime and contactsTime default to 0 instead.
		return getInstance().getLong("serverdepTime", 1426435200000L);
	}
	public static void setServerContactsLastQueryTime(long lastQueryTime){
		// Logs the value before it is stored.
		LogUtil.i("lastQueryTime == " + lastQueryTime);
		getInstance().edit().putLong("servercontactsTime", lastQueryTime).commit();
	}
	public static long getServerContactsLastQueryTime(){
		return getInstance().getLong("servercontactsTime", 1426435200000L);
	}
	
	//tip:设置和获取最新查询时间
	public static void setDepLastQueryTime(long lastQueryTime){
		getInstance().edit().putLong("depTime", lastQueryTime).commit();
	}
	public static long getDepLastQueryTime(){
		// Returns 0 until setDepLastQueryTime has stored a value.
		return getInstance().getLong("depTime", 0);
	}
	public static void setContactsLastQueryTime(long lastQueryTime){
		getInstance().edit().putLong("contactsTime", lastQueryTime).commit();
	}
	public static long getContactsLastQueryTime(){
		// Returns 0 until setContactsLastQueryTime has stored a value.
		return getInstance().getLong("contactsTime", 0);
	}
	public static void setSuspensionFrameY(int y){
		getInstance().edit().putInt("suspensionFrameY", y).commit();
	}
	public static int getSuspensionFrameY(){
		// Returns 0 until a position has been saved.
		return getInstance().getInt("suspensionFrameY", 0);
	}
	/**
	 * The getter and setter names are spelled differently (Preferences, Perferences) but both use
	 * the key laidian.
	 */
	public static boolean getLaiDianPreferences(){
		return getInstance().getBoolean("laidian", false);
	}
	public static void setLaiDianPerferences(boolean bool){
		getInstance().edit().putBoolean("laidian", bool).commit();
	}
	/**
	 * Same spelling difference as above; both methods use the key isTopDep.
	 */
	public static boolean getTopDepPreferences(){
		return getInstance().getBoolean("isTopDep", false);
	}
	public static void setTopDepPerferences(boolean bool){
		getInstance().edit().putBoolean("isTopDep", bool).commit();
	}
	public static String getUserGUID(){
		return getInstance().getString("guid", "");
	}
	public static void setUserGUID(String guid){
		getInstance().edit().putString("guid", guid).commit();
	}
	public static String getDISPLAY_NAME(){
		return getInstance().getString("display_name", "");
	}
	public static void setDISPLAY_NAME(String displayName){
		getInstance().edit().putString("display_name", displayName).commit();
	}
	public static String getWebViewUrl(){
		return getInstance().getString("webviewurl", "");
	}
	public static void setWebViewUrl(String url){
		getInstance().edit().putString("webviewurl", url).commit();
	}
	public static String getALL_PATH_NAME(){
		return getInstance().getString("all_path_name", "");
	}
	public static void setALL_PATH_NAME(String allPathName){
		getInstance().edit().putString("all_path_name", allPathName).commit();
	}
	public static String getPARENT_GUID(){
		return getInstance().getString("parentguid", "");
	}
	public static void setPARENT_GUID(String parentGUID){
		getInstance().edit().putString("parentguid", parentGUID).commit();
	}
	public static String getVPNIP(){
		// The key is vpn_id although the getter is named for an IP. It returns UrlConfig.VPN_IP
		// until setVPNID stores a value.
		return getInstance().getString("vpn_id", UrlConfig.VPN_IP);
	}
	public static boolean setVPNID(String ip){
		// Returns the commit result so callers can tell whether the write succeeded.
		return getInstance().edit().putString("vpn_id", ip).commit();
	}
	public static int  getVPNPORT(){
		// Returns UrlConfig.VPN_PORT until setVPNPORT stores a value.
		return getInstance().getInt("vpn_port", UrlConfig.VPN_PORT);
	}
	public static boolean setVPNPORT(int port){
		return getInstance().edit().putInt("vpn_port", port).commit();
	}
	public static boolean getWebViewClear(){
		return getInstance().getBoolean("webViewclear", false);
	}
	public static boolean setWebViewClear(boolean clear){
		// Returns the commit result rather than discarding it.
		return getInstance().edit().putBoolean("webViewclear", clear).commit();
	}
	public static void setWebviewParams(String params){
		getInstance().edit().putString("webview_params", params).commit();
	}
	public static String getWebviewParams(){
		// The default here is "1", not an empty string.
		return getInstance().getString("webview_params", "1");
	}
	public static boolean getUpdateDataBase(){
		return getInstance().getBoolean("updatedatabase", false);
	}
	public static void setUpdateDataBase(Boolean updated){
		// The Boolean argument is unboxed, so passing null throws NullPointerException.
		getInstance().edit().putBoolean("updatedatabase", updated).commit();
	}
	public static int getReLogin(){
		// Returns 0 until a value is stored.
		return getInstance().getInt("reLogin", 0);
	}
	public static void setReLogin(int reLogin){
		getInstance().edit().putInt("reLogin", reLogin).commit();
	}
}
