// Stand-in for the maker's engine HTTP helper (com.welronix.net.HttpRunner): one GET request on a background thread
// with HttpURLConnection; the answer is read and dropped.
package com.welronix.net;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRunner {
	private final String url;

	// The int's meaning is unknown (the caller passes 1); it is not used.
	public HttpRunner(String url, int unused) {
		this.url = url;
	}

	public void asyncRun() {
		Thread t = new Thread(this::run, "HttpRunner");
		t.setDaemon(true);
		t.start();
	}

	private void run() {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[4096];
				while (in.read(buf) >= 0) {
					// drain the answer
				}
			}
		} catch (Exception e) {
			System.err.println("HttpRunner: " + url + ": " + e);
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
