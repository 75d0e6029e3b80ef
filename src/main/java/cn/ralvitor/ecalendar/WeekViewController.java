/*
 * Shows a week strip in a horizontal flow of three WeekGridView pages (current, next, previous)
 * and reports the chosen date to a DateSelectListener. The constructor inflates the layout and
 * builds the pages either at once or after 800 ms; until then, showDate does nothing. showDate
 * reuses the current page when the date is already in it. Otherwise loadDate fetches that week
 * through ApplicationManager.loadWeekData and, if preloading is enabled, sends message 2 to fill
 * both neighbour pages 400 ms later. A swipe moves the selection to the new page's first day or to
 * today, and loads the following page in the swipe direction. selectedYear, selectedMonth and
 * selectedDay are shared by all these callbacks.
 */
package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MyFlowViewHorizontal;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.WeekGridView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;
import java.util.Calendar;

public class WeekViewController {
	private Activity activity = null;
	private MyFlowViewHorizontal flowView;
	private ApplicationManager applicationManager = null;
	private WeekActivity.DateSelectListener weekSelectListener = null;
	/**
	 * initialized guards showDate until setupPages has given the flow view its pages.
	 */
	private boolean initialized = false, delayedLoadPending = false, delayedLoadEnabled = false;
	/**
	 * Months here are 1-based, as are the ones passed in and reported to the listener.
	 */
	private int todayYear, todayMonth, todayDay, selectedYear, selectedMonth, selectedDay; // selectedDay记录当前选择的日期

	//根视图
	private View rootView;
	public View getView() {
		return rootView;
	}

	/**
	 * 初始化组件
	 */
	public WeekViewController(Activity activity, boolean delayedSetup, WeekActivity.DateSelectListener weekSelectListener, int initYear, int initMonth, int initDay) {
		this.activity = activity;
		this.weekSelectListener = weekSelectListener;

		// Inflated without a parent; the caller attaches it through getView().
		this.rootView = this.activity.getLayoutInflater().inflate(R.layout.main_weekview, null);
		flowView = (MyFlowViewHorizontal)rootView.findViewById(R.id.myflowview);
		// Field initializers run before the constructor body, so flowListener, the click listeners
		// and handler already exist here.
		flowView.setMyFlowViewHorizontalListener(flowListener);

		// 获取今天的日期
		Calendar currentTime = Calendar.getInstance();
		todayYear = currentTime.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to match the 1-based months used everywhere
		// else.
		todayMonth = currentTime.get(Calendar.MONTH) + 1;
		todayDay = currentTime.get(Calendar.DAY_OF_MONTH);

		// 创建视图
		if (delayedSetup) {
			// Only this path enables the delayed preloading of neighbour weeks. On the 800 ms
			// path, neighbours are filled only by swipes.
			delayedLoadEnabled = true;
			setupPages(initYear, initMonth, initDay);
		} else {
			// 延迟初始化视图
			handler.postDelayed(new Runnable() {
				public void run() {
					setupPages(initYear, initMonth, initDay);
				}
			}, 800);
		}
	}

	/**
	 * 设置页面布局
	 */
	private void setupPages(int initYear, int initMonth, int initDay) {

		WeekGridView pageNow = new WeekGridView(activity, null);
		pageNow.setOnItemClickListener(dayClickListener);
		pageNow.setOnItemLongClickListener(dayLongClickListener);

		WeekGridView pageNext = new WeekGridView(activity, null);
		pageNext.setOnItemClickListener(dayClickListener);
		pageNext.setOnItemLongClickListener(dayLongClickListener);

		WeekGridView pagePre = new WeekGridView(activity, null);
		pagePre.setOnItemClickListener(dayClickListener);
		pagePre.setOnItemLongClickListener(dayLongClickListener);

		// The pages are passed in the order current, next, previous.
		flowView.setViews(pageNow, pageNext, pagePre);
		initialized = true;

		// 显示内容
		if (initYear == 0 || initMonth == 0 || initDay == 0) {
			showDate(todayYear, todayMonth, todayDay, true);
		} else {
			showDate(initYear, initMonth, initDay, true);
		}
	}

	/**
	 * 显示指定日期的内容
	 */
	public void showDate(int year, int month, int day, boolean duringInit) {
		if (!initialized) return;

		// 判断是否需要重新加载数据(当所显示的属于本周时，不重新加在数据)
		if (! duringInit) {
			// Asking for the date that is already selected returns without doing anything.
			if (day != selectedDay || month != selectedMonth || year != selectedYear) {
				WeekGridView pageNow = (WeekGridView)flowView.getNowSelectView();
				ArrayList<CalendarEventBean> items = pageNow.getData();

				boolean isContain = false;
				// Day 0 is looked up as day 1, but selectedDay stores the value as given.
				int selectDay = day == 0 ? 1 : day;
				CalendarEventBean item = null;
				for (int i = 0; i < items.size(); i++) {
					item = items.get(i);
					// If the date is already on the current page, only selectedDay changes.
					// selectedYear and selectedMonth keep their values, and nothing is reloaded.
					if (item.day == selectDay && item.month == month && item.year == year) {
						isContain = true;
						break;
					}
				}

				if (isContain) {
					CalendarUtils.log("当前显示的周无需更新");
					selectedDay = day;
					if (weekSelectListener != null) {
						weekSelectListener.onDateSelected(0,0, item.year, item.month, item.day, item.lunarYearText, item.lunarMonthText, item.lunarDate);
					}
					pageNow.setSelectedDay(selectedDay);
					return;
				}

			} else {
				CalendarUtils.log("当前显示的周无需更新1");
				return;
			}
		}

		// 加载数据
		loadDate(year, month, day);
	}

