/*
 * Declares a single no-argument refresh() callback for implementers to provide.
 */
package cn.ralvitor.ecalendar.tools.life;

public interface LifeListCallback{
	public void refresh();
}
