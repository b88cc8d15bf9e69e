/*
 * Exercises the screen where the user switches apps out of the VPN. An app is made visible to the
 * screen by installing its package and adding a launcher activity for it. shownList waits for the
 * background load and lays the list out, and name and toggle read a row's label and switch. The
 * tests follow a switched-off app into the stored prefs and then into the profile bundle the VPN
 * service receives, check the pruning of uninstalled apps, check unusual entries, and check the
 * sort order.
 */
package com.sec.free.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.lanvarix.ads.RemoteConfigPrefs;
import com.sec.free.vpn.R;
import com.sec.free.vpn.TestApplication;
import com.sec.free.vpn.activity.HomeActivity.HomeActivity;
import com.sec.free.vpn.model.AppInfo;
import com.sec.free.vpn.viewmodel.AppListViewModel;
import configserver.ConfigServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AppUseVpnActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchedOffAppIsStoredAndSentOnNextConnect() throws Exception {
        // There are four launcher entries, but the list shows two: the app's own package and the
        // last package are left out.
        addLauncherApp("com.example.beta", "beta");
        addLauncherApp("com.example.alpha", "Alpha");
        addLauncherApp(app.getPackageName(), "Self");
        addLauncherApp("app.anylink.vpn", "Anylink");

        ActivityController<AppUseVpnActivity> screen = Robolectric.buildActivity(AppUseVpnActivity.class).setup();
        RecyclerView list = shownList(screen.get());
        assertEquals(2, list.getChildCount());
        // Rows are sorted ignoring case, so Alpha comes before beta, and both start switched on.
        assertEquals("Alpha", name(list, 0));
        assertEquals("beta", name(list, 1));
        assertTrue(toggle(list, 0).isChecked());
        assertTrue(toggle(list, 1).isChecked());

        toggle(list, 1).performClick();
        assertFalse(toggle(list, 1).isChecked());
        // Leaving the screen writes the choice, and waitFor runs the looper until
        // RemoteConfigPrefs holds the switched-off package.
        screen.pause().stop();
        waitFor(() -> String.valueOf(RemoteConfigPrefs.Companion.getInstance(app).getSelectedApps())
                .contains("com.example.beta"));

        ConfigServer server = TestApplication.startConfigServer();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Tapping the oval view asks the system for VPN consent by starting an activity.
            // Answering OK lets the app go on to connect and hand its profile to the VPN state
            // service.
            home.findViewById(R.id.oval).performClick();
            // The system's VPN consent, answered OK.
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
            waitFor(() -> TestApplication.vpnService.getProfileInfo() != null);
        } finally {
            server.shutdown();
        }
        Bundle sent = TestApplication.vpnService.getProfileInfo();
        assertEquals(Collections.singletonList("com.example.beta"), sent.getStringArrayList("dis_allow_apps"));
    }

    @Test
    public void uninstalledAppIsPrunedOnStop() throws Exception {
        addLauncherApp("com.example.alpha", "Alpha");
        addLauncherApp("com.example.beta", "Beta");
        RemoteConfigPrefs.Companion.getInstance(app)
                .setSelectedApps("{\"disAllowApps\":[\"com.example.gone\",\"com.example.beta\"]}");

        ActivityController<AppUseVpnActivity> screen = Robolectric.buildActivity(AppUseVpnActivity.class).setup();
        RecyclerView list = shownList(screen.get());
        assertTrue(toggle(list, 0).isChecked());
        // Alpha is not in the stored list, so its switch is on; Beta is in it, so its switch is
        // off.
        assertFalse(toggle(list, 1).isChecked());

        screen.pause().stop();
        waitFor(() -> !String.valueOf(RemoteConfigPrefs.Companion.getInstance(app).getSelectedApps()).contains("gone"));
        // Stopping the screen rewrites the stored list with only the packages still installed,
        // dropping com.example.gone and keeping Beta.
        assertEquals("{\"disAllowApps\":[\"com.example.beta\"]}",
                RemoteConfigPrefs.Companion.getInstance(app).getSelectedApps());
    }

    @Test
    public void anAppOfAnotherProfileAndAStyledLabelLeaveTheListWhole() throws Exception {
        addLauncherApp("com.example.alpha", "Alpha");
        addLauncherApp("com.example.work", "Work");
        // The launcher still lists the package while the package manager no longer knows it, yet
        // the list still loads.
        shadowOf(app.getPackageManager()).removePackage("com.example.work"); // installed in a work profile only
        SpannableString styled = new SpannableString("Camera");
        // A bold span covers the first three letters, and the row must still read as the plain
        // text Camera.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        addLauncherApp("com.example.camera", styled);

        RecyclerView list = shownList(Robolectric.buildActivity(AppUseVpnActivity.class).setup().get());
        assertEquals(2, list.getChildCount());
        assertEquals("Alpha", name(list, 0));
        assertEquals("Camera", name(list, 1));
    }

    @Test
    public void comparatorOrdersByFirstLetterIgnoringCase() {
        List<AppInfo> apps = new ArrayList<>();
        for (String name : new String[] {"zoom", "Beta", "apple", "Camera", "Zed", "9gag"}) {
            apps.add(new AppInfo(name, name, name, new ColorDrawable(), false, true));
        }
        Collections.sort(apps, new AppListViewModel.AppNameComparator());
        List<String> names = new ArrayList<>();
        for (AppInfo info : apps) {
            names.add(info.getAppName());
        }
        // 9gag sorts first because a digit comes before letters. zoom stays ahead of Zed, although
        // a full case-insensitive comparison would put Zed first, so only the first letter
        // decides. Collections.sort is stable and keeps the input order for that tie.
        assertEquals(Arrays.asList("9gag", "apple", "Beta", "Camera", "zoom", "Zed"), names);
    }

    private void addLauncherApp(String pkg, CharSequence label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        // Robolectric already has the app's own package installed, so only the other packages are
        // installed here; the launcher entry is added for every package.
        if (!pkg.equals(app.getPackageName())) {
            shadowOf(app.getPackageManager()).installPackage(packageInfo);
        }
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".MainActivity";
        activity.applicationInfo = appInfo;
        // LauncherActivityInfo is built through its hidden constructor, from an internal info
        // object for the current user.
        LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app),
                ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(
                        activity, new IncrementalStatesInfo(false, 1f, 0L), Process.myUserHandle())));
        // Registers the entry with the LauncherApps service for the current user, so the screen
        // can find it there.
        shadowOf((LauncherApps) app.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addActivity(Process.myUserHandle(), info);
    }

    /** Waits for the background load, then lays the list out so its rows exist. */
    private static RecyclerView shownList(AppUseVpnActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.applist);
        // The adapter is set once the background load has finished, and by then the progress bar
        // must be gone.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // RecyclerView creates row views only during layout, so without this step the list has no
        // children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String name(RecyclerView list, int row) {
        // row is a child index of the laid-out list; with a few short rows and no scrolling, it
        // matches the position in the list.
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_app_name)).getText().toString();
    }

    private static SwitchCompat toggle(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.item_switch);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The looper's clock moves only with idleFor, and the app posts delayed steps (config -> connect).
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
