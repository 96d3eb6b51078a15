// Stand-in (test side) for the phone's Bluetooth adapter features.
package telverio.com.telverio.testunit;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Stand-in (test side) for the phone's Bluetooth adapter features. Robolectric's
 * ShadowBluetoothAdapter does not report offloaded filtering or offloaded scan batching, which
 * SplashActivity checks; this host has both unless a test says otherwise, as Robolectric keeps
 * multiple advertisement.
 */
@Implements(BluetoothAdapter.class)
public class HostBluetoothAdapterShadow extends ShadowBluetoothAdapter {

    private boolean isOffloadedFilteringSupported = true;
    private boolean isOffloadedScanBatchingSupported = true;

    @Implementation
    protected boolean isOffloadedFilteringSupported() {
        return isOffloadedFilteringSupported;
    }

    @Implementation
    protected boolean isOffloadedScanBatchingSupported() {
        return isOffloadedScanBatchingSupported;
    }

    public void setIsOffloadedFilteringSupported(boolean supported) {
        isOffloadedFilteringSupported = supported;
    }

    public void setIsOffloadedScanBatchingSupported(boolean supported) {
        isOffloadedScanBatchingSupported = supported;
    }
}
