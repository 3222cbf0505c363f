/*
 * Saves the app's login details and one cookie in a single private SharedPreferences file, and
 * loads them back into static fields of Xidstory_main. The put and getValue overloads read and
 * write single keys. put_main_value and get_main_value move the whole login set, passing the
 * password through kisa on the way in and out. put_cookie saves one cookie's parts, and get_cookie
 * and add_cookie later rebuild them into new PersistentCookieStore objects. All instances share
 * the static mContext, so every instance uses whatever context the latest constructor call passed
 * in.
 */
package com.calvorix.kmou_abookn;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.PersistentCookieStore;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

public class XidPreference {
	
	private final  String PREF_NAME = "com.calvorix.kmou_abookn";
	/**
	 * Static, so each new instance replaces the context for all existing instances; it stays null
	 * until the first constructor runs, and a method called before then fails on it.
	 */
	static Context mContext = null;	

	/**
	 * Keys for the one cookie that put_cookie saves and that get_cookie and add_cookie read back.
	 */
	public static final String PREF_USER_AGREEMENT_COOKIE_VALUE     = "PREF_USER_AGREEMENT_COOKIE_VALUE";
	public static final String PREF_USER_AGREEMENT_COOKIE_NAME   = "PREF_USER_AGREEMENT_COOKIE_NAME";
	public static final String PREF_USER_AGREEMENT_COOKIE_DOMAIN = "PREF_USER_AGREEMENT_COOKIE_DOMAIN";
	public static final String PREF_USER_AGREEMENT_COOKIE_PATH   = "PREF_USER_AGREEMENT_COOKIE_PATH";
	
	/**
	 * Keys for the login set that put_main_value writes and get_main_value reads.
	 */
	public static final String PREF_MAIN_VALUE_ID = "PREF_MAIN_VALUE_ID";
	public static final String PREF_MAIN_VALUE_PASS = "PREF_MAIN_VALUE_PASS";
	public static final String PREF_MAIN_VALUE_NAME = "PREF_MAIN_VALUE_NAME";
	public static final String PREF_MAIN_VALUE_REID = "PREF_MAIN_VALUE_REID";
	public static final String PREF_MAIN_VALUE_SGUBUN = "PREF_MAIN_VALUE_SGUBUN";	
	public static final String PREF_MAIN_VALUE_DEPTNAME = "PREF_MAIN_VALUE_DEPTNAME";
	public static final String PREF_MAIN_VALUE_MACID = "PREF_MAIN_VALUE_MACID";	
	public static final String PREF_MAIN_VALUE_MACNAME = "PREF_MAIN_VALUE_MACNAME";
	public static final String PREF_MAIN_VALUE_HYEAR = "PREF_MAIN_VALUE_HYEAR";	
	public static final String PREF_MAIN_VALUE_HSEMESTER = "PREF_MAIN_VALUE_HSEMESTER";

	public XidPreference(Context context) {
		mContext = context;
	}

