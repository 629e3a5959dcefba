/*
 * Points DownLoadFile at a one-shot local socket that promises 5000 bytes but sends only a few
 * before closing. The test checks that the broken transfer leaves nothing behind.
 */
package com.valrato.customs.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import com.valrato.customs.TestSupport;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownLoadFileTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** A connection that breaks off mid-picture leaves no file (complete or temporary) and sends no 2015. */
	@Test
	public void brokenDownloadLeavesNoPartialFile() throws Exception {
		// Port 0 picks a free port, and a backlog of 1 is enough for the single request the
		// download makes.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = socket.accept()) {
				s.getInputStream().read(new byte[4096]);
				// ISO-8859-1 turns each char into one byte, so only a few bytes arrive against the
				// 5000 declared; closing the socket then ends the stream early.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n\u0089PNG..."
						.getBytes(StandardCharsets.ISO_8859_1));
			} catch (IOException e) {
				// the test fails below
			}
		}).start();
		Handler handler = new Handler(Looper.getMainLooper());
		DownLoadFile download = new DownLoadFile("http://127.0.0.1:" + socket.getLocalPort() + "/news/news1.png", "01.png", handler);
		download.start();
		// DownLoadFile runs as a thread; join waits at most ten seconds, so a hung download cannot
		// stall the test.
		download.join(10000);
		socket.close();

		assertArrayEquals(new String[0], new File(PublicFunction.getNewsPictureSavePath()).list());
		assertFalse(new File(PublicFunction.getMainPath(), "01.png.tmp").exists());
		assertFalse(handler.hasMessages(2015));
	}
}
