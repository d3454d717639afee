/*
 * Tests Downloader alone against FileServer, with five threads writing into a temporary folder.
 * The handler lives on the main looper and adds up arg1 of every progress message in received.
 * After the threads finish and await has delivered every message, received must equal the file
 * length. A second test checks that both an unreachable server and a 404 give no info.
 */
package com.dorrevik.awpj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.Downloader;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private int received;
	/**
	 * Every message must be what 1; arg1 is that chunk's byte count.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			assertEquals(1, msg.what);
			received += msg.arg1;
		}
	};

	private Downloader downloader(String url) {
		// The trailing slash matters because Downloader builds the file path as savePath +
		// fileName. The context is null, and Downloader never uses it.
		return new Downloader(url, folder.getRoot().getPath() + "/dir/", "file.bin", 5, null, handler);
	}

	@Test
	public void fiveRangedThreadsDeliverTheFileByteForByte() throws Exception {
		String url = FileServer.start() + "/file.bin";
		byte[] data = FileServer.put(url, 100003);
		Downloader downloader = downloader(url);
		// The first info call sizes the file and splits it into segments.
		assertEquals(100003, downloader.getDownloaderInfors().getFileSize());
		downloader.download();
		// True straight after download, since running was incremented before the threads started.
		assertTrue(downloader.isDownloading());
		// Waits for both: all threads done and all progress messages handled on the main looper.
		FileServer.await(() -> !downloader.isDownloading() && received == data.length);
		// 100003 / 5 = 20000 per segment and the last one takes the extra 3 bytes, ending at
		// 100002. A set is compared because the threads' order is arbitrary.
		assertEquals(new HashSet<>(Arrays.asList("bytes=0-19999", "bytes=20000-39999", "bytes=40000-59999",
				"bytes=60000-79999", "bytes=80000-100002")), new HashSet<>(FileServer.ranges));
		assertArrayEquals(data, Files.readAllBytes(new File(folder.getRoot(), "dir/file.bin").toPath()));
	}

	@Test
	public void unreachableServerOrErrorAnswerGivesNoInfo() throws Exception {
		// Port 1 refuses the connection, which is an IOException; a missing path gets 404, which
		// is not HTTP_OK. Both give null.
		assertNull(downloader("http://127.0.0.1:1/file.bin").getDownloaderInfors());
		assertNull(downloader(FileServer.start() + "/missing.bin").getDownloaderInfors());
	}
}
