package com.calvorix.kmou_abookn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void cardButtonSavesTheUserAndOpensTheCard() {
		Xidstory_main main = Robolectric.buildActivity(Xidstory_main.class).setup().get();
		main.idtext.setText("20231234");
		main.gubungroup.check(R.id.gubun1);
		main.findViewById(R.id.cardbutton).performClick();
		main.idtext.setText("1998001");
		main.gubungroup.check(R.id.gubun2);
		main.findViewById(R.id.cardbutton).performClick();

		Cursor row = main.openOrCreateDatabase("xid_menu", 0, null).rawQuery("select xid_id, xid_gubun from xid_log2", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("1998001", row.getString(0));
		assertEquals("2", row.getString(1));
		assertEquals("1998001", new XidPreference(main).getValue(XidPreference.PREF_MAIN_VALUE_ID, ""));
		assertEquals(2, Xidstory_main.studentgubun);
		shadowOf(main).getNextStartedActivity();
		assertEquals(studentcard.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.infobutton).performClick();
		assertEquals(anne.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Xidstory_main.xidid = "";
		Xidstory_main.studentgubun = 0;
		Xidstory_main again = Robolectric.buildActivity(Xidstory_main.class).setup().get();
		assertEquals("1998001", again.idtext.getText().toString());
		assertEquals(R.id.gubun2, again.gubungroup.getCheckedRadioButtonId());
	}
}
