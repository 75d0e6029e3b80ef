/*
 * Shows one root comment and its paged replies. loadComments runs a GET on a single-thread
 * executor and parses the first data entry as the root. On page 1 or 0 it replaces rootComment; on
 * later pages it appends that entry's replies. It then posts a message to messageHandler, which
 * updates the views. An idle scroll near the end raises currentPage and loads the next page, and a
 * failed load steps it back. The more button and long presses open CommentOperateDialog; its copy,
 * delete, reply and report callbacks go to CommentActionManager or LifePublishActivity. Changes
 * set RESULT_OK for the caller.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Hashtable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回复详情页
 */
public class LifeCommentDetailsActivity extends EFragmentActivity implements View.OnClickListener,
        View.OnLongClickListener, CommentOperateDialog.CommentOperateListener {
    private Activity activity;
    private ListView listView;
    private CommentListAdapter adapter;
    private CommentViewHolder headerView;
    private LoadingView loadingView;
    private RelativeLayout emptyLayout;
    private RelativeLayout bottomLayout;
    private LoadingViewBottom bottomLoadingView;

    /**
     * First visible position plus the visible count, so it counts the two header rows and the
     * footers, not only replies.
     */
    private int lastVisibleIndex;
    /**
     * Sent as base_comment_id on every page request; -1 when the intent has no comment_id.
     */
    private int commentId;
    private String userKey;
    /**
     * Once any first page has loaded, a later first-page failure leaves the list on screen instead
     * of switching to the empty layout.
     */
    private boolean firstPageLoaded = false;
    private String passInUserKey = "";
    /**
     * 是否显示鱼塘
     */
    private boolean showFishpool = false;
    /**
     * 转发分享链接
     */
    private String shareLink = "";
    /**
     * 头条大类id
     */
    private int headlineCategoryId = -1;
    /**
     * Compared with currentPage as a page count; starting at 1 means no further page is requested
     * before the first response sets it.
     */
    private int totalCount = 1;
    /**
     * Page to request next; a successful response overwrites it with the server's page value.
     */
    private int currentPage = 1;
    /**
     * Set and cleared on the worker thread; loadComments returns early while it is true.
     */
    private boolean isLoading = false;
    // 跳到回复页requestcode
    private final int REQUEST_REPLY = 1001;
    /**
     * Starts as an empty bean; its subList holds replies in list order, and every reply index used
     * here points into it.
     */
    private CommentBean rootComment = new CommentBean();
    private CommentOperateDialog operateDialog;
    private Executor executor;
    private CommentActionManager actionManager;
    /**
     * Buttons inside reply rows carry the reply's index in subList as their tag; any exception
     * from parsing it or looking it up is printed and swallowed.
     */
    private View.OnClickListener itemButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int btnId = v.getId();
                if (btnId == R.id.imageView_more) {
                    int deletePostReplyIndex = Integer.valueOf(v.getTag().toString());
                    operateDialog.setData(rootComment.subList.get(deletePostReplyIndex), deletePostReplyIndex,
                            rootComment.post_id);
                    if (!isFinishing()) {
                        operateDialog.show();
                    }
                } else if (btnId == R.id.ll_zan) {
                    // 点赞
                    int tagIndex = Integer.valueOf(v.getTag().toString());
                    praiseSubComment(tagIndex);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };
    /**
     * Message codes for messageHandler, which is created on the main thread so its handling can
     * touch views.
     */
    private final int MSG_DELETE = 100;
    private final int MSG_PRAISE = 101;
    private final int MSG_LOAD_SUCCESS = 102;
    private final int MSG_LOAD_FAILED = 103;
    private final int MSG_SHOW_LOADING = 104;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELETE:
                    // arg1 is the reply's index in subList, or -1 when the root comment itself was
                    // deleted.
                    int deletePostReplyIndex = msg.arg1;
                    if (deletePostReplyIndex == -1) {
                        showToast(getString(R.string.delete_my_thread_success));
                        // 删除的是主帖，关闭当前页
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Removes the entry at the index chosen in the dialog and refreshes the
                        // adapter so the rows match subList again.
                        rootComment.subList.remove(deletePostReplyIndex);
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case MSG_PRAISE:
                    setResult(RESULT_OK);
                    bindHeader(); // 刷新点赞数量
                    break;
                case MSG_LOAD_SUCCESS:
                    listView.setVisibility(View.VISIBLE);
                    // Page 1 or 0 counts as a first page: it reveals the list and bottom bar,
                    // hides the empty and loading views, and rebinds the root header.
                    if (currentPage == 1 || currentPage == 0) {
                        firstPageLoaded = true;
                        bottomLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        bindHeader();
                    }
                    adapter.setComments(rootComment.subList);
                    adapter.notifyDataSetChanged();

                    // Shows the footer spinner only while pages remain, e.g. total 3 and page 2
                    // shows it, while page 3 hides it.
                    bottomLoadingView.setLoadingVisibility(totalCount > currentPage ? View.VISIBLE : View.GONE);
                    break;
                case MSG_LOAD_FAILED:
                    // Shows the empty layout only if no first page ever loaded, so a failed
                    // refresh keeps existing content.
                    if ((currentPage == 1 || currentPage == 0) && firstPageLoaded == false) {
                        listView.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // The scroll moved to the failed page before asking; back on the last loaded
                    // page, the next scroll to the end asks for it again.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    loadingView.setVisibility(View.GONE);
                    bottomLoadingView.setLoadingVisibility(View.GONE);
                    break;
                case MSG_SHOW_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);

        activity = this;
        // Reads the launch extras; a missing comment_id becomes -1, and a missing Show_Fishpool
        // becomes false.
        commentId = getIntent().getIntExtra("comment_id", -1);
        userKey = getIntent().getStringExtra("userKey");
        passInUserKey = getIntent().getStringExtra("passInUserKey");
        showFishpool = getIntent().getBooleanExtra("Show_Fishpool", false);
        shareLink = CalendarUtils.getBundleString(getIntent().getExtras(), "share_link");
        headlineCategoryId = getIntent().getIntExtra("headline_category_id", -1);

        operateDialog = new CommentOperateDialog(this);
        operateDialog.setListener(this);
        // One worker thread, so page loads run one at a time in the order requested.
        executor = Executors.newSingleThreadExecutor();

        actionManager = CommentActionManager.getInstance();

        initViews();
    }

    private void initViews() {
        ViewGroup titleBar = findViewById(R.id.title_bar);
        // When the base class's statusBarEnabled is set, the title bar is made taller by the
        // status bar height.
        if (statusBarEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.getLayoutParams().height = getResources().getDimensionPixelSize(
                    R.dimen.titlebar_height) + CalendarUtils.getStatusBarHeight(this);
        }
        setupRootView(titleBar);

        //设置返回按钮点击事件
        findViewById(R.id.button_back).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_reply);
        loadingView = (LoadingView) findViewById(R.id.loading);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        emptyLayout.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        findViewById(R.id.rl_add_comment).setOnClickListener(this);
        bottomLoadingView = new LoadingViewBottom(activity);
        bottomLoadingView.setLoadingVisibility(View.GONE);
        // The spinner footer starts hidden; MSG_LOAD_SUCCESS shows it while more pages remain.
        listView.addFooterView(bottomLoadingView);

        adapter = new CommentListAdapter(activity, true);
        adapter.setParentCommentId(commentId);
        adapter.setUserKey(userKey);
        adapter.setClickListener(itemButtonListener);
        adapter.setListener(new CommentListAdapter.AdapterListener() {
            @Override
            public void onListEmpty() {

            }

            @Override
            public void onReplyClicked(int index, int replyIndex) {

            }

            @Override
            public void onCommentDeleted(int index, int replyIndex) {
                // 删除了子评论，通知上一页结果有变化
                setResult(RESULT_OK);
            }

            @Override
            public void onPraiseChanged(int index, int replyIndex, boolean hasPraised) {

            }
        });
        listView.setAdapter(adapter);

        // The root comment is shown as a header row, with replies hidden inside it because the
        // list below lists them.
        headerView = new CommentViewHolder(activity);
        headerView.setShowReplies(false);
        if (showFishpool) {
            headerView.setShareInfo(shareLink, headlineCategoryId, passInUserKey);
        }
        headerView.setShowBottomLine(true);
        headerView.setUserKey(userKey);
        headerView.getItemView().setOnLongClickListener(this); // 长按主帖弹出操作对话框
        // Two header rows are added, the root and a label view, so getHeaderViewsCount() is 2 when
        // positions are turned into reply indexes.
        listView.addHeaderView(headerView.getItemView());
        View itemText = LayoutInflater.from(activity).inflate(R.layout.view_comment_detail_head, null);
        listView.addHeaderView(itemText);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With N replies at positions 2..N+1, this holds once position N is visible, which
                // is the second-to-last reply. E.g. N=10, first=5, count=6 gives 11 > 10, so the
                // next page loads.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        lastVisibleIndex > rootComment.subList.size() &&
                        totalCount > currentPage) {
                    currentPage++;
                    loadComments();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibility, int visibleCount, int totalCount) {
                // The totalCount parameter here is the adapter item count and hides the field of
                // the same name.
                lastVisibleIndex = firstVisibility + visibleCount;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!AccountUtils.isLoggedIn(activity)){
                    LoginTransActivity.start(activity,getResources().getString(R.string.please_login));
                    return;
                }
                // Removes the header rows from the position; taps on headers or footers fall
                // outside the subList range and are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= rootComment.subList.size()) {
                    return;
                }
                CommentBean comment = rootComment.subList.get(index);
                Intent intent = new Intent(activity, LifePublishActivity.class);
                intent.putExtra("Show_Fishpool", showFishpool);
                if (showFishpool) {
                    if (!TextUtils.isEmpty(shareLink)) {
                        intent.putExtra("share_link", shareLink);
                    }
                    if (!TextUtils.isEmpty(passInUserKey)) {
                        intent.putExtra("userKey", passInUserKey);
                    }
                }
                intent.putExtra("flag", 3);
                intent.putExtra("post_id", rootComment.post_id + "");
                intent.putExtra("reply_to_comment_id", comment.id + "");
                intent.putExtra("reply_to_nick", comment.user_nick);
                // base_comment_id is always the root's id, while reply_to_comment_id names the
                // reply that was tapped.
                intent.putExtra("base_comment_id", rootComment.id + "");
                startActivityForResult(intent, REQUEST_REPLY);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= rootComment.subList.size()) {
                    // Returns true even for rows outside the range, so the long press is consumed
                    // and no item click follows it.
                    return true;
                }
                operateDialog.setData(rootComment.subList.get(index), index, rootComment.post_id);
                if (!isFinishing()) {
                    operateDialog.show();
                }
                return true;
            }
        });
        // Adds 48 dp of blank space after the spinner at the end of the list.
        TextView footerView = new TextView(activity);
        footerView.setHeight(CalendarUtils.dipToPx(activity, 48f));
        listView.addFooterView(footerView);

        loadComments();
        CalendarUtils.applyTitleTheme(((ETIconButtonTextView) findViewById(R.id.button_back)), this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    private void bindHeader() {
        // Index -1 marks the root; passing this activity sends the header's buttons to onClick.
        headerView.bind(rootComment, -1, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.imageView_more:
                // Opens the operate dialog for the root comment, with index -1 so a confirmed
                // delete closes the page.
                operateDialog.setData(rootComment, -1, rootComment.post_id);
                if (!isFinishing()) {
                    operateDialog.show();
                }
                break;
            case R.id.ll_zan:
                togglePraiseRoot();
                break;
            case R.id.rl_add_comment:
                Intent intent = new Intent(activity, LifePublishActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("Show_Fishpool", showFishpool);
                intent.putExtra("post_id", rootComment.post_id + "");
                intent.putExtra("reply_to_comment_id", rootComment.id + "");
                intent.putExtra("reply_to_nick", rootComment.user_nick);
                intent.putExtra("base_comment_id", rootComment.id + "");
                startActivityForResult(intent, REQUEST_REPLY);
                break;
            case R.id.rl_empty:
                // Tapping the empty layout retries the load with the current page.
                loadComments();
                break;
        }
    }

    /**
     * 举报评论
     *
     * @param commentId
     */
    private void reportComment(String commentId) {
        actionManager.reportComment(activity, commentId, new CommentActionManager.ReportCallback() {
            @Override
            public void onResult(String message) {
                showToast(message);
            }
        });
    }

    private void deleteConfirmedComment(int id, int indexInReplyList) {
        // The callback's thread is not fixed here, so a success goes through messageHandler, and
        // the list change happens on the main thread.
        actionManager.deleteThread(activity, id, new CommentActionManager.DeleteCallback() {
            @Override
            public void onResult(boolean success) {
                Message message = messageHandler.obtainMessage();
                if (success) {
                    message.what = MSG_DELETE;
                    message.arg1 = indexInReplyList;
                    messageHandler.sendMessage(message);
                } else {
                    showToast(activity.getString(R.string.delete_my_thread_failed));
                }
            }
        });
    }

    /**
     * Updates the root's praise flag and count only after the server confirms; isPraise gives the
     * direction, and MSG_PRAISE rebinds the header to show the new count.
     */
    private void togglePraiseRoot() {
        actionManager.togglePraise(activity, rootComment, new CommentActionManager.PraiseCallback() {
            @Override
            public void onResult(boolean success, boolean isPraise) {
                if (success) {
                    if (isPraise) {
                        rootComment.has_praised = 1;
                        rootComment.praise_num++;
                    } else {
                        rootComment.has_praised = 0;
                        rootComment.praise_num--;
                    }
                    messageHandler.sendEmptyMessage(MSG_PRAISE);
                } else {
                    showToast(isPraise ? activity.getString(R.string.praise_failed) :
                            activity.getString(R.string.unpraise_failed));
                }
            }
        });
    }

    private void praiseSubComment(int index) {
        // Holds the bean itself, so the callback updates that reply even if the list shifts while
        // the request is in flight.
        final CommentBean comment = rootComment.subList.get(index);
        actionManager.togglePraise(activity, comment, new CommentActionManager.PraiseCallback() {
            @Override
            public void onResult(boolean success, boolean isPraise) {
                // Moves the counter change and adapter refresh onto the UI thread, since the
                // callback's thread is not fixed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            if (isPraise) {
                                comment.has_praised = 1;
                                comment.praise_num++;
                            } else {
                                comment.has_praised = 0;
                                comment.praise_num--;
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(isPraise ? activity.getString(R.string.praise_failed) :
                                    activity.getString(R.string.unpraise_failed));
                        }
                    }
                });
            }
        });
    }

    /**
     * Can be called from any thread; does nothing once the activity is finishing.
     */
    private void showToast(final String text) {
        if (isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CalendarUtils.showToast(activity, text);
            }
        });

    }

    /**
     * 分页加载评论详情
     */
    private void loadComments() {
        if (isLoading) return;
        // Only a first-page load shows the full-page loading view; later pages rely on the footer
        // spinner.
        if (currentPage == 1) {
            messageHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                isLoading = true;
                Hashtable<String, String> hasTable = new Hashtable<>();
                hasTable.put("base_comment_id", commentId + "");
                // currentPage is read when the task runs, not when loadComments was called.
                hasTable.put("page", "" + currentPage);
                NetworkManager.addCommonParams(activity, hasTable);
                String url = NetworkManager.getInstance().doGet(ApiUrls.COMMENT_DETAIL_URL, hasTable);
                if (!TextUtils.isEmpty(url)) {
                    try {
                        JSONObject jsonObject = new JSONObject(url);
                        int status = jsonObject.optInt("status");
                        // Only status 1000 counts; any other status leaves success false and ends
                        // in MSG_LOAD_FAILED.
                        if (status == 1000) {
                            totalCount = jsonObject.optInt("total");
                            currentPage = jsonObject.optInt("page");
                            JSONArray commentsJson = jsonObject.optJSONArray("data");
                            if (commentsJson != null && commentsJson.length() > 0) {
                                // 只取第一条作为主帖
                                JSONObject commentJson = commentsJson.optJSONObject(0);
                                if (commentJson != null) {
                                    CommentBean comment = new CommentBean();
                                    comment.jsonToBean(commentJson);
                                    success = true;

                                    try {
                                        // A first page replaces the whole root, which resets the
                                        // reply list after a new reply; a later page appends that
                                        // page's replies to those already shown.
                                        if (currentPage == 1 || currentPage == 0) {
                                            rootComment = comment;
                                        } else {
                                            rootComment.subList.addAll(comment.subList);
                                        }
                                        messageHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                                    } catch (Exception e) {
                                        // 合并数据出错时不发送任何消息
                                    }

                                }
                            }

                        }
                    } catch (Exception e) {
                        success = false;
                    }
                }
                // Reached with success false for an empty body, a non-1000 status, empty data, or
                // a parse error.
                if (!success) {
                    messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
                isLoading = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful reply reloads from page 1 so the new reply appears, and passes RESULT_OK on
        // to this page's caller.
        if (requestCode == REQUEST_REPLY && resultCode == RESULT_OK) {
            currentPage = 1;
            loadComments();
            setResult(RESULT_OK);
        }
    }

    @Override
    public void copyText(String text) {
        // Uses the application context's clipboard; the toast is shown only when the clipboard
        // service is available.
        ClipboardManager cm = (ClipboardManager) ApplicationManager.appContext.getSystemService(Context
                .CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData clip = ClipData.newPlainText("", text);
            cm.setPrimaryClip(clip);
            CalendarUtils.showToast(this, getResources().getString(R.string.copy_success_str));
        }
    }

    @Override
    public void deleteComment(final int id, final int indexInReplyList) {
        // Asks for confirmation first; the delete request is sent only from the first button.
        final NoticeDialog2 dialog = new NoticeDialog2(this);
        dialog.setMessageRes(R.string.delete_my_comment_notice);
        dialog.setFirstButton(R.string.btn_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConfirmedComment(id, indexInReplyList);
            }
        });
        dialog.setSecondButton(R.string.btn_cancel, null);
        dialog.show();
    }

    @Override
    public void reply(long postId, int replyToCommentId, String replyToNick, int indexInReplyList) {
        // Not logged in sends the user to the login screen instead of the publish page.
        if (!AccountUtils.isLoggedIn(this)){
            LoginTransActivity.start(this,this.getResources().getString(R.string.please_login));
            return;
        }
        Intent intent = new Intent(activity, LifePublishActivity.class);
        intent.putExtra("Show_Fishpool", showFishpool);
        if (showFishpool) {
            if (!TextUtils.isEmpty(shareLink)) {
                intent.putExtra("share_link", shareLink);
            }
            if (!TextUtils.isEmpty(passInUserKey)) {
                intent.putExtra("userKey", passInUserKey);
            }
        }
        intent.putExtra("flag", 3);
        intent.putExtra("post_id", postId + "");
        intent.putExtra("reply_to_comment_id", replyToCommentId + "");
        intent.putExtra("reply_to_nick", replyToNick);
        intent.putExtra("base_comment_id", rootComment.id + "");
        startActivityForResult(intent, REQUEST_REPLY);
    }

    @Override
    public void report(String id) {
        // Report requests go through CommentActionManager, and its result message is shown as a
        // toast.
        reportComment(id);
    }

    @Override
    public boolean onLongClick(View v) {
        // 长按主帖弹出操作对话框
        operateDialog.setData(rootComment, -1, rootComment.post_id);
        if (!isFinishing()) {
            operateDialog.show();
        }
        return true;
    }
}
