/*
 * Mutable record of one download that DownloadTaskList.findTask returns by URL. It holds the
 * addresses, byte counts and progress, the notification and icon, the related prefetch and
 * download tasks, and state flags.
 */
package cn.ralvitor.ecalendar.custom.ad.download.info;

import android.app.Notification;
import android.graphics.Bitmap;

import cn.ralvitor.ecalendar.custom.ad.AdPrefetchTask;
import cn.ralvitor.ecalendar.custom.ad.download.DownloadTask;

import java.util.ArrayList;

public class DownloadInfo {
	public int status = 0;
	public int priority = 3;
	public String fileName = "";
	public String downloadUrl = "";
	public String title = "";
	public boolean finished = false;
	public String iconUrl = "";
	public long receivedBytes = 0;
	public long totalBytes = 1;
	public long lastUpdate = 0;
	public int progress = 0;
	public String packageName = "";
	public String appName = "";
	public ArrayList<String> imageUrls = new ArrayList<String>();
	public ArrayList<String> trackUrls = new ArrayList<String>();
	public String clickUrl = "";
	public String deepLink="";
	/**
	 * DownloadTask.handleRedirect sets this together with downloadUrl when it follows a Location
	 * header.
	 */
	public boolean redirected = false;
	public Notification notification = null;
	public Bitmap icon = null;
	public boolean paused = false;
	public boolean installed = false;
	public String description = "";
	public boolean cancelled = false;
	public boolean visible = true;
	public AdPrefetchTask prefetchTask;
	public DownloadTask downloadTask;
	public int errorCode = 0;
	public String md5="";
	public int position=-1;

}
