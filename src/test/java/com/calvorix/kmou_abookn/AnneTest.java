package com.calvorix.kmou_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnneTest {
	@Test
	public void settingsButtonOpensTheAppPageElseTheAppList() {
		anne screen = Robolectric.buildActivity(anne.class).setup().get();
		shadowOf(screen.getApplication()).checkActivities(true);
		Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.calvorix.kmou_abookn"));
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), new ResolveInfo());
		screen.backbutton.performClick();
		assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(details, new ResolveInfo());
		screen.backbutton.performClick();
		assertTrue(details.filterEquals(shadowOf(screen).getNextStartedActivity()));

		screen.homebutton.performClick();
		assertTrue(screen.isFinishing());
	}
}