	/**
	 * 加载指定日期视图
	 */
	private void loadDate(int year, int month, int day) {
		// Fetched on first use by whichever loader runs first.
		if (applicationManager == null) {
			applicationManager = ApplicationManager.getInstance();
		}

		selectedYear = year;
		selectedMonth = month;
		selectedDay = day;

		// 消息2：加载前后两周
		handler.removeMessages(2);
		// The page is captured before the asynchronous load, so the result goes to the page that
		// was current when the request was made, even after a swipe.
		final WeekGridView pageNow = (WeekGridView)flowView.getNowSelectView();
		applicationManager.loadWeekData(year, month, day, new ApplicationManager.ListLoadListener() {
			@Override
			public void onListLoaded(ArrayList<CalendarEventBean> new_data, boolean isLoadImmediately) {
				if (weekSelectListener != null) {
					CalendarEventBean item = null;
					for (int i = 0; i < new_data.size(); i++) {
						// Matches by day number only, using selectedDay as it is when the data
						// arrives.
						if (new_data.get(i).day == selectedDay) {
							item = new_data.get(i);
							break;
						}
					}

					if (item != null) {
						weekSelectListener.onDateSelected(0,0, item.year, item.month, item.day, item.lunarYearText, item.lunarMonthText, item.lunarDate);
					}
				}
				// The second argument tells the page which day to highlight.
				pageNow.setData(new_data, selectedDay);
			}
		}, handler, true, false);

		// 400毫秒后加载前后两页
		if (delayedLoadEnabled) {
			// removeMessages(2) above means repeated loads leave only one neighbour refresh
			// pending, 400 ms after the last load.
			delayedLoadPending = true;
			handler.sendEmptyMessageDelayed(2, 400L);

		} else {
			delayedLoadPending = false;
		}
	}

	/**
	 * 滚动监听器
	 */
	private MyFlowViewHorizontal.FlowScrollListener flowListener = new MyFlowViewHorizontal.FlowScrollListener() {

		@Override
		public void onFlowChanged(boolean goLeft) {
			WeekGridView currView = (WeekGridView)flowView.getNowSelectView();
			ArrayList<CalendarEventBean> monthItems = currView.getData();

			// A page with no data yet ignores the swipe entirely.
			if (monthItems == null || monthItems.size() == 0) return;

			// The selection moves to the first entry of the newly shown page.
			CalendarEventBean selectBean = monthItems.get(0);
			selectedYear = selectBean.year;
			selectedMonth = selectBean.month;
			selectedDay = selectBean.day;

			// A swipe with goLeft false preloads the week before into the previous page. goLeft
			// true preloads the week after into the next page.
			if (! goLeft) {
				// 获取前一周的数据
				loadPrevWeek(selectedYear, selectedMonth, selectBean.day);
				UmengEventHelper.onHomeStart(activity, "calendar", "slideRight");

			} else {
				// 获取后一周的数据
				loadNextWeek(selectedYear, selectedMonth, selectBean.day);
				UmengEventHelper.onHomeStart(activity, "calendar", "slideLeft");
			}

			// selectedDay was just set from selectBean.day, so this equals that day. The zero
			// check only matters if that entry's day is 0.
			int selectDay = selectedDay;
			if (selectDay == 0) {
				selectDay = selectBean.day;
			}

			if (weekSelectListener != null) {
				CalendarEventBean item = null;
				// When the page's first entry is in today's year and month and the page contains
				// today, today is selected instead of the first day.
				if (selectedYear == todayYear && selectedMonth == todayMonth) {
					for (int i = 0; i < monthItems.size(); i++) {
						CalendarEventBean bean = monthItems.get(i);
						if (bean.month == todayMonth && bean.day == todayDay) {
							item = bean;
							selectedDay = todayDay;
							break;
						}
					}
				}

				if (item == null) {
					for (int i = 0; i < monthItems.size(); i++) {
						CalendarEventBean bean = monthItems.get(i);
						if (bean.day == selectDay) {
							item = bean;
							break;
						}
					}
				}

				if (item != null) {
					weekSelectListener.onDateSelected(0,0, item.year, item.month, item.day, item.lunarYearText, item.lunarMonthText, item.lunarDate);
				}
			}

			// The highlight follows selectedDay, which is today if it was found above and
			// otherwise the first entry's day.
			currView.setSelectedDay(selectedDay);
		}
	};

