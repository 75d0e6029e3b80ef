/*
 * Serializable record of a download's name, size and code; the no-argument constructor leaves all
 * three at their defaults.
 */
package cn.ralvitor.ecalendar.custom.ad.download.info;

import java.io.Serializable;

public class DownloadEntry implements Serializable {
	public String name;
	public int size;
	public int code;

	public DownloadEntry(String name, int code) {
		this.name = name;
		this.code = code;
	}

	public DownloadEntry() {

	}
}
