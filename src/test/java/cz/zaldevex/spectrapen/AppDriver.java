package cz.zaldevex.spectrapen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.Chart;

import cz.zaldevex.spectrapen.pen.SpectraPenDevice;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Android's part in a whole-app run under Robolectric, with the pen stand-in: it launches
 * MainActivity_ as the launcher does, starts each screen that the app starts, closes the screens
 * that finish, and moves the clock. Intents for other apps are kept in otherIntents.
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    public final SpectraPenDevice pen = SpectraPenDevice.install(app);
    public final List<Intent> otherIntents = new ArrayList<>();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    public AppDriver() {
        launch(new Intent(app, MainActivity_.class));
        run(Duration.ofMillis(500));
    }

    public Activity front() {
        return screens.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!screens.isEmpty()) {
                screens.peek().pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            if (!screens.isEmpty()) {
                screens.peek().stop();
            }
            screens.push(controller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves the clock by the given time, in steps, starting and closing screens as asked. */
    public void run(Duration duration) {
        for (long t = 0; t < duration.toMillis(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(next);
                } else {
                    otherIntents.add(next);
                }
            }
            while (screens.size() > 1 && front().isFinishing()) {
                screens.pop().pause().stop().destroy();
                screens.peek().restart().resume();
            }
        }
    }

    /** The screen in front pauses under another app's screen and comes back, with that app's answer to request if one is given. */
    public void returnFrom(Intent request, int resultCode) {
        screens.peek().pause();
        if (request != null) {
            shadowOf(front()).receiveResult(request, resultCode, null);
        }
        screens.peek().resume();
        run(Duration.ofMillis(100));
    }

    /** Re-creates the screen in front, as Android does on a configuration change. */
    public void recreate() {
        screens.peek().recreate();
    }

    /** As a user at first start: waits for the pen on the scan screen and taps it; the main screen then measures. */
    public void connectPen() {
        run(Duration.ofSeconds(1));
        tapRow(0);
        run(Duration.ofSeconds(5));
    }

    /** Taps the row at the position of the first list on the screen in front. */
    public void tapRow(int position) {
        RecyclerView list = find(front().getWindow().getDecorView(), RecyclerView.class);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen in front and the texts that it shows; a chart shows its points or its no-data text. */
    public String screen() {
        StringBuilder text = new StringBuilder("== " + front().getClass().getSimpleName() + " ==");
        texts(front().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n").append(((TextView) view).getText());
        } else if (view instanceof Chart) {
            Chart<?> chart = (Chart<?>) view;
            text.append("\n[chart: ").append(chart.isEmpty() ? chart.getNoDataText()
                    : chart.getData().getEntryCount() + " points").append("]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
