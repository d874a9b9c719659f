package com.ixdalio;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README, "Start"): runs the app as a phone's launcher does, with Robolectric as
 * the phone. It starts the replacement server, launches the launcher activity, follows each
 * activity the app starts, and for each screen prints its texts and writes a PNG under
 * target/screens/. -Dstart.taps="label,label,..." taps those labels in turn, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        host.launch(launcher);
        host.run(3000);
        show(host, 1);
        String taps = System.getProperty("start.taps", "");
        int screen = 2;
        for (String label : taps.split(",")) {
            if (!label.trim().isEmpty()) {
                host.tap(label.trim());
                host.run(3000);
                show(host, screen++);
            }
        }
    }

    private static void show(AppHost host, int screen) throws Exception {
        String name = screen + "-" + host.current().getClass().getSimpleName();
        File png = host.screenshot(new File("target/screens/" + name + ".png"));
        System.out.println("== screen " + name + " (" + png + ")");
        for (String text : host.texts()) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
