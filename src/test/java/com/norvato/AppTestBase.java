package com.norvato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import com.norvato.activity.LoginActivity;
import com.norvato.activity.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the backend's replacement on a free loopback port for each test, points the app at it,
 * and runs the app's background tasks inline so that a test sees each answer after settle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The seeded account (stubs/backend/seed.json). */
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected BackendServer server;

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** The app's background tasks, counted from the moment they are handed over. */
    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    @Before
    public void startServer() throws Exception {
        screens.clear();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        server = BackendServer.start(0);
        System.setProperty("norvato.base.url", server.baseUrl());
        // the simulated phone has no IMEI; MainActivity then uses ANDROID_ID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void stopServer() {
        // the screens leave the app's one event bus, as they do when closed
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the test itself
            }
        }
        server.stop();
    }

    /** Waits until the background tasks are done and the main thread has handled their answers. */
    protected static void settle() {
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 3; i++) {
            runDueTasks();
            quiet = running.get() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        runDueTasks();
    }

    /** Runs the main thread's tasks that are due now, at most a bounded number of them. */
    private static void runDueTasks() {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && looper.getNextScheduledTaskTime().toMillis() != 0
                && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
            looper.runOneTask();
        }
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Row position of the list, laid out whole. */
    protected static View row(RecyclerView rv, int position) {
        layout(rv, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out on a screen of the given height. */
    protected static void layout(RecyclerView rv, int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
    }

    /** Drags the list up to its last row as a user does and lets it load what follows. */
    protected static void scrollToEnd(RecyclerView rv) {
        rv.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {300, 200, -20000, -20000};
        for (int i = 0; i < actions.length; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, actions[i], 100, ys[i], 0));
        }
        settle();
    }

    /** Pulls the list down as a user does: the spinner shows, the screen refreshes, the answer comes. */
    protected static SwipeRefreshLayout pull(View swipe) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) swipe;
        layout.setRefreshing(true);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
        return layout;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        settle();
        return screen.get();
    }

    /** Logs in through LoginActivity as a user does; the preferences then hold the session. */
    protected static LoginActivity login(String phone, String password) {
        return login(start(LoginActivity.class, new Intent()), phone, password);
    }

    /** Types phone and password into an open login screen and taps log in. */
    protected static LoginActivity login(LoginActivity login, String phone, String password) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_login);
        return login;
    }

    /** Logs in the seeded account, then opens the Mine tab's cell as a user does. */
    protected static <T extends Activity> T openFromMine(int cell) {
        login(PHONE, PASSWORD);
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.layout_tab_five);
        click(main, cell);
        return next(main);
    }

    /** Opens the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
        }
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
