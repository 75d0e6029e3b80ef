package cn.ralvitor.ecalendar.tools.find.model;

import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.manager.AlarmTimeCalculator;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataTodoBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean;
import cn.ralvitor.ecalendar.tools.find.FindToolManager;
import cn.ralvitor.ecalendar.tools.find.model.bean.FindItemEntity;
import cn.ralvitor.ecalendar.tools.find.model.bean.FindMenuItem;
import cn.ralvitor.ecalendar.tools.find.ui.MineFragment;
import cn.ralvitor.ecalendar.tools.record.RecordItemData;
import cn.ralvitor.ecalendar.tools.record.RecordListBuilder;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FindHomeCardPresenter {
    /**
     * Object.toString adds the identity hash, so each presenter instance gets a different key.
     */
    private final String popInfoKey = "request_pop_info" + toString();
    /**
     * Receives the parsed ad list each time addPopInfo is called.
     */
    private FindToolManager findInfoManager;
    private AppPreferences settingsPreference;
    private CalendarDatabase calendarDatabase;
    /**
     * Not set by the constructor; stays null until setRecordManager is called, and the note,
     * notice and alarm builders call it directly.
     */
    private RecordListBuilder recordManager;
    // Starred todos first, then later times first
    private Comparator<EcalendarTableDataTodoBean> todoComparator = new Comparator<EcalendarTableDataTodoBean>() {
        @Override
        public int compare(EcalendarTableDataTodoBean lhs, EcalendarTableDataTodoBean rhs) {
            if (lhs.todoData == null || rhs.todoData == null) {
            } else if (lhs.todoData.star < rhs.todoData.star) {
                return 1;
            } else if (lhs.todoData.star > rhs.todoData.star) {
                return -1;
            }
            if (lhs.time - rhs.time < 0) {
                return 1;
            } else if (lhs.time == rhs.time) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * All three singletons are built from the application context, so the presenter holds no
     * reference to a screen.
     */
    public FindHomeCardPresenter() {
        findInfoManager = FindToolManager.getInstance(ApplicationManager.appContext);
        settingsPreference = AppPreferences.getInstance(ApplicationManager.appContext);
        calendarDatabase = CalendarDatabase.getInstance(ApplicationManager.appContext);
    }

    /**
     * Must run before loadFindData, because three of its card builders read through this manager.
     */
    public void setRecordManager(RecordListBuilder recordManager) {
        this.recordManager = recordManager;
    }

    /**
     * Parses the raw string with the preferences object and hands the result to FindToolManager in
     * one step; nothing is kept in the presenter.
     */
    public void addPopInfo(String data) {
        AdListBean adListBean = AdListBean.parse(data, settingsPreference);
        findInfoManager.refresh(adListBean);
    }

    /**
     * Both the locked manager and the application ready flag must be true.
     */
    public boolean isPopEnabled() {
        return ApplicationManager.getInstance().getLockedManager().isLocked() && ApplicationManager.getInstance().ready;
    }

    /**
     * The stored key is spelled hasShowFirstSearch, so any code that writes the flag must use that
     * exact key.
     */
    public boolean hasShownFirstSearch() {
        // Returns false until the flag has been stored.
        return AppPreferences.getInstance(ApplicationManager.appContext)
                .getBoolean("hasShowFirstSearch", false);
    }

    /**
     * Builds a new list of nine items on every call, with ids 0 to 8 in display order and labels
     * read from string resources at that moment; the last two numbers of each item are passed
     * through unchanged.
     */
    public List<FindMenuItem> getMenuItems() {
        List<FindMenuItem> items = new ArrayList<>();
        items.add(new FindMenuItem(0, ApplicationManager.appContext.getString(R.string.note_str),
                R.drawable.my_icon_jishi, -1201, 22));
        items.add(new FindMenuItem(1, ApplicationManager.appContext.getString(R.string.task_str),
                R.drawable.my_icon_schedule, -1202, 22));
        items.add(new FindMenuItem(2, ApplicationManager.appContext.getString(R.string.birth),
                R.drawable.my_icon_birthday, -1203, 22));
        items.add(new FindMenuItem(3, ApplicationManager.appContext.getString(R.string.catid_name5),
                R.drawable.wode_icon_jinian, -204, 2));
        items.add(new FindMenuItem(4, ApplicationManager.appContext.getString(R.string.catid_name7),
                R.drawable.wode_icon_clock, -1204, 22));
        items.add(new FindMenuItem(5, ApplicationManager.appContext.getString(R.string.icon23),
                R.drawable.wode_icon_daiban, -1205, 22));
        items.add(new FindMenuItem(6, ApplicationManager.appContext.getString(R.string.album_new_str),
                R.drawable.wode_icon_movies, -201, 2));
        items.add(new FindMenuItem(7, ApplicationManager.appContext.getString(R.string.article_new_str),
                R.drawable.wode_icon_tuwen, -202, 2));
        items.add(new FindMenuItem(8,
                ApplicationManager.appContext.getString(R.string.msg_type_festival), R.drawable.wode_icon_festival,
                -1206, 22));
        return items;
    }

    public void loadFindData(final Callbacks.EmptyListener listener) {
        // Runs on the io scheduler and delivers on the main thread. It emits once and never calls
        // onCompleted, and an exception thrown by a builder reaches onFail. setRecordManager must
        // be called before this.
        Observable.<List<FindItemEntity>>create(emitter -> {
                    List<FindItemEntity> result = new ArrayList<>();
                    // dynamicList holds cards with a timestamp id and gets sorted; staticList
                    // keeps the order in which cards were added.
                    List<FindItemEntity> dynamicList = new ArrayList<>();
                    List<FindItemEntity> staticList = new ArrayList<>();
                    // 1.近期笔记
                    FindItemEntity entity = buildRecordCard();
                    // The record card is added before any sorting, so it leads the list even when
                    // its id is 0.
                    result.add(entity);
                    // 2.笔记
                    entity = buildNoteCard();
                    // An id of 0 means the builder found nothing, so the card is placed after the
                    // time-sorted cards instead of among them.
                    if (entity.getId() == 0) {
                        // With no notes the card is still shown, only after the timed cards.
                        staticList.add(entity);
                    } else {
                        dynamicList.add(entity);
                    }
                    // 3.事件和提醒
                    buildNoticeCards(dynamicList, staticList);
                    // 4.日程提示
                    entity = buildAlarmCard();
                    // The alarm card is sorted with the others only when at least one alarm in it
                    // still rings; otherwise it goes after them even if it has items.
                    if (entity.getId() == 0 || !entity.isSelected()) {
                        // An alarm card whose alarms are all off or already passed today lands
                        // here with its items intact.
                        staticList.add(entity);
                    } else {
                        dynamicList.add(entity);
                    }
                    // 5.将动态卡片加入列表并排序
                    sortCards(dynamicList);
                    // Cards are appended only after sortCards has ordered them by ascending id.
                    result.addAll(dynamicList);
                    // 6.将静态卡片加入列表
                    if (!staticList.isEmpty()) {
                        // Every builder returns a card, so the emitted list always holds six
                        // cards, including empty ones.
                        result.addAll(staticList);
                    }
                    // 7.待办
                    result.add(buildTodoCard());
                    // The whole list is handed over in one emission; callers get no partial
                    // results.
                    emitter.onNext(result);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FindItemEntity>>() {
                    @Override
                    public void onNext(List<FindItemEntity> findItems) {
                        // A null listener is allowed; the result is then dropped.
                        if (listener != null) {
                            listener.onSuccess(findItems);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception from a builder, such as a null recordManager, ends up here
                        // on the main thread.
                        if (listener != null) {
                            listener.onFail(e);
                        }
                    }
                });
    }

    /**
     * Takes at most the first row of queryRecentNotes and maps it to a bean; the card id becomes
     * that row's time column, or stays 0 when there is no row.
     */
    private FindItemEntity buildRecordCard() {
        FindItemEntity entity = new FindItemEntity(0);
        List<EcalendarTableDataBean> list = new ArrayList<>();
        // Columns are read by position, so they depend on the column order of queryRecentNotes.
        // Only update_time is looked up by name.
        Cursor cursor = calendarDatabase.queryRecentNotes(1);
        if (cursor != null) {
            // Both checks are needed: an empty cursor skips the mapping, and moveToFirst positions
            // the cursor before any column is read.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                int type = cursor.getInt(5);
                int catId = cursor.getInt(8);
                int dataId = cursor.getInt(28);
                // createBean picks the bean class from the row's type and dataId, which the cast
                // further down relies on.
                EcalendarTableDataBean dataBean = EcalendarDateHelper.createBean(type, dataId);
                dataBean.eventId = cursor.getInt(0);
                dataBean.serverId = cursor.getString(1);
                dataBean.flag = cursor.getInt(2);
                dataBean.isSync = cursor.getInt(3);
                dataBean.lineType = type;
                dataBean.title = cursor.getString(6);
                // Column 6 is read twice so that subtitle holds the stored title even after title
                // is replaced below.
                dataBean.subtitle = cursor.getString(6);
                dataBean.note = cursor.getString(7);
                dataBean.catId = catId;
                dataBean.subCatId = dataId;
                // A blank title falls back to the category name from subCatId. subtitle was set
                // before this, so it keeps the raw title.
                dataBean.title =
                        TextUtils.isEmpty(dataBean.title.trim()) ? CalendarUtils.getCategoryName(ApplicationManager.appContext,
                                dataBean.subCatId) : dataBean.title;
                dataBean.isRing = cursor.getInt(9);
                dataBean.isNormal = cursor.getInt(11);
                dataBean.startYear = cursor.getInt(12);
                dataBean.startMonth = cursor.getInt(13);
                dataBean.startDate = cursor.getInt(14);
                dataBean.startHour = cursor.getInt(15);
                dataBean.startMinute = cursor.getInt(16);
                dataBean.advanceMillis = cursor.getLong(22);
                dataBean.cycle = cursor.getInt(23);
                dataBean.cycleWeek = cursor.getInt(24);
                dataBean.data = cursor.getString(25);
                dataBean.otherData = cursor.getString(26);
                dataBean.time = cursor.getLong(27);
                dataBean.star = cursor.getInt(31);
                dataBean.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                // Runs after data is assigned, because it takes that string as input.
                dataBean.applyExtraData(dataBean.data);
                // For line types 8 and 1, createBean must have returned an
                // EcalendarTableDataRecordBean, or this cast throws.
                if (dataBean.lineType == 8 || dataBean.lineType == 1) {
                    ((EcalendarTableDataRecordBean) dataBean).formatTextWithTitle();
                }
                list.add(dataBean);
            }
            // Closed once the single row has been read; the cursor is not reused.
            cursor.close();
        }

        if (!list.isEmpty()) {
            // The id is the row's stored time, so this card's timestamp comes straight from the
            // database.
            entity.setId(list.get(0).time);
        }
        entity.setItems(list);

        return entity;
    }

    /**
     * Takes items from loadEventsWithLimit with a limit argument of 2, skips null entries and
     * entries without tableData, and derives the card id from the first item's start date and
     * time.
     */
    private FindItemEntity buildNoteCard() {
        FindItemEntity entity = new FindItemEntity(1);
        List<EcalendarTableDataBean> list = new ArrayList<>();

        ArrayList<RecordItemData> notes = new ArrayList<>();
        recordManager.loadEventsWithLimit(notes, 2);
        if (!notes.isEmpty()) {
            for (RecordItemData note : notes) {
                if (note != null && note.tableData != null) {
                    list.add(note.tableData);
                }
            }
        }

        if (!list.isEmpty()) {
            EcalendarTableDataBean dataBean = list.get(0);
            // getInstance starts from the current moment, so any field not set below keeps its
            // current value.
            Calendar calendar = Calendar.getInstance();
            // isNormal 1 means the stored fields are used as they are. Any other value converts
            // them with nongliToGongli, whose slots 0 to 2 hold year, month and day.
            if (dataBean.isNormal == 1) {
                // Calendar months are 0-based, so a stored month 3 becomes 2. Seconds are zeroed,
                // but milliseconds keep the value from getInstance.
                calendar.set(dataBean.startYear, dataBean.startMonth - 1, dataBean.startDate, dataBean.startHour,
                        dataBean.startMinute, 0);
            } else {
                CnNongLiManager nongLiManager = new CnNongLiManager();
                long[] resultTime = nongLiManager.nongliToGongli(dataBean.startYear, dataBean.startMonth,
                        dataBean.startDate, false);
                // The converted month gets the same shift to the 0-based Calendar month as the
                // stored one.
                calendar.set((int) resultTime[0], (int) resultTime[1] - 1, (int) resultTime[2], dataBean.startHour,
                        dataBean.startMinute, 0);
            }
            // Left at 0 when no note was loaded, which moves this card to the untimed group.
            entity.setId(calendar.getTimeInMillis());
        }

        entity.setItems(list);
        return entity;
    }

    /**
     * One loadNoticeItems call fills both the event card and the reminder card, and each card is
     * then put into the timed or untimed list by its id.
     */
    private void buildNoticeCards(List<FindItemEntity> dynamicList, List<FindItemEntity> staticList) {
        FindItemEntity eventCardEntity = new FindItemEntity(2);
        List<EcalendarTableDataBean> eventList = new ArrayList<>();

        FindItemEntity reminderCardEntity = new FindItemEntity(3);
        List<EcalendarTableDataBean> reminderList = new ArrayList<>();

        ArrayList<RecordItemData> loadResult = new ArrayList<>();
        // The results are filtered by subCatId below, so one load serves both cards.
        recordManager.loadNoticeItems(loadResult);
        if (!loadResult.isEmpty()) {
            for (RecordItemData note : loadResult) {
                if (note != null && note.tableData != null) {
                    // Category 1003 feeds the event card and 1004 or 1005 the reminder card, each
                    // capped at two items. Other categories and any items past the cap are
                    // dropped.
                    if (note.tableData.subCatId == 1003 && eventList.size() < 2) {
                        eventList.add(note.tableData);
                    } else if ((note.tableData.subCatId == 1004
                            || note.tableData.subCatId == 1005) && reminderList.size() < 2) {
                        reminderList.add(note.tableData);
                    }
                }
            }
        }

        // Only the reminder card uses this format; the event card builds its time with Calendar
        // instead.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        if (!eventList.isEmpty()) {
            // Items in these lists must be EcalendarNoticeLightBean, or this cast throws.
            EcalendarNoticeLightBean noticeLightBean = (EcalendarNoticeLightBean) eventList.get(0);
            Calendar calendar = Calendar.getInstance();
            // The event card reads the fields with the 2 suffix, not the startYear fields used by
            // the note card.
            if (noticeLightBean.isNormal == 1) {
                calendar.set(noticeLightBean.startYear2, noticeLightBean.startMonth2 - 1, noticeLightBean.startDate2,
                        noticeLightBean.startHour2, noticeLightBean.startMinute2, 0);
            } else {
                // Unlike the note card, this passes ringOn as the last argument to nongliToGongli.
                CnNongLiManager nongLiManager = new CnNongLiManager();
                long[] resultTime = nongLiManager.nongliToGongli(noticeLightBean.startYear2, noticeLightBean.startMonth2
                        , noticeLightBean.startDate2, noticeLightBean.ringOn);
                calendar.set((int) resultTime[0], (int) resultTime[1] - 1, (int) resultTime[2],
                        noticeLightBean.startHour2, noticeLightBean.startMinute2, 0);
            }
            // The event card's timestamp comes from its first item only; a second item has no
            // effect on sorting.
            eventCardEntity.setId(calendar.getTimeInMillis());
        }
        eventCardEntity.setItems(eventList);

        if (!reminderList.isEmpty()) {
            // Only the first reminder decides the card's id.
            EcalendarNoticeLightBean noticeLightBean = (EcalendarNoticeLightBean) reminderList.get(0);
            // The string is built from unpadded numbers, e.g. year 2024, month 3, date 5 at 8:07
            // gives "2024-3-5 8:7"; SimpleDateFormat still parses single digits against MM, dd, HH
            // and mm.
            reminderCardEntity.setId(DateUtil.parseTimeWithFormat(
                    noticeLightBean.lunarYear + "-" + noticeLightBean.lunarMonth + "-" + noticeLightBean.lunarDate
                            + " " + noticeLightBean.startHour2 + ":" + noticeLightBean.startMinute2, sdf));
        }
        reminderCardEntity.setItems(reminderList);

        // A card goes to staticList exactly when its id is 0, so a card whose time resolves to 0
        // is treated as having no data.
        if (eventCardEntity.getId() == 0) {
            staticList.add(eventCardEntity);
        } else {
            dynamicList.add(eventCardEntity);
        }

        if (reminderCardEntity.getId() == 0) {
            staticList.add(reminderCardEntity);
        } else {
            dynamicList.add(reminderCardEntity);
        }
    }

    /**
     * Computes a next-remind timestamp for every loaded alarm, puts ringing ones ahead of the
     * others, keeps two, and marks the card selected when any alarm still rings.
     */
    private FindItemEntity buildAlarmCard() {
        FindItemEntity entity = new FindItemEntity(4);
        List<EcalendarTableDataBean> dataBeans = new ArrayList<>();
        // The result is used without a null check, so loadAlarms must return a list, even an empty
        // one.
        List<EcalendarTableDataAlarmBean> list = recordManager.loadAlarms();

        List<EcalendarTableDataBean> ringList = new ArrayList<>();
        List<EcalendarTableDataBean> noRingList = new ArrayList<>();
        boolean isRing = false;
        if (!list.isEmpty()) {
            // One Calendar is reused for every alarm; each set call overwrites all fields except
            // milliseconds.
            Calendar calendar = Calendar.getInstance();
            for (EcalendarTableDataAlarmBean dataAlarmBean : list) {
                if (dataAlarmBean != null) {
                    // Months are stored 1-based, so nextMonth2 of 3 is passed as 2.
                    calendar.set(dataAlarmBean.nextYear2, dataAlarmBean.nextMonth2 - 1, dataAlarmBean.nextDate2,
                            dataAlarmBean.nextHour2, dataAlarmBean.nextMinute2, 0);
                    // The next fields give the time of the next alarm, and the card id is taken
                    // from the first kept item.
                    dataAlarmBean.nextRemindTimeMills = calendar.getTimeInMillis();

                    // Ringing alarms that have not already passed today go first, so the two kept
                    // items prefer them. isRing tells the caller whether any such alarm exists.
                    if (dataAlarmBean.isRing != 0 && !dataAlarmBean.isTodayAlarmButPassed) {
                        isRing = true;
                        ringList.add(dataAlarmBean);
                    } else {
                        noRingList.add(dataAlarmBean);
                    }
                }
            }
        }

        // Ringing alarms first, then the rest, each group in the order loadAlarms returned it.
        dataBeans.addAll(ringList);
        dataBeans.addAll(noRingList);

        // With three ringing and one silent alarm, the two kept are ringing; with three silent
        // alarms, the first two silent ones are kept and isRing stays false.
        if (!dataBeans.isEmpty() && dataBeans.size() > 2) {
            dataBeans = dataBeans.subList(0, 2);
        }

        if (!dataBeans.isEmpty()) {
            // Every item came from the alarm list, so the first one can be read back as an alarm
            // bean for its timestamp.
            entity.setId(((EcalendarTableDataAlarmBean) dataBeans.get(0)).nextRemindTimeMills);
        }

        entity.setItems(dataBeans);
        // loadFindData reads this flag to decide whether the alarm card joins the sorted cards.
        entity.setSelected(isRing);

        return entity;
    }

    private FindItemEntity buildTodoCard() {
        FindItemEntity entity = new FindItemEntity(5);
        List<EcalendarTableDataTodoBean> todoList = new ArrayList<>();
        Cursor cursor = calendarDatabase.queryTableByCategory(4001);
        if (cursor != null) {
            todoList.clear();
            // Columns are looked up by name here, so this method does not depend on the column
            // order of the query.
            int colIndexId = cursor.getColumnIndex("id");
            int colIndexSid = cursor.getColumnIndex("sid");
            int colIndexFlag = cursor.getColumnIndex("flag");
            int colIndexIsSyn = cursor.getColumnIndex("isSyn");
            int colIndexIsRing = cursor.getColumnIndex("isRing");
            int colIndexTitle = cursor.getColumnIndex("title");
            int colCatId = cursor.getColumnIndex("catId");
            int colData = cursor.getColumnIndex("data");
            int colTime = cursor.getColumnIndex("time");
            int colSY = cursor.getColumnIndex("syear");
            int colSM = cursor.getColumnIndex("smonth");
            int colSD = cursor.getColumnIndex("sdate");
            int colSH = cursor.getColumnIndex("shour");
            int colSMi = cursor.getColumnIndex("sminute");
            int colNY = cursor.getColumnIndex("nyear");
            int colNM = cursor.getColumnIndex("nmonth");
            int colND = cursor.getColumnIndex("ndate");
            int colNH = cursor.getColumnIndex("nhour");
            int colNMi = cursor.getColumnIndex("nminute");
            int colIsNormal = cursor.getColumnIndex("isNormal");
            int colSubCatId = cursor.getColumnIndex("sub_catid");
            int colIsStar = cursor.getColumnIndex("star");
            // The cursor starts before the first row, so moveToNext visits every row once.
            while (cursor.moveToNext()) {
                EcalendarTableDataTodoBean dataBean = new EcalendarTableDataTodoBean();
                dataBean.eventId = cursor.getInt(colIndexId);
                dataBean.serverId = cursor.getString(colIndexSid);
                dataBean.catId = cursor.getInt(colCatId);
                dataBean.flag = cursor.getInt(colIndexFlag);
                dataBean.isSync = cursor.getInt(colIndexIsSyn);
                dataBean.isRing = cursor.getInt(colIndexIsRing);
                dataBean.title = cursor.getString(colIndexTitle);

                dataBean.data = cursor.getString(colData);

                dataBean.time = cursor.getLong(colTime);

                dataBean.startYear = cursor.getInt(colSY);
                dataBean.startMonth = cursor.getInt(colSM);
                dataBean.startDate = cursor.getInt(colSD);
                dataBean.startHour = cursor.getInt(colSH);
                dataBean.startMinute = cursor.getInt(colSMi);

                dataBean.nextYear = cursor.getInt(colNY);
                dataBean.nextMonth = cursor.getInt(colNM);
                dataBean.nextDate = cursor.getInt(colND);
                dataBean.nextHour = cursor.getInt(colNH);
                dataBean.nextMinute = cursor.getInt(colNMi);

                dataBean.isNormal = cursor.getInt(colIsNormal);
                dataBean.subCatId = cursor.getInt(colSubCatId);
                dataBean.star = cursor.getInt(colIsStar);

                dataBean.applyExtraData(dataBean.data);
                if (dataBean.todoData.isDone == 0) {
                    todoList.add(dataBean);
                }
            }
            Collections.sort(todoList, todoComparator);
            cursor.close();
        }
        if (!todoList.isEmpty() && todoList.size() > 2) {
            // subList returns a view backed by the sorted list; it is copied when set on the card
            // below.
            todoList = todoList.subList(0, 2);
        }
        if (!todoList.isEmpty()) {
            entity.setId(todoList.get(0).time);
        }
        entity.setItems(new ArrayList<>(todoList));
        return entity;
    }

    /**
     * type 1 sets the done status and applies it to every subtask, type 2 sets the star value, and
     * any other type only refreshes the common fields; the bean is then written and queued for
     * sync.
     */
    public void updateTodo(EcalendarTableDataTodoBean bean, int type, int status) {
        // flag, lineType and subCatId are overwritten with fixed values before the write, and the
        // same values are passed to saveNoticeAndSync below.
        bean.flag = 6;
        bean.lineType = 4;
        bean.subCatId = 4001;
        bean.updateTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // The five-argument set leaves seconds and milliseconds at the current time's values.
        calendar.set(bean.startYear, bean.startMonth - 1, bean.startDate, bean.startHour, bean.startMinute);
        // time is recomputed from the start fields, so a changed start date changes the stored
        // time too.
        bean.time = calendar.getTimeInMillis();

        if (type == 1) {
            bean.todoData.isDone = status;
            if (bean.todoData.isDone == 0) {
                for (DataTodoBean.DataSubToDoBean subToDoBean : bean.todoData.list) {
                    subToDoBean.done = 0;
                }
            } else {
                for (DataTodoBean.DataSubToDoBean subToDoBean : bean.todoData.list) {
                    subToDoBean.done = 1;
                }
                bean.isRing = 0;
            }
        } else if (type == 2) {
            bean.todoData.star = status;
        }
        // Resetting isSync to 0 before the write leaves the row marked as changed locally.
        bean.isSync = 0;
        bean.data = bean.getDataStr();
        calendarDatabase.updateTableData(bean);
        // Sync is requested only after the database write, so it works from the updated row.
        CalendarRefreshManager.getInstance(ApplicationManager.appContext)
                .saveNoticeAndSync(bean.eventId, bean.flag, bean.lineType, bean.subCatId, false, MineFragment.class.getName());
    }

    /**
     * Toggles an alarm's ring state, writes it and starts a sync, all inside one try so a failure
     * is logged instead of thrown.
     */
    public void updateAlarm(EcalendarTableDataAlarmBean ecalendarTableDataAlarmBean) {
        try {
            ecalendarTableDataAlarmBean.flag = 6;
            ecalendarTableDataAlarmBean.isSync = 0;
            // Toggles the alarm: one that would still ring becomes 0, and any other becomes 2.
            ecalendarTableDataAlarmBean.isRing = (ecalendarTableDataAlarmBean.isRing != 0 && !ecalendarTableDataAlarmBean.isTodayAlarmButPassed) ? 0 : 2;

            // An alarm that has already passed today is moved to today's date and its next remind
            // time recalculated, e.g. "2024-3-5" with "8:7". The whole row is written. Other
            // alarms only get their flag, sync and ring columns updated.
            if (ecalendarTableDataAlarmBean.isTodayAlarmButPassed) {
                // Slots 0, 1 and 2 are used as year, month and day for both the start and next
                // fields.
                int[] todayDate = CalendarUtils.getCurrentDateTime();
                ecalendarTableDataAlarmBean.startYear = todayDate[0];
                ecalendarTableDataAlarmBean.nextYear = todayDate[0];
                ecalendarTableDataAlarmBean.startMonth = todayDate[1];
                ecalendarTableDataAlarmBean.nextMonth = todayDate[1];
                ecalendarTableDataAlarmBean.startDate = todayDate[2];
                ecalendarTableDataAlarmBean.nextDate = todayDate[2];

                String alarmDateStr = new StringBuilder().append(ecalendarTableDataAlarmBean.nextYear).append("-").append(ecalendarTableDataAlarmBean.nextMonth).append("-").append(ecalendarTableDataAlarmBean.nextDate).toString();
                String alarmTimeStr = new StringBuilder().append(ecalendarTableDataAlarmBean.startHour).append(":").append(ecalendarTableDataAlarmBean.startMinute).toString();
                // The remind time is recalculated from the new date strings, so the next ring
                // falls on today's date at the stored start time.
                ecalendarTableDataAlarmBean.nextRemindTimeMills = AlarmTimeCalculator.calcRemindTime(1, alarmDateStr, alarmTimeStr, false);

                // The full bean is written because the date fields changed as well.
                calendarDatabase.updateTableData(ecalendarTableDataAlarmBean);
            } else {
                // Only three columns change here, so other fields of the bean are not written.
                calendarDatabase.updateFlagSyncRing(ecalendarTableDataAlarmBean.eventId,
                        ecalendarTableDataAlarmBean.flag, ecalendarTableDataAlarmBean.isSync, ecalendarTableDataAlarmBean.isRing);
            }

            // Runs for both branches, after the write and before the sync request.
            calendarDatabase.refreshOtherData(ecalendarTableDataAlarmBean.eventId);
            CalendarRefreshManager.getInstance(ApplicationManager.appContext)
                    .saveNoticeAndSync(ecalendarTableDataAlarmBean.eventId, ecalendarTableDataAlarmBean.flag,
                            ecalendarTableDataAlarmBean.lineType, ecalendarTableDataAlarmBean.subCatId, false, MineFragment.class.getName());
        } catch (Exception e) {
            // Exceptions are only logged, so writes made before the failure stay in place and no
            // sync is started.
            Logger.error(e.getMessage());
        }
    }

    /**
     * Orders cards by ascending id, so for a note card with id 1000 and an alarm card with id 500,
     * the alarm card comes first; lists with fewer than two cards are left untouched.
     */
    private void sortCards(List<FindItemEntity> dynamicList) {
        if (dynamicList != null && dynamicList.size() > 1) {
            // Sorts by ascending id, so the card with the earliest timestamp comes first.
            Collections.sort(dynamicList, (lhs, rhs) -> {
                if (lhs.getId() > rhs.getId()) {
                    return 1;
                }
                return -1;
            });
        }
    }
}
