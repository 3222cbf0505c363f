package com.calvorix.kmou_abookn;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The host's part of the README's start command, a stand-in for an Android phone: starts the
 * server's stand-in, runs Xidstory_main under Robolectric on a device with NFC, enters -Did and
 * -Dkind (1 학생, 2 교원, 3 직원), presses the card button and prints what the card screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCard {
	// enters the user on the start screen, presses the card button and opens the card it starts
	static ActivityController<studentcard> open(String id, int kind, boolean nfc) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, nfc);
		Xidstory_main main = Robolectric.buildActivity(Xidstory_main.class).setup().get();
		main.idtext.setText(id);
		main.gubungroup.check(kind);
		main.findViewById(R.id.cardbutton).performClick();
		return Robolectric.buildActivity(studentcard.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	// runs the main looper until done, for 20 seconds at most
	static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void run() throws Exception {
		UnivServer.start(RuntimeEnvironment.getApplication());
		int kind = new int[] { R.id.gubun1, R.id.gubun2, R.id.gubun3 }[Integer.parseInt(System.getProperty("kind", "1")) - 1];
		studentcard card = open(System.getProperty("id", "20231234"), kind, true).get();
		await(() -> card.isFinishing() || card.usertext.length() > 0 && card.pv.getDrawable() instanceof BitmapDrawable);
		System.out.println("== 모바일 신분증 ==");
		System.out.println("이름: " + card.usertext.getText());
		System.out.println(card.so1text1.getText() + ": " + card.so1text.getText());
		System.out.println(card.netext1.getText() + ": " + card.netext.getText());
		System.out.println("증명: " + card.maintext.getText());
		System.out.println("날짜: " + card.datetext.getText());
		System.out.println("QR 코드: " + (card.pv1.getDrawable() instanceof BitmapDrawable ? "있음" : "없음"));
		System.out.println("사진: " + (card.pv.getDrawable() instanceof BitmapDrawable ? "있음" : "없음"));
		System.out.println("NFC 카드 서비스: " + (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null ? "시작됨" : "없음"));
		System.out.println("토스트: " + (ShadowToast.getTextOfLatestToast() == null ? "없음" : ShadowToast.getTextOfLatestToast()));
		System.out.println("화면: " + (card.isFinishing() ? "닫힘" : "열림"));
		UnivServer.stop();
	}
}
