/*
 * Shows a paged list of feedback posts loaded through CommunityApi, with pull-to-refresh,
 * load-more on scroll, a back-to-top button and a per-row menu for deleting a post. CommunityApi
 * reports back through onLoaded and onFailed, which store the paging counters and pass the posts
 * to mHandler. mHandler then changes feedList and refreshes the adapter. feedList is the one list
 * that the adapter, the click listeners, onActivityResult and onEvent all read and change, and
 * clickedPosition ties a tapped row to the result or event that comes back later. A delete runs on
 * a background thread, reports to mHandler, and is then posted as an EventBus event that onEvent
 * uses to remove the row.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UiUtils;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout.RelativeLayoutRefreshListener;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.event.CommentStatusEvent;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ContentFormatter;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.LifeUrlTextView;
import cn.ralvitor.ecalendar.tools.notebook.CommunityApi;
import cn.ralvitor.ecalendar.tools.notebook.CommunityApi.Post;
import cn.ralvitor.ecalendar.tools.notebook.CommunityApi.PostListener;
import cn.ralvitor.eloader.image.ETImageView.DisplayMode;

import java.util.ArrayList;

import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Acts as its own click listener for the title-bar buttons and as the PostListener that receives
 * page results from CommunityApi.
 */
public class FeedBackListActivity extends EFragmentActivity implements OnClickListener,PostListener {
    private Context mContext;
    private RelativeLayout rootLayout;
    private ETIconButtonTextView backButton;
    private ETListView listView;
    private PullToRefreshRelativeLayout refreshLayout;
    private ImageView backTopButton;
    private LoadingView loadingView;
    private LinearLayout emptyView;
    private TextView headerView;
    private LoadingViewBottom footerView;
    private Button newButton;
    private FeedBackAdapter adapter;

    /**
     * Every page request goes through this one instance, passing this activity as the listener.
     */
    private CommunityApi noteManager;
    /**
     * Filled from onLoaded. The scroll listener compares them to decide whether another page
     * exists, and the handler uses them to decide whether the footer spinner shows.
     */
    private int currentPage, totalPages;
    private int firstVisibleItem, lastVisibleItemIndex;// 第一项索引，最后项索引
    /**
     * Backing data for the adapter; position i in this list is list-view position i plus the
     * header count.
     */
    private ArrayList<Post> feedList;
    /**
     * Request ids: page loads are issued with 1 or 2 as their first argument, and onLoaded
     * compares its requestID with these to choose between replacing the list and appending to it.
     */
    private final int refreshRequestType = 1, loadMoreRequestType = 2;
    /**
     * Set before a load-more request and cleared in onFailed or when the appended page is handled,
     * so repeated idle scroll events cannot issue a second request for the same page.
     */
    private boolean isLoading = false;

