/*
 * Checks both main screens, two classes named zhuyeActivity in different packages, against the
 * same expectations. Each screen must load its start page and open the right screen or service,
 * with the right extras, from each of its four image buttons. It must also keep followed links
 * inside its WebView and hand WebView downloads to the save-to-storage path, which ends in a
 * toast. A second test checks that the video screen loads the URL it is given.
 */
package com.dorrevik.awpj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

	@Test
	public void bothMainScreensLoadTheirPageStartEachJobAndSaveDownloads() throws Exception {
		// The manifest must name MyApplication as the application class.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		String base = FileServer.start();
		byte[] data = FileServer.put(base + "/file.bin", 3000);
		// Both screens share one FileServer and one file, so the download check at the end runs
		// twice against the same data.
		check(zhuyeActivity.class, "http://ads-host.example/wifi/ad/", base, data);
		check(com.dorrevik.pjyxh.zhuyeActivity.class, "http://ads.example/wifi/ad/", base, data);
	}

	private void check(Class<? extends Activity> screen, String page, String base, byte[] data) throws Exception {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		WebView web = activity.findViewById(R.id.webView1);
		ShadowWebView shadowWeb = shadowOf(web);
		// The page is the first URL loaded into webView1.
		assertEquals(page, shadowWeb.getLastLoadedUrl());

		activity.findViewById(R.id.imageButton1).performClick();
		Intent video = shadow.getNextStartedActivity();
		assertEquals(EswVideoActivity.class.getName(), video.getComponent().getClassName());
		// The video button passes its page in the Key_Down_Url extra, which EswVideoActivity
		// loads.
		assertEquals("http://youku.com", video.getStringExtra("Key_Down_Url"));
		activity.findViewById(R.id.imageButton2).performClick();
		assertEquals(DownloadTest.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.imageButton3).performClick();
		assertEquals(Downloadpj.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.imageButton4).performClick();
		Intent update = shadow.getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("WiFi万能钥匙", update.getStringExtra("Key_App_Name"));
		assertEquals(zhuyeActivity.wifiDownUrl, update.getStringExtra("Key_Down_Url"));

		// The client loads the URL in the same WebView itself, so it becomes the last loaded URL.
		shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.example/next");
		assertEquals("http://ads.example/next", shadowWeb.getLastLoadedUrl());

		File saved = new File(Environment.getExternalStorageDirectory(), "XoosDownload/file.bin");
		// Deleted first so that a file left by an earlier run cannot pass the byte check.
		saved.delete();
		// Counted before the download because toasts from earlier steps are still recorded.
		int toasts = ShadowToast.shownToastCount();
		// Only the URL and length matter here; user agent, content disposition and MIME type are
		// passed as empty strings.
		shadowWeb.getDownloadListener().onDownloadStart(base + "/file.bin", "", "", "", data.length);
		FileServer.await(() -> ShadowToast.shownToastCount() > toasts);
		// Saved under XoosDownload in external storage, named after the URL's last path segment.
		assertEquals("已保存到 " + saved.getPath(), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void videoScreenShowsItsPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EswVideoActivity.class);
		intent.putExtra("Key_Down_Url", "http://youku.com");
		Activity activity = Robolectric.buildActivity(EswVideoActivity.class, intent).setup().get();
		// The WebView made in onCreate is the content view's only child.
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals("http://youku.com", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
	}
}
