/*
 * Builds a tip text above a grid of nine square views and takes every touch itself. A press clears
 * the pattern, and each move adds the cell under the finger as a digit 1-9. Lifting the finger
 * hands the digit string to finishPattern. finishPattern rejects strings shorter than MIN_CELLS.
 * It then gives the string to the PatternListener if one is set, or else checks it through the
 * lock manager and calls OnPwdRightCallBack on a match.
 */
package cn.ralvitor.ecalendar.tools.locked;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.play.R;

/**
 * A 3x3 grid on which a pattern is drawn by sliding over the cells. By default the pattern is
 * checked against the notebook lock and the callback runs when it matches; with a PatternListener
 * every finished pattern is handed out instead (to create one).
 */
public class PasswordLockView extends LinearLayout {

    public interface OnPwdRightCallBack {
        void onPwdRight();
    }

    public interface PatternListener {
        void onPattern(String pattern);
    }

    /**
     * Public so the screens can set their own prompt text on it.
     */
    public TextView tipsView;
    private final View[] cells = new View[9];
    private final GridLayout grid;
    /**
     * Digits 1-9 in drawing order, each at most once, so the builder holds at most nine
     * characters.
     */
    private final StringBuilder pattern = new StringBuilder();
    private OnPwdRightCallBack callBack;
    private PatternListener patternListener;

    public PasswordLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        tipsView = new TextView(context);
        tipsView.setGravity(Gravity.CENTER);
        // 20 dp in pixels; each cell gets half of this as its margin on every side.
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        tipsView.setPadding(pad, pad, pad, pad);
        addView(tipsView);
        grid = new GridLayout(context);
        // Three columns with the cells added in order put indices 0-2 in the top row, so the
        // digits run row by row: 1 2 3, 4 5 6, 7 8 9.
        grid.setColumnCount(3);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 9; i++) {
            View cell = new View(context);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
            cell.setBackgroundColor(Color.LTGRAY);
            grid.addView(cell, lp);
            cells[i] = cell;
        }
        addView(grid);
    }

    public void setPwdRightCallBack(OnPwdRightCallBack callBack) {
        this.callBack = callBack;
    }

    public void setPatternListener(PatternListener listener) {
        this.patternListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepts, so the cells never see touches and every touch goes to onTouchEvent
        // below.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                addCellAt(ev.getX(), ev.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                addCellAt(ev.getX(), ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // The string is read here, before finishPattern clears the builder.
                finishPattern(pattern.toString());
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void addCellAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            View c = cells[i];
            // Touch coordinates are relative to this layout, while a cell's position is relative
            // to the grid, so the grid's offset is added.
            float left = grid.getLeft() + c.getLeft();
            float top = grid.getTop() + c.getTop();
            if (x >= left && x < left + c.getWidth() && y >= top && y < top + c.getHeight()) {
                addCell(i);
            }
        }
    }

    /** Adds cell i (0-8) to the pattern unless it is in it already. */
    void addCell(int i) {
        String digit = String.valueOf(i + 1);
        // Repeats are ignored: sliding over cells 0, 1, 0, 4 yields "125".
        if (pattern.indexOf(digit) < 0) {
            pattern.append(digit);
            cells[i].setBackgroundColor(0xFF3F8CE8);
        }
    }

    private void clearPattern() {
        pattern.setLength(0);
        for (View c : cells) {
            c.setBackgroundColor(Color.LTGRAY);
        }
    }

    /** Judges a finished pattern: too short, handed out, right or wrong. */
    void finishPattern(String drawn) {
        // The grid is reset before judging, so every outcome leaves the cells grey for the next
        // try.
        clearPattern();
        // Example: a drawing over three cells, "123", is under MIN_CELLS 4 and shows the too-short
        // tip; neither the listener nor the callback runs.
        if (drawn.length() < LockedScreenManager.MIN_CELLS) {
            tipsView.setVisibility(VISIBLE);
            tipsView.setText(R.string.gesture_too_short);
            return;
        }
        // A set listener takes precedence, and the stored pattern is not consulted.
        if (patternListener != null) {
            patternListener.onPattern(drawn);
            return;
        }
        if (ApplicationManager.getInstance().getLockedManager().checkPattern(drawn)) {
            // On a wrong pattern only the tip changes; the drawn pattern is already cleared.
            if (callBack != null) {
                callBack.onPwdRight();
            }
        } else {
            tipsView.setVisibility(VISIBLE);
            tipsView.setText(R.string.gesture_wrong);
        }
    }
}
