/*
 * Trampoline screen with no UI of its own: when the app is not in the foreground it starts the
 * ECalendar activity, and it finishes itself in every case.
 */
package cn.ralvitor.ecalendar.module.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.common.ApplicationManager;

public class DialogActivity extends AppCompatActivity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ApplicationManager.getInstance().isInForeground()) {
            startActivity(new Intent(this, ECalendar.class));
        }
        finish();
    }
}
