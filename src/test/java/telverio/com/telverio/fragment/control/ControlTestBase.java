package telverio.com.telverio.fragment.control;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.fragment.ManageDeviceFragment;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.WornUnit;
import telverio.com.telverio.utill.AppUtil;

/**
 * Base of the control screen job tests: the app started as a returning user, a stand-in unit on
 * the lower cuff of each leg, and the control screen opened from behind the "limited" gate.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ControlTestBase {

    protected AdvertiseActivity main;
    private final Map<WornUnit, Integer> seen = new IdentityHashMap<WornUnit, Integer>();
    protected final WornUnit lowerLeft = WornUnit.create(Enums.LegType.LEFT_LEG, false);
    protected final WornUnit lowerRight = WornUnit.create(Enums.LegType.RIGHT_LEG, false);

    @Before
    public void startApp() {
        AppHost.reset();
        // A static field: it outlives the previous test's app.
        ManageDeviceFragment.selectedEPG = Enums.SelectedDeviceType.NoSelection;
        main = AppHost.startMain();
    }

    /** The app's Timers run on real threads; they must not reach into the next test's app. */
    @After
    public void stopTimers() {
        AppHost.stopTimers();
    }

    /**
     * A tap on the Manage devices tab, through AdvertiseActivity.onClick: the limited build attaches
     * no listener to it. Returns the screen showing after it.
     */
    protected Fragment openManageDevicesTab() {
        main.onClick(view(R.id.manage_device_layout));
        AppHost.idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fragment_container && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    protected Fragment connectAndOpen(WornUnit... units) {
        AppHost.connect(units);
        return openManageDevicesTab();
    }

    /** Both units connected, Manage devices open on the right one, the commands so far set aside. */
    protected void openOnRightUnit() {
        connectAndOpen(lowerLeft, lowerRight);
        pickCuff(R.id.lower_right);
        newCommands(lowerLeft);
        newCommands(lowerRight);
    }

    /** Picks a row of Manage devices' leg picker. */
    protected void pickCuff(int row) {
        tap(view(R.id.select_leg_type));
        tap(popupRow(row));
    }

    /** A row of the leg picker shown last. */
    protected static View popupRow(int row) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row);
    }

    /** A unit's 16 leg-status bytes with this mode and firmware major version. */
    protected static void setStatus(WornUnit unit, int epgStatus, int firmwareMajor) {
        int node = unit.isLeft() ? 3 : 5;
        unit.setLegStatus(new byte[]{0x00, 0x50, (byte) node, (byte) epgStatus, 0x00, (byte) 0xD8, 0x0E,
                (byte) firmwareMajor, 0x35, 0x00, 0x01, 0x00, 0x00, 0x05, 0x00, 0x00});
    }

    protected static void doubleTap(View view) {
        taps(view::dispatchTouchEvent, view.getWidth() / 2f, view.getHeight() / 2f, true);
    }

    protected static void singleTap(View view) {
        taps(view::dispatchTouchEvent, view.getWidth() / 2f, view.getHeight() / 2f, false);
    }

    /**
     * Touch events at a point, the looper idled between them: two taps within the double-tap
     * timeout, or one tap and then the timeout passes.
     */
    protected static void taps(Consumer<MotionEvent> target, float x, float y, boolean twice) {
        long t = SystemClock.uptimeMillis();
        touch(target, t, MotionEvent.ACTION_DOWN, x, y);
        touch(target, t + 50, MotionEvent.ACTION_UP, x, y);
        if (twice) {
            touch(target, t + 150, MotionEvent.ACTION_DOWN, x, y);
            touch(target, t + 200, MotionEvent.ACTION_UP, x, y);
        } else {
            AppHost.idleFor(Duration.ofMillis(400));
        }
    }

    private static void touch(Consumer<MotionEvent> target, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        target.accept(event);
        event.recycle();
        AppHost.idle();
    }

    /** A tap on a view the user can tap. */
    protected static void tap(View view) {
        assertTrue("tappable", view.isShown() && view.isEnabled() && view.isClickable());
        view.performClick();
        AppHost.idle();
    }

    protected View view(int id) {
        return main.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The resource of the drawable an ImageView shows. */
    protected int image(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** The commands the app sent the unit since the last call, as hex such as "0F30". */
    protected List<String> newCommands(WornUnit unit) {
        List<byte[]> all = unit.commands();
        Integer from = seen.get(unit);
        seen.put(unit, all.size());
        List<String> fresh = new ArrayList<String>();
        for (byte[] command : all.subList(from == null ? 0 : from, all.size()))
            fresh.add(AppUtil.bytesToHex(command));
        return fresh;
    }
}
