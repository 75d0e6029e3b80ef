package cn.ralvitor.ecalendar.tools.dream;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.DreamDownLoadInfoBean;
import cn.ralvitor.ecalendar.common.net.Callbacks;

/**
 * Asks for the dream data package: its version and where to get it. The app ships the package
 * (assets/dream.db), so the answer is that package, version SHIPPED_VERSION.
 */
public class DreamInfoRequest {

	public static final int SHIPPED_VERSION = 1;
	public static final String SHIPPED_URL = "file:///android_asset/dream.db";

	private final DreamDownLoadInfoBean info;
	private Callbacks.ExtendedListener listener;

	public DreamInfoRequest(DreamDownLoadInfoBean info) {
		this.info = info;
	}

	public void setListener(Callbacks.ExtendedListener listener) {
		this.listener = listener;
	}

	public void execute(Context context) {
		if (listener != null) {
			listener.onStart();
		}
		info.data.version_id = SHIPPED_VERSION;
		info.data.url = SHIPPED_URL;
		if (listener != null) {
			listener.onSuccess(info);
		}
	}
}
