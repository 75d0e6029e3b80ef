/*
 * Full-screen player panel for the night radio feature: it layers two shaded bands, an inflated
 * layout and a row of tick marks, then shows the current item's titles, author, like and
 * discussion counts, play button and seek bar. It starts and binds NightPlayService to obtain the
 * shared NightAudioPlayer, registers itself as that player's listener, and then binds
 * PlayQueue.currentItem. Requests go out as context broadcasts (pause, special play, play without
 * Wi-Fi), and state comes back through PlayerListener callbacks and a broadcast receiver
 * registered on the context. A handler loop refreshes progress every 500 ms; detaching unbinds the
 * service, unregisters the receiver and clears the handler, and a later reattach binds and
 * registers again.
 */
package cn.ralvitor.ecalendar.night;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.ImagePointView;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.event.BooleanFlagHolder;
import cn.ralvitor.ecalendar.life.video.NightAudioPlayer;
import cn.ralvitor.ecalendar.life.video.PlayerListener;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.night.bean.RadioItemBean;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class NightPlayView extends FrameLayout implements SeekBar.OnSeekBarChangeListener, PlayerListener {

	/**
	 * Item on screen, set by bindRadioItem (null allowed); the click, like and discussion handlers
	 * skip their work while it is null.
	 */
	private RadioItemBean currentItem;
	/**
	 * Shared player from the bound service; it stays null until onServiceConnected runs, so every
	 * use checks it first.
	 */
	private NightAudioPlayer player;
	private Context context;
	private NightTalkHistoryDialog historyDialog;
    /**
     * Mirrors the last play-button state set by updatePlayButton or resetProgress, and is handed
     * to the history dialog through setGifPlaying.
     */
    private boolean playing;
    @BindView(R.id.iv_scale)
    ImageView mIvScale;
    @BindView(R.id.tv_play_title)
    TextView mTvPlayTitle;
    @BindView(R.id.play_title)
    TextView mPlayTitle;
    @BindView(R.id.img_history)
    ImagePointView mImgHistory;
    @BindView(R.id.view_history)
    FrameLayout mViewHistory;
    @BindView(R.id.fl_title)
    FrameLayout mFlTitle;
    @BindView(R.id.tv_up_hint)
    TextView mTvUpHint;
    @BindView(R.id.iv_zan)
    ImageView mIvZan;
    @BindView(R.id.view_zan)
    RelativeLayout mViewZan;
    @BindView(R.id.tv_night_click)
    TextView mTvNightClick;
    @BindView(R.id.iv_discuss)
    ImageView mIvDiscuss;
    @BindView(R.id.tv_night_discuss)
    TextView mTvNightDiscuss;
    @BindView(R.id.iv_dicuss_hint)
    CustomCircleView mIvDicussHint;
    @BindView(R.id.view_discuss)
    RelativeLayout mViewDiscuss;
    @BindView(R.id.iv_share)
    ETIconButtonTextView mIvShare;
    @BindView(R.id.tv_play_author)
    TextView mTvPlayAuthor;
    @BindView(R.id.img_play)
    ImageView mImgPlay;
    @BindView(R.id.loading)
    ImageView mLoading;
    @BindView(R.id.rl_play)
    RelativeLayout mRlPlay;
    @BindView(R.id.iv_timer)
    ImageView mIvTimer;
    @BindView(R.id.layout1)
    LinearLayout mLayout1;
    @BindView(R.id.tv_now_progress)
    TextView mTvNowProgress;
    @BindView(R.id.ll_progress)
    LinearLayout mLlProgress;
    @BindView(R.id.tv_total_progress)
    TextView mTvTotalProgress;
    @BindView(R.id.media_progress)
    SeekBar mMediaProgress;
    /**
     * 1 shows the scale icon and the up hint and routes clicks to onScaleClick; 2 shows the back
     * icon and routes clicks to onBackClick. The default 2 is applied by init.
     */
    private int mode = 2;
    /**
     * Runs the progress loop and the share-hint hide task; detach drops everything pending on it.
     */
    private Handler handler;
    private ServiceConnection serviceConnection;
    private NightActionListener actionListener;
    /**
     * Background image URL passed to the timer and history dialogs; it is null until
     * setDialogBgUrl is called.
     */
    private String dialogBgUrl;
    /**
     * Set on detach, so onAttachedToWindow rebinds only after a real detach and not on the first
     * attach that follows init.
     */
    private boolean detached;

    public NightPlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Does not run init itself; the two-argument constructor calls init after delegating here, so
     * a view built directly through this one gets no layout, bound views or service binding.
     */
    public NightPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

	/**
	 * Reaches init once, through the two-argument constructor.
	 */
	public NightPlayView(Context context) {
		this(context, null);
	}

	public NightPlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
        init();
	}

	/**
	 * Order matters: the shades are added before the inflate so they draw beneath the layout, and
	 * ButterKnife must bind the inflated children before the tick row, seek bar, mode and padding
	 * steps touch them.
	 */
	private void init(){
	    View mTopShadeView = new View(getContext());
        mTopShadeView.setBackgroundResource(R.drawable.shape_night_top);
        mTopShadeView.setAlpha(0.4f);
        // -1 is MATCH_PARENT; the band is 160 dp tall and sits at the top by default gravity.
        addView(mTopShadeView, new ViewGroup.LayoutParams(-1, CalendarUtils.dipToPx(getContext(), 160)));

        View mBottomShadeView = new View(getContext());
        mBottomShadeView.setBackgroundResource(R.drawable.shape_night_bottom);
        mBottomShadeView.setAlpha(0.4f);
        FrameLayout.LayoutParams bl = new LayoutParams(-1, CalendarUtils.dipToPx(getContext(), 160));
        bl.gravity = Gravity.BOTTOM;
        // The same 160 dp band, anchored to the bottom edge.
        addView(mBottomShadeView, bl);
	    setBackgroundResource(R.color.black_50);
        inflate(getContext(), R.layout.include_neight_play, this);
        ButterKnife.bind(this);
		context = getContext();

        // odd number of alternating short and tall tick marks across the width
        int num = (ThemeColors.screenWidth - CalendarUtils.dipToPx(context, 122f)) / CalendarUtils.dipToPx(context, 10);
        // If the division gives 24, num becomes 25, so the row has 13 short and 12 tall marks and
        // starts and ends with a short one.
        if(num % 2 == 0){
            num++;
        }
        for(int i = 0; i < num; i++){
            ImageView tempImageView = new ImageView(context);
            tempImageView.setBackgroundColor(context.getResources().getColor(R.color.white_20));
            LinearLayout.LayoutParams layoutParams;
            // Even indexes get 17 dp marks and odd ones 35 dp; every mark is 2 px wide.
            if(i % 2 == 0){
                layoutParams = new LinearLayout.LayoutParams(2, CalendarUtils.dipToPx(context, 17f));
            }else{
                layoutParams = new LinearLayout.LayoutParams(2, CalendarUtils.dipToPx(context, 35f));
            }
            // No gap before the first mark, so the row is num marks with num - 1 gaps of 10 dp.
            if(i != 0)
            layoutParams.leftMargin = CalendarUtils.dipToPx(context, 10f);
            mLlProgress.addView(tempImageView, layoutParams);
        }

        // Returning true consumes the touch, so the bar cannot be dragged; touches reach the bar
        // only when a player exists and reports canSeek.
        mMediaProgress.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(player!=null&&player.canSeek()){
                    return false;
                }
                return true;
            }
        });

       mMediaProgress.setOnSeekBarChangeListener(this);
		// The player arrives later, in onServiceConnected, and player stays null until then.
		bindPlayService(context);
		// This receiver is registered in init and again on reattach, and unregistered in
		// onDetachedFromWindow.
		registerActionReceiver();

		// When the view has no handler yet, a new Handler on the current thread is used instead.
		handler = getHandler();
		if (handler == null){
			handler = new Handler();
		}

		// Applies the default mode's icon and hint visibility.
		setMode(mode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Adds the status bar height as top padding to the title row on KitKat and later.
            mFlTitle.setPadding(0, CalendarUtils.getStatusBarHeight(getContext()), 0, 0);
        }
	}

	/**
	 * Any value other than 1 shows the back icon and hides the hint, but the scale button acts
	 * only for 1 and 2.
	 */
	public void setMode(int mode){
		this.mode = mode;
        boolean isScaleMode = mode == 1;
        mIvScale.setImageResource(isScaleMode ? R.drawable.icon_night_scale : R.drawable.icon_back);
        mTvUpHint.setVisibility(isScaleMode ? View.VISIBLE : View.GONE);
	}
	
	public void setOnActionListener(NightActionListener actionListener){
		this.actionListener = actionListener;
	}
	
	/**
	 * Starting the service before binding keeps it running after this view unbinds, since a
	 * started service outlives its bindings. Any failure is only logged, which leaves player null.
	 */
	private void bindPlayService(Context context){
		try{
			Intent intent = new Intent(context, NightPlayService.class);
			context.startService(intent);
			try {
				serviceConnection = new ServiceConnection() {

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}

					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
					    // The cast requires the service to return its PlayBinder; any other binder
					    // type throws ClassCastException here.
					    NightPlayService.PlayBinder playBinder = (NightPlayService.PlayBinder) service;
						player = playBinder.getService().getPlayer();
						onPlayerReady();
					}
				};

				context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Exceptions from any branch are caught and logged, so one bad intent cannot crash the app.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				String action = intent.getAction();
				if (action == null)
					return;
				switch(action){
				// Cancel resets the bar, spinner, play icon and elapsed text, but keeps the item
				// and its total time.
				case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE":
                    resetProgress();
					break;
				case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEX_UI":
					// Rebinds whatever the shared queue now holds; a null item clears currentItem
					// and leaves the UI as it was.
					RadioItemBean nextItem = PlayQueue.currentItem;
					bindRadioItem(nextItem, true);
					break;
				case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.WIFI.DIALOG":
					showNoWifiDialog();
					break;
                // Listed in the filter and handled as a no-op.
                case "action_unbind_service":
                    break;
                case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NOTIFY.STATUS":
                    // Keeps the button icon and the playing flag in step with the player, then
                    // passes that flag to an open history dialog.
                    updatePlayButton();
                    refreshHistoryDialog();
                    break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Runs on each service connection: it adds this listener, posts the current status on EventBus
	 * as an IntValueBox, and binds the queue's item, which also schedules the progress loop
	 * through updateProgress.
	 */
	private void onPlayerReady() {
		if(player != null){
			player.addListener(this);
			EventBus.getDefault().post(new IntValueBox(player.getStatus()));
		}
		bindRadioItem(PlayQueue.currentItem, true);
	}
	
	@OnClick({R.id.iv_scale, R.id.iv_discuss, R.id.tv_night_discuss, R.id.iv_zan, R.id.tv_night_click, R.id.iv_share, R.id.iv_timer,R.id.img_history})
	public void onViewClicked(View view) {
		switch (view.getId()){
		    case R.id.iv_scale:
                if (actionListener != null){
                    // Only modes 1 and 2 have an action; the discussion hint is hidden afterwards
                    // either way, even without a listener.
                    if (mode == 1) {
                        actionListener.onScaleClick();
                        AdEventTracker.trackEvent("click", -4027L, 10, 0, "", "");
                    } else if (mode == 2){
                        actionListener.onBackClick();
                    }
                }
                if(mIvDicussHint != null){
                    mIvDicussHint.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_discuss:
            case R.id.tv_night_discuss:
                mIvDicussHint.setVisibility(View.GONE);
                if(currentItem != null){
                    NightDiscussActivity.start(getContext(), currentItem);
                }
                break;
            case R.id.iv_zan:
            case R.id.tv_night_click:
                if(currentItem != null){
                    toggleZan(currentItem.neighbourId);
                }
                break;
            case R.id.iv_share:
                // Share needs an item and a FragmentActivity for ShareDialog; the listener hears
                // of it before the dialog opens, and a dialog failure is only logged.
                if (currentItem != null && context instanceof FragmentActivity){
                    if (actionListener != null){
                        actionListener.onShareClick();
                    }

                    AdEventTracker.trackEvent("click", -4021L, 10, 0, "", "");
                    try {
                        FragmentActivity act = (FragmentActivity) context;
                        ShareDialog sd = new ShareDialog(act);
                        // Title and author are joined with an em dash, e.g. "Title—Author".
                        String title = currentItem.title + "—" + currentItem.author;
                        sd.setShareContent(currentItem.title, currentItem.author, currentItem.imageUrl, currentItem.shareUrl);
                        sd.setShareText(title);
                        sd.show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
                break;
            case R.id.iv_timer:
                AdEventTracker.trackEvent("click", -4028L, 10, 0, "", "");
                // The timer dialog needs a FragmentActivity's fragment manager, so other contexts
                // get no dialog.
                if (context instanceof FragmentActivity) {
                    NightTimerDialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(), dialogBgUrl);
                }
                break;
            case R.id.img_history:
                AdEventTracker.trackEvent("click", -4022L, 10, 0, "", "");
                AdEventTracker.trackEvent("page_view", -404L, 10, 0, "", "");
                // A new dialog is created on each click; keeping the reference lets
                // onDismissHistory and refreshHistoryDialog reach the one showing.
                historyDialog = new  NightTalkHistoryDialog(getContext());
                historyDialog.setGifPlaying(playing);
                historyDialog.loadBackground(dialogBgUrl);
                historyDialog.show();
                mImgHistory.showPoint(false);
                break;
		}
	}
	
	/**
	 * Resets the display to the start of the item: duration comes from the bean, elapsed time
	 * shows 00:00 and the bar 0, then the titles, like and discussion extras and the hint are
	 * refreshed. A false isCurrentMode hides the history button. Finally the player status goes
	 * out as NOTIFY.STATUS, which this view's own receiver also hears, running updatePlayButton
	 * and refreshHistoryDialog again.
	 */
	public void bindRadioItem(RadioItemBean radioItemBean, boolean isCurrentMode) {
        try{
            currentItem = radioItemBean;
            if (radioItemBean == null){
                return;
            }
            duration = radioItemBean.duration;
            mTvNowProgress.setText(formatTime(0));
            mTvTotalProgress.setText(formatTime(duration));
            mLoading.clearAnimation();
            mLoading.setVisibility(View.GONE);
            mMediaProgress.setProgress(0);
            updatePlayButton();
            // An empty playTitle keeps whatever text the previous item left.
            if (!TextUtils.isEmpty(radioItemBean.playTitle)){
                mPlayTitle.setText(radioItemBean.playTitle);
            }
            // A TextView only runs a marquee while selected, so this lets a long title scroll if
            // the layout enables it.
            mPlayTitle.setSelected(true);
            mTvPlayAuthor.setText(radioItemBean.author);
            mTvPlayTitle.setText(radioItemBean.title);
            mImgHistory.setVisibility(isCurrentMode ? View.VISIBLE : View.GONE);
            setPlayExtend(radioItemBean);
            updateDiscussHint();
            // Schedules progressUpdater, so each bind adds a 500 ms refresh.
            updateProgress();
            if (player != null){
                Intent intent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NOTIFY.STATUS");
                intent.putExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NOTIFY.STATUS",player.getStatus());
                context.sendBroadcast(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

    /**
     * With no item, the hint keeps its current visibility.
     */
    private void updateDiscussHint() {
        boolean isInTime = false;
        if (currentItem != null) {
            long now = System.currentTimeMillis();
            // Both ends of the window count as inside it.
            if (now >= currentItem.startTime && now <= currentItem.endTime) {
                isInTime = true;
            }
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            String hintedId = appPreferences.getString("night_discuss_hint", "");
            // show the hint once per item while it is within its time range
            if (isInTime && !TextUtils.equals(hintedId, String.valueOf(currentItem.id))) {
                mIvDicussHint.setVisibility(View.VISIBLE);
                // The id is saved as soon as the hint shows, so rebinding the same item hides it;
                // only one id is kept, so going A, B, then A again shows A's hint again while A is
                // in its window.
                appPreferences.setString("night_discuss_hint", String.valueOf(currentItem.id));
            } else {
                mIvDicussHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Like state of the current item, copied in setPlayExtend and flipped only after a like
     * request succeeds.
     */
    private boolean zaned;
    private void setPlayExtend(RadioItemBean radioItemBean) {
        if (radioItemBean != null) {
            zaned = radioItemBean.zaned;
            mIvZan.setImageResource(zaned ? R.drawable.icon_night_zaned_big :R.drawable.icon_night_zan_big);
            mTvNightClick.setText(CalendarUtils.formatCount(radioItemBean.zanCount));
            // Zero or negative counts show the empty icon and a single space instead of a number.
            if (radioItemBean.discussCount <= 0) {
                mIvDiscuss.setImageResource(R.drawable.icon_night_discuss_zero);
                mTvNightDiscuss.setText(" ");
            } else {
                mIvDiscuss.setImageResource(R.drawable.icon_night_discuss_big);
                mTvNightDiscuss.setText(CalendarUtils.formatCount(radioItemBean.discussCount));
            }
        }
    }

    public void setDialogBgUrl(String dialogBgUrl){
        this.dialogBgUrl = dialogBgUrl;
    }

	/**
	 * PAUSE is broadcast before the null check, so it goes out even before the player is bound;
	 * the spinner is added only for the two loading statuses.
	 */
	@OnClick(R.id.img_play)
	public void onViewClicked() {
        Intent intent;
        intent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PAUSE");
        context.sendBroadcast(intent);
	    if (player == null) return;
		int status = player.getStatus();
		// statuses 2 and 5 are still loading, so show the spinner
		if (status == NightAudioPlayer.STATE_PREPARING || status == NightAudioPlayer.STATE_BUFFERING) {
			mLoading.setVisibility(View.VISIBLE);
			Animation circle_anim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
			mLoading.setAnimation(circle_anim);
		}
	}
	
	/**
	 * Continue broadcasts PLAY.NOWIFI, while Stop only dismisses the dialog.
	 */
	private void showNoWifiDialog(){
        final NoticeDialog2 dialog = new NoticeDialog2(getContext());
        dialog.setTitle(R.string.notice2);
        dialog.setMessageRes(R.string.str_play_dialog_msg);
        dialog.setFirstButton(getResources().getString(R.string.manager_continue),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        intent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY.NOWIFI");
                        context.sendBroadcast(intent);
                    }
                });
        dialog.setSecondButton(getResources().getString(R.string.stop),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

	
	/**
	 * Requests the opposite of the current zaned state. On success the count moves by one in the
	 * same direction and shows the plain number; on error a toast appears and neither the count
	 * nor the state changes.
	 */
	private void toggleZan(long neighbourId){
	    NightTalkHelper.requestZan("NightTalkMainActivity", neighbourId, !zaned, new ApiRequest.ObjectListener() {
            @Override
            public void onSuccess(NetResponse response) {
                super.onSuccess(response);
                // zaned still holds the old state here, so false means a like was just added,
                // which plays the animation and adds one.
                if (!zaned) {
                    playZanAnimation();
                    mTvNightClick.setText(String.valueOf(currentItem.zanCount += 1));
                } else {
                    mTvNightClick.setText(String.valueOf(currentItem.zanCount -= 1));
                }
                zaned = !zaned;
                currentItem.zaned = zaned;
                mIvZan.setImageResource(zaned ? R.drawable.icon_night_zaned_big :R.drawable.icon_night_zan_big);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                CalendarUtils.showToast(getContext(), "稍后再试");
            }

        });
    }
    /**
     * tv_anim is shown for the animation and hidden when it ends, which then offers the share
     * hint.
     */
    private void playZanAnimation(){
        final View view = findViewById(R.id.tv_anim);
        view.setVisibility(View.VISIBLE);
        Animation anima = AnimationUtils.loadAnimation(getContext(), R.anim.zan_anim);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                showShareHint();
            }
        });
        view.startAnimation(anima);
    }

    /**
     * Shows at most once per day under the night_share_hint key, picking one of three images at
     * random, e.g. nextInt(3) returning 2 picks the third. The day is marked and the 5 s hide is
     * scheduled even when the image view is missing.
     */
    private void showShareHint(){
        AppPreferences appPreferences = AppPreferences.getInstance(getContext());
        if(!appPreferences.isToday("night_share_hint")) {
            int[] shareRes = {R.drawable.night_share_hint1, R.drawable.night_share_hint2, R.drawable.night_share_hint3};
            int num = new Random().nextInt(shareRes.length);
            ImageView ivShareHint = (ImageView) findViewById(R.id.iv_share_hint);
            if(ivShareHint != null){
                ivShareHint.setVisibility(VISIBLE);
                ivShareHint.setImageResource(shareRes[num]);
                handler.removeCallbacks(hideShareHintTask);
            }
            appPreferences.saveToday("night_share_hint");
            handler.postDelayed(hideShareHintTask, 5000);
        }
    }

    /**
     * Any touch reaching this view hides a visible share hint early and cancels its timed hide;
     * the event is then handled as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ImageView ivShareHint = (ImageView) findViewById(R.id.iv_share_hint);
        if(ivShareHint != null && ivShareHint.getVisibility() == VISIBLE){
            ivShareHint.setImageResource(0);
            ivShareHint.setVisibility(GONE);
            if(handler != null) {
                handler.removeCallbacks(hideShareHintTask);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Timed hide for the share hint; setting resource 0 drops the drawable as well as hiding the
     * view.
     */
    Runnable hideShareHintTask = new Runnable() {
        @Override
        public void run() {
            ImageView ivShareHint = (ImageView) findViewById(R.id.iv_share_hint);
            if(ivShareHint != null && ivShareHint.getVisibility() == VISIBLE){
                ivShareHint.setImageResource(0);
                ivShareHint.setVisibility(GONE);
            }
        }
    };

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * EventBus delivers this on the main thread by its name; true adds one discussion and false
     * removes one. Only the item's count changes, and the label shows it the next time
     * setPlayExtend runs for that item.
     */
    public void onEventMainThread(BooleanFlagHolder booleanFlagHolder){
        if(currentItem != null) {
            if(booleanFlagHolder.enabled){
                currentItem.discussCount += 1;
            }else{
                currentItem.discussCount -= 1;
            }
        }
    }

    /**
     * Runs updateProgress, which posts this runnable again, so the refresh repeats every 500 ms
     * until detach clears the handler.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * The next tick is scheduled before any early return, so the loop keeps running while player
     * is null or idle.
     */
    private void updateProgress() {
        try {
            if (handler != null){
                handler.postDelayed(progressUpdater, 500);
            }
            if(player == null ) return;
            
            // Idle leaves the bar and labels as they are.
            if (player.getStatus() == NightAudioPlayer.STATE_IDLE) {
            }else{
                // -1 means the player does not know the duration yet
                int duration = player.getDuration();
                if (duration == -1) {
                    duration = (int) this.duration;
                }
                int playedPosition = player.getCurrentPosition();


                mTvNowProgress.setText(formatTime(playedPosition));
                mTvTotalProgress.setText(formatTime(duration));
                // Max is set before progress so the new position is not clamped to an older,
                // smaller max.
                mMediaProgress.setMax(duration);
                mMediaProgress.setProgress(playedPosition);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item length in milliseconds from bindRadioItem, used when the player reports -1.
     */
    private long duration = 0;

    /**
     * Formats msec as a date and prints its minutes and seconds, e.g. 125000 ms gives "02:05".
     */
    private String formatTime(long msec){
        DateFormat mFormat = new SimpleDateFormat( "mm:ss", Locale.getDefault());
        String time = mFormat.format(new Date(msec));
        return  time;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Once prepared, the spinner goes away and the labels, bar and button are refreshed from the
     * player.
     */
    @Override
    public void onPrepared() {
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
        updateProgress();
        updatePlayButton();
    }

    /**
     * Closes the history dialog only if one is open.
     */
    public void onDismissHistory() {
        if(historyDialog != null && historyDialog.isShowing()){
            historyDialog.dismiss();
        }
    }

    @Override
    public void onBufferStart() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_anim));
    }

    @Override
    public void onBufferEnd() {
        mLoading.setVisibility(View.GONE);
        mLoading.clearAnimation();
    }

    @Override
    public void onPlayPaused() {
        updatePlayButton();
    }

    @Override
    public void onPlayStopped() {
        updatePlayButton();
    }

    /**
     * Shows the item with the history button hidden, then broadcasts PLAY.SPECIAL with the bean as
     * an extra; a null item does nothing.
     */
    public void playSpecialItem(RadioItemBean radioItemBean){
        if (radioItemBean == null) {
            return;
        }
        bindRadioItem(radioItemBean, false);
        Intent intent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY.SPECIAL");
        intent.putExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY.SPECIAL", radioItemBean);
        context.sendBroadcast(intent);
    }

    /**
     * Idle and paused show the play icon; every other status, including the loading ones, shows
     * the pause icon and counts as playing. Without a player nothing changes.
     */
    private void updatePlayButton(){
        if(player != null){
            int status =  player.getStatus();
            // statuses 1 and 4 are not playing
            if (status == NightAudioPlayer.STATE_IDLE || status == NightAudioPlayer.STATE_PAUSED) {
                mImgPlay.setImageResource(R.drawable.icon_bofang);
                playing = false;
            }else{
                mImgPlay.setImageResource(R.drawable.icon_zanting);
                playing = true;
            }
        }
    }

    /**
     * Refreshes only a dialog that is already showing, and only once the player is known.
     */
    private void refreshHistoryDialog(){
        if(player != null){
            if(historyDialog != null && historyDialog.isShowing()){
                historyDialog.setGifPlaying(playing);
                historyDialog.refresh();
            }
        }
    }

    /**
     * Leaves the total time, the bar maximum and the item in place.
     */
    public void resetProgress() {
        mMediaProgress.setProgress(0);
        mLoading.setVisibility(View.GONE);
        mImgPlay.setImageResource(R.drawable.icon_bofang);
        playing = false;
        mTvNowProgress.setText(formatTime(0));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Seeking happens once, on release, because onProgressChanged does nothing; out-of-range
     * positions are ignored.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(player !=null){
           int position = seekBar.getProgress();
           if(position >= 0 && position <= seekBar.getMax()){
               player.seekTo(position);
           }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a view that was detached rebinds, since init already bound and registered for the
        // first attach.
        if (detached) {
            detached = false;
            // The listener and the progress loop come back through onPlayerReady on reconnect.
            bindPlayService(context);
            registerActionReceiver();
        }
    }

    /**
     * From API 33 the receiver is registered as not exported, so it gets only broadcasts sent from
     * this app.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY");
        filter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEX_UI");
        filter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE");
        filter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.WIFI.DIALOG");
        filter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NOTIFY.STATUS");
        filter.addAction("action_unbind_service");
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(actionReceiver, filter);
        }
    }

    /**
     * Undoes the attach-time setup: the player listener, the service binding, the receiver and
     * every pending handler task, including the progress loop and the share-hint hide.
     * unregisterReceiver throws if the receiver is not registered, so each detach must follow a
     * registration in init or onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        if(player !=null){
            player.removeListener(this);
        }
        if(serviceConnection != null){
            context.unbindService(serviceConnection);
        }
        context.unregisterReceiver(actionReceiver);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    public void setHistoryPoint(boolean isVipTime) {
        // Shows or hides the dot on the history button.
        mImgHistory.showPoint(isVipTime);
    }

    public void setHistoryVisible(boolean isVipTime) {
        // Shows or hides the history button itself, independent of bindRadioItem's isCurrentMode
        // choice until the next bind.
        mImgHistory.setVisibility(isVipTime ? View.VISIBLE : View.GONE);

    }
}
