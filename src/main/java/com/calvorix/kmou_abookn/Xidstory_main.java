package com.calvorix.kmou_abookn;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.loopj.android.http.PersistentCookieStore;

public class Xidstory_main extends Activity {
	// signed-in state that the other screens read
	static String xidid = "", xidpass = "", xidname = "", did = "", xiddeptnm = "", mac_id = "", mac_name = "", sitename = "";
	static int studentgubun, cardchk;
	static PersistentCookieStore myCookieStoremain, tempCookieStoremain;

	EditText idtext;
	RadioGroup gubungroup;
	XidPreference pref;

	// the university server's base address (string mainurl) followed by the given text
	static String MainURL(Context context, String path) {
		return context.getString(R.string.mainurl) + path;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xidstory_main);

		idtext = findViewById(R.id.idtext);
		gubungroup = findViewById(R.id.gubungroup);

		pref = new XidPreference(this);
		pref.get_main_value();
		pref.get_cookie();
		idtext.setText(xidid);
		if (studentgubun == 1) {
			gubungroup.check(R.id.gubun1);
		} else if (studentgubun == 2) {
			gubungroup.check(R.id.gubun2);
		} else if (studentgubun == 3) {
			gubungroup.check(R.id.gubun3);
		}

		findViewById(R.id.cardbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String id = idtext.getText().toString();
				int checked = gubungroup.getCheckedRadioButtonId();
				String gubun = checked == R.id.gubun1 ? "1" : checked == R.id.gubun2 ? "2" : "3";
				pref.put_main_value(id, "", "", "", gubun, "", "", "");

				SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
				db.execSQL("create table if not exists xid_log2(xid_id TEXT, xid_pass TEXT, xid_name TEXT, xid_reid TEXT, xid_gubun TEXT);");
				db.delete("xid_log2", null, null);
				ContentValues row = new ContentValues();
				row.put("xid_id", id);
				row.put("xid_pass", "");
				row.put("xid_name", "");
				row.put("xid_reid", "");
				row.put("xid_gubun", gubun);
				db.insert("xid_log2", null, row);
				db.close();

				pref.get_main_value();
				startActivity(new Intent(Xidstory_main.this, studentcard.class));
			}
		});

		findViewById(R.id.infobutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Xidstory_main.this, anne.class));
			}
		});
	}
}
