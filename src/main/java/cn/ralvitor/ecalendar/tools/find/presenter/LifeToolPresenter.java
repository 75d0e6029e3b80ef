/*
 * Shows the tool groups of a FindToolManager in a FindListView. setLifeDataModel must be called
 * before initLifeToolData; without it, initLifeToolData returns without touching the view.
 */
package cn.ralvitor.ecalendar.tools.find.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.tools.find.FindToolManager;
import cn.ralvitor.ecalendar.tools.find.ToolGroup;
import cn.ralvitor.ecalendar.tools.find.view.FindListView;

import java.util.ArrayList;

public class LifeToolPresenter implements Presenter {

    private FindListView mView;
    private FindToolManager mLifeDataModel;

    public LifeToolPresenter(FindListView view){
        mView = view;
    }

    @Override
    public void clear() {

    }


    public void setLifeDataModel(FindToolManager manager){
        mLifeDataModel = manager;
    }

    public void initLifeToolData() {
        if(mLifeDataModel == null){
            return;
        }
        // Reads the manager's displayGroups field at call time. A null or empty list leaves the
        // view unchanged.
        ArrayList<ToolGroup> groups = mLifeDataModel.displayGroups;
        if(groups != null && !groups.isEmpty()){
            mView.showItems(groups);
        }
    }
}
