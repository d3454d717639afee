/*
 * Runs no assertions: it starts the app under Robolectric so that its screens can be looked at
 * from a console. A hand-built DownloadService is registered for bindService before any screen is
 * built, because screens bind at creation. Every launcher activity the package manager reports is
 * then built through its full lifecycle. For each one it prints the text of the four image buttons
 * and the URL its webView1 loaded last.
 */
package com.dorrevik.awpj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import service.DownloadService;

/**
 * Starts the app with Robolectric as its host (mvn test -Dtest=StartApp): creates DownloadService for bindService,
 * starts each launcher activity of the manifest and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Must come before any screen is built, because screens call bindService in onCreate.
		DownloadService service = Robolectric.setupService(DownloadService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.onBind(null));
		// setPackage limits the query to this app's own launcher activities.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			// The activity class is loaded by the name in the manifest, so every launcher entry
			// must extend Activity.
			Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class))
					.setup().get();
			System.out.println(info.activityInfo.name + ":");
			// Every launcher screen is expected to have these four views and webView1; a missing
			// one makes findViewById return null and the print throw.
			for (int id : new int[] { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4 }) {
				System.out.println("  button: " + ((TextView) screen.findViewById(id)).getText());
			}
			System.out.println("  page: " + shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl());
		}
	}
}
