/*
 * Hosts one record list, chosen by the "intent_pos" extra, inside a shared frame of title bar,
 * search bar, delete-mode bars and a pull-to-refresh container. onCreate reads the extras,
 * initViews sets the title for that position, and initFragment puts the matching fragment into
 * ll_content. The same tabPosition later decides the add target, what a title click does,
 * page-view tracking and the resume/pause state. A pull sends a Messenger message to the service
 * bound in onStart, and its replies come back through replyHandler to handlerMessage, which hides
 * the refresh header. Fragments reach back through RecordListCallback, the public delete-mode
 * methods and the view getters.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.search.SearchBarView;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.alarm.AlarmListFragment;
import cn.ralvitor.ecalendar.tools.notebook.NoteBookGroupActivity;
import cn.ralvitor.ecalendar.tools.notebook.NoteListFragment;
import cn.ralvitor.ecalendar.tools.notice.BirthdayGuideDialog;
import cn.ralvitor.ecalendar.tools.notice.BirthdayQuickAddActivity;
import cn.ralvitor.ecalendar.tools.notice.FestivalNoticeFragment;
import cn.ralvitor.ecalendar.tools.notice.HolidayListFragment;
import cn.ralvitor.ecalendar.tools.notice.PageSelectListener;
import cn.ralvitor.ecalendar.tools.pubnotice.LoginPromptDialog;
import cn.ralvitor.ecalendar.tools.todo.TodoListFragment;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;

/**
 * Implements ChannelManager.HandlerCallback so replyHandler can hand service replies to
 * handlerMessage, and RecordListCallback so the hosted fragment can pass its list and switch
 * pull-to-refresh and search-bar visibility.
 */
public class UGCDataListActivity extends EFragmentActivity implements ChannelManager.HandlerCallback, RecordListCallback {
    /**
     * Set to this in onCreate; the anonymous search-bar callback uses it to start add screens,
     * because inside that callback `this` is the callback object.
     */
    private Activity activity;

    /**
     * The fragments for positions 1, 2 and 7 report a new title through this, and the activity
     * writes it straight into titleText.
     */
    public interface TitleChangeListener {
        public void onTitleChanged(String title);
    }

    /**
     * The note list reports its mode through this; the activity passes the flag unchanged to
     * setSwipeBackEnabled.
     */
    public interface ModeChangeListener {
        public void onModeChanged(boolean isEdit);
    }

