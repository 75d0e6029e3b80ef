package cn.ralvitor.ecalendar.tools.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataTodoBean;
import cn.ralvitor.ecalendar.tools.find.model.FindHomeCardPresenter;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TodoJobTest {

    @Test
    public void todoIsAddedListedCheckedOffAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        // addTodo returns the new row id; it is kept so this row can be flagged as deleted further
        // down.
        long id = TodoListFragment.addTodo(app, "买牛奶");
        assertTrue(id > 0);
        TodoListFragment.addTodo(app, "交电费");

        ArrayList<EcalendarTableDataTodoBean> todos = TodoListFragment.loadTodos(app);
        assertEquals(2, todos.size());
        // The order of the first load is not relied on, so the milk item is picked by its title.
        EcalendarTableDataTodoBean milk = todos.get(0).title.equals("买牛奶") ? todos.get(0) : todos.get(1);
        assertEquals(0, milk.todoData.isDone);

        new FindHomeCardPresenter().updateTodo(milk, 1, 1);
        todos = TodoListFragment.loadTodos(app);
        assertEquals("交电费", todos.get(0).title);
        assertEquals("买牛奶", todos.get(1).title);
        assertEquals(1, todos.get(1).todoData.isDone);

        CalendarDatabase.getInstance(app).updateFlagAndSync((int) id, 7, 0, true);
        todos = TodoListFragment.loadTodos(app);
        assertEquals(1, todos.size());
        assertEquals("交电费", todos.get(0).title);
    }

    @Test
    public void todosAreSelectedAndDeletedOnTheListPage() {
        Application app = RuntimeEnvironment.getApplication();
        TodoListFragment.addTodo(app, "买牛奶");
        TodoListFragment.addTodo(app, "交电费");
        // The to-do list as the mine tab's to-do card opens it.
        UGCDataListActivity page = Robolectric.buildActivity(UGCDataListActivity.class,
                new Intent(app, UGCDataListActivity.class).putExtra("intent_pos", 0)).setup().get();
        View selectAll = page.findViewById(R.id.selectAllView);
        // The select-all bar stays hidden until a long press enters selection mode, and hides
        // again after the delete.
        assertFalse(selectAll.isShown());

        // The fragment's page: the input on top, the list below.
        ListView list = (ListView) ((ViewGroup) page.getSupportFragmentManager()
                .findFragmentById(R.id.ll_content).getView()).getChildAt(1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(selectAll.isShown());
        selectAll.performClick();
        page.findViewById(R.id.deleteAllView).performClick();
        assertEquals(0, TodoListFragment.loadTodos(app).size());
        assertFalse(selectAll.isShown());
    }
}
