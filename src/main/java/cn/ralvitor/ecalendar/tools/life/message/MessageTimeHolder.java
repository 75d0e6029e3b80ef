/*
 * Holds one static, mutable timestamp shared by the whole process.
 */
package cn.ralvitor.ecalendar.tools.life.message;

public class MessageTimeHolder {

	public static long lastTime;
}
