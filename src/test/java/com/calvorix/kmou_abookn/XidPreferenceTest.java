package com.calvorix.kmou_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.msebera.android.httpclient.cookie.Cookie;

@RunWith(RobolectricTestRunner.class)
public class XidPreferenceTest {
	XidPreference pref = new XidPreference(RuntimeEnvironment.getApplication());

	@Test
	public void mainValuesFillTheStatics() {
		pref.put_main_value("20231234", "pw", "김바다", "r1", "1", "해양경찰학과", "m1", "mac");
		pref.get_main_value();
		assertEquals("20231234", Xidstory_main.xidid);
		assertEquals("김바다", Xidstory_main.xidname);
		assertEquals(1, Xidstory_main.studentgubun);
		assertEquals("해양경찰학과", Xidstory_main.xiddeptnm);
		assertEquals("mac", Xidstory_main.mac_name);
		assertEquals("pw", Xidstory_main.xidpass);
		assertNotEquals("pw", RuntimeEnvironment.getApplication().getSharedPreferences("com.calvorix.kmou_abookn", 0).getString(XidPreference.PREF_MAIN_VALUE_PASS, ""));
	}

	static Cookie named(String name, java.util.List<Cookie> cookies) {
		for (Cookie c : cookies) {
			if (c.getName().equals(name)) {
				return c;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void cookiesReachTheirStores() throws Exception {
		pref.put_cookie("JSESSIONID", "abc", "localhost", "/card");
		Xidstory_main.xidid = "1998001";
		Xidstory_main.studentgubun = 2;
		Xidstory_main.sitename = "kmou";
		pref.add_cookie();
		assertEquals("abc", named("JSESSIONID", Xidstory_main.tempCookieStoremain.getCookies()).getValue());
		String[] value = new kisa().sdecrypt(named("xidstory_client_type", Xidstory_main.tempCookieStoremain.getCookies()).getValue()).split(",");
		assertEquals(new StringBuilder(value[4]).reverse().toString(), value[0]);
		assertEquals("1998001,kmou,PROFFESOR", value[1] + "," + value[2] + "," + value[3]);
		assertEquals(14, value[4].length());

		pref.get_cookie();
		Cookie session = named("JSESSIONID", Xidstory_main.myCookieStoremain.getCookies());
		assertEquals("abc", session.getValue());
		assertEquals("localhost", session.getDomain());
		assertEquals("/card", session.getPath());
	}
}
