package telverio.com.telverio.testunit;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Stand-in (test side) for the phone's Bluetooth adapter features. Robolectric's
 * ShadowBluetoothAdapter does not report offloaded filtering or offloaded scan batching, which
 * SplashActivity checks; this host has both.
 */
@Implements(BluetoothAdapter.class)
public class HostBluetoothAdapterShadow extends ShadowBluetoothAdapter {

    @Implementation
    protected boolean isOffloadedFilteringSupported() {
        return true;
    }

    @Implementation
    protected boolean isOffloadedScanBatchingSupported() {
        return true;
    }
}
