package com.valrolio.fakecall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.valrolio.fakecall.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        assertTrue(activity.findViewById(R.id.btn_save).isShown());
        assertTrue(activity.findViewById(R.id.fragment_schedule).isShown());
        app.sendBroadcast(new Intent(Constant.FINISH_ACT));
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
