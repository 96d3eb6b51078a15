package telverio.com.telverio.bluetooth;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.HostGattServerShadow;
import telverio.com.telverio.testunit.WornUnit;

/**
 * Base of the Bluetooth job tests: starts the app, whose main screen binds and starts BLEService
 * and relays its messages, and records the messages posted from then on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BleServiceTestBase {

    protected Context context;
    protected NovusBluetoothManager manager;
    private final List<MessageEvent> events = Collections.synchronizedList(new ArrayList<MessageEvent>());

    @Before
    public void resetApp() {
        context = RuntimeEnvironment.getApplication();
        AppHost.reset();
    }

    @After
    public void stopTimers() {
        EventBus.getDefault().unregister(this);
        AppHost.stopTimers();
    }

    /** Starts the app up to its main screen with the GATT server up. */
    protected void startService() {
        AppHost.startMain();
        manager = AppHost.manager();
        EventBus.getDefault().register(this);
    }

    /** Starts the app and makes a unit for the lower left leg, not yet connected. */
    protected WornUnit startServiceWithLowerLeftUnit() {
        startService();
        return WornUnit.create(Enums.LegType.LEFT_LEG, false);
    }

    protected void idle() {
        AppHost.idle();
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
    }
}
