/*
 * Binds single items through MineUgcAdapter and checks the views of the holder it makes. A
 * placeholder must show only its empty layout. A birthday and a task must get their titles, and a
 * task two days ahead must get day and hour unit labels. Each test goes through the bind helper,
 * which gives the adapter a one-item list, creates the holder for position 0 with a horizontal
 * RecyclerView as parent, and binds it.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cards of upcoming items: each is bound with its title and countdown. */
@RunWith(RobolectricTestRunner.class)
public class MineUgcAdapterTest {

    @Test
    public void aPlaceholderCardShowsOnlyTheEmptyLayout() {
        EcalendarTableDataBean empty = new EcalendarTableDataBean();
        // With isEmptyItem set, the empty layout must be visible and the content layout gone.
        empty.isEmptyItem = true;
        MineUgcAdapter.MineUgcHolder holder = bind(empty);
        assertEquals(View.VISIBLE, holder.mUgcEmptyLayout.getVisibility());
        assertEquals(View.GONE, holder.mUgcContentLayout.getVisibility());
    }

    @Test
    public void aLunarBirthdayCardIsBound() {
        EcalendarNoticeLightBean birthday = new EcalendarNoticeLightBean();
        // lineType 2 with subCatId 1003, isNormal 0 and the second start date fields set is the
        // case this test names a lunar birthday.
        birthday.lineType = 2;
        birthday.subCatId = 1003;
        birthday.title = "外婆";
        birthday.isNormal = 0;
        birthday.startYear2 = 2027;
        birthday.startMonth2 = 8;
        birthday.startDate2 = 15;
        // Only the end of the title is compared, so whatever the adapter puts before the name is
        // left open.
        assertTrue(bind(birthday).mUgcTitleTxt.getText().toString().endsWith("外婆 我的生日"));
    }

    @Test
    public void aTaskCardIsTitledWithItsName() {
        EcalendarTableDataBean task = new EcalendarTableDataBean();
        task.lineType = 3;
        task.title = "开会";
        // The whole title is compared: "距离", then the name, a space and the label "我的日程".
        assertEquals("距离开会 我的日程", bind(task).mUgcTitleTxt.getText().toString());
    }

    @Test
    public void aCountdownOfDaysIsLabelledInDaysAndHours() {
        // The next occurrence is set two days from now. Calendar.MONTH counts from 0, so 1 is
        // added before it is stored in nextMonth.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 2);
        EcalendarTableDataBean task = new EcalendarTableDataBean();
        task.lineType = 3;
        task.nextYear = next.get(Calendar.YEAR);
        task.nextMonth = next.get(Calendar.MONTH) + 1;
        task.nextDate = next.get(Calendar.DATE);
        task.nextHour = next.get(Calendar.HOUR_OF_DAY);
        task.nextMinute = next.get(Calendar.MINUTE);
        MineUgcAdapter.MineUgcHolder holder = bind(task);
        // With about 48 hours to go, the centre unit must read "天" and the right unit "小时".
        assertEquals("天", holder.mUgcCenterTxt.getText().toString());
        assertEquals("小时", holder.mUgcRightTxt.getText().toString());
    }

    private static MineUgcAdapter.MineUgcHolder bind(EcalendarTableDataBean bean) {
        Context context = RuntimeEnvironment.getApplication();
        // A new adapter and list are made for each bind, so no state carries between tests.
        MineUgcAdapter adapter = new MineUgcAdapter(context);
        adapter.setItems(Collections.singletonList(bean));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The holder is created and bound directly, without laying the list out, and view type 0
        // is passed for every bean.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        return (MineUgcAdapter.MineUgcHolder) holder;
    }
}
