package cn.ralvitor.ecalendar.remind;

import android.app.Activity;

/**
 * Loads the record of the reminder page and hands it to the view on the main thread. The cover
 * and tips come from an ad service that this build has no server for, so the page always gets
 * its default content.
 */
public class AlarmRemindPresenter {
    private final AlarmRemindView view;
    private final Activity activity;

    public AlarmRemindPresenter(AlarmRemindView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    /** Runs on a worker thread; a record that no longer exists closes the page. */
    public void loadFestival(int id) {
        RemindHelper.loadRemind(activity, id, false, new RemindListener() {
            @Override
            public void onError(String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.onDataDeleted();
                    }
                });
            }

            @Override
            public void onDataLoaded(final Object obj) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.onDataLoaded(obj);
                        view.showDefaultContent();
                    }
                });
            }
        });
    }

    public void updateTargetTime(long time) {
        showDefault();
    }

    public void updateSubCategory(int subCatId) {
        showDefault();
    }

    private void showDefault() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showDefaultContent();
            }
        });
    }
}
