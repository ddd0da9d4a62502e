/*
 * Wraps one private SharedPreferences file, named by AppUtil.getPackageInfo, behind a lazily
 * created process-wide instance. Every setter writes through one shared Editor and calls commit,
 * so each change is written synchronously before the method returns. Getters read straight from
 * the preferences with fixed defaults. Named accessors cover start-up flags, URLs, push toggles, a
 * push count and a user profile, while the generic put and get methods accept any key.
 */
package com.solreren.workerhomemanager.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.util.AppUtil;

/**
 * APP配置数据Dao数据访问接口
 */
public class ConfigDao {
    private final static String SETTING_INFO = AppUtil.getPackageInfo();
    private static ConfigDao INSTANCE;
    private final SharedPreferences mSharePref;
    private final SharedPreferences.Editor mEditor;

    private ConfigDao(Context mContext) {
        mSharePref = mContext.getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
        // One Editor is kept for the instance's lifetime and reused by every writer method.
        mEditor = mSharePref.edit();
    }

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from building two instances. MainApplication.getContext() must
     * return a usable context on the first call.
     */
    public static ConfigDao getInstance() {
        if (INSTANCE == null) {
            synchronized (ConfigDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ConfigDao(MainApplication.getContext());
                }
            }
        }
        return INSTANCE;
    }
    
    /**
     * Removes every key in this file, including the first-start and first-login flags, so
     * isFirstStart and isFirstLogin report true again afterwards.
     */
    public void removeAll(){
    	mEditor.clear().commit();
    }
    
    public void remove(String key){
    	mEditor.remove(key).commit();
    }

    public void setFirstStart(boolean isChecked) {
        mEditor.putBoolean("first_start_app", isChecked).commit();
    }

    public boolean isFirstStart() {
        // Defaults to true when the key was never written, so a fresh install counts as a first
        // start until setFirstStart(false) is called.
        return mSharePref.getBoolean("first_start_app", true);
    }
    
    public void setFirstLogin(boolean isChecked) {
        mEditor.putBoolean("first_login_app", isChecked).commit();
    }
    
    public boolean isFirstLogin() {
        return mSharePref.getBoolean("first_login_app", true);
    }

    // 新版本下载路径
    public void setNewVersionUrl(String downLoadUrl) {
        mEditor.putString("new_verison_url", downLoadUrl).commit();
    }

    public String getNewVersionUrl() {
        // Returns an empty string, not null, when no URL has been stored.
        return mSharePref.getString("new_verison_url", "");
    }

    public void setLocalUrl(String localUrl) {
        mEditor.putString("local_url", localUrl).commit();
    }

    public String getLocalUrl() {
        return mSharePref.getString("local_url", "");
    }
    
    /**
     * Writes the same "userHdpic" key that setFirstUser fills. No matching getter exists, so
     * readers use getString("userHdpic").
     */
    public void setUserHdpic(String userHdpic) {
        mEditor.putString("userHdpic", userHdpic).commit();
    }
    
    public void setNetPictureUrl(String netPictureUrl) {
        mEditor.putString("netpicture_url", netPictureUrl).commit();
    }

    public String getNetPictureUrl() {
        return mSharePref.getString("netpicture_url", "");
    }
    
    public boolean getPushSeting(){
        // All three push toggles default to true when unset.
        return mSharePref.getBoolean("pushseting", true);
    }
    
    public void setPushSeting(boolean value){
        mEditor.putBoolean("pushseting", value).commit();
    }
    
    public boolean getPushShock(){
        return mSharePref.getBoolean("pushshock", true);
    }
    
    public void setPushShock(boolean value){
        mEditor.putBoolean("pushshock", value).commit();
    }
    
    public boolean getPushVoice(){
        return mSharePref.getBoolean("pushvoice", true);
    }
    
    public void setPushVoice(boolean value){
        mEditor.putBoolean("pushvoice", value).commit();
    }
    
    public void putString(String key,String value){
    	mEditor.putString(key, value).commit();
    }
    
    public String getString(String key){
    	// Missing keys read as "" here and as false in getBoolean, unlike the push toggles, which
    	// default to true.
    	return mSharePref.getString(key,"");
    }
    
    public void putBoolean(String key,boolean value){
    	mEditor.putBoolean(key, value).commit();
    }
    
    public boolean getBoolean(String key){
    	return mSharePref.getBoolean(key,false);
    }
    
    /**
     * Stores an int; read it back with getInteger. A null Integer throws on
     * unboxing.
     */
    public void putInteger(String key,Integer value){
    	mEditor.putInt(key, value).commit();
    }
    
    public Integer getInteger(String key){
    	// Returns 0 when the key is absent, so a stored 0 and a missing key look the same.
    	return mSharePref.getInt(key,0);
    }
    
	public void setFirstUser(UserEntity userEntity) {
		// Writes seven profile fields in one commit, under keys that getString can read back, for
		// example getString("token").
		mEditor.putString("gender", userEntity.gender).putString("mail", userEntity.mail)
				.putString("nickname", userEntity.nickname).putString("userHdpic", userEntity.userHdpic)
				.putString("userType", userEntity.userType).putString("userID", userEntity.userID)
				.putString("token", userEntity.token).commit();
	}
	//设置推送的消息Count
	public void putPushCount(int value){
		// "Count" defaults to 0 when unset.
		mEditor.putInt("Count", value).commit();
	}
	//得到推送的数量
	public int getPushCount(){
		return mSharePref.getInt("Count", 0);
	}
}
