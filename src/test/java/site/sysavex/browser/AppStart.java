/*
 * The app's start, the way its host starts it: the backend stand-in (stubs.BackendStub) on
 * 127.0.0.1, the base-URL preference pointed at it, and the launcher activity named by the
 * manifest (MAIN/LAUNCHER) launched under Robolectric; then it prints what the home screen shows.
 * Not a test (its name keeps it out of `mvn test`); run it with `mvn -B test -Dtest=AppStart`.
 */
package site.sysavex.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import storage.PrefsStore;
import stubs.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackendStub backend = BackendStub.start(0);
        System.out.println("Backend stand-in on " + backend.baseUrl());
        new PrefsStore(RuntimeEnvironment.getApplication()).setBaseUrl(backend.baseUrl());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        System.out.println("Launching " + info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        // Let the first requests to the stand-in come back and their results reach the screen.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Home screen:");
        print(activity.getWindow().getDecorView());
        activity.finish();
        backend.stop();
    }

    // Every shown text, in screen order; an empty field shows its hint.
    public static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (shown.isEmpty() && text.getHint() != null) shown = "[" + text.getHint() + "]";
            if (!shown.isEmpty()) System.out.println("  " + (view instanceof EditText ? "field " : "") + shown.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
