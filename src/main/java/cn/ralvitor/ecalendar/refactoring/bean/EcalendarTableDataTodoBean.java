/*
 * Holds one to-do row, parses its extra JSON into a DataTodoBean created on first use, and counts
 * its sub-items.
 */
package cn.ralvitor.ecalendar.refactoring.bean;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean;

public class EcalendarTableDataTodoBean extends EcalendarTableDataBean {
    public int totalCount = 0;
    public int doneCount = 0;
    public DataTodoBean todoData;

    public String getDataStr() {
        if (todoData == null) {
            todoData = new DataTodoBean();
        }
        return todoData.getDataStr();
    }

    @Override
    public void applyExtraData(String json) {
        if(todoData == null){
            todoData = new DataTodoBean();
        }
        todoData.json2DataBean(json);
    }

    /**
     * Both counters are reset first, so repeated calls don't add up; with no bean both stay 0.
     * Example: three children with done values 1, 0 and 1 give totalCount 3 and doneCount 2.
     */
    public void countDone(){
        totalCount = 0;
        doneCount = 0;
        if(todoData!=null){
            totalCount = todoData.list.size();
            if(totalCount!=0){
                for(DataTodoBean.DataSubToDoBean child:todoData.list){
                    if(child.done == 1){
                        doneCount++;
                    }
                }
            }
        }
    }
}
