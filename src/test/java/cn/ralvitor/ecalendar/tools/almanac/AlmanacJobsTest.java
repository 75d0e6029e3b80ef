/*
 * Checks the almanac screens against fixed days. The huangli tab in MainActivity is checked for
 * its title, stem-branch line, yi and ji words, lunar mansion, and next and previous buttons.
 * Other tests cover replacement of an outdated almanac database, the good-day search from word to
 * listed day, the twelve two-hour periods, a lunar leap-month day, the Yellow Emperor era year,
 * and an almanac suggestion bound twice. Screens are built with Robolectric, and their background
 * work runs by idling the main looper or by polling.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import static cn.ralvitor.ecalendar.StubScreens.findView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.AlmanacDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.ui.HuangLiFragment;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs A1 and A3: the huangli tab's day page with its two-hour periods, and the good-day list. */
@RunWith(RobolectricTestRunner.class)
public class AlmanacJobsTest {

    @Test
    public void huangliTabShowsTheDaysYiJiFromTheDatabaseAndMovesBetweenDays() {
        // the app opens the almanac on a day with tab_id 99 and the day (CalendarUtils.setupAlmanacIntent)
        Intent intent = new Intent().putExtra("year", 2026).putExtra("month", 2).putExtra("date", 10);
        // The intent is filled in place, so MainActivity is built from the same object afterwards.
        CalendarUtils.setupAlmanacIntent(RuntimeEnvironment.getApplication(), intent, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // One second of main-looper time lets the huangli fragment load the day before its views
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fragment is found by the tag equal to its class name.
        View page = main.getSupportFragmentManager().findFragmentByTag(HuangLiFragment.class.getName()).getView();
        TextView title = page.findViewById(R.id.title_gtime);
        TextView yi = page.findViewById(R.id.tx_yi);
        TextView ji = page.findViewById(R.id.tx_ji);
        TextView xingXiu = page.findViewById(R.id.ll_xingxiu).findViewById(R.id.tv_value);
        assertEquals("2026年02月10日", title.getText().toString());
        // 2026-02-10, lunar 乙巳 year 腊月廿三, is past 立春 (02-04): a 乙卯 day of the 丙午 year's 庚寅 month
        assertTrue(((TextView) page.findViewById(R.id.tv_year)).getText().toString().startsWith("丙午年 庚寅月 乙卯日[属蛇]"));
        assertEquals("祭祀 祈福 求医 扫舍 沐浴 出行", yi.getText().toString());
        assertEquals("嫁娶 远行 赴任 栽种 开井", ji.getText().toString());
        // a Tuesday: the mansion of 火
        assertEquals("尾火虎", xingXiu.getText().toString());
        // Each arrow click updates the same title and yi views at once, with no idling, so the
        // assertions read them directly.
        page.findViewById(R.id.img_next_date).performClick();
        assertEquals("2026年02月11日", title.getText().toString());
        // 丙辰, and the next mansion
        assertEquals("祭祀 祈福 开市 交易 嫁娶 纳财", yi.getText().toString());
        assertEquals("箕水豹", xingXiu.getText().toString());
        page.findViewById(R.id.img_pre_date).performClick();
        // Two previous clicks from the 11th land on the 9th.
        page.findViewById(R.id.img_pre_date).performClick();
        assertEquals("2026年02月09日", title.getText().toString());
        // the good-day search is shown on this page and opened from it
        assertTrue(page.findViewById(R.id.tv_jiri_search).getWidth() > 0);
        page.findViewById(R.id.tv_jiri_search).performClick();
        assertEquals(QueryYiJiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOlderAlmanacDatabaseOnTheDeviceIsReplacedByTheShippedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shared database is closed first so its file can be replaced underneath it.
        AlmanacDatabase.getInstance(activity).close();
        File file = new File(ThemeColors.appDir + "etouch_ecalendar.db");
        file.delete();
        file.getParentFile().mkdirs();
        // The planted file has version 0 and an empty huangli2012 table. Yi words for 2024-02-10
        // can therefore only come from the shipped database replacing it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE version (id INTEGER PRIMARY KEY, versioncode INTEGER)");
        old.execSQL("INSERT INTO version VALUES (1, 0)");
        old.execSQL("CREATE TABLE huangli2012 (id INTEGER PRIMARY KEY, jx INTEGER, gz INTEGER, yi TEXT, ji TEXT)");
        old.close();
        AlmanacView view = new AlmanacView(activity);
        view.setDate(2024, 2, 10);
        assertEquals("祭祀 祈福 开市 交易 嫁娶 纳财", ((TextView) view.findViewById(R.id.tx_yi)).getText().toString());
    }

    @Test
    public void goodDaysListsTheDaysWhoseYiHoldsTheWord() throws Exception {
        Activity query = Robolectric.buildActivity(QueryYiJiActivity.class).setup().get();
        GridView words = findView(query.getWindow().getDecorView(), GridView.class);
        // Clicking the first word puts it and isYi true into the started intent, which is then
        // reused to build the day list.
        words.performItemClick(words.getAdapter().getView(0, null, words), 0, 0);
        Intent intent = shadowOf(query).getNextStartedActivity();
        assertEquals("嫁娶", intent.getStringExtra("selectedYiji"));
        assertTrue(intent.getBooleanExtra("isYi", false));
        // the search runs from today; from a known day here
        intent.putExtra("year", 2024).putExtra("month", 2).putExtra("date", 10);
        Activity activity = Robolectric.buildActivity(ChooseDayActivity.class, intent).setup().get();
        ListView list = null;
        // Polls up to 100 rounds of 50 ms, idling the main looper, until the list view exists and
        // has an adapter, since the days are filled in after setup.
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list = findView(activity.findViewById(R.id.change_view), ListView.class);
        }
        assertTrue(list.getAdapter().getCount() > 0);
        // 2024-02-10 (满) suits 嫁娶, so it is the first day listed
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("2024年2月10日"));
    }

