/*
 * Parses widgetSettings.xml from a given directory with a SAX parser and returns the SkinConfig
 * that the handler's findBestWidget gives. The constructor stores the directory and target size,
 * and each call to loadWidgetSettings hands that size to a new handler.
 */
package cn.ralvitor.ecalendar.settings.skin;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import cn.ralvitor.ecalendar.widget.skin.SkinConfig;

/**
 * 桌面皮肤配置加载器
 */
public class WidgetSettingsLoader {
	private Context context;
	private String dir = "";
	/**
	 * These are passed unchanged to the handler, and nothing here checks for zero or negative
	 * values.
	 */
	private int targetWidth, targetHeight;

	public WidgetSettingsLoader(Context context, String dir, int width, int height) {
		this.context = context;
		this.dir = dir;
		this.targetWidth = width;
		this.targetHeight = height;
	}

	public SkinConfig loadWidgetSettings() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Disables external general and parameter entities, so the file cannot pull in other
			// files or URLs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
			// 解析器不支持时沿用默认设置
		}
		try {
			SAXParser parser = factory.newSAXParser();
			WidgetSettingsHandler handler = new WidgetSettingsHandler(targetWidth, targetHeight);
			// dir must end with a separator. For example, "/s/" gives "/s/widgetSettings.xml".
			File file = new File(dir + "widgetSettings.xml");
			InputStream input = new FileInputStream(file);
			parser.parse(input, handler);
			if (input != null) {
				input.close();
			}
			return handler.findBestWidget();
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			return null;
		}
	}
}
