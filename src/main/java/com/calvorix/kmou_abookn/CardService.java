package com.calvorix.kmou_abookn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

// The ID card emulated over NFC: a SELECT of the app's AID answers the same credential as the QR code.
public class CardService extends HostApduService {
	// SELECT by name (00 A4 04 00), length, then the AID of res/xml/apduservice.xml
	static final byte[] SELECT_AID = { 0x00, (byte) 0xA4, 0x04, 0x00, 0x09, (byte) 0xF0, 0x4B, 0x4D, 0x4F, 0x55, 0x49, 0x44, 0x00, 0x01 };
	static final byte[] UNKNOWN = { 0x6D, 0x00 };

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("card", "모바일 신분증", NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			builder = new Notification.Builder(this, "card");
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.id_title).setContentTitle("모바일 신분증").setContentText("NFC 신분증을 사용할 수 있습니다.");
		startForeground(1, builder.build());
		return START_NOT_STICKY;
	}

	@Override
	public byte[] processCommandApdu(byte[] apdu, Bundle extras) {
		if (apdu.length < SELECT_AID.length || !Arrays.equals(Arrays.copyOf(apdu, SELECT_AID.length), SELECT_AID)) {
			return UNKNOWN;
		}
		try {
			String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
			byte[] data = new kisa().sencrypt(Xidstory_main.xidid + ":" + time).getBytes("UTF-8");
			byte[] answer = Arrays.copyOf(data, data.length + 2);
			answer[data.length] = (byte) 0x90;
			return answer;
		} catch (UnsupportedEncodingException e) {
			return UNKNOWN;
		}
	}

	@Override
	public void onDeactivated(int reason) {
	}
}
