package com.ixdalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.SplashscreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part of a phone, for the start command and the tests: it launches an activity, runs
 * the main thread while the app works (network answers come on other threads), follows each
 * activity the app starts, and reads, taps and photographs what is on the screen. Robolectric
 * stands in for the device.
 */
public class AppHost {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();

    /** Starts the activity of the intent (which names its class), as the launcher or the system does. */
    public Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        if (!activities.isEmpty()) {
            top().pause().stop();
        }
        activities.add(controller);
        run(500);
        return controller.get();
    }

    /**
     * Runs the main thread for at least millis, then on while activities are being started or
     * finished; each activity the app started is launched, each finished one is destroyed.
     */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && isOurs(next)) {
                    try {
                        launch(next);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                } else {
                    outside.add(next);
                }
            }
            dropFinished();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The oldest intent the app started for another app (a share, a store page, a mail), or null. */
    public Intent nextOutside() {
        run(0);
        return outside.isEmpty() ? null : outside.remove(0);
    }

    /** The activity on top. */
    public Activity current() {
        return activities.isEmpty() ? null : top().get();
    }

    /** The texts shown: those of the dialog in front if there is one, else of the top activity. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collectTexts(frontView(), texts);
        return texts;
    }

    /** Taps the shown view whose text is label (a button, a list row, a menu entry). */
    public void tap(String label) {
        View view = find(frontView(), label);
        if (view == null) {
            throw new IllegalStateException("Nothing shows \"" + label + "\": " + texts());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        run(300);
    }

    /**
     * Starts the app from the launcher, taps the labels given (the privacy screen and its consent
     * questions on a first start) and returns the screen that follows the splash.
     */
    public Activity startApp(String... taps) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run(2000);
        for (String label : taps) {
            tap(label);
            run(1000);
        }
        for (int i = 0; i < 100 && current() instanceof SplashscreenActivity; i++) {
            run(200);
        }
        run(1000);
        return current();
    }

    /** Opens the side menu of the main screen (at once: the host draws no frames to slide it). */
    public void openMenu() {
        ((DrawerLayout) current().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        run(300);
    }

    /** Opens the side menu and taps its row that shows label. */
    public void tapMenu(String label) {
        openMenu();
        tapRow(label, false);
    }

    /**
     * Taps, or presses long, the list row that shows label: in the dialog in front, else in the
     * side menu, scrolled to the row if needed.
     */
    public void tapRow(String label, boolean longPress) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current().findViewById(R.id.left_drawer);
        View view = find(root, label);
        for (int position = 0; view == null && root instanceof AdapterView && position < ((AdapterView<?>) root).getCount(); position++) {
            ((AdapterView<?>) root).setSelection(position);
            run(50);
            view = find(root, label);
        }
        if (view == null) {
            throw new IllegalStateException("No row shows \"" + label + "\"");
        }
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        if (longPress) {
            // the list sees a tap, then, still pressed, a long press
            float x = view.getLeft() + view.getWidth() / 2f;
            float y = view.getTop() + view.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        } else {
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        run(300);
    }

    /** Closes every screen of the app, as leaving it does. */
    public void close() {
        while (current() != null) {
            current().finish();
            run(100);
        }
    }

    /** Writes a PNG of the front screen; returns its file. */
    public File screenshot(File file) throws IOException {
        View root = frontView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private ActivityController<? extends Activity> top() {
        return activities.get(activities.size() - 1);
    }

    private static boolean isOurs(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageName().equals(intent.getComponent().getPackageName())
                && app.getPackageManager().resolveActivity(intent, 0) != null;
    }

    private void dropFinished() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                activities.remove(i);
                controller.pause().stop().destroy();
                if (i == activities.size() && !activities.isEmpty()) {
                    top().restart().resume();
                }
            }
        }
    }

    private View frontView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The shown view under view whose text is label, or null. */
    public static View find(View view, String label) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText() != null
                && label.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * As if the device had no connection: every connection goes through a proxy that isn't there.
     * The caller puts the saved ProxySelector back.
     */
    public static void cutConnection() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }
}
