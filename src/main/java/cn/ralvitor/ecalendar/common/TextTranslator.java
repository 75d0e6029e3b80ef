/*
 * Forwards each translate call to one static StringDecoder shared by all callers.
 */
package cn.ralvitor.ecalendar.common;

/**
 * 通过共享的StringDecoder转换文本
 */
public class TextTranslator {
	private static StringDecoder decoder = new StringDecoder();

	public static String translate(String txt) {
		return decoder.decode(txt);
	}
}