    /**
     * Side length of each thumbnail, computed once in initViews and applied when a row is
     * inflated.
     */
    private float itemWidth = 0;
    private float itemHeight = 0;
    /**
     * Result codes compared with resultCode for request 2000, signalling that the opened post's
     * comment count changed or that the post was deleted.
     */
    private final int resultUpdated = 1983;
    private final int resultDeleted = 1984;
    /**
     * Index into feedList of the row last opened in the details screen; onActivityResult and
     * onEvent use it to update or remove that post.
     */
    private int clickedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_feedback_list);
        initViews();
        // Registration is paired with the unregister in onDestroy; this activity both receives
        // CommentStatusEvent in onEvent and posts one after a successful delete.
        de.greenrobot.event.EventBus.getDefault().register(this);

        loadingView.setVisibility(View.VISIBLE);

        // The first argument matches refreshRequestType, so the first page replaces the list
        // contents when it arrives.
        noteManager.loadPage(1, ApplicationManager.appContext, 1, this, true);
    }

    private void initViews() {
        mContext = ApplicationManager.appContext;

        // Three thumbnails share the screen width minus 28 dp of margins; for example, a
        // 1080-pixel screen where 28 dp is 84 pixels gives (1080 - 84) / 3 = 332 pixels each.
        itemWidth = (ThemeColors.screenWidth - CalendarUtils.dipToPx(mContext, 4 + 12 + 12)) / 3;
        itemHeight = itemWidth;

        // data
        noteManager = new CommunityApi();
        feedList = new ArrayList<Post>();

        // find views
        rootLayout = (RelativeLayout) findViewById(R.id.ll_root);
        setupRootView(rootLayout);
        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        newButton = (Button) findViewById(R.id.btn_feedback_new);
        listView = (ETListView) findViewById(R.id.listView1);
        refreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.ll_refresh);
        refreshLayout.setTextColorType(1);
        backTopButton = (ImageView) findViewById(R.id.imageView_backTop);
        loadingView = (LoadingView) findViewById(R.id.loadingView1);
        emptyView = (LinearLayout) findViewById(R.id.ll_nodata);

        // A one-pixel header row shifts every post down by one list position, which is why clicks
        // subtract getHeaderViewsCount.
        headerView = new TextView(mContext);
        headerView.setHeight(1);
        listView.addHeaderView(headerView);
        // The footer holds the load-more spinner; it starts hidden and is shown after a load only
        // when more pages remain.
        footerView = new LoadingViewBottom(mContext);
        footerView.setLoadingVisibility(View.GONE);
        listView.addFooterView(footerView);

        // Binding the list lets the pull-to-refresh layout tell when the list is scrolled to its
        // top before it begins a pull.
        refreshLayout.setListView(listView);

        // event
        backTopButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        newButton.setOnClickListener(this);

        adapter = new FeedBackAdapter();
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RelativeLayoutRefreshListener() {

            @Override
            public void onRefreshCancelled() {

            }

            @Override
            public void onRefresh() {
                // A pull reloads page 1 as a refresh request; onLoaded hides the pull header
                // again.
                noteManager.loadPage(1, mContext, 1, FeedBackListActivity.this, true);
            }
        });

        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging and the back-to-top check run only once scrolling stops, not on every
                // scroll frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // lastVisibleItemIndex is the exclusive end of the visible range, header
                    // included. With 20 posts, first 12 and 8 visible gives 20 >= 20, so the next
                    // page is requested while the last post is coming into view.
                    if (lastVisibleItemIndex >= feedList.size() && currentPage < totalPages && !isLoading) {
                        isLoading = true;
                        noteManager.loadPage(2, mContext, currentPage + 1, FeedBackListActivity.this, true);
                    }

                    // firstVisibleItem counts the header row, so the button appears once more than
                    // five rows have scrolled off the top.
                    if (firstVisibleItem > 5) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The scroll callback only records positions; the decisions are made in
                // onScrollStateChanged.
                FeedBackListActivity.this.firstVisibleItem = firstVisibleItem;
                lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Converts the list position to a feedList index by removing the header row.
                int position = arg2 - listView.getHeaderViewsCount();
                // header and footer rows have no post behind them
                if (position < 0 || position >= feedList.size()) {
                    return;
                }
                // Remembered so the result of request 2000 can be applied to this post.
                clickedPosition = position;
                Post post = feedList.get(clickedPosition);
                Intent intent = new Intent(mContext, LifeDetailsActivity.class);
                intent.putExtra("tid", "" + post.id);
                intent.putExtra("is_feedback", 1);
                intent.putExtra("isFromLifeCircle", true);
                // Request code 2000 is shared with the comment button; onActivityResult handles
                // both the same way.
                startActivityForResult(intent, 2000);
            }
        });

        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);
        CalendarUtils.applyTitleTheme(newButton, this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {

            case R.id.button_back:
                finish();
                break;

            case R.id.btn_feedback_new:
                // Opens the publish screen; request 1000 makes a successful publish reload the
                // list from page 1.
                intent = new Intent(mContext, LifePublishActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("from", 1);
                startActivityForResult(intent, 1000);
                break;
            case R.id.imageView_backTop:
                // Jumps to the top and hides the button at once instead of waiting for the next
                // idle scroll check.
                listView.setSelection(0);
                backTopButton.setVisibility(View.GONE);
                break;

        }

    }

	@Override
	protected void onResume() {
		super.onResume();
		  // Reports a page-view event on every resume, including returns from the details and
		  // publish screens.
		  AdEventTracker.trackEvent("page_view", 
                  -3051L, 
                  15, 
                  0,
                  "",
                  "");	
	}
    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down, so EventBus no longer delivers events to
        // this destroyed instance.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new post was published, so the whole list is reloaded with the loading view shown.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadingView.setVisibility(View.VISIBLE);
            noteManager.loadPage(1, mContext, 1, this, true);

        } else if (requestCode == 2000 && resultCode == resultDeleted) {
            // Removes the post locally. msgEmptyCheck then refreshes the adapter and shows the
            // empty view if this was the last post.
            feedList.remove(clickedPosition);
            mHandler.sendEmptyMessage(msgEmptyCheck);
        }

        // The details screen returns the new comment count as a string under "strResult" inside a
        // bundle extra named "bundle".
        if (requestCode == 2000 && resultCode == resultUpdated) {
            Bundle bundle = data.getBundleExtra("bundle");
            String commentString = bundle.getString("strResult");

            // The parsed count replaces the stored one and the row is redrawn through
            // msgEmptyCheck.
            feedList.get(clickedPosition).comments  = Integer.parseInt(commentString);
            mHandler.sendEmptyMessage(msgEmptyCheck);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoaded(int requestID, ArrayList<Post> postList, int currentPage, int totalPage) {
        // Stored before posting to the handler, because the handler reads these fields to set the
        // footer spinner.
        this.currentPage = currentPage;
        this.totalPages = totalPage;
        if (requestID == refreshRequestType) { // 下拉刷新
            refreshLayout.hideHeader();

            // The posts are handed to mHandler, so feedList and the adapter are changed only
            // inside handleMessage.
            Message msg = mHandler.obtainMessage();
            msg.what = msgLoadRefresh;
            msg.obj = postList;

            mHandler.sendMessage(msg);

        } else if (requestID == loadMoreRequestType) { // 加载更多

            Message msg = mHandler.obtainMessage();
            msg.what = msgLoadMore;
            msg.obj = postList;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFailed(int requestID, int errorCode) {
        // Clearing the flag lets the next idle scroll retry the failed page.
        isLoading = false;
        loadingView.setVisibility(View.INVISIBLE);

        CalendarUtils.showToast(mContext, "加载失败，请检查网络后重试");
        loadingView.setVisibility(View.GONE);
        refreshLayout.hideHeader();
    }

    /**
     * Message codes handled by mHandler.
     */
    private final int msgLoadRefresh = 1, msgLoadMore = 2, msgLoadFailed = 3, msgEmptyCheck = 4, msgShowToast = 5 , msgDeleteSuccess= 7;
    /**
     * Created during construction of the activity, so it is bound to the main thread's looper;
     * background results reach the views through it.
     */
    Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // After a delete succeeds on the server, posts a type 2 event carrying the thread
                // id. This activity's onEvent receives it and removes the matching row, as can any
                // other subscriber.
                case msgDeleteSuccess: {
                    CommentStatusEvent event = new CommentStatusEvent();
                    event.type = 2;
                    event.threadId = msg.arg1;
                    CalendarUtils.showToast(mContext, R.string.delete_my_thread_success);
                    de.greenrobot.event.EventBus.getDefault().post(event);
                }
                    break;

                // A refresh replaces the list contents with the first page.
                case msgLoadRefresh: {
                    try {
                        ArrayList<Post> list = (ArrayList<Post>) msg.obj;
                        feedList.clear();
                        feedList.addAll(list);
                        if (adapter == null) {
                            adapter = new FeedBackAdapter();
                            listView.setAdapter(adapter);
                        }

                        // Puts the footer back if it has been removed while more pages remain.
                        if (currentPage < totalPages && listView.getFooterViewsCount() < 1) {
                            listView.addFooterView(footerView);
                        }
                        // For example, page 1 of 3 shows the spinner, and page 3 of 3 hides it.
                        footerView.setLoadingVisibility(currentPage >= totalPages ? View.GONE : View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        // Hands off to msgEmptyCheck, which calls notifyDataSetChanged and toggles
                        // the empty view.
                        mHandler.sendEmptyMessage(msgEmptyCheck);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    break;
                }
                case msgLoadMore: {
                    // Cleared before the cast, so a failure while appending still allows later
                    // load-more requests.
                    isLoading = false;
                    try {
                        ArrayList<Post> list = (ArrayList<Post>) msg.obj;
                        // Appends the page; the adapter is notified directly because a loaded page
                        // is never the cause of an empty list.
                        feedList.addAll(list);
                        adapter.notifyDataSetChanged();
                        footerView.setLoadingVisibility(currentPage >= totalPages ? View.GONE : View.VISIBLE);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
                }

                case msgLoadFailed: {
                    // An arg1 of 1000 suppresses the toast; the loading view is still hidden and
                    // the empty check still runs.
                    if (msg.arg1 != 1000) {
                        CalendarUtils.showToast(mContext, "加载失败，请检查网络后重试");
                    }

                    if (adapter == null) {
                        adapter = new FeedBackAdapter();
                        listView.setAdapter(adapter);
                    }
                    loadingView.setVisibility(View.GONE);

                    if (feedList.size() == 0)
                        mHandler.sendEmptyMessage(msgEmptyCheck);
                    break;
                }
                // The common refresh step for every change to feedList: redraw the rows, then show
                // the empty view only when feedList has no posts.
                case msgEmptyCheck: {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (feedList.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
                }
                // Used by the delete thread to show its failure message on the main thread.
                case msgShowToast: {
                    try {
                        String toast = (String) msg.obj;
                        CalendarUtils.showToast(mContext, toast);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Binds each post to a recycled row, caching the row's child views in a ViewHolder stored as
     * the row's tag.
     */
    private class FeedBackAdapter extends BaseAdapter {
        class ViewHolder {
            RelativeLayout itemLayout, picLayout;
            TextView nickText, picCountText, timeText, commentText;
            LinearLayout actionLayout;
            LifeUrlTextView descText;
            ImageView moreButton;
            ETNetworkImageView avatarImage, picImage1, picImage2, picImage3;
        }

        /**
         * Working reference reused by each getView call; it points at the holder of the row
         * currently being bound.
         */
        ViewHolder currentHolder;

        public FeedBackAdapter() {

        }

        @Override
        public int getCount() {
            return feedList.size();
        }

        /**
         * Returns the position rather than the Post; callers look posts up in feedList themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is available, and the thumbnail
            // sizes are set once at that point.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.feed_back_item, parent, false);

                currentHolder = new ViewHolder();
                currentHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
                currentHolder.nickText = (TextView) convertView.findViewById(R.id.textView_nick);
                currentHolder.descText = (LifeUrlTextView) convertView.findViewById(R.id.textView_desc);
                currentHolder.moreButton = (ImageView) convertView.findViewById(R.id.iv_more);
                currentHolder.picCountText = (TextView) convertView.findViewById(R.id.textView_picNum);
                currentHolder.avatarImage = (ETNetworkImageView) convertView.findViewById(R.id.imageView2);
                currentHolder.avatarImage.setDisplayMode(DisplayMode.CIRCLE);

                currentHolder.picLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_pic);
                currentHolder.picImage1 = (ETNetworkImageView) convertView.findViewById(R.id.imageView_1);
                currentHolder.picImage2 = (ETNetworkImageView) convertView.findViewById(R.id.imageView_2);
                currentHolder.picImage3 = (ETNetworkImageView) convertView.findViewById(R.id.imageView_3);
                // Sets the picture strip height and each thumbnail to the square side computed in
                // initViews.
                RelativeLayout.LayoutParams picLayoutParams = (RelativeLayout.LayoutParams) currentHolder.picLayout.getLayoutParams();
                picLayoutParams.height = (int) itemHeight;
                currentHolder.picLayout.setLayoutParams(picLayoutParams);
                RelativeLayout.LayoutParams picImageParams = (RelativeLayout.LayoutParams) currentHolder.picImage1.getLayoutParams();
                picImageParams.width = (int) itemWidth;
                picImageParams.height = (int) itemHeight;
                currentHolder.picImage1.setLayoutParams(picImageParams);
                picImageParams = (RelativeLayout.LayoutParams) currentHolder.picImage2.getLayoutParams();
                picImageParams.width = (int) itemWidth;
                picImageParams.height = (int) itemHeight;
                currentHolder.picImage2.setLayoutParams(picImageParams);
                picImageParams = (RelativeLayout.LayoutParams) currentHolder.picImage3.getLayoutParams();
                picImageParams.width = (int) itemWidth;
                picImageParams.height = (int) itemHeight;
                currentHolder.picImage3.setLayoutParams(picImageParams);

                currentHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                currentHolder.actionLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_action3);
                currentHolder.commentText = (TextView) convertView.findViewById(R.id.tv_pinglun);

                // event
                currentHolder.moreButton.setOnClickListener(moreClickListener);
                currentHolder.actionLayout.setOnClickListener(commentClickListener);

                convertView.setTag(currentHolder);
            } else {
                // A recycled row keeps old visibility and text, so every branch below sets both
                // states explicitly.
                currentHolder = (ViewHolder) convertView.getTag();
            }

            try {
                Post post = feedList.get(position);
                currentHolder.nickText.setText(post.nick);
                currentHolder.avatarImage.loadImage(post.avatar, R.drawable.person_default);

                // Posts with no text hide the description; otherwise the parsed content is shown.
                if (TextUtils.isEmpty(post.content)) {
                    currentHolder.descText.setVisibility(View.GONE);
                } else {
                    currentHolder.descText.setVisibility(View.VISIBLE);
                    currentHolder.descText.setText(post.parsedContent);
                }
                currentHolder.timeText.setText(CalendarUtils.formatTime(post.createTime, "yyyy-MM-dd HH:mm"));

                // With no pictures the strip is hidden and the text may use six lines; with
                // pictures the text is cut to three lines.
                int picCount = post.images.size();
                if (picCount < 1) {
                    currentHolder.picLayout.setVisibility(View.GONE);
                    currentHolder.descText.setMaxLines(6);
                } else {
                    currentHolder.descText.setMaxLines(3);
                    currentHolder.picLayout.setVisibility(View.VISIBLE);
                    currentHolder.picImage1.loadImage(post.images.get(0), -1);
                    // Shows up to three thumbnails and hides the unused slots, so a recycled row
                    // never keeps an earlier post's image visible.
                    if (picCount > 1) {
                        currentHolder.picImage2.setVisibility(View.VISIBLE);
                        currentHolder.picImage2.loadImage(post.images.get(1), -1);
                        if (picCount > 2) {
                            currentHolder.picImage3.setVisibility(View.VISIBLE);
                            currentHolder.picImage3.loadImage(post.images.get(2), -1);
                        } else {
                            currentHolder.picImage3.setVisibility(View.GONE);
                        }

                    } else {
                        currentHolder.picImage2.setVisibility(View.GONE);
                        currentHolder.picImage3.setVisibility(View.GONE);
                    }
                    // Shows the total when there are more pictures than slots; for example, 5
                    // pictures show three thumbnails and the number 5.
                    if (picCount > 3) {
                        currentHolder.picCountText.setText("" + picCount);
                        currentHolder.picCountText.setVisibility(View.VISIBLE);
                    } else {
                        currentHolder.picCountText.setVisibility(View.GONE);
                    }

                }
                // A post with no comments shows a single space instead of a count.
                currentHolder.commentText.setText(post.comments < 1 ? " " : CalendarUtils.formatCount(post.comments));

                // The position is re-tagged on every bind because recycled rows move to new
                // positions.
                currentHolder.moreButton.setTag(position);
                currentHolder.actionLayout.setTag(position);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            return convertView;
        }
    }
    /**
     * Created the first time the more button is tapped and reused for every later row.
     */
    private UiUtils itemMenu;

    private OnClickListener moreClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The row position comes from the tag set in getView.
                final int position = Integer.valueOf(v.getTag().toString());
                if(itemMenu==null){
                    itemMenu = new UiUtils(FeedBackListActivity.this, new UiUtils.ItemMenuListener() {

                        @Override
                        public void onMenuItemClick(int position, int actionType) {
                            // Checks the position against the current size before reading
                            // feedList, since the list may have changed after the menu opened;
                            // action type 1 asks for confirmation before deleting.
                            if (position < feedList.size()) {
                                if (actionType == 1) {
                                    NoticeDialog2 dialog = new NoticeDialog2(FeedBackListActivity.this);
                                    dialog.setMessageRes(R.string.delete_my_feed_back);
                                    dialog.setFirstButton(R.string.btn_delete, new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // The post id is read when the confirm button is
                                            // pressed, then deleted on a background thread.
                                            deleteThread(feedList.get(position).id);
                                        }
                                    });
                                    dialog.setSecondButton(R.string.btn_cancel, null);
                                    dialog.show();
                                }
                            }
                        }
                    });
                    // Enables the delete entry on the menu.
                    itemMenu.setDeletable(true);
                }
                itemMenu.show(v, position);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    // 发表评论
    private OnClickListener commentClickListener = new OnClickListener() {

        public void onClick(View v) {
            try {
                // Records the row so the comment count that comes back under request 2000 updates
                // this post.
                int position = Integer.valueOf(v.getTag().toString());
                clickedPosition = position;
                Post post = feedList.get(position);

                Intent intent = new Intent(mContext, LifeDetailsActivity.class);
                intent.putExtra("tid", post.id+"");
                // Asks the details screen to open with the keyboard up for writing a comment.
                intent.putExtra("showSoftKeyboard", true);
                intent.putExtra("is_feedback", 1);
                startActivityForResult(intent, 2000);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

    };

    /**
     * Runs the delete request off the main thread and reports back through mHandler.
     */
    private void deleteThread(final int id) {
        new Thread() {

            @Override
            public void run() {
                boolean isSuccess = false;
                try {
                    // A response counts as success only when its JSON status is 1000. An empty
                    // response, another status or any exception leaves isSuccess false.
                    String result = ContentFormatter.getInstance().deleteThread(mContext, id + "", true);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        int status = json.optInt("status", 0);
                        if (status == 1000) {
                            isSuccess = true;
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // On success the thread id travels in arg1 to msgDeleteSuccess; on failure a
                // message string is sent for msgShowToast.
                Message msg = mHandler.obtainMessage();
                if (isSuccess) {
                    msg.what = msgDeleteSuccess;
                    msg.arg1 = id;
                } else {
                    msg.what = msgShowToast;
                    msg.obj = mContext.getString(R.string.delete_my_thread_failed);
                }
                mHandler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * Called by EventBus for each posted CommentStatusEvent; events with no positive thread id are
     * ignored.
     */
    public void onEvent(CommentStatusEvent event) {
        if (event != null && event.threadId > 0) {
            if (event.type == 1) {
                // A type 1 event sets the comment count on the post at clickedPosition rather than
                // matching by thread id.
                feedList.get(clickedPosition).comments  = event.commentNum;
                mHandler.sendEmptyMessage(msgEmptyCheck);
            } else if (event.type == 2){
                // A type 2 event removes the first post whose id matches and stops, so changing
                // the list during the loop is safe.
                int size = feedList.size();
                for (int i = 0; i < size; i++) {
                    if (feedList.get(i).id == event.threadId) {
                        feedList.remove(i);
                        mHandler.sendEmptyMessage(msgEmptyCheck);
                        break;
                    }
                }
            }
        }
    }

}
