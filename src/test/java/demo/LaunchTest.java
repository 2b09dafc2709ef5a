/*
 * Launches the app as the platform does: the Application class comes from the manifest and the
 * launcher activity from the package manager's launch intent. The test then walks the visible view
 * tree of that first activity, prints every text it finds and checks that the consent texts are
 * among them.
 */
package demo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: the Application from the manifest, then the launcher activity.
 * Prints what the first screen shows.
 */
public class LaunchTest extends AppTest {
    @Test
    public void firstScreenIsTheConsentDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name is read from the launch intent, so the test follows whatever activity the
        // manifest declares as launcher rather than a fixed class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();

        List<String> texts = new ArrayList<>();
        collectTexts(first.getWindow().getDecorView(), texts);
        System.out.println("First screen (" + launcher.getName() + "): " + texts);
        assertTrue(texts.containsAll(List.of("请阅读并同意《隐私政策》", "不同意", "同意")));
    }

    /**
     * Walks depth first and skips a view that is not VISIBLE together with its whole subtree. It
     * keeps only non-empty TextView texts, which includes buttons, since Button extends TextView.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
