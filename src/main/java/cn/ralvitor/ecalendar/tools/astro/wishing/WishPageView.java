/*
 * Builds a banner page in code as a frame of three layers. A full-size background image is at the
 * bottom. Above it is a vertical column, anchored to the bottom, with the wish text over the
 * plant, soil and pot images. On top is a hidden praise badge in the top-right corner. setData
 * fills the four images, in order, from the array that WishApi.getFlowerImages returns, and
 * showNoData clears them and shows the empty-garden text. Each page creates its own WishApi.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One page of the garden's banner: the wish's flower (background, plant, soil and pot as
 * WishApi.getFlowerImages picks them) with its text, a badge for new praise, or the empty garden.
 * immersive pages leave room for the status bar.
 */
public class WishPageView extends FrameLayout {

	private final WishApi wishApi;
	private final ImageView background, plant, soil, pot;
	private final TextView contentText, praiseBadge;

	public WishPageView(Context context, boolean immersive) {
		super(context);
		wishApi = new WishApi(context);
		background = new ImageView(context);
		background.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// The top padding is 24dp in pixels; e.g. at density 3 that is 72 px, and pages that are
		// not immersive get 0.
		int top = immersive ? (int) (24 * context.getResources().getDisplayMetrics().density) : 0;
		column.setPadding(0, top, 0, 0);
		contentText = new TextView(context);
		contentText.setGravity(Gravity.CENTER);
		contentText.setTextColor(0xFF333333);
		column.addView(contentText);
		plant = new ImageView(context);
		column.addView(plant);
		soil = new ImageView(context);
		column.addView(soil);
		pot = new ImageView(context);
		column.addView(pot);
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		praiseBadge = new TextView(context);
		praiseBadge.setText("新的点赞");
		praiseBadge.setTextColor(0xFFFFFFFF);
		praiseBadge.setBackgroundColor(0xFFD03D3D);
		praiseBadge.setVisibility(GONE);
		// The badge is added after the column, so it draws above the flower and text.
		addView(praiseBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * The page is its own root view, so callers get the page itself.
	 */
	public View getRoot() {
		return this;
	}

	public void showNoData() {
		contentText.setText("还没有愿望，快来许一个吧");
		// Resource id 0 clears each image, so a page that setData filled earlier shows no leftover
		// flower.
		background.setImageResource(0);
		plant.setImageResource(0);
		soil.setImageResource(0);
		pot.setImageResource(0);
	}

	public void setData(WishItem item) {
		// Only the first four slots are read, by position, so the array's order must stay
		// background, plant, soil, pot.
		int[] images = wishApi.getFlowerImages(item);
		background.setImageResource(images[0]);
		plant.setImageResource(images[1]);
		soil.setImageResource(images[2]);
		pot.setImageResource(images[3]);
		contentText.setText(item.content);
	}

	/** Shows a wish just published here, fading the flower in. */
	public void setAddWishData(WishItem item) {
		setData(item);
		// Only the plant fades in, from fully transparent to opaque over 600 ms; the background,
		// soil, pot and text appear at once.
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(600);
		plant.startAnimation(fadeIn);
	}

	public void setNewPraiseNumVisible(boolean visible) {
		praiseBadge.setVisibility(visible ? VISIBLE : GONE);
	}
}