    @Test
    public void periodsPageShowsEachPeriodsYiJi() {
        Intent intent = new Intent().putExtra("year", 2024).putExtra("month", 2).putExtra("date", 10);
        Activity activity = Robolectric.buildActivity(TimeJiXiongActivity.class, intent).setup().get();
        ListView list = findView(activity.getWindow().getDecorView(), ListView.class);
        // Item 0 is the 子 period. The adapter holds one entry per two-hour period, twelve in all.
        cn.ralvitor.ecalendar.bean.AlmanacBean zi = (cn.ralvitor.ecalendar.bean.AlmanacBean) list.getAdapter().getItem(0);
        // 甲辰 day: the 子 period is 甲子, a 天牢 (black road) period
        assertEquals("甲子时", zi.lunarDate);
        assertEquals("祭祀", zi.yi);
        assertEquals("词讼 出行 开市", zi.ji);
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void aDayInALunarLeapMonthIsNamedByTheLeapMonth() throws Exception {
        // 2023-03-22 is the first day of the leap second month
        Intent intent = new Intent().putExtra("year", 2023).putExtra("month", 3).putExtra("date", 22);
        Activity plain = Robolectric.buildActivity(AlmanacModernChineseActivity.class, intent).setup().get();
        // The leap month is checked by finding its lunar name anywhere in the screen's text.
        assertNotNull(StubScreens.shownText(plain.getWindow().getDecorView(), "闰二月初一"));
        // the good-day list from that day: the day suits 出行
        intent.putExtra("selectedYiji", "出行").putExtra("isYi", true);
        Activity days = Robolectric.buildActivity(ChooseDayActivity.class, intent).setup().get();
        // The lambda yields null until the list exists with an adapter, and yields the list itself
        // after that.
        ListView list = (ListView) StubScreens.waitFor(() -> {
            ListView found = findView(days.findViewById(R.id.change_view), ListView.class);
            return found != null && found.getAdapter() != null ? found : null;
        });
        // The first listed day is the start day itself, written with its weekday and leap-month
        // lunar date.
        assertEquals("2023年3月22日 周三 农历闰二月初一", list.getAdapter().getItem(0).toString());
    }

    @Test
    public void theYellowEmperorYearReadsNoTrailingZero() {
        AlmanacView view = new AlmanacView(Robolectric.buildActivity(Activity.class).setup().get());
        // lunar 2023 is year 4720 of the era
        view.setDate(2023, 3, 22);
        // The expected text ends at 二十 with no 零 after it.
        assertEquals("黄帝纪元四千七百二十年", ((TextView) view.findViewById(R.id.text_daoli)).getText().toString());
    }

    @Test
    public void aSuggestionBoundAgainShowsTheNewEntrysIcon() {
        AlmanacSuggestionView view = new AlmanacSuggestionView(Robolectric.buildActivity(Activity.class).setup().get());
        AlmanacItemEntry entry = new AlmanacItemEntry();
        entry.type = 1;
        entry.titles.add("宜");
        entry.descriptions.add("出行");
        // The same entry is bound twice, with its type changed from 1 to 2 in between, so the icon
        // must follow the second bind. Type 2 expects ic_ji, read back through the drawable's
        // source resource id.
        view.bind(entry);
        entry.type = 2;
        view.bind(entry);
        ImageView icon = (ImageView) ((ViewGroup) view.getRootView().findViewById(R.id.ll_content)).getChildAt(0);
        assertEquals(R.drawable.ic_ji, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
