/*
 * Shows a digital ID card screen: onResume loads the saved login from the local xid_menu database
 * into Xidstory_main, fills in the date and certification text, downloads the profile photo, draws
 * a QR code of the encrypted id plus the current time, and starts CardService when the device has
 * NFC. A Handler redraws that QR code every second while the screen is visible; onPause cancels it
 * and onResume starts it again. When a network is connected, sublistshow fetches a server time and
 * passes it to getuserinfoview, which posts the encrypted id and time and fills in the name and
 * department from the reply. The QR drawing and both requests share the shinc cipher, which
 * onCreate sets.
 */
package com.calvorix.kmou_abookn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class studentcard extends Activity{
	ImageView pv,pv1,pv2;

	/**
	 * Static, so one downloader instance is shared by every instance of this screen.
	 */
	private static final ImageDownloader imageDownloader = new ImageDownloader();

	Handler realtimehandler;
	TextView usertext,so1text,netext,datetext,so1text1,netext1,tttext;
	TextView gtext;
	TextView toptext1,toptext2;
	/**
	 * Tracked as shared static state next to xidd; this file does not read it.
	 */
	static String wcfnum;
	public static ImageLoader imageLoader;
	kisa shinc;
	/**
	 * Holds the Intent for the last CardService start, so onDestroy can stop that service; it
	 * stays null when the device has no NFC adapter.
	 */
	private Intent _cardService;
	static String xidd="";
	ImageView id_title;
	TextView maintext;
	ImageView proimage1;
	ImageView proimage2;
	Button backbutton;
	/**
	 * One static Toast is reused, so a new message replaces the visible one instead of queueing
	 * behind it.
	 */
	static Toast t=null;
	/**
	 * The Toast is built from the application context, not this Activity, because the static field
	 * outlives the Activity.
	 */
	public void toastshow(String msg){
		if(t==null){
			t= Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		}else{
			t.setText(msg);
		}
		t.show();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studentcard2);


		// On API 29 and above the root view is padded by the system bar insets, so the card
		// content is not drawn under the status or navigation bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars()).toPlatformInsets();
				v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
				return insets;
			});
		}

		usertext=findViewById(R.id.nametext);
		so1text=findViewById(R.id.sosoktext);
		netext=findViewById(R.id.snumtext);


		so1text1=findViewById(R.id.sosoktext1);
		netext1=findViewById(R.id.snumtext1);


		maintext=findViewById(R.id.maintext);
		datetext=findViewById(R.id.maintext2);


		pv=findViewById(R.id.profileimage);

		id_title=findViewById(R.id.comimage);


		toptext1=findViewById(R.id.toptext1);
		toptext2=findViewById(R.id.toptext2);



		pv1=findViewById(R.id.qrimage);

		imageLoader = new ImageLoader(getApplicationContext());
		

		// Tapping the photo clears the ImageLoader cache and downloads the photo again from the
		// image URL resource followed by the user id and ".jpg".
		pv.setOnClickListener(new Button.OnClickListener() {
               @Override
               public void onClick(View v) {
				   imageLoader.clearCache();

				   String ssurl=getResources().getString(R.string.imageurl)+Xidstory_main.xidid+".jpg";
				   imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
				   imageDownloader.download(ssurl, pv);
               }
        });



		// Regenerates the encrypted QR code every second
		realtimehandler = new Handler()
		{
			@Override
			public void handleMessage(
					Message msg)
			{
				Log.e("er","QRCode");

				QRCodeWriter writer = new QRCodeWriter();
				long timess = System.currentTimeMillis();
				Date date = new Date( timess ) ;
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
				String timez =df.format(date);
				// The plaintext is the id and a second-resolution timestamp joined by a colon, so
				// each tick encrypts a different value.
				String text = Xidstory_main.xidid+":"+timez;


				// If encryption throws, enctext stays empty and the code below still tries to
				// encode it.
				String enctext="";
				try {
					enctext=  shinc.sencrypt(text);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					// Re-reading the UTF-8 bytes as ISO-8859-1 turns each byte into one char, so
					// the QR byte segment carries the ciphertext bytes exactly.
					BitMatrix bitMatrix = writer.encode(new String(enctext.getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE, 300, 300);
					int width = bitMatrix.getWidth();
					int height = bitMatrix.getHeight();
					int[] pixels = new int[width * height];
					for (int y = 0; y < height; y++) {
						int offset = y * width;
						for (int x = 0; x < width; x++) {
							// Row-major fill: with width 300, module (x=2, y=1) goes to index
							// 1*300+2 = 302; set modules are opaque black and the rest opaque
							// white.
							pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
						}
					}
					Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
					bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true);




					pv1.setImageBitmap(bitmap);



				} catch (UnsupportedEncodingException e) {
				} catch (WriterException e) {
				}


				// Any pending tick is removed before the next one is queued, so only one message
				// with what 0 is ever waiting and the refresh stays at one per second.
				realtimehandler.removeMessages(0);
				realtimehandler.sendEmptyMessageDelayed(0, 1000);
			}
		};


		// shinc is assigned after the handler is built; this is enough because the first tick is
		// only queued in onResume, which runs after onCreate.
		shinc=new kisa();



        // FLAG_SECURE blocks screenshots and screen recording of the card and blanks it in the
        // recents view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}
	@Override
	protected void onDestroy() {
		Log.e("aa", "service end");
		// Only stops the service when onResume actually started it.
		if(_cardService!=null){
			stopService(_cardService);
		}
		super.onDestroy();
		// Reset after teardown; other code reads Xidstory_main.cardchk.
		Xidstory_main.cardchk=0;
	}
	@Override
	public void onResume(){
		super.onResume();

		Log.e("소속2","Xidstory_main.xiddeptnm");
		Log.e("소속2",Xidstory_main.xiddeptnm);
		final SQLiteDatabase     db2;
		db2 = openOrCreateDatabase(
				"xid_menu",
				SQLiteDatabase.OPEN_READWRITE,
				null);
		Cursor cursor;
		// Only the first row of xid_log2 is used; if the table is empty, the Xidstory_main login
		// fields keep their earlier values.
		cursor = db2.rawQuery( "select xid_id ,xid_pass,xid_name,xid_reid,xid_gubun from xid_log2" , null);
		cursor.moveToFirst();
		if(cursor.getCount()>0) {
			Xidstory_main.xidid=cursor.getString(0);
			Xidstory_main.xidpass=cursor.getString(1);
			Xidstory_main.xidname=cursor.getString(2);
			Xidstory_main.did=cursor.getString(3);
		}
		cursor.close();

		///////시간표시


		long timess = System.currentTimeMillis();
		Date date = new Date( timess ) ;
		SimpleDateFormat df = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA);
		String timedata =df.format(date);

		Bitmap id_title_bit=BitmapFactory.decodeResource( getResources(),R.drawable.id_title);
		Bitmap id_title_bit2=BitmapFactory.decodeResource(
				getResources(),
				R.drawable.id_title2);


		// studentgubun 1 and 2 each set both the certification sentence and the title image; any
		// other value sets only the sentence and leaves id_title as it was.
		if(Xidstory_main.studentgubun==1){
			maintext.setText("위 사람은 한국해양대학교 학생임을 증명합니다.");
			id_title.setImageBitmap(id_title_bit);
		}else  if(Xidstory_main.studentgubun==2){
			maintext.setText("위 사람은 한국해양대학교 교원임을 증명합니다.");
			id_title.setImageBitmap(id_title_bit2);
		}else{
			maintext.setText("위 사람은 한국해양대학교 직원임을 증명합니다.");
		}



		// Makes sure the admissiondays table exists each time the screen resumes; the statement
		// has no effect when the table is already there.
		db2.execSQL("create table if not exists admissiondays(" +
				"sun INTEGER PRIMARY KEY AUTOINCREMENT," +
				"sid TEXT," +
				"syear TEXT," +
				"smonth TEXT," +
				"sday TEXT);");




		datetext.setText(timedata);

		db2.close();

		// Starts the request chain when online: this response supplies cTime, which getuserinfoview needs.
		if(!get_internet()) sublistshow();

		///사진 보여주기

		String ssurl=getResources().getString(R.string.imageurl)+Xidstory_main.xidid+".jpg";
		imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		// The photo download runs before the network check result matters, so it is attempted even
		// when offline.
		imageDownloader.download(ssurl, pv);


		/////시간출력

		SimpleDateFormat df22 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
		String dt =df22.format(date);

		/////qrcode 생성
		QRCodeWriter writer = new QRCodeWriter();

		// This first code holds the encrypted id and time, as the handler's ticks do after it.
		String text = Xidstory_main.xidid+":"+dt;

		try {
			// The first code is drawn right away rather than waiting for the first tick, so the
			// card is not blank for a second after resume.
			BitMatrix bitMatrix = writer.encode(new String(shinc.sencrypt(text).getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE, 300, 300);
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				int offset = y * width;
				for (int x = 0; x < width; x++) {
					pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true);


			pv1.setImageBitmap(bitmap);

		} catch (UnsupportedEncodingException e) {
			Log.e("test", e.getMessage());
		} catch (WriterException e) {
			Log.e("test", e.getMessage());
		}

		// Restarts the per-second refresh that onPause cancelled.
		realtimehandler.sendEmptyMessageDelayed(0, 1000);

		NfcManager nfcmanager = (NfcManager)getSystemService(Context.NFC_SERVICE);
		NfcAdapter nfcadapter = nfcmanager.getDefaultAdapter();
		if (nfcadapter == null) {
			toastshow("NFC기능을 지원하지 않는 기기입니다.");
		} else {
			Log.e("aa", "service start");
			// Each resume starts CardService again and overwrites _cardService; on API 26 and
			// above it is started as a foreground service.
			_cardService= new Intent(this, CardService.class);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				startForegroundService(_cardService);
			}else{
				startService(_cardService);
			}
		}

	}

	@Override
	protected void onPause(){
		super.onPause();
		// Stops QR regeneration while the screen is not visible; pending ticks would otherwise
		// keep running in the background.
		realtimehandler.removeMessages(0);

	}
	/**
	 * Needs the ctime obtained by sublistshow; the JSON body with strValue and longVar1 is
	 * encrypted and sent as the single form field "key".
	 */
	public void getuserinfoview(String ctime){
		String strtxt=Xidstory_main.MainURL(getApplicationContext(), "")+"e_p_new/userinfo_kmou";

		RequestParams params = new RequestParams();


		String postdata2 = "";
		JSONObject job = new JSONObject();
		try {
			job.put("strValue", Xidstory_main.xidid);
			job.put("longVar1", ctime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			postdata2 = shinc.sencrypt(job.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}



		params.put("key", postdata2);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(Xidstory_main.myCookieStoremain);
		// Timeout is 25000 ms, i.e. 25 seconds.
		client.setTimeout(25000);
		client.post(strtxt, params, new AsyncHttpResponseHandler() {


			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

				String ss1="";
				if(bytes!=null) {
					try {
						ss1 = shinc.sdecrypt(new String(bytes));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// An empty reply (null bytes or a failed decrypt) shows an error toast, then still
				// falls through to JSON parsing, which throws and is logged.
				if(ss1.equals("")){
					toastshow(getText(R.string.all_message1).toString());
				}
				Log.e("받은값",ss1);



				JSONObject mMainObject;
				try {
					mMainObject = new JSONObject(ss1);
					String chkerrmsg=mMainObject.getJSONObject("xidedu").getString("xmsg");
					// Views change only when xidedu.xmsg is exactly "Ok"; a missing key or a parse
					// error jumps to the catch and leaves the card unchanged.
					if(chkerrmsg.equals("Ok")){
						JSONObject result = mMainObject.getJSONObject("result");
						JSONObject userInfo = result.getJSONObject("user_info");


						String usergubun=userInfo.getString("SUGANG_DEFAULT");
						String deptname=userInfo.getString("SUGANG_DEPARTMENT_NAME");
						String username=userInfo.getString("SUGANG_STUDENT_NAME");

						if(username!=null&&usergubun!=null&&deptname!=null) {
							Bitmap id_title_bit=BitmapFactory.decodeResource( getResources(),R.drawable.id_title);
							Bitmap id_title_bit2=BitmapFactory.decodeResource(
									getResources(),
									R.drawable.id_title2);
							// Labels and the certification sentence are overridden only for the
							// student value; other values keep what onResume set.
							if(usergubun.equals("학생")) {
								so1text1.setText("학과");
								netext1.setText("학번");
								maintext.setText("위 사람은 한국해양대학교 학생임을 증명합니다.");
								id_title.setImageBitmap(id_title_bit);
							}

							usertext.setText(username);
							so1text.setText(deptname);
							netext.setText(Xidstory_main.xidid);
						}else{

							usertext.setText("");
							so1text.setText("");
							netext.setText("");
						}


					}
				}catch(Exception e) {
					Log.e("shin", e.getMessage());
				}


			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				toastshow(getText(R.string.all_message1).toString());
				finish();
			}
		});

	}
	/**
	 * Step one of the chain: an unauthenticated-looking GET that shares the main cookie store and
	 * returns cTime, which feeds getuserinfoview.
	 */
	public void sublistshow(){
		String strtxt=Xidstory_main.MainURL(getApplicationContext(), "")+"e_p_new/external_base";

		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(Xidstory_main.myCookieStoremain);
		client.setTimeout(25000);
		client.get(strtxt, null,new AsyncHttpResponseHandler() {


			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

				String ss1="";
				if(bytes!=null) {
					try {
						ss1 = shinc.sdecrypt(new String(bytes));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				if(ss1.equals("")){
					toastshow(getText(R.string.all_message1).toString());
				}
				Log.e("받은값",ss1);


				JSONObject mMainObject;
				try {
					mMainObject = new JSONObject(ss1);
					String chkerrmsg=mMainObject.getJSONObject("xidedu").getString("xmsg");
					if(chkerrmsg.equals("Ok")){
						String ctime=mMainObject.getString("cTime");
						getuserinfoview( ctime);
					}
				}catch(Exception e) {
					Log.e("shin",e.getMessage());
				}


			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// A failure here also finishes the Activity, so getuserinfoview is never reached.
				toastshow(getText(R.string.all_message1).toString()+"!!!!!!!!!!!!!!!!");
				finish();
			}
		});

	}


	/**
	 * Returns false as soon as mobile or Wi-Fi reports CONNECTED; otherwise shows the chmsg_str4
	 * toast and returns true, so onResume calls sublistshow only when connected.
	 */
	public boolean get_internet(){                      //네트워크 연결여부를 확인하는 함수
		try {
			ConnectivityManager cmanager =
					(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			// A null mobile NetworkInfo (for example, on a device without mobile data) falls back
			// to checking Wi-Fi alone.
			if((cmanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)==null) ||
					(cmanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()==null) ){
				if (cmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED) {
					return false;
				}

			}else {

				if (cmanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()==NetworkInfo.State.CONNECTED ||
						cmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED) {

					return false;
				}
			}
			toastshow(getText(R.string.chmsg_str4).toString());
			return true;

		} catch (Exception e) {
			return false;
		}
	}

}
