/*
 * Drives the download manager, the game screen and UpdateService end to end against FileServer. A
 * hand-built DownloadService is registered for bindService, and each screen is built from the
 * intent that a main-screen button actually starts, so the tests also check which screen each
 * button opens. Progress reaches the screens through Handler messages on the main looper, so every
 * wait goes through FileServer.await, which keeps that looper running. DownloadService keeps
 * static collections that live as long as the JVM, so they are emptied before each test.
 */
package com.dorrevik.awpj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import entity.FileStatus;

import factory.Dao;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import service.DownloadService;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void forgetEarlierDownloads() {
		// Both are static, so without this a download left by an earlier test would show up in the
		// next one.
		DownloadService.localDownList.clear();
		DownloadService.downloaders.clear();
	}

	/** Creates the service and hands it to bindService, as Android does. */
	private void startDownloadService() {
		DownloadService service = Robolectric.setupService(DownloadService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.onBind(null));
	}

	/** The intent that the main screen's button starts. */
	private Intent fromMainScreen(int button) {
		zhuyeActivity main = Robolectric.buildActivity(zhuyeActivity.class).setup().get();
		main.findViewById(button).performClick();
		Intent activity = shadowOf(main).getNextStartedActivity();
		// A main-screen button starts either an activity or a service; whichever was recorded is
		// returned, or null if neither was.
		return activity != null ? activity : shadowOf(main).getNextStartedService();
	}

	private <T extends View> T row(DownloadTest screen, int id) {
		// Reads the first visible row, so the list must already have laid out at least one child.
		return screen.getListView().getChildAt(0).findViewById(id);
	}

	private String installed() {
		// Each call removes one recorded activity start, so a second call sees the next one.
		return shadowOf(app).getNextStartedActivity().getData().getPath();
	}

	@Test
	public void gameScreenDownloadsTheGameThroughTheService() throws Exception {
		FileServer.start();
		// FileServer.start cleared earlier files, so only this 30003-byte game is served, at the
		// path of the fixed game URL.
		byte[] data = FileServer.put(zhuyeActivity.downUrl, 30003);
		startDownloadService();
		SQLiteDatabase db = Dao.getInstance(app).getWritableDatabase();
		db.beginTransaction(); // the download stays unstored while its row is drawn again
		Downloadpj screen = Robolectric.buildActivity(Downloadpj.class, fromMainScreen(R.id.imageButton3)).setup().get();
		// The row is drawn a second time; the later size check of 1 shows that this second draw
		// did not start a second download.
		screen.getListAdapter().getView(0, null, screen.getListView());
		db.endTransaction();
		// Finished means status 1 on the service's list entry.
		FileServer.await(() -> !DownloadService.list.isEmpty() && DownloadService.list.get(0).getStatus() == 1);
		assertEquals(1, DownloadService.list.size());
		// Null means no toast at all, in particular no failure toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		File game = new File(DownloadService.savePath + zhuyeActivity.appName);
		assertArrayEquals(data, Files.readAllBytes(game.toPath()));
		// The stored row must also reach status 1, not only the in-memory entry.
		assertEquals(1, Dao.getInstance(app).getFileStatus().get(0).getStatus());
		// A finished download opens the installer for the saved file on its own.
		assertEquals(game.getPath(), installed());
		Button button = screen.getListAdapter().getView(0, null, screen.getListView()).findViewById(R.id.button);
		// Drawing the row again after completion gives the finished label instead of a start
		// button.
		assertEquals("已下载", button.getText());
	}

	@Test
	public void managerResumesPausesInstallsAndDeletesAStoredDownload() throws Exception {
		String url = FileServer.start() + "/game.apk";
		// The row is stored with status 0 and 0 bytes, so the manager first shows it at 0.0% with
		// a start label.
		byte[] data = FileServer.put(url, 100003);
		Dao.getInstance(app).insertFileStatus(new FileStatus("game.apk", url, 0, 0, data.length));
		startDownloadService();
		DownloadTest screen = Robolectric.buildActivity(DownloadTest.class, fromMainScreen(R.id.imageButton2)).setup().get();
		FileServer.await(() -> screen.getListView().getChildCount() == 1);
		assertEquals("0.0%", this.<TextView>row(screen, R.id.scale).getText().toString());
		Button button = row(screen, R.id.button);
		assertEquals("开始下载", button.getText());

		// First click: the label turns to pause only when the adapter's what 1 message arrives.
		// Second click: pause resets the label at once and the downloader stops. Third click: the
		// download resumes from the saved positions and runs to the end.
		button.performClick();
		FileServer.await(() -> "暂停".contentEquals(button.getText()));
		button.performClick();
		assertEquals("开始下载", button.getText());
		assertFalse(DownloadService.downloaders.get(url).isDownloading());
		button.performClick();
		FileServer.await(() -> DownloadService.list.get(0).getStatus() == 1);
		File saved = new File(DownloadService.savePath + "game.apk");
		// Byte equality after a pause and resume shows that the resumed ranges joined up without
		// gaps or overlaps.
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		assertEquals(saved.getPath(), installed());

		// Advances the main looper clock by one second so that delayed UI work runs before the row
		// is read again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Button install = row(screen, R.id.button);
		assertEquals("安装", install.getText());
		// After completion the row's button is the install button; clicking it starts the
		// installer again.
		install.performClick();
		assertEquals(saved.getPath(), installed());

		// Delete asks for confirmation; pressing the positive button, then idling and advancing
		// one second, lets the deletion and the callback's refresh run.
		this.<Button>row(screen, R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The entry is gone from the service list, the database and the adapter, and the delete
		// toast was shown.
		assertTrue(DownloadService.list.isEmpty());
		assertTrue(Dao.getInstance(app).getFileStatus().isEmpty());
		assertEquals(0, screen.getListAdapter().getCount());
		assertEquals("文件已删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoDownloadsResumedTogetherBothFinish() throws Exception {
		String base = FileServer.start();
		// Sizes 20001 and 20002 make the two files' bytes differ, so mixing them up would fail the
		// comparisons.
		byte[] one = FileServer.put(base + "/one.apk", 20001);
		byte[] two = FileServer.put(base + "/two.apk", 20002);
		Dao.getInstance(app).insertFileStatus(new FileStatus("one.apk", base + "/one.apk", 0, 0, one.length));
		Dao.getInstance(app).insertFileStatus(new FileStatus("two.apk", base + "/two.apk", 0, 0, two.length));
		startDownloadService();
		DownloadTest screen = Robolectric.buildActivity(DownloadTest.class).setup().get();
		FileServer.await(() -> screen.getListView().getChildCount() == 2);
		// Both rows are started back to back, so two downloaders run at the same time.
		screen.getListView().getChildAt(0).findViewById(R.id.button).performClick();
		screen.getListView().getChildAt(1).findViewById(R.id.button).performClick();
		FileServer.await(() -> DownloadService.list.get(0).getStatus() == 1 && DownloadService.list.get(1).getStatus() == 1);
		assertArrayEquals(one, Files.readAllBytes(new File(DownloadService.savePath + "one.apk").toPath()));
		assertArrayEquals(two, Files.readAllBytes(new File(DownloadService.savePath + "two.apk").toPath()));
	}

	@Test
	public void updateServiceSavesAndOffersTheApp() throws Exception {
		FileServer.start();
		// 5000 bytes served at the path of the fixed update URL.
		byte[] data = FileServer.put(zhuyeActivity.wifiDownUrl, 5000);
		UpdateService update = Robolectric.buildService(UpdateService.class, fromMainScreen(R.id.imageButton4))
				.create().startCommand(0, 1).get();
		// UpdateService stops itself only after handling the result, so this wait covers both the
		// download and the follow-up.
		FileServer.await(() -> shadowOf(update).isStoppedBySelf());
		// The name is the Key_App_Name extra set by the main screen, plus ".apk".
		File saved = new File(DownloadService.savePath + "WiFi万能钥匙.apk");
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(saved.getPath(), install.getData().getPath());
		// The installer intent carries the saved file's path and the package-archive MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void anErrorAnswerIsToldOnTheGameScreenAndByTheUpdate() throws Exception {
		// Nothing is put, so every path gets 404.
		FileServer.start();
		startDownloadService();
		Downloadpj screen = Robolectric.buildActivity(Downloadpj.class, fromMainScreen(R.id.imageButton3)).setup().get();
		// The game screen's failure comes through the Handler's what 2: toast and button label.
		FileServer.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		Button button = screen.getListView().getChildAt(0).findViewById(R.id.button);
		assertEquals("下载失败", button.getText());
		// A download that never started leaves no entry in the service's list.
		assertTrue(DownloadService.list.isEmpty());

		UpdateService update = Robolectric.buildService(UpdateService.class, fromMainScreen(R.id.imageButton4))
				.create().startCommand(0, 1).get();
		FileServer.await(() -> shadowOf(update).isStoppedBySelf());
		assertEquals("更新下载失败", ShadowToast.getTextOfLatestToast());
		// A failed update starts no activity, only the toast.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