    /**
     * Application context, not the activity; used for the login check and for intents built in the
     * click listener.
     */
    private Context context;
    private LinearLayout titleLayout;
    private ETIconButtonTextView arrowDownIcon;
    private SearchBarView searchBarView;
    private View deleteFootView;
    private ETIconButtonTextView backButton;
    private View deleteCancelView;
    private TextView titleText;
    /**
     * Defaults to 1 and is replaced in onCreate by the "intent_pos" extra, which also falls back
     * to 1. Values 0 to 7 pick the title, fragment, add target and tracking; any other value
     * matches no branch and leaves the content empty.
     */
    private int tabPosition = 1;
    /**
     * Read from "select_all_tab" and used only for position 5, where true opens the notice
     * fragment on page 0 instead of page 1.
     */
    private boolean selectAllTab = false;
    private View deleteModeNavView, normalNavContainer;
    private TextView deleteModeTitle;
    private TextView selectAllText, deleteAllText;
    private CheckBox selectAllCheckBox;
    private PullToRefreshRelativeLayout pullToRefreshLayout;
    /**
     * Becomes true only once onServiceConnected runs, not when bindService is called, and false
     * again after onStop unbinds; onStart binds only while it is false.
     */
    private boolean serviceBound = false;
    /**
     * serviceMessenger sends to the bound service, and replyMessenger wraps replyHandler and goes
     * out as replyTo so answers come back here; both stay null until the connection is made and
     * again after a disconnect.
     */
    private Messenger serviceMessenger = null, replyMessenger = null;
    /**
     * initFragment runs once per activity and creates only the fragment for tabPosition (positions
     * 5 and 6 share noticeFragment), so the rest stay null; click and key handlers find the active
     * list by testing which one is non-null.
     */
    private NoteListFragment noteBookFragment;
    private RecordListFragment taskFragment;
    private TodoListFragment todoFragment;
    private AlarmListFragment alarmFragment;
    private FestivalNoticeFragment noticeFragment;
    private HolidayListFragment festivalFragment;
    /**
     * Created on the first refresh attempt made while logged out, then reused for later attempts.
     */
    private LoginPromptDialog loginDialog;
    /**
     * Pull-to-refresh handler: logged in, it asks the service to sync; logged out, it shows a
     * login prompt.
     */
    private PullToRefreshRelativeLayout.RelativeLayoutRefreshListener refreshListener = new PullToRefreshRelativeLayout.RelativeLayoutRefreshListener() {

        @Override
        public void onRefresh() {
            // The header stays visible until a reply with what 1002 reaches handlerMessage. If the
            // service has not connected yet, serviceMessenger is null and send throws, and the
            // catch hides the header instead.
            if (AccountUtils.isLogin(context)) {
                Message msg = Message.obtain(null, -1, 0, 0);
                msg.replyTo = replyMessenger;
                try {
                    serviceMessenger.send(msg);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    pullToRefreshLayout.hideHeader();
                }
            } else {
                // No sync starts on this path, so the header is hidden right after the prompt
                // opens.
                if (loginDialog == null) {
                    loginDialog = new LoginPromptDialog(UGCDataListActivity.this);
                    loginDialog.setOnLoginClickListener(new LoginPromptDialog.OnLoginClickListener() {

                        @Override
                        public void onLoginClick() {
                            // Both handlers only record an account event; the source label
                            // ("fromSyncLoginClick" or "fromSyncCancelClick") tells them apart.
                            UmengEventHelper.onAccountStart(UGCDataListActivity.this, "login", "fromSyncLoginClick");
                        }
                    });
                    loginDialog.setOnCancelClickListener(new LoginPromptDialog.OnCancelClickListener() {

                        @Override
                        public void onCancelClick() {
                            UmengEventHelper.onAccountStart(UGCDataListActivity.this.getApplicationContext(), "login", "fromSyncCancelClick");
                        }
                    });
                }
                loginDialog.show();
                pullToRefreshLayout.hideHeader();
            }
        }

        @Override
        public void onRefreshCancelled() {
        }
    };
    /**
     * Turns the bound service's binder into a Messenger and marks the activity as bound.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            // Replies sent to replyMessenger land in replyHandler, which was built with this
            // activity as its callback.
            replyMessenger = new Messenger(replyHandler);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // serviceBound is left true here, so onStart will not bind again and onStop will still
            // call unbindService.
            serviceMessenger = null;
            replyMessenger = null;
        }
    };
    /**
     * Shared by the holiday fragment (as its tab listener) and the notice fragment (as its page
     * listener): swipe-back is on only for index 0.
     */
    private PageSelectListener noticeListener = new PageSelectListener() {

        @Override
        public void onPageSelected(int index) {
            setSwipeBackEnabled(index == 0 ? true : false);
        }
    };
    /**
     * One listener for the back button, the three delete-mode controls and the title, told apart
     * by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    close();
                    break;
                case R.id.deletemodeCancelView:
                    exitDeleteMode();
                    if (noteBookFragment != null) {
                        noteBookFragment.exitEditMode();
                    } else if (todoFragment != null) {
                        todoFragment.exitEditMode();
                    }
                    break;
                case R.id.selectAllView:
                    if (noteBookFragment != null) {
                        noteBookFragment.toggleSelectAll();
                    } else if (todoFragment != null) {
                        todoFragment.toggleSelectAll();
                    }
                    break;
                case R.id.deleteAllView:
                    if (noteBookFragment != null) {
                        noteBookFragment.deleteSelected();
                    } else if (todoFragment != null) {
                        todoFragment.deleteSelected();
                    }
                    break;
                // initViews makes the title clickable only for positions 1, 2 and 7, so only those
                // reach this case. Notes use request code 100 and tasks use 105; position 7 also
                // sets "isArticle". onActivityResult passes the results on to the fragments.
                case R.id.ll_title:
                    if (tabPosition == 2) {
                        Intent intent = new Intent(context, NoteBookGroupActivity.class);
                        intent.putExtra("type", "NOTE");
                        startActivityForResult(intent, 100);
                        AdEventTracker.trackEvent("click", -3002L, 22, 0, "", "");
                    } else if (tabPosition == 7) {
                        Intent intent = new Intent(context, NoteBookGroupActivity.class);
                        intent.putExtra("type", "NOTE");
                        intent.putExtra("isArticle", true);
                        startActivityForResult(intent, 100);
                        AdEventTracker.trackEvent("click", -3002L, 22, 0, "", "");
                    } else if (tabPosition == 1) {
                        Intent intent = new Intent(context, NoteBookGroupActivity.class);
                        intent.putExtra("type", "TASK");
                        startActivityForResult(intent, 105);
                        AdEventTracker.trackEvent("click", -3001L, 22, 0, "", "");
                    }
                    break;
            }
        }
    };
    /**
     * Callback from the search bar: the show/hide events toggle the back button and title, and the
     * add event opens UGCDataAddActivity for the current position.
     */
    private SearchBarView.SearchBarCallback searchBarCallback = new SearchBarView.SearchBarCallback() {

        @Override
        public void searchBarShow() {
            // INVISIBLE on hide keeps the space of the back button and title, so the bar layout
            // does not shift.
            backButton.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void searchBarHide() {
            backButton.setVisibility(View.INVISIBLE);
            titleLayout.setVisibility(View.INVISIBLE);
        }

        // Each position gets its own selectType, page_id and tracking values; positions not listed
        // (3 and others) start nothing.
        @Override
        public void produceAddClick() {
            if (tabPosition == 0) {
                Intent intent = new Intent(activity, UGCDataAddActivity.class);
                intent.putExtra("only_one_str", true);
                intent.putExtra("selectType", 6);
                intent.putExtra("page_id", -6);
                activity.startActivity(intent);
                AdEventTracker.trackEvent("click", -1105L, 22, 0, "-6", "");
            } else if (tabPosition == 1) {
                Intent intent = new Intent(activity, UGCDataAddActivity.class);
                intent.putExtra("only_one_str", true);
                intent.putExtra("selectType", 1);
                intent.putExtra("page_id", -3);
                // catid starts at -2, so with no task fragment it is left out. The values -1, -2
                // and -32 never become a catId extra: a fragment returning 5 adds catId 5, while
                // -32 adds nothing.
                int catid = -2;
                if (taskFragment != null) {
                    catid = taskFragment.getSelectedCatId();
                }
                if (catid != -1 && catid != -2 && catid != -32) {
                    intent.putExtra("catId", catid);
                }
                activity.startActivity(intent);
                AdEventTracker.trackEvent("click", -1103L, 22, 0, "-3", "");
            } else if (tabPosition == 2 || tabPosition == 7) {
                Intent intent = new Intent(activity, UGCDataAddActivity.class);
                intent.putExtra("only_one_str", true);
                if (tabPosition == 2) {
                    intent.putExtra("selectType", 0);
                } else if (tabPosition == 7) {
                    intent.putExtra("selectType", 4);
                }
                intent.putExtra("page_id", -2);
                int catid = -2;
                if (noteBookFragment != null) {
                    catid = noteBookFragment.getCatId();
                }
                if (catid != -1 && catid != -2 && catid != -32) {
                    intent.putExtra("catId", catid);
                }
                // Called on the activity itself here; this is the same activity the other branches
                // reach through the activity field.
                startActivity(intent);
                AdEventTracker.trackEvent("click", -1104L, 22, 0, "-2", "");
            } else if (tabPosition == 5) {
                Intent intent = new Intent(activity, UGCDataAddActivity.class);
                intent.putExtra("only_one_str", true);
                intent.putExtra("page_id", -7);
                if (noticeFragment != null) {
                    // Notice pages 0 and 1 map to selectType 2 with sub-category 1003, page 2 to 3
                    // with 1004, and page 3 to 3 with 1005. Any other index, or a null fragment,
                    // leaves both extras unset.
                    switch (noticeFragment.getCurrentIndex()) {
                        case 0:
                        case 1:
                            intent.putExtra("selectType", 2);
                            intent.putExtra("data_sub_catid", 1003);
                            break;
                        case 2:
                            intent.putExtra("selectType", 3);
                            intent.putExtra("data_sub_catid", 1004);
                            break;
                        case 3:
                            intent.putExtra("selectType", 3);
                            intent.putExtra("data_sub_catid", 1005);
                            break;
                    }
                }
                activity.startActivity(intent);
                AdEventTracker.trackEvent("click", -1106L, 22, 0, "-7", "");
            } else if (tabPosition == 6) {
                // Builds exactly the same intent and event as position 5, since both positions
                // host the same notice fragment.
                Intent intent = new Intent(activity, UGCDataAddActivity.class);
                intent.putExtra("only_one_str", true);
                intent.putExtra("page_id", -7);
                if (noticeFragment != null) {
                    switch (noticeFragment.getCurrentIndex()) {
                        case 0:
                        case 1:
                            intent.putExtra("selectType", 2);
                            intent.putExtra("data_sub_catid", 1003);
                            break;
                        case 2:
                            intent.putExtra("selectType", 3);
                            intent.putExtra("data_sub_catid", 1004);
                            break;
                        case 3:
                            intent.putExtra("selectType", 3);
                            intent.putExtra("data_sub_catid", 1005);
                            break;
                    }
                }
                activity.startActivity(intent);
                AdEventTracker.trackEvent("click", -1106L, 22, 0, "-7", "");
            } else if (tabPosition == 4) {
                Intent intent = new Intent(activity, UGCDataAddActivity.class);
                intent.putExtra("only_one_str", true);
                intent.putExtra("selectType", 5);
                intent.putExtra("page_id", -5);
                activity.startActivity(intent);
                AdEventTracker.trackEvent("click", -1107L, 22, 0, "-5", "");
            }
        }

    };
    /**
     * Built with this activity as its callback, so messages that reach the reply Messenger end up
     * in handlerMessage.
     */
    private ChannelManager.ChannelHandler replyHandler = new ChannelManager.ChannelHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the extras are read before initViews, which needs tabPosition for the
        // search bar and title. initFragment runs after initViews because position 3 turns off
        // pulling on pullToRefreshLayout, which must already be looked up.
        super.onCreate(savedInstanceState);
        activity = this;
        context = getApplicationContext();
        setContentView(R.layout.activity_ugc_data_list);
        tabPosition = getIntent().getIntExtra("intent_pos", 1);
        selectAllTab = getIntent().getBooleanExtra("select_all_tab", false);
        initViews();
        initFragment();
    }

