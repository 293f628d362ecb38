/*
 * Checks that the test run starts the game's BaseApplication and MainActivity, that
 * UnityPlayer.currentActivity is that activity, and that three static and instance calls run
 * through Host without Host seeing "! ". The second test runs the pre-permission screen's five
 * listener classes against a live activity and then takes it through to destroyed.
 */
package com.pridevel.azurlane;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pridevel.azurlane.base.BaseApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsTheUnityActivity() throws Exception {
        Host host = new Host();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        // The launcher must be MainActivity, and UnityPlayer.currentActivity must be that same
        // instance.
        assertTrue(host.activity() instanceof MainActivity);
        assertSame(host.activity(), UnityPlayer.currentActivity);
        host.run("com.pridevel.azurlane.MainActivity.getMaxFreqCPUIndex()");
        host.run("$activity.bindCpu()");
        host.run("com.pridevel.azurlane.utils.CommonUtil.printX16(255)");
        assertTrue(!host.saw("! "));
    }

    @Test
    public void prePermissionScreenAndItsListenersLoadAndRunTheirLifecycle() throws Exception {
        ActivityController<PrePermissionActivity> c = Robolectric.buildActivity(PrePermissionActivity.class).setup();
        View view = new View(c.get());
        // PrePermissionActivity$1 to $5 are built directly on the live activity and clicked once
        // each with a plain View.
        new PrePermissionActivity$1(c.get()).onClick(view);
        new PrePermissionActivity$2(c.get()).onClick(view);
        new PrePermissionActivity$3(c.get()).onClick(view);
        new PrePermissionActivity$4(c.get()).onClick(view);
        new PrePermissionActivity$5(c.get()).onClick(view);
        // The controller carries the activity through the rest of its lifecycle after the clicks,
        // and isDestroyed confirms it got there.
        c.pause().stop().destroy();
        assertTrue(c.get().isDestroyed());
    }
}
