package cz.zaldevex.spectrapen;

import cz.zaldevex.spectrapen.pen.ShadowPenGatt;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (see README): runs the app under Robolectric with the pen stand-in, as a user would
 * at first start, and prints each screen in front with its texts. The default test run leaves it
 * out; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPenGatt.class)
public class StartApp {

    @Test
    public void start() {
        // Robolectric 4.18.1 prints a line to stderr for every broadcast; the screens are on stdout.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        AppDriver driver = new AppDriver();
        driver.run(Duration.ofSeconds(1));
        System.out.println(driver.screen());

        // The user taps the pen in the list; the app connects it, starts it and measures.
        driver.tapRow(0);
        driver.run(Duration.ofSeconds(5));
        System.out.println(driver.screen());
    }
}