    /**
     * Swaps the normal nav bar and the search bar for the delete nav bar and footer;
     * exitDeleteMode does the reverse.
     */
    public void enterDeleteMode() {
        deleteFootView.setVisibility(View.VISIBLE);
        deleteModeNavView.setVisibility(View.VISIBLE);
        normalNavContainer.setVisibility(View.GONE);
        searchBarView.setVisibility(View.GONE);
    }

    public void exitDeleteMode() {
        deleteFootView.setVisibility(View.GONE);
        deleteModeNavView.setVisibility(View.GONE);
        normalNavContainer.setVisibility(View.VISIBLE);
        searchBarView.setVisibility(View.VISIBLE);
        // Resets the select-all checkbox, its label and the grey delete colour, so the next delete
        // mode starts with nothing selected.
        selectAllCheckBox.setChecked(false);
        selectAllText.setText(getString(R.string.msg_select_all));
        deleteAllText.setTextColor(getResources().getColor(R.color.color_AEAEAE));
    }

    /**
     * Needs setContentView to have run first, because every lookup reads the inflated layout.
     */
    private void initViews() {
        setupRootView((RelativeLayout) findViewById(R.id.rl_root));
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        deleteCancelView = findViewById(R.id.deletemodeCancelView);
        selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCb);
        deleteModeNavView = findViewById(R.id.deleteModeNavView);
        normalNavContainer = findViewById(R.id.navNormalContainer);
        deleteModeTitle = (TextView) findViewById(R.id.deletemodeTitleView);
        deleteAllText = (TextView) findViewById(R.id.deleteAllView);
        selectAllText = (TextView) findViewById(R.id.selectAllView);
        backButton.setOnClickListener(clickListener);
        selectAllText.setOnClickListener(clickListener);
        deleteAllText.setOnClickListener(clickListener);
        deleteCancelView.setOnClickListener(clickListener);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        arrowDownIcon = (ETIconButtonTextView) findViewById(R.id.tv_arrow_down);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
        deleteFootView = findViewById(R.id.deleteFootContainer);
        // The position goes to the search bar before setup, which may depend on it.
        searchBarView.setPOS_TYPE(tabPosition);
        searchBarView.setup(this, 3);
        searchBarView.setSearchBarCallBack(searchBarCallback);
        titleText = (TextView) findViewById(R.id.text_title);
        pullToRefreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        pullToRefreshLayout.setOnRefreshListener(refreshListener);
        pullToRefreshLayout.setHeaderTexts(getString(R.string.refresh_release_syn), getString(R.string.refresh_pull_syn), getString(R.string.refresh_syning));
        // Positions 0 and 4 index the title array with tabPosition, so it needs at least five
        // entries. Positions 1, 2 and 7 only get a clickable title with an arrow, and their text
        // comes later from the fragment through TitleChangeListener. Position 6 falls to default
        // and sets no title here.
        String[] titles = getResources().getStringArray(R.array.record_manager_titles);
        switch (tabPosition) {
            case 0:
                titleText.setText(titles[tabPosition]);
                break;
            case 1:
                titleLayout.setOnClickListener(clickListener);
                arrowDownIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                titleLayout.setOnClickListener(clickListener);
                arrowDownIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                titleText.setText(R.string.festival_and_jieqi);
                break;
            case 4:
                titleText.setText(titles[tabPosition]);
                break;
            case 5:
                titleText.setText(R.string.birth);
                showBirthdayTip();
                break;
            case 7:
                titleLayout.setOnClickListener(clickListener);
                arrowDownIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The theme is applied after the position-specific setup, so it also covers the arrow icon
        // that was just made visible.
        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme(titleText, this);
        CalendarUtils.applyTitleTheme(arrowDownIcon, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running. Because serviceBound stays
        // false until the connection is made, a restart before then calls bindService again.
        if (!serviceBound) {
            Intent intent = new Intent(getApplicationContext(), SynService.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The what -2 message goes out before unbinding, while the Messenger can still reach the
        // service; a send failure is only logged.
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, -2, 0, 0);
                serviceMessenger.send(msg);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        } else {
            Intent intent = new Intent(getApplicationContext(), SynService.class);
            stopService(intent);
        }
        super.onStop();
    }

    private void showBirthdayTip() {
        // One-shot guide: the flag is cleared before the count is checked, so the guide is offered
        // at most once. With 3 active festivals the dialog shows; with 7 it is skipped and never
        // offered again.
        final AppPreferences ap = AppPreferences.getInstance(activity);
        boolean isShowGuide = ap.isShowGuideBirthday();
        if (isShowGuide) {
            ap.setShowGuideBirthday(false);
            // 判断是否展示弹窗
            int count = CalendarDatabase.getInstance(activity).countActiveFestivals();
            if (count < 5) {
                BirthdayGuideDialog birthdayDialog = new BirthdayGuideDialog(activity);
                // Cancel does nothing beyond the dialog's own dismissal handling; the positive
                // button opens the quick-add screen.
                birthdayDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                birthdayDialog.setPositiveButton(R.string.hao, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, BirthdayQuickAddActivity.class);
                        startActivity(intent);
                    }
                });
                birthdayDialog.show();
            }
        }
    }

    private void initFragment() {
        // Each branch creates its fragment only when the field is null and attaches listeners just
        // then, before replacing ll_content. commitAllowingStateLoss lets the commit go through
        // even after state has been saved, at the risk of that state being lost.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (tabPosition == 0) {
            if (todoFragment == null) {
                todoFragment = TodoListFragment.newInstance(true);
            }
            transaction.replace(R.id.ll_content, todoFragment);
        } else if (tabPosition == 1) {
            if (taskFragment == null) {
                taskFragment = RecordListFragment.newInstance(true);
                taskFragment.setListener(new TitleChangeListener() {

                    @Override
                    public void onTitleChanged(String title) {
                        titleText.setText(title);
                    }
                });
            }
            transaction.replace(R.id.ll_content, taskFragment);
        } else if (tabPosition == 2 || tabPosition == 7) {
            if (noteBookFragment == null) {
                noteBookFragment = NoteListFragment.newInstance(true);
                noteBookFragment.setSelectModeListener(new ModeChangeListener() {

                    @Override
                    public void onModeChanged(boolean isMode) {
                        setSwipeBackEnabled(isMode);
                    }
                });
                noteBookFragment.setMainListener(new TitleChangeListener() {

                    @Override
                    public void onTitleChanged(String title) {
                        titleText.setText(title);
                    }
                });
            }
            transaction.replace(R.id.ll_content, noteBookFragment);
        } else if (tabPosition == 3) {
            if (festivalFragment == null) {
                festivalFragment = HolidayListFragment.newInstance();
                festivalFragment.setTabChangeListener(noticeListener);
            }
            transaction.replace(R.id.ll_content, festivalFragment);
            // The holiday list disables pulling, so no sync request can start from position 3.
            pullToRefreshLayout.setIsCanPullToRefresh(false);
        } else if (tabPosition == 4) {
            if (alarmFragment == null) {
                alarmFragment = AlarmListFragment.newInstance(true);
            }
            transaction.replace(R.id.ll_content, alarmFragment);
        } else if (tabPosition == 5) {
            if (noticeFragment == null) {
                noticeFragment = FestivalNoticeFragment.newInstance(true);
                // Position 5 opens on page 0 or 1 depending on selectAllTab; position 6 always
                // opens on page 2 of the same fragment type.
                if (selectAllTab) {
                    noticeFragment.setCurrentIndex(0);
                } else {
                    noticeFragment.setCurrentIndex(1);
                }
                noticeFragment.setPageListener(noticeListener);
            }
            transaction.replace(R.id.ll_content, noticeFragment);
        } else if (tabPosition == 6) {
            if (noticeFragment == null) {
                noticeFragment = FestivalNoticeFragment.newInstance(true);
                noticeFragment.setCurrentIndex(2);
                noticeFragment.setPageListener(noticeListener);
            }
            transaction.replace(R.id.ll_content, noticeFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both list fragments if they exist, whatever the request code,
        // including 100 and 105 from the title click.
        if (noteBookFragment != null) {
            noteBookFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (taskFragment != null) {
            taskFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only positions 0, 1, 2 and 4 pass the state on; positions 3, 5, 6 and 7 make no call.
     */
    private void setCurrentFragmentActive(boolean isActive) {
        if (tabPosition == 0) {
            if (todoFragment != null) {
                todoFragment.setSelectedState(isActive);
            }
        } else if (tabPosition == 1) {
            if (taskFragment != null) {
                taskFragment.setSelectedState(isActive);
            }
        } else if (tabPosition == 2) {
            if (noteBookFragment != null) {
                noteBookFragment.setSelectedState(isActive);
            }
        } else if (tabPosition == 3) {
        } else if (tabPosition == 4) {
            if (alarmFragment != null) {
                alarmFragment.setSelectedState(isActive);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (noteBookFragment != null && noteBookFragment.isEditMode()) {
                    noteBookFragment.exitEditMode();
                    exitDeleteMode();
                    return true;
                } else if (todoFragment != null && todoFragment.isEditMode()) {
                    todoFragment.exitEditMode();
                    exitDeleteMode();
                    return true;
                } else if (searchBarView != null && searchBarView.getIsNeedQuitSearch()) {
                    searchBarView.hideSearch();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Marks the fragment active and logs one page view per position before super.onResume;
        // position 6 logs none, and 2 and 7 share the same page id.
        setCurrentFragmentActive(true);
        if (tabPosition == 2 || tabPosition == 7) {
            AdEventTracker.trackEvent("page_view", -2L, 22, 0, "", "");
        } else if (tabPosition == 1) {
            AdEventTracker.trackEvent("page_view", -3L, 22, 0, "", "");
        } else if (tabPosition == 5) {
            AdEventTracker.trackEvent("page_view", -4L, 22, 0, "", "");
        } else if (tabPosition == 4) {
            AdEventTracker.trackEvent("page_view", -5L, 22, 0, "", "");
        } else if (tabPosition == 0) {
            AdEventTracker.trackEvent("page_view", -6L, 22, 0, "", "");
        } else if (tabPosition == 3) {
            AdEventTracker.trackEvent("page_view", -7L, 22, 0, "", "");
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: the fragment is marked inactive before the base pause runs.
        setCurrentFragmentActive(false);
        super.onPause();
    }

    @Override
    public void onListScrolled(AbsListView listView) {
        // Gives the scrolled list to the refresh layout; calls made before initViews are ignored.
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.setListView(listView);
        }
    }

    /**
     * While the note list is locked, pulling does not sync and the search bar is hidden.
     */
    @Override
    public void setLockShown(boolean shown) {
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.setIsCanPullToRefresh(!shown);
        }
        // Unlike the refresh layout, searchBarView is not null-checked, so this must only be
        // called after initViews.
        searchBarView.setAddSearchVisibility(shown ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setRefreshEnabled(boolean isEdit) {
        // A true argument turns off pulling and hides both the title and the search bar's
        // add/search controls; false brings all three back.
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.setIsCanPullToRefresh(!isEdit);
        }
        if (isEdit) {
            titleLayout.setVisibility(View.GONE);
            searchBarView.setAddSearchVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            searchBarView.setAddSearchVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        // Only what 1002 is handled: it hides the header shown since onRefresh sent its request.
        // Other reply codes are ignored.
        switch (msg.what) {
            case 1002:
                pullToRefreshLayout.hideHeader();
                break;
        }
    }

    @Override
    public PullToRefreshRelativeLayout getPullToRefreshLayout() {
        return pullToRefreshLayout;
    }

    /**
     * These getters expose the delete-mode views so other code can update them; exitDeleteMode
     * resets the checkbox, the select label and the delete colour that such updates may change.
     */
    public TextView getDeleteModeTitle() {
        return deleteModeTitle;
    }

    public TextView getSelectAllText() {
        return selectAllText;
    }

    public CheckBox getSelectAllCheckBox() {
        return selectAllCheckBox;
    }

    public TextView getDeleteAllText() {
        return deleteAllText;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

}
