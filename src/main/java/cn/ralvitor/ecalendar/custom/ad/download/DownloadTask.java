/*
 * Downloads one file over HTTP into the download folder of external storage, resuming a partial
 * file and optionally unzipping it. start() hands a DownloadThread to a shared thread pool, and
 * the thread runs connect(). download() names the file from the response, asks for the remaining
 * bytes with a Range header through OkHttp, and appends them to the file. Each step reports to the
 * static DownloadTaskList, keyed by URL, through error codes, progress and the shared maxRetries
 * counter, and also to the optional listener.
 */
package cn.ralvitor.ecalendar.custom.ad.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import cn.ralvitor.ecalendar.common.util.ThreadPoolManager;
import cn.ralvitor.ecalendar.custom.ad.download.info.DownloadInfo;

import suishen.mobi.market.download.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadTask {
	/**
	 * Set by start() and cleared by stop(); the copy loop checks it after every read, so clearing
	 * it ends the transfer after the current buffer.
	 */
	public boolean running;
	private int type = 0;
	/**
	 * handleRedirect replaces this with the Location target, so a later start() goes to the
	 * redirected address.
	 */
	private String url = "";
	private boolean autoUnzip = false;
	private String extractPath = "";
	/**
	 * stop() drops this so the next start() builds a fresh thread.
	 */
	DownloadThread thread;
	private ThreadPoolExecutor executor;
	private AdDownLoadService.DownloadListener listener = null;

	/**
	 * Passed to the pool as a Runnable; run() goes to connect() on a pool thread.
	 */
	public class DownloadThread extends Thread {
		@Override
		public void run() {
			super.run();
			connect();
		}
	}

	public DownloadTask(Context ctx, int type, boolean autoUnzip, String extractPath, String url, AdDownLoadService.DownloadListener listener) {
		this.type = type;
		this.autoUnzip = autoUnzip;
		this.extractPath = extractPath;
		this.url = url;
		this.listener = listener;
		executor = ThreadPoolManager.getInstance().getExecutor();
	}

	/**
	 * Does nothing while running. Otherwise it sets error code 1, takes one from maxRetries when
	 * that is above zero, queues the thread and tells the listener. onStart fires again from
	 * download() when the body arrives.
	 */
	public void start() {
		if (running)
			return;
		if (thread == null)
			thread = new DownloadThread();
		DownloadTaskList.updateErrorCode(url, 1);
		if (DownloadTaskList.maxRetries > 0) {
			DownloadTaskList.maxRetries--;
		}
		running = true;
		executor.execute(thread);
		if (listener != null)
			listener.onStart(url);
	}

	/**
	 * Gives back the maxRetries unit, capped at 3, and sets code 0. executor.remove only dequeues
	 * a thread that has not begun; a transfer already under way ends through the cleared flag.
	 */
	public void stop() {
		if (!running)
			return;
		if (thread != null) {
			running = false;
			executor.remove(thread);
			if (DownloadTaskList.maxRetries < 3) {
				DownloadTaskList.maxRetries++;
			}
			thread = null;
			DownloadTaskList.updateErrorCode(url, 0);
			if (listener != null)
				listener.onStop(url);
		}
	}

	/**
	 * A failure to open the connection becomes code 404 with onError and gives back a maxRetries
	 * unit; later failures are caught inside download().
	 */
	public void connect() {
		DownloadTaskList.updateErrorCode(url, 1);
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			conn.setInstanceFollowRedirects(true);
			conn.connect();
			download(conn, url);
		} catch (Exception e) {
			if (DownloadTaskList.maxRetries < 3) {
				DownloadTaskList.maxRetries++;
			}
			DownloadTaskList.updateErrorCode(url, 404);
			if (listener != null)
				listener.onError(url);
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * old_url is the DownloadTaskList key; after a redirect it is the new address.
	 */
	private void download(HttpURLConnection conn, String old_url) {
		RandomAccessFile accessFile = null;
		try {
			int response = conn.getResponseCode();
			String new_url = conn.getURL().toString();

			// HttpURLConnection does not follow redirects across protocols, such as http to https,
			// so those codes arrive here and are followed by hand.
			if (response == 302 || response == 301 || response == 303) {
				handleRedirect(conn, old_url);
				return;
			}

			int len = conn.getContentLength();

			// A false result ends the download with no listener call.
			if (!DownloadTaskList.updateStatus(old_url, len)) {
				return;
			}

			String folder = Environment.getExternalStorageDirectory().getPath() + "/download/";
			File file = new File(folder);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Without Content-Disposition the name is the final URL's last segment without its
			// query: .../a/app.apk?x=1 gives app.apk. With filename="my%20app.apk", the text is
			// URL-decoded, stripped of quotes and cut to its last segment, giving my app.apk.
			String disposition = conn.getHeaderField("Content-Disposition");
			String fileName = "";
			if (TextUtils.isEmpty(disposition)) {
				if (new_url.contains("?")) {
					String tempUrl = new_url.substring(0, new_url.indexOf("?"));
					fileName = tempUrl.substring(tempUrl.lastIndexOf("/") + 1);
				} else {
					fileName = new_url.substring(new_url.lastIndexOf("/") + 1);
				}
			} else {
				fileName = URLDecoder.decode(disposition.substring(disposition.indexOf("filename=") + 9), "UTF-8");
				fileName = fileName.replaceAll("\"", "");
				fileName = new File(fileName).getName();
			}

			String filepath = folder + fileName;
			file = new File(filepath);
			// Rejects any name whose canonical path falls outside the download folder.
			if (!file.getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid file name: " + fileName);
			}
			// A file whose length equals Content-Length counts as done and completes at once with
			// code 2.
			if (file.exists() && file.length() == len) {
				DownloadTaskList.updateErrorCode(old_url, 2);
				DownloadTaskList.maxRetries++;
				if (listener != null)
					listener.onComplete(file.getAbsolutePath(), old_url);
				return;
			} else if (!file.exists()) {
				file.createNewFile();
			}

			// Mode rwd writes content changes straight to storage; seeking to the end lets new
			// bytes extend a partial file.
			accessFile = new RandomAccessFile(file, "rwd");
			long pos = file.length();
			accessFile.seek(pos);// 文件指针移动到文件尾部

			OkHttpClient okhttpClient = new OkHttpClient();

			Request.Builder builder = new Request.Builder();
			builder.url(old_url);
			// 设置分段下载的头信息。 Range:做分段数据请求用的。格式: Range bytes=0-1023或者bytes:0-1023
			builder.addHeader("Range", "bytes=" + pos + "-" + len);
			Request build = builder.build();
			Response resp = okhttpClient.newCall(build).execute();
			if (!resp.isSuccessful()) {
				resp.body().close();
				throw new IOException("Unexpected response code: " + resp.code());
			}
			// Any 2xx other than 206 carries the whole file, so the partial file is emptied and
			// rewritten from the start.
			if (resp.code() != 206) {
				accessFile.setLength(0);
				accessFile.seek(0);
			}
			InputStream in = resp.body().byteStream();

			byte[] buffer = new byte[1024];
			int bytesum = 0;
			int byteread = 0;
			// Starts from the bytes on disk, which is 0 after the truncation above.
			bytesum = (int) file.length();
			if (listener != null)
				listener.onStart(old_url);
			while ((byteread = in.read(buffer)) != -1 && running) {
				accessFile.write(buffer, 0, byteread);
				bytesum += byteread;
				// A false result aborts and keeps the partial file for a later resume.
				if (!DownloadTaskList.updateProgress(old_url, bytesum)) {
					conn.disconnect();
					in.close();
					if (DownloadTaskList.maxRetries < 3) {
						DownloadTaskList.maxRetries++;
					}
					return;
				}
			}
			conn.disconnect();
			in.close();
			// After stop(), it returns without completing or reporting.
			if (!running)
				return;
			// Unzips only .zip names when autoUnzip is set and extractPath is non-empty, holding
			// code 3 meanwhile and storing the path returned.
			if (fileName.toLowerCase().endsWith(".zip") && autoUnzip && !extractPath.equals("")) {
				DownloadTaskList.updateErrorCode(old_url, 3);
				if (listener != null)
					listener.onExtract(old_url);
				String path = ZipUtils.unzip(file.getAbsolutePath(), extractPath);
				DownloadTaskList.updatePath(old_url, path);
			}

			if (DownloadTaskList.maxRetries < 3) {
				DownloadTaskList.maxRetries++;
			}
			DownloadTaskList.updateErrorCode(old_url, 2);
			if (listener != null)
				listener.onComplete(file.getAbsolutePath(), old_url);
		} catch (Exception e) {
			if (DownloadTaskList.maxRetries < 3) {
				DownloadTaskList.maxRetries++;
			}
			DownloadTaskList.updateErrorCode(old_url, 404);
			if (listener != null)
				listener.onError(old_url);
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		} finally {
			if (accessFile != null) {
				try {
					accessFile.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Points the field and the tracked DownloadInfo at the Location target, then calls download()
	 * again under that URL, so chained redirects recurse.
	 */
	private void handleRedirect(HttpURLConnection conn, String old_url) throws Exception {
		String newUrl = conn.getHeaderField("Location");
		DownloadInfo task = DownloadTaskList.findTask(old_url);
		url = newUrl;
		if (task != null) {
			task.downloadUrl = newUrl;
			task.redirected = true;
		}
		Log.println(Log.ERROR, "Download", "Download Redirects newUrl:" + newUrl);
		HttpURLConnection newConn = (HttpURLConnection) new URL(newUrl).openConnection();
		newConn.setConnectTimeout(10000);
		newConn.setReadTimeout(20000);
		newConn.setRequestProperty("Accept-Encoding", "gzip, deflate");
		newConn.setInstanceFollowRedirects(true);
		newConn.connect();
		download(newConn, newUrl);
	}
}
