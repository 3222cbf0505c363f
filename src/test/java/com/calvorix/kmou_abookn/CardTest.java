package com.calvorix.kmou_abookn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		UnivServer.start(app);
	}

	static String qrText(Drawable drawable) throws Exception {
		Bitmap qr = ((BitmapDrawable) drawable).getBitmap();
		assertEquals(300, qr.getWidth());
		int[] pixels = new int[300 * 300];
		qr.getPixels(pixels, 0, 300, 0, 0, 300, 300);
		return new kisa().sdecrypt(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)))).getText());
	}

	@Test
	public void studentCardShowsTheServersUserQrCodeAndPhoto() throws Exception {
		int photos = UnivServer.photoRequests;
		ActivityController<studentcard> controller = StartCard.open("20231234", R.id.gubun1, true);
		studentcard card = controller.get();
		StartCard.await(() -> card.usertext.length() > 0 && card.pv.getDrawable() != null);
		assertEquals("김바다", card.usertext.getText().toString());
		assertEquals("해양경찰학과", card.so1text.getText().toString());
		assertEquals("20231234", card.netext.getText().toString());
		assertEquals("학과 학번", card.so1text1.getText() + " " + card.netext1.getText());
		assertEquals("위 사람은 한국해양대학교 학생임을 증명합니다.", card.maintext.getText().toString());
		assertEquals(new SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA).format(new Date()), card.datetext.getText().toString());
		assertTrue(qrText(card.pv1.getDrawable()).matches("20231234:\\d{14}"));
		assertEquals(CardService.class.getName(), shadowOf(card.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(photos + 1, UnivServer.photoRequests);

		// the QR code is made anew every second, and not while paused
		Drawable first = card.pv1.getDrawable();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotSame(first, card.pv1.getDrawable());
		controller.pause();
		Drawable paused = card.pv1.getDrawable();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertSame(paused, card.pv1.getDrawable());

		// a resume takes the photo from the cache; a tap fetches it again
		Drawable photo = card.pv.getDrawable();
		controller.resume();
		StartCard.await(() -> card.pv.getDrawable() != photo);
		assertNotSame(photo, card.pv.getDrawable());
		assertEquals(photos + 1, UnivServer.photoRequests);
		Drawable cached = card.pv.getDrawable();
		card.pv.performClick();
		StartCard.await(() -> card.pv.getDrawable() != cached);
		assertEquals(photos + 2, UnivServer.photoRequests);
	}

	@Test
	public void unknownUserKeepsTheLayoutWithoutNfc() throws Exception {
		int photos = UnivServer.photoRequests;
		studentcard card = StartCard.open("999", R.id.gubun3, false).get();
		StartCard.await(() -> ShadowLog.getLogsForTag("받은값").size() == 2 && UnivServer.photoRequests > photos);
		assertEquals(2, ShadowLog.getLogsForTag("받은값").size());
		assertEquals("", card.usertext.getText().toString());
		assertEquals("소속 교직원번호", card.so1text1.getText() + " " + card.netext1.getText());
		assertEquals("위 사람은 한국해양대학교 직원임을 증명합니다.", card.maintext.getText().toString());
		assertNull(card.pv.getDrawable());
		assertEquals("NFC기능을 지원하지 않는 기기입니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(card.getApplication()).getNextStartedService());
	}

	@Test
	public void serverDownToastsAndCloses() throws Exception {
		UnivServer.stop();
		try {
			studentcard card = StartCard.open("20231234", R.id.gubun1, true).get();
			StartCard.await(card::isFinishing);
			assertTrue(card.isFinishing());
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(card.getString(R.string.all_message1)));
		} finally {
			UnivServer.start(app);
		}
	}

	@Test
	public void offlineWarnsAndAsksNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		studentcard card = StartCard.open("20231234", R.id.gubun1, true).get();
		assertEquals(card.getString(R.string.chmsg_str4), ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("받은값").isEmpty());
		assertFalse(card.isFinishing());
		assertEquals("위 사람은 한국해양대학교 학생임을 증명합니다.", card.maintext.getText().toString());
	}

	@Test
	public void cardServiceAnswersASelectOfItsAid() throws Exception {
		Xidstory_main.xidid = "20231234";
		CardService service = Robolectric.buildService(CardService.class).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		byte[] select = { 0x00, (byte) 0xA4, 0x04, 0x00, 0x09, (byte) 0xF0, 0x4B, 0x4D, 0x4F, 0x55, 0x49, 0x44, 0x00, 0x01 };
		byte[] answer = service.processCommandApdu(select, null);
		assertArrayEquals(new byte[] { (byte) 0x90, 0x00 }, Arrays.copyOfRange(answer, answer.length - 2, answer.length));
		assertTrue(new kisa().sdecrypt(new String(answer, 0, answer.length - 2, "UTF-8")).matches("20231234:\\d{14}"));
		select[13] = 0x02;
		assertArrayEquals(new byte[] { 0x6D, 0x00 }, service.processCommandApdu(select, null));
	}

	@Test
	public void cipherRoundTripsAndRejectsForeignText() throws Exception {
		kisa k = new kisa();
		String text = "{\"strValue\":\"20231234\",\"이름\":\"김바다\"}";
		assertFalse(k.sencrypt(text).contains("20231234"));
		assertEquals(text, k.sdecrypt(k.sencrypt(text)));
		assertEquals("", k.sdecrypt("not cipher text"));
		assertEquals("", k.sdecrypt(k.sencrypt(text).substring(4)));
	}
}
