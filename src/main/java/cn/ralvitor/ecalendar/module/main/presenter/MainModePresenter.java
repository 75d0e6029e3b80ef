/*
 * Tracks the calendar display mode: it reads the stored mode on creation, and on a change it
 * stores the new mode, shows its popup, applies the matching skin and logs a page view. It also
 * asks AlmanacRepository for popup data and passes any result to the PopListener.
 */
package cn.ralvitor.ecalendar.module.main.presenter;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.mine.MinePopBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.module.main.config.AlmanacRepository;
import cn.ralvitor.ecalendar.module.main.view.PopListener;
import cn.ralvitor.ecalendar.settings.skin.SkinManager;

public class MainModePresenter {
    private PopListener popListener;
    private int mode;
    private AlmanacRepository repository;

    public MainModePresenter(PopListener popListener){
        this.popListener = popListener;
        this.repository = new AlmanacRepository();
        // The stored mode, which defaults to 1, is logged as a page view as soon as the presenter
        // exists.
        this.mode = AlmanacRepository.getCalendarMode();
        trackPageView(mode);
    }



    public void setMode(int mode){
        // Repeating the current mode returns before storing, showing a popup, changing the skin or
        // tracking anything.
        if(mode==this.mode){
            Logger.info("current mode is same as new type, so don't change mode");
            return;
        }
        this.mode = mode;
        AlmanacRepository.setCalendarMode(this.mode);
        popListener.showPopAt(this.mode);
        // Modes 1 to 5 each choose one skin; any other value is still stored and tracked but
        // changes no skin.
        if(mode==1){
            SkinManager.applySkin(SkinManager.createYanzhiSkin(), true);
        }else if (mode == 2){
            SkinManager.applySkin(SkinManager.createKonglanSkin(), true);
        }else if(mode==3){
            SkinManager.applySkin(SkinManager.createAlmanacSkin(), true);
        }else if(mode==5){
            SkinManager.applySkin(SkinManager.createMoonSkin(), true);
        }else if(mode==4){
            SkinManager.applySkin(SkinManager.createLuckSkin(), true);
        }
        trackPageView(mode);
    }


    public void loadPopInfo() {
        // The repository hands a status-1000 popup's data to onFailure, so that callback is the
        // one overridden, and a null payload shows nothing.
        repository.loadPopInfo(new Callbacks.ListenerAdapter() {
            @Override
            public void onFailure(Object result) {
                MinePopBean.PopBean popBean = (MinePopBean.PopBean)result;
                if(popBean!=null){
                    popListener.showPop(popBean);
                }
            }
        });
    }

    private void trackPageView(int currentMode){
        // The mode is sent as a negative number, so mode 3 is logged as -3.
        AdEventTracker.trackEvent("page_view", (0 - currentMode), 99, 0, "", "");
    }


}
