/*
 * Holds one process-wide static flag, false until code sets it.
 */
package cn.ralvitor.ecalendar.tools.find;

public class ToolFlags {
	public static boolean initialized = false;
}