	/*********************************************************************************************************
	** 펑션명    :  put
	** 기능      :  SHARED PREFERENCE 값을 세팅한다.
	** 입력      :  String pref : 해당 변수DEFINE 값
	**             String val  : 값
	*********************************************************************************************************/ 
	public void put( String pref, String val ) {
		SharedPreferences prefs = mContext.getSharedPreferences( PREF_NAME , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString( pref , val);
		// commit writes before returning, so the very next getValue call sees this value.
		editor.commit();
	}
	public void put( String pref, boolean val ) {
		SharedPreferences prefs = mContext.getSharedPreferences( PREF_NAME , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean( pref , val);
		editor.commit();
	}
	public void put( String pref, int val ) {
		SharedPreferences prefs = mContext.getSharedPreferences( PREF_NAME , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt( pref , val);
		editor.commit();
	}

	/*********************************************************************************************************
	** 펑션명    :  getValue
	** 기능      :  SHARED PREFERENCE의 값을 얻는다. 값이 없는 경우 디폴트 값을 리턴한다.
	** 입력      :  String pref : 해당 변수DEFINE 값
	**             String defv : 디폴트 값
	** 리턴      :  값
	*********************************************************************************************************/
	public String getValue( String pref, String defv ) {
		SharedPreferences prefs = mContext.getSharedPreferences( PREF_NAME , Context.MODE_PRIVATE );
		// getString throws ClassCastException when the key holds a non-string value, e.g. one
		// saved by put(String, int); the catch turns that into defv as well.
		try {
			return prefs.getString( pref, defv );	
		} catch ( Exception e ){
			return defv;
		}
	}
	public int getValue( String pref, int defv ) {
		SharedPreferences prefs = mContext.getSharedPreferences( PREF_NAME , Context.MODE_PRIVATE );
		try {
			// A missing key already yields defv from getInt; only a key stored with another type
			// reaches the catch.
			return prefs.getInt( pref, defv );	
		} catch ( Exception e ){
			return defv;
		}
	}
	public boolean getValue( String pref, boolean defv ) {
		SharedPreferences prefs = mContext.getSharedPreferences( PREF_NAME , Context.MODE_PRIVATE );
		try {
			return prefs.getBoolean( pref, defv );	
		} catch ( Exception e ){
			return defv;
		}
	}
	
	//xid main value saving 
	public void put_main_value( String id, String pass, String name, String reid, String sgubun, String depname, String macid, String macname) {
		// If kisa.sencrypt throws, encpass stays empty, so an empty password is stored while the
		// other seven fields are still saved.
		String encpass = "";
		try {
			encpass = new kisa().sencrypt(pass);
		} catch (Exception e ) {
		}
		SharedPreferences prefs = mContext.getSharedPreferences( PREF_NAME , Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString( PREF_MAIN_VALUE_ID, id);
		editor.putString( PREF_MAIN_VALUE_PASS, encpass);
		editor.putString( PREF_MAIN_VALUE_NAME, name);
		editor.putString( PREF_MAIN_VALUE_REID, reid);
		editor.putString( PREF_MAIN_VALUE_SGUBUN, sgubun);
		editor.putString( PREF_MAIN_VALUE_DEPTNAME, depname);
		editor.putString( PREF_MAIN_VALUE_MACID, macid);
		editor.putString( PREF_MAIN_VALUE_MACNAME, macname);
		// All eight keys go into one commit, so they are written together.
		editor.commit();
	}
	
	// pref value importing
	public void get_main_value() {
		SharedPreferences prefs = mContext.getSharedPreferences( PREF_NAME , Context.MODE_PRIVATE );
		try {
			// Missing keys read as empty strings, which overwrite any earlier values in
			// Xidstory_main.
			Xidstory_main.xidid = prefs.getString( PREF_MAIN_VALUE_ID, "");
			// The stored text goes through kisa.sdecrypt, the counterpart of put_main_value's
			// sencrypt; if it throws, the outer catch skips this and every later assignment.
			Xidstory_main.xidpass = new kisa().sdecrypt(prefs.getString( PREF_MAIN_VALUE_PASS, ""));
			Xidstory_main.xidname = prefs.getString( PREF_MAIN_VALUE_NAME, "");
			Xidstory_main.did = prefs.getString( PREF_MAIN_VALUE_REID, "");
			String ss = prefs.getString( PREF_MAIN_VALUE_SGUBUN, "");
			// An empty or non-numeric value, e.g. when nothing was saved yet, leaves studentgubun
			// as it was instead of stopping the remaining reads.
			try {
				Xidstory_main.studentgubun = Integer.parseInt(ss);
			} catch (NumberFormatException e ) {
			}
			Xidstory_main.xiddeptnm = prefs.getString( PREF_MAIN_VALUE_DEPTNAME, "");
			Xidstory_main.mac_id = prefs.getString( PREF_MAIN_VALUE_MACID, "");
			Xidstory_main.mac_name = prefs.getString( PREF_MAIN_VALUE_MACNAME, "");
		} catch (Exception e ) {
		}		
	}
	
	/**
	 * Must run before get_cookie or add_cookie, which otherwise build cookies from an empty name,
	 * value, domain and path.
	 */
	public void put_cookie( String name, String value, String domain, String path) {
		SharedPreferences prefs = mContext.getSharedPreferences( PREF_NAME , Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString( PREF_USER_AGREEMENT_COOKIE_NAME, name);
		editor.putString( PREF_USER_AGREEMENT_COOKIE_VALUE, value);
		editor.putString( PREF_USER_AGREEMENT_COOKIE_DOMAIN, domain);
		editor.putString( PREF_USER_AGREEMENT_COOKIE_PATH, path);
		editor.commit();		
	}
	
	public void get_cookie() {
		SharedPreferences prefs = mContext.getSharedPreferences( PREF_NAME , Context.MODE_PRIVATE );
		try {
			BasicClientCookie ck = new BasicClientCookie( prefs.getString(PREF_USER_AGREEMENT_COOKIE_NAME, ""), 
					prefs.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, "") );
			ck.setValue( prefs.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, "") ); // setValue cookie value
			ck.setDomain( prefs.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, "") ); // setting Domain
			ck.setVersion(0);
			ck.setPath( prefs.getString(PREF_USER_AGREEMENT_COOKIE_PATH, "") ); // setting path
			// Each call makes a new store and replaces the one held in Xidstory_main.
			Xidstory_main.myCookieStoremain = new PersistentCookieStore( mContext );
			Xidstory_main.myCookieStoremain.addCookie(ck);
		} catch (Exception e ) {
		}
	}

	public void add_cookie() {
		SharedPreferences prefs = mContext.getSharedPreferences( PREF_NAME , Context.MODE_PRIVATE );
		try {
			BasicClientCookie ck = new BasicClientCookie( prefs.getString(PREF_USER_AGREEMENT_COOKIE_NAME, ""), 
					prefs.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, "") );
			ck.setValue( prefs.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, "") ); // setValue cookie value
			ck.setDomain( prefs.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, "") ); // setting Domain
			ck.setVersion(0);
			ck.setPath( prefs.getString(PREF_USER_AGREEMENT_COOKIE_PATH, "") ); // setting path
			// Like get_cookie, but into tempCookieStoremain, which then also gets a second cookie
			// built below.
			Xidstory_main.tempCookieStoremain = new PersistentCookieStore( mContext );
			Xidstory_main.tempCookieStoremain.addCookie(ck);
			long current = System.currentTimeMillis();
			final Date date = new Date(current);
			// The pattern yields 14 digits; the value below uses them both reversed and as is.
			SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
			String nowTime = timeFormatter.format(date);
	
			// reversed timestamp string
			String revTime = "";
			// Walks from the last character back to the first, e.g. 12345678901234 becomes
			// 43210987654321.
			for(int i = nowTime.length(); i > 0; i--){
				revTime = revTime.concat(nowTime.substring(i-1, i));
			}
	
			String studentGubun;
			// Only 1 maps to STUDENT; any other value gives PROFFESOR.
			if(Xidstory_main.studentgubun == 1){
				studentGubun = "STUDENT";
			}
			else{
				studentGubun = "PROFFESOR";
			}
			// Reads xidid, sitename and studentgubun from Xidstory_main, so get_main_value should
			// have loaded them first; the parts are joined by commas in the order reversed time,
			// id, site, type, time.
			String value = revTime +","+Xidstory_main.xidid+","+Xidstory_main.sitename+","+studentGubun+","+ nowTime;
			kisa newk = new kisa();
			// sencrypt runs twice on the same value, once here and once for setValue, and the
			// second result is the one kept.
			BasicClientCookie cookie = new BasicClientCookie("xidstory_client_type", newk.sencrypt(value));
			cookie.setValue(newk.sencrypt(value));
			cookie.setDomain(prefs.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
			cookie.setVersion(0);
			// Takes the saved cookie's domain and path, so both cookies in the store share them.
			cookie.setPath(prefs.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));
			Xidstory_main.tempCookieStoremain.addCookie(cookie);
		} catch (Exception e ) {
		}
	}


	
}
