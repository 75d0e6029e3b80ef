/*
 * Keeps one floating window over other apps that lists ad events as they arrive. getInstance
 * builds the singleton, which inflates the view and wires the adapter once. show() creates the
 * window params, adds the view to the WindowManager, then applies one of two layouts: expand()
 * shrinks it to a 30dp icon with the list hidden, and collapse() widens it to a full-width 250dp
 * panel with the list shown. The events list is shared with the adapter, so addEvent and the clear
 * button change it and then notify the adapter.
 */
package cn.ralvitor.ecalendar.tools.life.floatlog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.psea.sdk.ADEventBean;

import java.util.LinkedList;

public class FloatLogWindow {
    private static FloatLogWindow instance = null;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private View rootView;
    private RecyclerView recyclerView;
    private ImageView switchIcon;
    private ImageView clearIcon;
    private AdEventAdapter adapter;
    private Context context;

    /**
     * Set in show() and never reset, so the view is added and the listeners are installed at most
     * once per instance.
     */
    private boolean attached = false;
    /**
     * Selects the layout that show() applies. It starts true, so the first show() uses expand().
     */
    private boolean expanded = true;
    private LinkedList<ADEventBean> events = new LinkedList<>();


    private FloatLogWindow(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        rootView = createView();
    }

    public static FloatLogWindow getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatLogWindow.class) {
                if (instance == null) {
                    // Keeps the application context, so the long-lived singleton does not hold the
                    // caller's context.
                    instance = new FloatLogWindow(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private View createView() {
        // Inflated with no parent because the WindowManager, not a view group, hosts this view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_float_view, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        switchIcon = (ImageView) view.findViewById(R.id.iv_tongji_switch);
        clearIcon = (ImageView) view.findViewById(R.id.iv_tongji_clear);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AdEventAdapter(context, events);
        recyclerView.setAdapter(adapter);

        return view;
    }

    public void show() {
        if (attached) return;
        // Overlay windows use TYPE_APPLICATION_OVERLAY from Android O onward and TYPE_PHONE before
        // that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else{
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_PHONE);
        }
        // Not focusable, so the overlay does not take focus and key input goes to the window
        // behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        attached = true;
        windowManager.addView(rootView, layoutParams);

        // expand() and collapse() call updateViewLayout, which needs the view already added, so
        // they must come after addView.
        if (expanded) {
            expand();
        } else {
            collapse();
        }
        switchIcon.setImageResource(R.drawable.debug_black);
        switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible list means the panel layout is showing, so a tap switches to the icon
                // layout through expand(), and the reverse. The expanded flag stores the choice
                // for the next show().
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    expanded = true;
                    expand();
                } else {
                    expanded = false;
                    collapse();
                }
            }
        });

        // drags the floating window vertically
        switchIcon.setOnTouchListener(new View.OnTouchListener() {
            float downRawY = 0;
            float downWindowY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downRawY = event.getRawY();
                    downWindowY = layoutParams.y;
                }
                // The window's y follows the finger's vertical travel since ACTION_DOWN. Pressing
                // at rawY 500 with y 120 and moving to 560 gives y 180. Returning false lets the
                // click listener still fire.
                layoutParams.y = (int) (downWindowY + event.getRawY() - downRawY);
                windowManager.updateViewLayout(rootView, layoutParams);
                return false;
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already empty list is left alone and shows no toast.
                if (events.size() > 0) {
                    events.clear();
                    adapter.notifyDataSetChanged();
                    CalendarUtils.showToast(context, "清空已有日志");
                }
            }
        });
    }

    private void collapse() {
        // -1 is MATCH_PARENT, so the panel spans the full width at the top edge and any drag
        // offset is reset. The icon gets a 60dp top margin, the same offset the icon layout uses
        // for y.
        layoutParams.width = -1;
        layoutParams.height = CalendarUtils.dipToPx(context, 250.0f);
        layoutParams.y = 0;
        layoutParams.x = 0;
        layoutParams.gravity = Gravity.TOP;
        windowManager.updateViewLayout(rootView, layoutParams);
        switchIcon.setImageResource(R.drawable.debug_green);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.black_70));
        recyclerView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) switchIcon.getLayoutParams();
        params.topMargin = CalendarUtils.dipToPx(context, 60.0f);
        switchIcon.setLayoutParams(params);
    }

    private void expand() {
        // With TOP|RIGHT gravity and y of 60dp, the 30dp icon sits 60dp below the top at the right
        // edge, and any drag offset is discarded.
        layoutParams.width = CalendarUtils.dipToPx(context, 30.0f);
        layoutParams.height = CalendarUtils.dipToPx(context, 30.0f);
        layoutParams.y = CalendarUtils.dipToPx(context, 60.0f);
        layoutParams.x = 0;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        windowManager.updateViewLayout(rootView, layoutParams);
        switchIcon.setImageResource(R.drawable.debug_black);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.trans));
        recyclerView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) switchIcon.getLayoutParams();
        params.topMargin = 0;
        switchIcon.setLayoutParams(params);
    }

    public void addEvent(ADEventBean event) {
        events.add(event);
        // The new item is last, so with three earlier events it is inserted at index 3. The scroll
        // is posted so it runs after the RecyclerView has handled the insert.
        adapter.notifyItemInserted(events.size() - 1);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(events.size() - 1);
            }
        });
    }
}
