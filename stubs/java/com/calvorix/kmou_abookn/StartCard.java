package com.calvorix.kmou_abookn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of the README's start command, a stand-in for an Android phone: starts the
 * server's stand-in, runs Xidstory_main under Robolectric on a device with NFC, enters -Did and
 * -Dkind (1 학생, 2 교원, 3 직원), presses the card button and prints what the card screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCard {
	@Test
	public void run() throws Exception {
		UnivServer.start(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Xidstory_main main = Robolectric.buildActivity(Xidstory_main.class).setup().get();
		main.idtext.setText(System.getProperty("id", "20231234"));
		main.gubungroup.check(new int[] { R.id.gubun1, R.id.gubun2, R.id.gubun3 }[Integer.parseInt(System.getProperty("kind", "1")) - 1]);
		main.findViewById(R.id.cardbutton).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		studentcard card = Robolectric.buildActivity(studentcard.class, next).setup().get();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !card.isFinishing()
				&& (card.usertext.length() == 0 || !(card.pv.getDrawable() instanceof BitmapDrawable))) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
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