	/**
	 * 加载前一周
	 */
	private void loadPrevWeek(int year, int month, int day) {
		Calendar currentTime = Calendar.getInstance();
		// The month is converted back to zero-based before subtracting 7 days, and Calendar
		// handles rollover. Example: year Y, month 1, day 3 becomes year Y−1, month 12, day 27.
		currentTime.set(year, month - 1, day);
		currentTime.add(Calendar.DATE, -7);

		if (applicationManager == null) {
			applicationManager = ApplicationManager.getInstance();
		}

		year = currentTime.get(Calendar.YEAR);
		month = currentTime.get(Calendar.MONTH) + 1;
		day = currentTime.get(Calendar.DATE);

		// Captured at call time, so a result arriving after another swipe still fills the page
		// that was previous when it was requested.
		final WeekGridView preView = (WeekGridView)flowView.getPreView();
		applicationManager.loadWeekData(year, month, day, new ApplicationManager.ListLoadListener() {
			@Override
			public void onListLoaded(ArrayList<CalendarEventBean> new_data, boolean isLoadImmediately) {
				preView.setData(new_data, selectedDay);
			}
		}, handler, true, false);
	}

	/**
	 * 加载后一周
	 */
	private void loadNextWeek(int year, int month, int day) {
		Calendar currentTime = Calendar.getInstance();
		currentTime.set(year, month - 1, day);
		// Same conversion as loadPrevWeek, but 7 days forward. Example: month 12, day 28 becomes
		// month 1, day 4 of the next year.
		currentTime.add(Calendar.DATE, 7);

		if (applicationManager == null) {
			applicationManager = ApplicationManager.getInstance();
		}

		year = currentTime.get(Calendar.YEAR);
		month = currentTime.get(Calendar.MONTH) + 1;
		day = currentTime.get(Calendar.DATE);

		final WeekGridView nextView = (WeekGridView)flowView.getNextView();
		applicationManager.loadWeekData(year, month, day, new ApplicationManager.ListLoadListener() {
			@Override
			public void onListLoaded(ArrayList<CalendarEventBean> new_data, boolean isLoadImmediately) {
				nextView.setData(new_data, selectedDay);
			}
		}, handler, true, false);
	}

	/**
	 * 天日期点击时间监听器
	 */
	private WeekGridView.OnDayClickListener dayClickListener = new WeekGridView.OnDayClickListener() {
		@Override
		public void onDayClick(int index) {
			WeekGridView currView = (WeekGridView)flowView.getNowSelectView();
			ArrayList<CalendarEventBean> monthItems = currView.getData();

			// A missing list or an index past the end ignores the tap.
			if (monthItems == null || index >= monthItems.size()) return;
			UmengEventHelper.onHomeStart(activity, "calendar", "dayClick");
			CalendarEventBean selectItem = monthItems.get(index);
			selectedYear = selectItem.year;
			selectedMonth = selectItem.month;
			selectedDay = selectItem.day;

			if (weekSelectListener != null) {
				// Passes 1 as the second argument, where the other selection paths pass 0.
				weekSelectListener.onDateSelected(0,1, selectItem.year, selectItem.month, selectItem.day, selectItem.lunarYearText, selectItem.lunarMonthText, selectItem.lunarDate);
			}
		}
	};

	private WeekGridView.OnDayLongClickListener dayLongClickListener = new WeekGridView.OnDayLongClickListener() {
		@Override
		public void onDayLongClick(int index) {
			WeekGridView currView = (WeekGridView)flowView.getNowSelectView();
			ArrayList<CalendarEventBean> monthItems = currView.getData();

			// Applies the same bounds check as a tap, but changes no selection; it only forwards
			// the tapped entry.
			if (monthItems == null || index >= monthItems.size()) return;

			CalendarEventBean selectItem = monthItems.get(index);
			if (weekSelectListener != null) {
				weekSelectListener.onEventSelected(selectItem);
			}
		}
	};
	/**
	 * 处理消息
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 2:
					// 加载前后两页
					delayedLoadPending = true;
					loadNextWeek(selectedYear, selectedMonth, selectedDay);
					loadPrevWeek(selectedYear, selectedMonth, selectedDay);
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 通知三个页面更新
	 */
	public void updatePages(int type, int type2) {
		// hasViews stays false until setupPages runs, so calls made before then are ignored.
		if (flowView.hasViews()) {
			((WeekGridView)flowView.getNowSelectView()).update(type, type2);
			((WeekGridView)flowView.getPreView()).update(type, type2);
			((WeekGridView)flowView.getNextView()).update(type, type2);
		}
	}

	/**
	 * 重置三个页面
	 */
	public void resetPages() {
		// Uses the same guard as updatePages, so calling this before the pages exist does nothing.
		if (flowView.hasViews()) {
			((WeekGridView)flowView.getNowSelectView()).reset();
			((WeekGridView)flowView.getNextView()).reset();
			((WeekGridView)flowView.getPreView()).reset();
		}
	}
}
