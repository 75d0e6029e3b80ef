package cn.ralvitor.ecalendar.common;

import java.lang.reflect.Method;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.widget.myWidget_weather;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

/**
 * The app under test: Robolectric uses this class (Test + the manifest's application class) in
 * place of ApplicationManager. After each test the app's event bus is emptied, so the screens a
 * test leaves open no longer hear the next tests' events (each start's holiday download posts a
 * LunarSlot, and every calendar page left behind would reload its month into the next tests).
 * It also waits for the weather widget's refresh threads, whose handler post would otherwise
 * land in the next test's set-up, before that test has an application. And what a holidays
 * download from the server stand-in stored (days off, the festivals as calendar items of
 * sub_catid 998 and 999, the download's version and day stamp) is dropped: the databases and
 * preferences outlive the test application, and the next test starts as a new user would.
 */
public class TestApplicationManager extends ApplicationManager implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        StubScreens.awaitThreadsOf(myWidget_weather.class);
        StubScreens.forgetHolidays();
    }
}
