/*
 * A fragment that shows a paged list of notes mixed with itemType 3 rows. It covers the list with
 * a password or gesture lock view when needed, and supports a multi-select delete mode. loadData
 * and loadPage ask NoteReminderScheduler for a page. The result comes back to uiHandler as message
 * 4, which merges it into dataList, drops one repeated type-3 row, sets the login banner, then
 * binds a new adapter for page 1 or refreshes the existing one for later pages. A long click
 * enters edit mode, clicks toggle entries in selectedItems, and deleteSelected removes them on a
 * background thread. onCreateView and onResume rely on initViews having already set preferences,
 * rootView, passwordContainer, loginLayout and loader.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.common.GroupNameUtils;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.PasswordSettingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.article.component.state.ArticleEvent;
import cn.ralvitor.ecalendar.tools.locked.CreateGesturePasswordActivity;
import cn.ralvitor.ecalendar.tools.locked.PasswordLockView;
import cn.ralvitor.ecalendar.tools.notice.MyListView;
import cn.ralvitor.ecalendar.tools.record.NoteChangeEvent;
import cn.ralvitor.ecalendar.tools.record.NoteListAdapter;
import cn.ralvitor.ecalendar.tools.record.RecordListCallback;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NoteListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * True when the launching intent's "intent_pos" extra is 7 (default 2). It switches the load
	 * dataType from 1 to 10, the new-note selectType from 0 to 4, and the title lookup.
	 */
	private boolean isSpecialPos;
	EcalendarItemActions itemActionManager;
	private LinearLayout addNoteView;
	private LoadingViewBottom loadingFooter = null;
	private AppSettings preferences;
	private MyListView listView;
	private NoteListAdapter adapter = null;
	/**
	 * -2 is the category used after a type-2 NoteChangeEvent or an enabled ArticleEvent, and the
	 * default read from a request-100 result.
	 */
	private int catId = -2;
	private ArrayList<EcalendarTableDataBean> dataList = new ArrayList<EcalendarTableDataBean>();
	/**
	 * Page last delivered by the loader, taken from msg.arg1 in message 4. Scrolling asks for
	 * pageIndex + 1.
	 */
	private int pageIndex = 1;
	private boolean hasNextPage = false;
	private NoteReminderScheduler loader;
	private UGCDataListActivity.TitleChangeListener dataCallback;
	private UGCDataListActivity.ModeChangeListener selectModeListener;
	private RecordListCallback recordHost;
	private Context context;
	private int firstVisibleItem = 0;
	/**
	 * First visible position plus the visible count, both from onScroll. Positions include the
	 * 1-pixel header view, so this is compared with dataList.size() to detect the end.
	 */
	private int visibleEnd = 0;
	/**
	 * Set when a fling starts a page load, so the following idle state does not request again. The
	 * idle branch clears it.
	 */
	private boolean isLoadingMore = false;
	private boolean isFooterShown = false;
	/**
	 * Blocks overlapping loadPage calls. Only message 4 clears it, so a load that never answers
	 * stops all paging.
	 */
	private boolean isRequesting = false;
	private PasswordSettingView pwdView = null;
	private LinearLayout passwordContainer;
	/**
	 * isPwdShown and isGestureShown keep repeated onCreateView or onResume calls from adding the
	 * same overlay twice.
	 */
	private boolean isPwdShown = false;
	private PasswordLockView gesturePasswordView;
	private boolean isGestureShown = false;
	private boolean isEditMode = false;
	/**
	 * Passed to NoteListAdapter along with dataList, so checkbox state is read from this list.
	 * Only rows whose itemType is not 3 are added.
	 */
	private List<EcalendarTableDataBean> selectedItems = new LinkedList<EcalendarTableDataBean>();

	private View rootView;
	private LinearLayout loginLayout;
	/**
	 * Visibility the login banner should have outside edit mode. Entering edit mode saves it and
	 * hides the banner; exitEditMode restores it only if it was VISIBLE.
	 */
	private int headerVisibility = View.GONE;


	public static NoteListFragment newInstance(boolean isSelect) {
		NoteListFragment fragment = new NoteListFragment();
		Bundle bundle = new Bundle();
		// Kept in the arguments bundle, so the flag is restored when the system re-creates the
		// fragment.
		bundle.putBoolean("isSelect", isSelect);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If the host activity is not a RecordListCallback, the ClassCastException is swallowed
		// and recordHost stays null. Every later use checks for null.
		try {
			recordHost = (RecordListCallback) getActivity();
		} catch (Exception ignored) {
		}
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
		// rootView is inflated once in initViews and returned on every call. It must be detached
		// from a previous parent first, because adding a view that still has a parent throws
		// IllegalStateException.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				ViewGroup group = (ViewGroup) rootView.getParent();
				group.removeView(rootView);
			}
		}
		// Three cases in order. First, a non-empty getSettingTwentyThree value shows a
		// PasswordSettingView. Otherwise, when both the app lock flag and the locked manager are
		// set, a gesture lock is shown. Otherwise, a gesture view that is still shown after the
		// lock was cleared is removed.
		if (!TextUtils.isEmpty(preferences.getSettingTwentyThree()) && !isPwdShown) {
			pwdView = new PasswordSettingView(getActivity(), null);
			pwdView.setPwdRightCallBack(new PasswordSettingView.OnPwdRightCallBack() {

				@Override
				public void onPwdRight() {
					// The null check keeps a second callback from acting once the overlay has been
					// removed and pwdView cleared.
					if (pwdView != null) {
						appManager.appIsShowLockView = false;
						ViewGroup vp = (ViewGroup) pwdView.getParent();
						setListVisibility(View.VISIBLE);
						vp.removeView(pwdView);
						pwdView = null;
						isPwdShown = false;
						de.greenrobot.event.EventBus.getDefault().post(new PositionBean(2));
						if (recordHost != null) {
							recordHost.setLockShown(false);
						}
					}
				}
			});
			isPwdShown = true;
			setListVisibility(View.INVISIBLE);
			// -1 for width and height is ViewGroup.LayoutParams.MATCH_PARENT, so the overlay fills
			// the container.
			passwordContainer.addView(pwdView, -1, -1);
			if (recordHost != null) {
				recordHost.setLockShown(true);
			}
		} else if (appManager.appIsShowLockView && ApplicationManager.getInstance().getLockedManager().isLocked() && !isGestureShown) {
			isGestureShown = true;
			gesturePasswordView = new PasswordLockView(getActivity(), null);
			gesturePasswordView.tipsView.setText(R.string.gesture_password_lock_tips);
			gesturePasswordView.setPwdRightCallBack(new PasswordLockView.OnPwdRightCallBack() {

				@Override
				public void onPwdRight() {
					// The flag is cleared before the null check, so a callback after the view is
					// gone still marks the lock as dismissed.
					appManager.appIsShowLockView = false;
					if (gesturePasswordView != null) {
						ViewGroup vp = (ViewGroup) gesturePasswordView.getParent();
						if (vp != null) {
							setListVisibility(View.VISIBLE);
							vp.removeView(gesturePasswordView);
							de.greenrobot.event.EventBus.getDefault().post(new PositionBean(2));
						}
						if (recordHost != null) {
							recordHost.setLockShown(false);
						}
					}
					isGestureShown = false;
				}
			});
			setListVisibility(View.INVISIBLE);
			passwordContainer.addView(gesturePasswordView, -1, -1);
			if (recordHost != null) {
				recordHost.setLockShown(true);
			}
		} else if(gesturePasswordView != null && isGestureShown && !ApplicationManager.getInstance().getLockedManager().isLocked()) {
			appManager.appIsShowLockView = false;
			ViewGroup vp = (ViewGroup) gesturePasswordView.getParent();
			setListVisibility(View.VISIBLE);
			vp.removeView(gesturePasswordView);
			isGestureShown = false;
			if (recordHost != null) {
				recordHost.setLockShown(false);
			}
		}

		return rootView;
	}

	/**
	 * Besides hiding or showing the list, tells selectModeListener true only when the list becomes
	 * visible. The host can then tell whether a lock overlay covers the list.
	 */
	public void setListVisibility(int visibility) {
		listView.setVisibility(visibility);
		if (selectModeListener != null) {
			selectModeListener.onModeChanged((visibility == View.VISIBLE));

		}
	}

	@Override
	public void initViews() {
		// The application context is kept for database, preference and string access, and for
		// starting the add-note screen.
		context = getActivity().getApplicationContext();
		isSpecialPos = getActivity().getIntent().getIntExtra("intent_pos", 2) == 7;
		itemActionManager = new EcalendarItemActions(getActivity());
		preferences = AppSettings.getInstance(getActivity().getApplicationContext());
		// The loader reports through uiHandler with message codes 2, 3 and 4.
		loader = new NoteReminderScheduler(getActivity().getApplicationContext(), uiHandler);
		rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_notebook, null);
		addNoteView = (LinearLayout) rootView.findViewById(R.id.addnoteTextView);
		addNoteView.setOnClickListener(this);
		loadingFooter = new LoadingViewBottom(getActivity());
		loadingFooter.setBackgroundColor(getResources().getColor(R.color.white));
		loadingFooter.setTextColor(getResources().getColor(R.color.gray2));
		loadingFooter.setLoadingVisibility(View.GONE);
		passwordContainer = (LinearLayout) rootView.findViewById(R.id.ll_record_password);
		// The theme color is split into channels to build translucent tints. Alpha 128 of 255
		// (about half) is used for the bottom line and 26 of 255 (about a tenth) for the banner
		// background.
		int red = Color.red(ThemeColors.themeColor);
		int blue = Color.blue(ThemeColors.themeColor);
		int green = Color.green(ThemeColors.themeColor);
		loginLayout = (LinearLayout) rootView.findViewById(R.id.ll_login);
		LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.rl_login);
		ImageView ivBottomLine = (ImageView) rootView.findViewById(R.id.iv_bottom_line);
		TextView tvLogin = (TextView) rootView.findViewById(R.id.tv_login);
		ivBottomLine.setBackgroundColor(Color.argb(128, red, green, blue));
		linearLayout.setBackgroundColor(Color.argb(26, red, green, blue));
		CalendarUtils.setRoundBackground(tvLogin,25);
		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), LoginTransActivity.class));
			}
		});
		// initListView needs rootView and loadingFooter, which are both set above.
		initListView();
		updateHeader();
	}

	/**
	 * Leaves delete mode: empties the selection, switches the adapter back, and re-enables
	 * pull-to-refresh that long-click entry turned off.
	 */
	public void exitEditMode() {
		isEditMode = false;
		selectedItems.clear();
		adapter.setEditMode(isEditMode);
		if (recordHost != null){
			recordHost.getPullToRefreshLayout().setIsCanPullToRefresh(true);
		}
		if (headerVisibility == View.VISIBLE) {
			loginLayout.setVisibility(headerVisibility);
		}
	}

	/**
	 * Does nothing when nothing is selected or the fragment is detached. Otherwise it asks for
	 * confirmation before any change is made.
	 */
	public void deleteSelected() {
		if (selectedItems.size() == 0) {
			return;
		}

		final UGCDataListActivity activity = (UGCDataListActivity) getActivity();
		if (activity == null) {
			return;
		}
		final NoticeDialog2 dialog = new NoticeDialog2(activity).setMessageRes(R.string.isDel).setTitleRes(R.string.wenxintishi);
		dialog.setSecondButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setFirstButton(R.string.btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Snapshots of the selection and the list are taken before exitDeleteMode runs, so
				// the background work uses copies while the UI keeps showing dataList.
				final List<EcalendarTableDataBean> toDelete = new ArrayList<EcalendarTableDataBean>(selectedItems);
				final ArrayList<EcalendarTableDataBean> remaining = new ArrayList<EcalendarTableDataBean>(dataList);
				dialog.dismiss();
				activity.exitDeleteMode();
				ApplicationManager.getInstance().runInBackground(new Runnable() {
					@Override
					public void run() {
						// Runs on a background thread. Each selected note is deleted from storage
						// and from a copy of dataList before the empty headers are pruned;
						// removeDividers relies on the notes already being gone.
						for (EcalendarTableDataBean eNoteListItem : toDelete) {
							deleteNote(eNoteListItem, "");
							remaining.remove(eNoteListItem);
						}
						removeDividers(remaining);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The pruned copy replaces dataList on the UI thread.
								// saveNoticeAndSync runs before the isAdded check, so the sync
								// request is made even if the fragment has detached.
								dataList.clear();
								dataList.addAll(remaining);
								CalendarRefreshManager.getInstance(context).saveNoticeAndSync(-1, 7, 1, 8002, false, "");
								if (!isAdded()) {
									return;
								}
								adapter.setData(dataList);
								adapter.notifyDataSetChanged();
								// With no notes left, the add-note prompt is shown again.
								if (getNoteCount() == 0) {
									addNoteView.setVisibility(View.VISIBLE);
								}
								exitEditMode();
							}
						});
					}
				});

			}
		});
		dialog.show();
	}

	/**
	 * Walks backwards so removals do not shift indices still to be visited. A type-3 row is
	 * deleted from storage and the list when it is last or is directly followed by another type-3
	 * row. Example: [H1, N1, H2, H3, N2, H4] loses H4 (last), then H2 (followed by H3), leaving
	 * [H1, N1, H3, N2].
	 */
	public void removeDividers(ArrayList<EcalendarTableDataBean> list) {
		for (int i = list.size() - 1; i >= 0; i--) {
			EcalendarTableDataBean tableDataBean = list.get(i);
			if (tableDataBean.itemType == 3) {
				if (i == list.size() - 1 || list.get(i + 1).itemType == 3) {
					deleteNote(tableDataBean, "");
					list.remove(tableDataBean);
				}
			}
		}
	}

	/**
	 * Switches between none and all selected. If the selection size already equals getNoteCount,
	 * it clears the selection. Otherwise it selects every non-type-3 row; for example, 2 of 5
	 * selected becomes all 5, and the title shows 5. The activity's views are null-checked because
	 * the fragment may be detached.
	 */
	public void toggleSelectAll() {
		UGCDataListActivity activity = (UGCDataListActivity) getActivity();
		TextView selectAllText = null;
		TextView deleteModeTitle = null;
		CheckBox selectAllCheckBox = null;
		TextView deleteAllText = null;
		if (activity != null) {
			selectAllText = activity.getSelectAllText();
			deleteModeTitle = activity.getDeleteModeTitle();
			selectAllCheckBox = activity.getSelectAllCheckBox();
			deleteAllText = activity.getDeleteAllText();
		}

		int total = getNoteCount();
		if (selectedItems.size() == total) {
			selectedItems.clear();
			if (selectAllText != null)
				selectAllText.setText(R.string.msg_select_all);
			if (deleteAllText != null) deleteAllText.setTextColor(getResources().getColor(R.color.color_AEAEAE));
			if (deleteModeTitle != null)
				deleteModeTitle.setText(R.string.please_select_item);
			if (selectAllCheckBox != null) selectAllCheckBox.setChecked(false);

		} else {
			selectedItems.clear();
			for (EcalendarTableDataBean ui : dataList) {
				if (ui.itemType != 3) {
					selectedItems.add(ui);
				}
			}
			if (selectAllText != null)
				selectAllText.setText(R.string.msg_select_none);
			if (deleteAllText != null) deleteAllText.setTextColor(getResources().getColor(R.color.color_ff3322));
			if (deleteModeTitle != null)
				deleteModeTitle.setText(context.getString(R.string.selected_item_count, getNoteCount()));
			if (selectAllCheckBox != null) selectAllCheckBox.setChecked(true);
		}

		// One notifyDataSetChanged redraws every row's checkbox from selectedItems.
		adapter.notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	private void initListView() {
		listView = (MyListView) rootView.findViewById(R.id.lv_list);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setFastScrollEnabled(true);
		listView.setDivider(null);
		// An invisible, non-selectable 1-pixel header. Because of it, each click position is
		// offset by getHeaderViewsCount.
		TextView head = new TextView(ApplicationManager.appContext);
		head.setHeight(1);
		head.setVisibility(View.INVISIBLE);
		listView.addHeaderView(head, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// In edit mode no page is requested and the footer spinner stays hidden.
				if (isEditMode) {
					loadingFooter.setLoadingVisibility(View.GONE);
					return;
				}
				if (scrollState == SCROLL_STATE_IDLE) {//when scrolling is stopped
					// Triggers when the last data row is visible. Example: with 20 rows, the
					// header at position 0 and the footer at 21, first=12 and count=9 give
					// visibleEnd 21 ≥ 20, so page pageIndex + 1 is requested.
					if (hasNextPage && visibleEnd >= dataList.size()) {
						if (!isLoadingMore) {
							loadPage(pageIndex + 1);
						}
					}
					isLoadingMore = false;
				} else if (scrollState == SCROLL_STATE_FLING) {
					// A fling starts the load at once and sets isLoadingMore, so the idle state
					// after the fling does not issue a second request.
					if (hasNextPage && visibleEnd >= dataList.size()) {
						loadPage(pageIndex + 1);
						isLoadingMore = true;
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				NoteListFragment.this.firstVisibleItem = firstVisibleItem;
				NoteListFragment.this.visibleEnd = firstVisibleItem + visibleItemCount;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on the header give -1 and clicks on the footer give dataList.size(); both
				// are ignored by the range check.
				final int index = position - listView.getHeaderViewsCount();
				if (index < 0 || dataList.size() == 0 || index >= dataList.size()) {
					return;
				}
				final EcalendarTableDataBean bean = dataList.get(index);

				if (isEditMode) {
					// Type-3 rows cannot be selected. For other rows, the clicked row's checkbox
					// is set directly instead of redrawing the whole list.
					if (bean.itemType == 3) {
						return;
					}
					boolean isDeleted = selectedItems.contains(bean);
					if (isDeleted) {
						selectedItems.remove(bean);
					} else {
						selectedItems.add(bean);
					}


					CheckBox checkBox = (CheckBox) view.findViewById(R.id.deleteMarkView);
					checkBox.setChecked(!isDeleted);

					UGCDataListActivity activity = (UGCDataListActivity) getActivity();
					if (activity != null) {
						TextView deleteModeTitle = activity.getDeleteModeTitle();
						if (deleteModeTitle != null) {
							int count = selectedItems.size();
							deleteModeTitle.setText(count == 0 ? getResources().getString(R.string.please_select_item) : getResources().getString(R.string.selected_item_count, count));
						}

						TextView selectAllText = activity.getSelectAllText();

						if (selectAllText != null) {
							int total = getNoteCount();
							// The label flips to "select none" only when every note is selected.
							// Comparing with getNoteCount excludes type-3 rows.
							if (selectedItems.size() == total) {
								selectAllText.setText(R.string.msg_select_none);
							} else {
								selectAllText.setText(R.string.msg_select_all);
							}
						}

						TextView deleteAllText = activity.getDeleteAllText();
						if (deleteAllText != null) {
							if (selectedItems.size() != 0) {
								deleteAllText.setTextColor(getResources().getColor(R.color.color_ff3322));
							} else {
								deleteAllText.setTextColor(getResources().getColor(R.color.color_AEAEAE));
							}
						}

						CheckBox selectAllCheckBox = activity.getSelectAllCheckBox();
						if (selectAllCheckBox != null) {
							int total = getNoteCount();
							selectAllCheckBox.setChecked(selectedItems.size() == total);
						}
					}
					return;
				}
				itemActionManager.onItemClick(bean);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Out-of-range positions and type-3 rows return true, so the press is consumed
				// without a menu. In edit mode it returns false and shows nothing.
				int index = position - listView.getHeaderViewsCount();
				if (index < 0 || dataList.size() == 0 || index >= dataList.size()) {
					return true;
				}
				final EcalendarTableDataBean bean = dataList.get(index);
				if (bean.itemType == 3) {
					return true;
				}
				if (isEditMode) {
					return false;
				}
				itemActionManager.showItemMenuWithCallback(bean, null, NoteListFragment.class.getName(), new EcalendarItemActions.ActionCallback() {
					@Override
					public void onDone() {
						// When the item menu finishes, edit mode starts with the long-pressed row
						// already selected. The banner is hidden and pull-to-refresh is disabled
						// until exitEditMode.
						isEditMode = true;
						headerVisibility = loginLayout.getVisibility();
						if (headerVisibility == View.VISIBLE) {
							loginLayout.setVisibility(View.GONE);
						}
						adapter.setEditMode(isEditMode);
						if (recordHost != null) {
							recordHost.getPullToRefreshLayout().setIsCanPullToRefresh(false);
						}
						selectedItems.add(bean);
						CheckBox checkBox = (CheckBox) view.findViewById(R.id.deleteMarkView);
						checkBox.setChecked(true);
						UGCDataListActivity activity = (UGCDataListActivity) getActivity();
						if (activity != null) {
							activity.enterDeleteMode();
							TextView deleteModeTitle = activity.getDeleteModeTitle();

							if (deleteModeTitle != null) {
								deleteModeTitle.setText(getResources().getString(R.string.selected_item_count, 1));
							}
							TextView deleteAllText = activity.getDeleteAllText();
							if (deleteAllText != null) {
								deleteAllText.setTextColor(getResources().getColor(R.color.color_ff3322));
							}


							// With a single note, this one selection is already "all", so the
							// select-all controls are set to match.
							if (selectedItems.size() == getNoteCount()) {
								TextView selectAllText = activity.getSelectAllText();
								if (selectAllText != null) {
									selectAllText.setText(R.string.msg_select_none);
								}
								CheckBox selectAllCheckBox = activity.getSelectAllCheckBox();
								if (selectAllCheckBox != null) {
									selectAllCheckBox.setChecked(true);
								}
							}
						}
					}
				});

				return true;
			}
		});
		// The footer is added here, before bindAdapter calls setAdapter, which older ListView
		// versions require.
		listView.addFooterView(loadingFooter);
		if (recordHost != null) {
			recordHost.onListScrolled(listView);
		}
	}

	@Override
	public void onResume() {
		// The lock value may have been cleared while away, for example by the request-10020
		// result, so a shown password overlay is removed.
		if (TextUtils.isEmpty(preferences.getSettingTwentyThree()) && pwdView != null && isPwdShown) {
			appManager.appIsShowLockView = false;
			ViewGroup vp = (ViewGroup) pwdView.getParent();
			setListVisibility(View.VISIBLE);
			vp.removeView(pwdView);
			pwdView = null;
			isPwdShown = false;
		}

		boolean isOpened = ApplicationManager.getInstance().getLockedManager().isLocked();
		// The gesture overlay is removed if the lock was turned off or the app flag was cleared.
		// It is re-added, with its tips hidden, when both are set again and the view still exists.
		if (isGestureShown && (!isOpened || !appManager.appIsShowLockView)) {
			if (gesturePasswordView != null) {
				ViewGroup vp = (ViewGroup) gesturePasswordView.getParent();
				if (vp != null) {
					setListVisibility(View.VISIBLE);
					vp.removeView(gesturePasswordView);
				}
			}
			isGestureShown = false;
		}
		if (isOpened && !isGestureShown && appManager.appIsShowLockView && gesturePasswordView != null) {
			isGestureShown = true;
			gesturePasswordView.tipsView.setVisibility(View.INVISIBLE);
			passwordContainer.addView(gesturePasswordView, -1, -1);
			setListVisibility(View.INVISIBLE);
		}

		// Loader start and stop are paired with onResume and onPause.
		loader.start();
		MobclickAgent.onPageStart("main.recordView.record.note");
		// With a sync account set, the login banner is hidden and its saved visibility is reset
		// too, so exitEditMode will not bring it back.
		if (!TextUtils.isEmpty(SyncPrefs.getInstance(context).getSyncAccount())) {
			loginLayout.setVisibility(View.GONE);
			headerVisibility = View.GONE;
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		loader.stop();
		MobclickAgent.onPageEnd("main.recordView.record.note");
		super.onPause();
	}

	@Override
	public void loadData() {
		// Always restarts from page 1. loadPage resets the loader for that page, and message 4
		// then replaces dataList instead of appending.
		pageIndex = 1;
		loadPage(pageIndex);
	}

	@Override
	public void handleEvent(PositionBean event) {

		switch (event.typeId) {
			case 0: {
				// Type 0 reloads only for lineType 1 or subCatId 8002. Types 1, 3, 9 and 11 always
				// reload.
				if (event.lineType == 1 || event.subCatId == 8002) {
					loadData();
				}
			}
			break;
			case 1:
			case 3:
			case 9:
			case 11:
				loadData();
				break;
			default:
				break;
		}
	}

	/**
	 * This must stay in step with handleEvent. Type 0 is accepted only when not selected and only
	 * for lineType 1 or subCatId 8002.
	 */
	@Override
	public boolean shouldHandleEvent(PositionBean event) {
		switch (event.typeId) {
			case 0: {
				if (selected) {
					return false;
				}
				return event.lineType == 1 || event.subCatId == 8002;
			}
			case 1:
			case 3:
			case 9:
			case 11:
				return true;
		}
		return false;
	}

	/**
	 * Changing the category reloads from page 1 at once.
	 */
	public void setCatId(int catId) {
		this.catId = catId;
		loadData();
	}

	public int getCatId() {
		return catId;
	}

	private void loadPage(int pageIndex) {
		// A call made while a request is pending is dropped, not queued. The parameter shadows the
		// field, which is only updated when message 4 arrives.
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		NoteReminderScheduler.LoadParams params = new NoteReminderScheduler.LoadParams();
		params.catId = catId;
		params.pageIndex = pageIndex;
		params.isSearch = false;
		params.keyword = "";
		if (isSpecialPos) {
			params.dataType = 10;
		} else {
			params.dataType = 1;
		}
		// The loader is rebuilt if it is null, using the same uiHandler.
		if (loader == null) {
			loader = new NoteReminderScheduler(getActivity().getApplicationContext(), uiHandler);
		}
		if (pageIndex == 1) {
			loader.reset();
		}
		loader.load(params);
	}

	@SuppressLint("NewApi")
	private void bindAdapter() {
        // The add-note prompt shows only for an empty list. isFooterShown avoids toggling the
        // footer spinner when its state already matches hasNextPage.
        if(dataList.size() > 0){
            addNoteView.setVisibility(View.GONE);
        }else{
            addNoteView.setVisibility(View.VISIBLE);
        }
		if (hasNextPage && !isFooterShown) {
			loadingFooter.setLoadingVisibility(View.VISIBLE);
			isFooterShown = true;
		} else if (!hasNextPage && isFooterShown) {
			isFooterShown = false;
			loadingFooter.setLoadingVisibility(View.GONE);
		}

		// A new adapter is created for each first-page load. It shares dataList and selectedItems
		// rather than copying them.
		adapter = new NoteListAdapter(listView, dataList, selectedItems, getActivity());

		adapter.setShowHeader(true);
		adapter.setScrolling(false);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
	}

	/**
	 * Used for appended pages: it reuses the current adapter and only hides the footer after the
	 * last page, never shows it.
	 */
	private void refreshAdapter() {
		if (adapter != null) {
			adapter.setScrolling(false);
			adapter.setData(dataList);
			adapter.notifyDataSetChanged();
		}
		if (!hasNextPage && isFooterShown) {
			loadingFooter.setLoadingVisibility(View.GONE);
			isFooterShown = false;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity is gone or finishing are ignored, so stale
			// results do not touch detached views.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			switch (msg.what) {
				case 2: {
					bindAdapter();
				}
				break;
				case 3: {
					refreshAdapter();
				}
				break;
				case 4: {
					// Message 4 carries the page number in arg1, the rows in obj and the has-next
					// flag under "isHasNextPage". A null list leaves dataList as it was but still
					// updates the page and the flags.
					isRequesting = false;
					int pageSerial = msg.arg1;
					pageIndex = pageSerial;
					Bundle data = msg.getData();
					hasNextPage = data.getBoolean("isHasNextPage");
					ArrayList<EcalendarTableDataBean> tempList = (ArrayList<EcalendarTableDataBean>) msg.obj;
					if (tempList != null) {
						if (pageSerial <= 1) {
							dataList.clear();
						}
						dataList.addAll(tempList);
					}
					int cnt = dataList.size();
					boolean isFirst = true;
					EcalendarTableDataBean prevBlank = null;
					// find the first later header row that repeats the first header's date and drop it
					for (int i = 0; i < cnt && isFirst; i++) {
						EcalendarTableDataBean item = dataList.get(i);
						if (item.itemType == 3) {
							if (prevBlank == null) {
								prevBlank = item;
							} else {
								// prevBlank stays the first type-3 row until a match, so every
								// later type-3 row is compared with that first one. Example: in
								// [Ha, N1, N2, Hb, N3], where Hb has the same start fields as Ha,
								// N2 gets isGroupEnd and Hb is removed.
								if (prevBlank.startYear == item.startYear && prevBlank.startMonth == item.startMonth && prevBlank.startDate == item.startDate) {
									dataList.get(i - 1).isGroupEnd = true;
									prevBlank = item;
									isFirst = false;
								}
							}
						}
					}
					// At most one repeated row is removed per message.
					if (!isFirst) {
						dataList.remove(prevBlank);
					}

					// The banner is shown only when there are rows and no sync account. In edit
					// mode the value is only stored, and exitEditMode applies it later.
					if (dataList.size() > 0 && TextUtils.isEmpty(SyncPrefs.getInstance(context).getSyncAccount())){
						headerVisibility = View.VISIBLE;
					}else {
						headerVisibility = View.GONE;
					}
                    if (!isEditMode) {
                        loginLayout.setVisibility(headerVisibility);
                    }
					// Page 1 or lower rebuilds the adapter; later pages refresh the existing one.
					if (pageSerial <= 1) {
						bindAdapter();
					} else {
						refreshAdapter();
					}
				}
				break;
			}
		}
	};

	public void onEvent(NoteChangeEvent event) {
		if (event != null) {
			// A type-2 change for the current category falls back to -2 and reloads. The title is
			// refreshed for every event.
			if (event.catId == getCatId()
					&& event.type == 2) {
				setCatId(-2);
			}
			updateHeader();
		}
	}

	public void onEvent(ArticleEvent articleEvent) {
		if (getActivity() == null || articleEvent == null) {
			return;
		}
		// Only enabled events act, and the reload and title update are moved to the UI thread.
		if (articleEvent.isEnabled()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setCatId(-2);
					updateHeader();
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// 10000 resets the lock when the returned uid matches the sync account. 10010 chains
			// into creating a gesture password with request 10020. 10020 clears the lock value and
			// the app flag. 100 switches category only when it differs.
			if (10000 == requestCode) {
				String uid = data.getStringExtra("uid");
				String sSyncId = SyncPrefs.getInstance(ApplicationManager.appContext).getSyncAccount();
				if (!TextUtils.isEmpty(uid) && uid.equals(sSyncId)) {
					ApplicationManager.getInstance().getLockedManager().resetLock();
					de.greenrobot.event.EventBus.getDefault().post(new PositionBean(2));

				}
			} else if (10010 == requestCode) {
				Intent intent = new Intent(getActivity(), CreateGesturePasswordActivity.class);
				getActivity().startActivityForResult(intent, 10020);

			} else if (10020 == requestCode) {
				preferences.setSettingTwentyThree("");
				appManager.appIsShowLockView = false;
			} else if (requestCode == 100 && data != null) {
				int catid = data.getIntExtra("catid", -2);
				if (getCatId() == catid) {
					return;
				}
				setCatId(catid);
				updateHeader();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The title comes from the current catId and isSpecialPos, and is sent only when a listener is
	 * set.
	 */
	private void updateHeader() {
		if (dataCallback != null) {
			dataCallback.onTitleChanged(GroupNameUtils.getGroupNameWithNote(context, getCatId(), true, isSpecialPos));
		}
	}

	public void setMainListener(UGCDataListActivity.TitleChangeListener listener) {
		dataCallback = listener;
	}

	public void setSelectModeListener(UGCDataListActivity.ModeChangeListener modeChangeListener) {
		this.selectModeListener = modeChangeListener;
	}

	private void deleteNote(EcalendarTableDataBean bean, String text) {
		if (bean.lineType == 10) {
			de.greenrobot.event.EventBus.getDefault().post(new ArticleEvent(0,false));
		}
		CalendarDatabase daoCalendar = CalendarDatabase.getInstance(context);
		// A row with no serverId, whose eventId also has no server id in the database, is deleted
		// outright. Any other row is kept with flag 7 and isSync 0, so it is stored as unsynced
		// with flag 7 instead of removed.
		if (TextUtils.isEmpty(bean.serverId) && TextUtils.isEmpty(daoCalendar.getSidById(bean.eventId))) {
			daoCalendar.deleteTableData(bean.eventId);
		} else {
			bean.flag = 7;
			bean.isSync = 0;
			daoCalendar.updateFlagAndSync(bean.eventId, bean.flag, bean.isSync, true);
		}
	}

	// number of rows that are notes, header rows (type 3) excluded
	private int getNoteCount() {
		int total = dataList.size();
		for (EcalendarTableDataBean item : dataList) {
			if (item.itemType == 3) {
				total--;
			}
		}
		return total;
	}

	@Override
	public void onClick(View v) {
		if (v == addNoteView) {
			Intent intent = new Intent(context, UGCDataAddActivity.class);
			intent.putExtra("only_one_str", true);
			// FLAG_ACTIVITY_NEW_TASK is needed because context is the application context, not an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("page_id", -2);
			if (isSpecialPos) {
				intent.putExtra("selectType", 4);
			} else {
				intent.putExtra("selectType", 0);
			}
			context.startActivity(intent);
			AdEventTracker.trackEvent("click", -1104L, 22, 0, "-2", "");
		}
	}
}
