package demo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.mi.BannerManager;
import com.jaltelix.qysdk.mi.CustomAdManager;
import com.jaltelix.qysdk.mi.InteractionManager;
import com.jaltelix.qysdk.mi.NativeInteractionManager;
import com.jaltelix.qysdk.mi.RewardVideoManagers;
import com.jaltelix.qysdk.mi.SDKHolder;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each test runs in a new Application from the manifest; the SDK's singletons are dropped after it,
 * as at the end of a process, so the next test's MyApplication makes them again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @After
    public void endProcess() throws IllegalAccessException {
        for (Class<?> c : new Class<?>[]{SDKHolder.class, BannerManager.class, CustomAdManager.class,
                RewardVideoManagers.class, InteractionManager.class, NativeInteractionManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        AdHelper.Enabled = true;
    }

    static void consent() {
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit().putBoolean("privacyPolicy", true).commit();
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The messages logged under tag in this test, oldest first. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The game script calls the adapter has made so far. */
    static List<String> scriptCalls() {
        return logs("ConchJNI");
    }

    static long actionCount(int action) {
        return logs("YyManager").stream().filter(m -> m.equals("action " + action)).count();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on, running what falls due on the main looper. */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until condition holds, for work that other threads hand to it. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (System.nanoTime() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs action and returns the status it ended the process with, or null if it did not. */
    static Integer trapExit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (ExitTrapped e) {
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private static class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }
}
