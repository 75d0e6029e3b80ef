package cn.ralvitor.ecalendar.tools.astro.wishing;

/**
 * Posted on the event bus when a wish was deleted or watered, so the garden pages update it.
 */
public class WishEvent {
	public static final int TYPE_DELETE = 1;
	public static final int TYPE_WATER = 2;

	public final int type;
	public final WishItem item;

	public WishEvent(int type, WishItem item) {
		this.type = type;
		this.item = item;
	}
}
