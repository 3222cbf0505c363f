/*
 * Shows the anne layout with two buttons: homebutton closes the screen, and backbutton leads to
 * the system settings for the app. On Android 10 and later, the root view is padded by the system
 * bar insets so content is not drawn under them.
 */
package com.calvorix.kmou_abookn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class anne extends Activity {
	Button backbutton, homebutton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anne);

		// toPlatformInsets needs API 29, so the listener is set only from Q upward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars()).toPlatformInsets();
				v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
				return insets;
			});
		}

		backbutton = findViewById(R.id.backbutton);
		homebutton = findViewById(R.id.homebutton);
		homebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// opens this app's details page in system settings
		backbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				PackageInfo pi = null;

				try {
					// Looks up this app's own package; if the lookup fails, pi stays null and the
					// click does nothing.
					pi = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				if (pi != null) {
					String packageName = pi.packageName;
					try {
						Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.parse("package:" + packageName));
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						// When no activity handles the details page, falls back to the general
						// list of installed apps.
						Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
						startActivity(intent);
					}
				}
			}
		});
	
	}

	/**
	 * These three overrides only call super and add no behavior.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

}
