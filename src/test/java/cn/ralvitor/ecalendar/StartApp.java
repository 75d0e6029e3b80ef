/*
 * Launches the app the way a launcher would and follows its start-up chain against the local test
 * server. The server is started first so that every request the app makes goes to it. The launcher
 * intent is resolved from the package manager, and each activity is built through the Robolectric
 * lifecycle. After each activity starts, the loop advances the main looper, clicks any consent
 * dialog, and reads the application shadow's queue of started activities to find the next one. The
 * last activity shown is then drawn to PNG files, its visible texts are printed, and, if it has a
 * public selectTab(int), that is done again for each tab.
 */
package cn.ralvitor.ecalendar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the server stand-in (stubs/cn/ralvitor/stubserver) and then the app as a launcher would: the manifest's MAIN/LAUNCHER activity, then every activity
 * start-up hands on to, giving the first-run consent on the way. It saves a PNG of the last
 * window (target/start-app.png, and target/start-app-tabN.png for each tab of the tab host) and
 * prints the texts shown.
 *
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void startApp() throws Exception {
        // The app's server: the stand-in in stubs/, on a free port of this machine.
        StubScreens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Grants everything the manifest requests, so permission checks at start-up pass without
        // any prompt.
        shadowOf(app).grantPermissions(requestedPermissions(app));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // The ternary turns an empty result into null, so the assertion fails with this message
        // instead of get(0) throwing IndexOutOfBoundsException.
        assertNotNull("no launcher activity in the manifest", found.isEmpty() ? null : found.get(0));
        // Sets an explicit component because start() loads the activity class by that component's
        // class name.
        launch.setClassName(app, found.get(0).activityInfo.name);
        System.out.println("launcher: " + launch.getComponent().getClassName());

        Activity current = start(launch);
        // At most six hand-offs, so a chain of activities that keeps starting others cannot loop
        // forever.
        for (int hop = 0; hop < 6; hop++) {
            // Runs main-looper tasks that fall due within 2 s of looper time, such as delayed
            // posts of a splash screen, before looking for the dialog.
            idle(2);
            giveConsent(current);
            // Gives the click's effects, including a delayed start of the next activity, 4 s of
            // looper time to run.
            idle(4);
            // Taking the intent removes it from the shadow's queue; null means start-up handed on
            // to nothing.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("hands on to: " + next.getComponent().getClassName());
            current = start(next);
        }
        idle(2);
        System.out.println("shown: " + current.getClass().getName());
        save(current, new File("target/start-app.png"));
        printTexts(current);

        // The method found must be public, because getMethods lists only public ones, and may be
        // inherited.
        Method selectTab = findMethod(current.getClass(), "selectTab");
        if (selectTab != null) {
            // Six tabs are tried whatever the real count is; an index with no tab ends up in the
            // catch below.
            int tabs = 6;
            for (int tab = 0; tab < tabs; tab++) {
                System.out.println("== tab " + tab);
                try {
                    // Method.invoke wraps whatever the method throws in InvocationTargetException,
                    // which is why rootCause unwraps it.
                    selectTab.invoke(current, tab);
                    settle();
                    save(current, new File("target/start-app-tab" + tab + ".png"));
                    printTexts(current);
                } catch (Throwable e) {
                    System.out.println("tab " + tab + " failed: " + rootCause(e));
                }
            }
        }
    }

    /**
     * requestedPermissions is null when the manifest asks for none, so an empty array is returned
     * instead.
     */
    private static String[] requestedPermissions(Application app) throws Exception {
        String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        return perms == null ? new String[0] : perms;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The unchecked cast holds only if the named class extends Activity; Class.forName throws
        // if the class is not on the classpath.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void idle(int seconds) {
        // Moves the paused main looper's clock forward and runs the tasks due in that span; no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The tab's requests to the stub server run on other threads: lets them answer in real time. */
    private static void settle() throws InterruptedException {
        // Six rounds of 500 ms real sleep and 1 s of looper time give background threads about 3 s
        // of wall time to post back.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(500);
            idle(1);
        }
    }

    /** The first-run privacy dialog: press its agree button ("tv_ok"). */
    private static void giveConsent(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        // getIdentifier returns 0 when there is no such id, and the loop then clicks nothing.
        int okId = activity.getResources().getIdentifier("tv_ok", "id", activity.getPackageName());
        // Every dialog fragment that has a view containing that id is clicked, not only the first
        // one.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && okId != 0) {
                View ok = f.getView().findViewById(okId);
                if (ok != null) {
                    System.out.println("consent: " + (ok instanceof TextView ? ((TextView) ok).getText() : "ok"));
                    ok.performClick();
                }
            }
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Uses the display in pixels; for example, 360 dp at xhdpi's density of 2 gives 720 px.
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out the window at exactly screen size means it has a size to draw
        // even if no layout pass has run.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // getAbsoluteFile ensures a relative path still has a parent, so target/ can be created.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + file.getAbsolutePath() + " (" + w + "x" + h + ")");
    }

    private static void printTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("texts: " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Whitespace-only texts are dropped, and the others are stored trimmed.
            if (t != null && t.toString().trim().length() > 0) {
                texts.add(t.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static Method findMethod(Class<?> cls, String name) {
        for (Method m : cls.getMethods()) {
            // Takes the first public method in getMethods order with this name and a single int
            // parameter.
            if (m.getName().equals(name) && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == int.class) {
                return m;
            }
        }
        return null;
    }

    private static Throwable rootCause(Throwable e) {
        // Follows the cause chain to the innermost throwable, for example past an
        // InvocationTargetException.
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e;
    }
}
