/*
 * Shows picture cells built from a list of paths as a vertical stack of horizontal rows, with a
 * fixed number of columns per row. setData stores the column count, paths, visible count and edit
 * flag, then layoutItems rebuilds every row and ImageItemView cell. When a cell reports a delete
 * through imageOpeListener, the outside RecordsPicturesListener is told first, then removeItem
 * takes the view out, pulls later cells back one slot and lowers their indexes.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

public class PictureGridView extends LinearLayout {

    private Activity activity;
    private int columns = 1;
    private int itemCount = 0;
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * sideMargin is a 28dp allowance taken off the screen width; itemHeight is extra height added
     * below each cell's square area.
     */
    private int sideMargin, itemHeight;
    /**
     * Kept so layoutItems can drop the previous rows before rebuilding, and so removeItem can move
     * cells between rows.
     */
    private LinearLayout[] itemRows;
    /**
     * Cells in path order, so a cell's list position equals its index until removeItem shifts
     * them.
     */
    private ArrayList<ImageItemView> pictureViews = new ArrayList<>();
    private int visibleCount = 0;
    private boolean editable = false;
    private RecordsPicturesListener recordsPicturesListener;

    public PictureGridView(Activity activity) {
        super(activity);
        this.activity = activity;
        sideMargin = CalendarUtils.dipToPx(this.activity, 28.0F) ;
        itemHeight= this.activity.getResources().getDimensionPixelSize(R.dimen.common_len_30px);
        setOrientation(VERTICAL);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    public void setData(int columns, ArrayList<String> paths, int visibleCount, boolean editable) {
        // Counts below 1 are ignored and the previous count (1 at first) is kept, so layoutItems
        // never divides by zero.
        if (columns >= 1) this.columns = columns;
        this.paths = paths;
        if (this.paths != null) itemCount = this.paths.size();
        this.visibleCount = visibleCount;
        this.editable = editable;
        layoutItems();
    }

	public void setRecordsPicturesListener(RecordsPicturesListener recordsPicturesListener) {
		this.recordsPicturesListener = recordsPicturesListener;
	}

	private final int gap = 4;
    private void layoutItems() {
        // Each cell gets an equal share of the screen width after the side margin and a gap on
        // both sides of every column; e.g. screen 1080, margin 84, 3 columns: (1080 - 84 - 24) / 3
        // = 324.
        int itemWidth = (ThemeColors.screenWidth -sideMargin -  columns * gap * 2) / columns;
        // One LayoutParams object is shared by every cell: square width plus itemHeight tall, e.g.
        // 324 wide and 324 + itemHeight high.
        LayoutParams layoutParams = new LayoutParams(itemWidth, itemHeight + itemWidth);
        layoutParams.setMargins(gap, gap, gap, gap);
        layoutParams.gravity = Gravity.CENTER;
        int left = itemCount % columns;
        // Row count rounds up: 7 paths in 3 columns give left 1 and 3 rows; 6 paths give left 0
        // and 2 rows.
        int rows = left > 0 ? itemCount / columns + 1 : itemCount / columns;
        // Without removing the old rows first, a second setData would stack a new grid under the
        // old one.
        if (itemRows != null) {
            for (LinearLayout row : itemRows) removeView(row);
        }
        itemRows = new LinearLayout[rows];
        pictureViews.clear();
        for (int i = 0; i < rows; i++) {
            itemRows[i] = new LinearLayout(activity);
            itemRows[i].setOrientation(HORIZONTAL);
            this.addView(itemRows[i]);
            if (i == rows - 1) {
                // A remainder of 0 means the last row is full, so it gets a whole row of columns.
                left = left > 0 ? left : columns;
                for (int k = 0; k < left; k++) {
                    ImageItemView imageItemView = new ImageItemView(activity, paths.get(i * columns + k), i * columns + k, itemWidth, itemHeight);
                    imageItemView.setLayoutParams(layoutParams);
                    // Only last-row cells check for an empty path; those show the add icon instead
                    // of an image.
                    if(!TextUtils.isEmpty(paths.get(i * columns + k))) {
                        imageItemView.setImage(paths.get(i * columns + k), editable);
                    } else {
                        imageItemView.showAddIcon();
                    }
                    imageItemView.setImageOpeListener(imageOpeListener);
                    // Last-row cells whose index is at or past visibleCount are created but
                    // hidden.
                    if (i * columns + k >= visibleCount) {
                        imageItemView.setVisibility(View.GONE);
                    }
                    itemRows[i].addView(imageItemView);
                    pictureViews.add(imageItemView);
                }
            } else {
                for (int k = 0; k < columns; k++) {
                    // ItemView init
                    ImageItemView imageItemView = new ImageItemView(activity, paths.get(i * columns + k), i * columns + k, itemWidth, itemHeight);
                    imageItemView.setLayoutParams(layoutParams);
                    // set ItemView
                    imageItemView.setImage(paths.get(i * columns + k), editable);
                    imageItemView.setImageOpeListener(imageOpeListener);
                    itemRows[i].addView(imageItemView);
                    pictureViews.add(imageItemView);
                }
            }

        }
    }

    ImageItemView.ImageOpeListener imageOpeListener = new ImageItemView.ImageOpeListener() {
        @Override
        public void onDeleteClick(String path, ImageItemView view, int index) {
        	// The outside listener hears of the delete before the grid changes, while the index is
        	// still the original one.
        	if(recordsPicturesListener != null) {
        		recordsPicturesListener.onPictureDeleted(path, view, index);
			}
            removeItem(view, index);
        }

        @Override
        public void onImageClick(String path, ImageItemView view) {
            recordsPicturesListener.onPictureClicked(path, view);
        }
    };


    /**
     * Removes the cell at index position and pulls each later row's first cell up one row so rows
     * stay packed from the left.
     */
    private void removeItem(ImageItemView view, int position) {
        for (int i = 0; i < itemRows.length; i++) {
            // Finds the row holding position: with 3 columns, position 4 satisfies 3 <= 4 < 6, so
            // row 1.
            if (position < columns * (i + 1) && position >= columns * i) {
                itemRows[i].removeView(view);
                if (i < itemRows.length - 1) {
                    // pull the first view of each following row up one row
                    for (int j = i; j < itemRows.length - 1; j++) {
                        if (itemRows[j + 1].getChildCount() > 0) {
                            View v = itemRows[j + 1].getChildAt(0);
                            itemRows[j + 1].removeView(v);
                            itemRows[j].addView(v);
                            // A row left empty after giving up its only cell is hidden but stays
                            // in itemRows.
                            if (itemRows[j + 1].getChildCount() <= 0) {
                                itemRows[j + 1].setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }
        }
        // Lowers the index of the removed cell and every later one by 1, so later cells report
        // indexes that match the shortened list.
        for (int i = position; i < pictureViews.size(); i++) {
            ImageItemView pictureView = pictureViews.get(i);
            pictureView.setIndex(pictureView.getIndex() - 1);
        }
        pictureViews.remove(position);
        // When the list shrinks to exactly visibleCount, the last remaining cell is made visible;
        // e.g. visibleCount 9 and 10 cells: after a delete, cell 8 is shown.
        if (pictureViews.size() == visibleCount) {
            ImageItemView pictureView = pictureViews.get(visibleCount - 1);
            pictureView.setVisibility(View.VISIBLE);
        }
    }


	/**
	 * Returns the grid itself, for callers that add it to their own layout.
	 */
	public View getRecordsPicturesView() {
		return this;
	}

	public interface RecordsPicturesListener {
        void onPictureDeleted(String path, ImageItemView view, int position);

        void onPictureClicked(String path, ImageItemView view);
	}
}
