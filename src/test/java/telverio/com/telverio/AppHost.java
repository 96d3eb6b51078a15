package telverio.com.telverio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.bluetooth.BLEService;
import telverio.com.telverio.bluetooth.NovusBluetoothManager;
import telverio.com.telverio.bluetooth.NovusLegNetwork;
import telverio.com.telverio.bluetooth.NovusLegacyBLEManager;
import telverio.com.telverio.database.DatabaseHelper;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.HostGattServerShadow;
import telverio.com.telverio.testunit.WornUnit;

/**
 * Plays the phone's part for tests and the start command: launches the manifest's launcher
 * activity, starts the activities the app asks for, and creates, binds and starts BLEService when
 * the app binds and starts it. The app's behaviour is left to the app.
 */
public final class AppHost {

    private static ServiceController<BLEService> service;

    private AppHost() {
    }

    /** A fresh process: the app's singletons outlive a Robolectric test, so they start over. */
    public static void reset() {
        ReflectionHelpers.setStaticField(NovusLegacyBLEManager.class, "anInstance", null);
        ReflectionHelpers.setStaticField(BLEService.class, "mNovusBluetoothManager", null);
        ReflectionHelpers.setStaticField(BNSBodyData.class, "mBodyData", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(HostGattServerShadow.class, "openServer", null);
        BNSBodyData.uuidEpgDailyLogData.clear();
        EventBus.clearCaches();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        service = null;
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** Starts the launcher activity of the manifest, as the home screen does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that this one asked for with startActivity, or returns null. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        offerService();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
            int bound = host.getBoundServiceConnections().size();
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Robolectric records each bindService as a start too; only startService starts it.
            for (int i = bound; i < host.getBoundServiceConnections().size(); i++)
                host.getNextStartedService();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** BLEService is created when it is bound, and its onStartCommand runs when it is started. */
    private static void offerService() {
        if (service != null)
            return;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BLEService.class);
        service = Robolectric.buildService(BLEService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BLEService.class), service.get().onBind(intent));
    }

    /**
     * Starts the app from the launcher as a returning user (the first-run hint already seen), lets
     * the splash pass and returns the main screen once its GATT server is up.
     */
    public static AdvertiseActivity startMain() {
        TelverioPreferences.getInstance().putBooleanInPrefs(RuntimeEnvironment.getApplication(), "Set_UP_first_time", true);
        Activity splash = launch();
        idleFor(Duration.ofSeconds(3));
        AdvertiseActivity main = (AdvertiseActivity) next(splash);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager() != null && manager().isBluetoothInitCompleted();
            }
        });
        return main;
    }

    /** Connects the units and waits until each has completed connection processing. */
    public static void connect(final WornUnit... units) {
        for (WornUnit unit : units)
            unit.connect();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BNSBodyData body = BNSBodyData.getSingleton();
                for (WornUnit unit : units) {
                    if (!(unit.isLeft() ? body.leftLegData : body.rightLegData).connectionProcessingCompleted)
                        return false;
                }
                return true;
            }
        });
    }

    /** Stops the manager's java.util.Timers, which would otherwise run on into the next test. */
    public static void stopTimers() {
        NovusBluetoothManager manager = manager();
        if (manager == null)
            return;
        manager.cancelQueueCommandTimer();
        for (Enums.LegType leg : Enums.LegType.values()) {
            NovusLegNetwork legNetwork = manager.getLegNetwork(leg);
            if (legNetwork != null) {
                legNetwork.cancelConnectionTimer();
                legNetwork.cancelRetryTimer();
            }
        }
    }

    /** The bound service's manager, once the app has bound it. */
    public static NovusBluetoothManager manager() {
        return BLEService.getNovusBluetoothManager();
    }

    /** Runs the main looper until idle, starting the service whenever the app asked for it. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (service != null && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            service.startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets looper time pass, in steps, as a clock does. */
    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        idle();
    }

    /** Lets real and looper time pass until the condition holds (the app's Timers run on real threads). */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            long end = System.currentTimeMillis() + 10000;
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out");
                Thread.sleep(10);
                idleFor(Duration.ofMillis(50));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
