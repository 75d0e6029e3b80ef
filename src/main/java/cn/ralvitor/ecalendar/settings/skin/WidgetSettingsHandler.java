/*
 * SAX handler that collects each widget_setting element of a widget skin XML into a SkinConfig,
 * then picks the one closest to a target size. The information element fills the public metadata
 * fields, which are copied into each SkinConfig when its widget_setting ends, so information must
 * come before those ends. text and picture elements append to the last opened widget_setting;
 * before the first one, currentWidget is null and they throw. findBestWidget reads the list built
 * during parsing, so it belongs after the parse completes.
 */
package cn.ralvitor.ecalendar.settings.skin;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import cn.ralvitor.ecalendar.widget.skin.SkinConfig;
import cn.ralvitor.ecalendar.widget.skin.WidgetPictureElement;
import cn.ralvitor.ecalendar.widget.skin.WidgetTextElement;

class WidgetSettingsHandler extends DefaultHandler {
	private ArrayList<SkinConfig> widgets = new ArrayList<>();
	private SkinConfig currentWidget = null;
	private int targetWidth, targetHeight;
	
	/**
	 * Filled from the information element; getValue returns null for an absent attribute, which
	 * replaces these empty defaults.
	 */
	public String widgetName = "";
	public String author = "";
	public String description = "";
	public String version = "";
	public String versionCode = "";

	public WidgetSettingsHandler(int targetWidth, int targetHeight) {
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("widget_setting")) {
			currentWidget.name = widgetName;
			currentWidget.author = author;
			currentWidget.description = description;
			currentWidget.version = version;
			try {
				// A missing or non-numeric versionCode becomes Integer.MAX_VALUE, since parseInt
				// throws on null as well.
				currentWidget.versionCode = Integer.parseInt(versionCode);
			} catch (Exception e) {
				currentWidget.versionCode = Integer.MAX_VALUE;
			}
			widgets.add(currentWidget);
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if (localName.equals("information")) {
			widgetName = attributes.getValue("name");
			author = attributes.getValue("author");
			description = attributes.getValue("description");
			version = attributes.getValue("version");
			versionCode = attributes.getValue("versionCode");
		} else if (localName.equals("widget_setting")) {
			currentWidget = new SkinConfig();
			currentWidget.resolution = attributes.getValue("resolution");
			currentWidget.widgetType = attributes.getValue("widget_type");
		} else if (localName.equals("text")) {
			WidgetTextElement text = new WidgetTextElement();
			text.key = attributes.getValue("key");
			text.x = attributes.getValue("x");
			text.y = attributes.getValue("y");
			text.size = attributes.getValue("size");
			text.color = attributes.getValue("color");
			text.align = attributes.getValue("align");
			text.shadow = attributes.getValue("shadow");
			text.shadowSize = attributes.getValue("shadowSize");
			text.shadowColor = attributes.getValue("shadowColor");
			text.shadowOffsetX = attributes.getValue("shadowOffsetX");
			text.shadowOffsetY = attributes.getValue("shadowOffsetY");
			currentWidget.texts.add(text);
		} else if (localName.equals("picture")) {
			WidgetPictureElement picture = new WidgetPictureElement();
			picture.key = attributes.getValue("key");
			picture.x = attributes.getValue("x");
			picture.y = attributes.getValue("y");
			picture.width = attributes.getValue("width");
			picture.height = attributes.getValue("height");
			picture.path = attributes.getValue("path");
			
			// The eBg background goes to the front of pictures, while other pictures keep document
			// order. Every picture needs a key attribute, or equals throws on null.
			if (picture.key.equals("eBg")) {
				currentWidget.pictures.add(0, picture);
			} else {
				currentWidget.pictures.add(picture);
			}
			
			if (picture.key.equals("eBg")) {
				// 背景图片优选总宽度与目标宽度最接近的那个
				int w = picture.getWidth() + Math.abs(picture.getX() * 2);
				if (Math.abs(targetWidth - w) <= Math.abs(targetWidth - currentWidget.width)) {
					currentWidget.width = w;
					currentWidget.height = picture.getHeight() + picture.getY();
				}
			} else if (picture.key.equals("eNow_weather")) {
				// 实况天气图标与背景图逻辑类似，但仅在更接近时替换
				int w = picture.getWidth() + Math.abs(picture.getX() * 2);
				// The test is strict here, so on a tie the size already chosen stays.
				if (Math.abs(targetWidth - w) < Math.abs(targetWidth - currentWidget.width)) {
					currentWidget.width = w;
					currentWidget.height = picture.getHeight() + picture.getY();
				}
			} else if (currentWidget.width == 0 || currentWidget.height == 0) {
				// 尚未确定尺寸时，使用当前元素的总宽高
				currentWidget.width = picture.getWidth() + picture.getX() * 2;
				currentWidget.height = picture.getHeight() + picture.getY();
			}
		}
		super.startElement(uri, localName, qName, attributes);
	}

	/**
	 * 获取最匹配目标分辨率的桌面皮肤配置
	 * @return 最匹配的桌面皮肤配置
	 */
	public SkinConfig findBestWidget() {
		int index = 0, delta = Integer.MAX_VALUE;
		for (int i = 0; i < widgets.size(); ++i) {
			// Distance comes from SkinConfig.sizeDifference. An exact 0 returns at once; otherwise
			// the strict < keeps the earliest of equal distances.
			int w = widgets.get(i).sizeDifference(targetWidth, targetHeight);
			if (w == 0) {
				return widgets.get(i);
			} else if (w < delta) {
				delta = w;
				index = i;
			}
		}
		// With no widget parsed, get(0) throws IndexOutOfBoundsException.
		return widgets.get(index);
	}
}
