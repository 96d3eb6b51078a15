package telverio.com.telverio.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.HostGattServerShadow;
import telverio.com.telverio.testunit.WornUnit;

/**
 * Base of the Bluetooth job tests: starts BLEService as AdvertiseActivity does (bind, then start),
 * waits for the GATT server, and records the app's EventBus messages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BleServiceTestBase {

    protected Context context;
    protected NovusBluetoothManager manager;
    private final List<MessageEvent> events = Collections.synchronizedList(new ArrayList<MessageEvent>());

    @Before
    public void resetApp() {
        context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(NovusLegacyBLEManager.class, "anInstance", null);
        ReflectionHelpers.setStaticField(BLEService.class, "mNovusBluetoothManager", null);
        ReflectionHelpers.setStaticField(BNSBodyData.class, "mBodyData", null);
        BNSBodyData.uuidEpgDailyLogData.clear();
        BluetoothAdapter.getDefaultAdapter().enable();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopTimers() {
        EventBus.getDefault().unregister(this);
        if (manager == null)
            return;
        manager.cancelQueueCommandTimer();
        for (NovusLegNetwork legNetwork : new NovusLegNetwork[]{manager.mLeftLeg, manager.mRightLeg}) {
            if (legNetwork != null) {
                legNetwork.cancelConnectionTimer();
                legNetwork.cancelRetryTimer();
            }
        }
    }

    /** Binds and starts BLEService, then waits until the GATT server has its services. */
    protected void startService() {
        Intent intent = new Intent(context, BLEService.class);
        BLEService service = Robolectric.buildService(BLEService.class, intent).create().get();
        manager = (NovusBluetoothManager) service.onBind(intent);
        service.onStartCommand(intent, 0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.isBluetoothInitCompleted();
            }
        });
    }

    /** Starts the service and makes a unit for the lower left leg, not yet connected. */
    protected WornUnit startServiceWithLowerLeftUnit() {
        startService();
        return WornUnit.create(Enums.LegType.LEFT_LEG, false);
    }

    /** Runs the main looper, where the app's handlers and the units live, until it is idle. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time and looper time pass until the condition holds (the app's Timers run on real threads). */
    protected void waitFor(Callable<Boolean> condition) {
        try {
            long end = System.currentTimeMillis() + 10000;
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out");
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected HostGattServerShadow host() {
        return HostGattServerShadow.of(manager.mGattServer);
    }

    /** The events with this id, in the order they were posted. */
    protected List<MessageEvent> events(String eventId) {
        List<MessageEvent> found = new ArrayList<MessageEvent>();
        synchronized (events) {
            for (MessageEvent event : events) {
                if (event.eventID.equals(eventId))
                    found.add(event);
            }
        }
        return found;
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event);
        // AdvertiseActivity relays leg status into BNSBodyData first; it is not in this build.
        if (event.eventID.equals("MSG_LEG_STATUS"))
            BNSBodyData.getSingleton().getEpgData(event.epgPosition).handleEpgLegStatus(event.epgPosition, event.characteristicData);
    }
}
