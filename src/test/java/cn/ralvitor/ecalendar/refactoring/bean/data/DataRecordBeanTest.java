/*
 * Round-trips a saved item's extra data through the JSON text of its data column: the output of
 * getDataStr is read into a fresh bean with json2DataBean, and the fields are compared. It also
 * covers a birthday bean's nested role and contact objects, and input that is not JSON.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The extra data a saved item keeps in its data column, written and read back. */
@RunWith(RobolectricTestRunner.class)
public class DataRecordBeanTest {

    @Test
    public void recordDataSurvivesTheDataColumn() {
        DataRecordBean record = new DataRecordBean();
        // place and peoples, like the birthday bean's role and peoples, are used without being
        // created here, so a new bean must already hold these nested objects.
        record.place.name = "公司";
        PeopleItem p = new PeopleItem();
        p.name = "小王";
        record.peoples.add(p);
        record.advances = new long[]{0, 600};
        record.is_allday = 1;
        record.stop_date = 1700000000000L;

        DataRecordBean read = new DataRecordBean();
        // read starts from a new bean, so every value asserted below can only have come through
        // the text.
        read.json2DataBean(record.getDataStr());

        assertEquals("公司", read.place.name);
        assertEquals("小王", read.peoples.get(0).name);
        assertArrayEquals(new long[]{0, 600}, read.advances);
        assertEquals(1, read.is_allday);
        assertEquals(1700000000000L, read.stop_date);
    }

    @Test
    public void birthdayDataKeepsLeapMonthRoleAndContact() {
        DataFestival4BirBean birthday = new DataFestival4BirBean();
        birthday.isLeapMonth = 1;
        birthday.role.relation_desc = "妈妈";
        birthday.peoples.phone = "13800000000";

        DataFestival4BirBean read = new DataFestival4BirBean();
        read.json2DataBean(birthday.getDataStr());

        assertEquals(1, read.isLeapMonth);
        assertEquals("妈妈", read.role.relation_desc);
        assertEquals("13800000000", read.peoples.phone);
    }

    @Test
    public void brokenTextLeavesTheBeanAsItWas() {
        DataTodoBean todo = new DataTodoBean();
        todo.star = 2;
        // Unparsable text changes nothing: star keeps its 2, and the list stays empty rather than
        // being reset or filled.
        todo.json2DataBean("not json");
        assertEquals(2, todo.star);
        assertEquals(0, todo.list.size());
    }
}
