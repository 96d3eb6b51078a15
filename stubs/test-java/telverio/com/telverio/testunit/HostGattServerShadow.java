// Stand-in (test side) for the phone's Bluetooth stack behind the app's GATT server.
package telverio.com.telverio.testunit;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGattServer;

/**
 * Stand-in (test side) for the phone's Bluetooth stack behind the app's GATT server. Robolectric's
 * ShadowBluetoothGattServer never calls back onServiceAdded after addService and does not record
 * notifyCharacteristicChanged. This shadow does both, keeps each response with its status, and
 * carries notifications over the air (the main looper) to the stand-in units connected to it.
 */
@Implements(value = BluetoothGattServer.class, minSdk = 26)
public class HostGattServerShadow extends ShadowBluetoothGattServer {

    /** One response the server sent to a client's read or write. */
    public static class Response {
        public final BluetoothDevice device;
        public final int requestId;
        public final int status;
        public final byte[] value;

        Response(BluetoothDevice device, int requestId, int status, byte[] value) {
            this.device = device;
            this.requestId = requestId;
            this.status = status;
            this.value = value;
        }
    }

    /** One notification (confirm false) or indication (confirm true) the server sent. */
    public static class Notification {
        public final BluetoothDevice device;
        public final UUID characteristic;
        public final byte[] value;
        public final boolean confirm;

        Notification(BluetoothDevice device, UUID characteristic, byte[] value, boolean confirm) {
            this.device = device;
            this.characteristic = characteristic;
            this.value = value;
            this.confirm = confirm;
        }
    }

    private static volatile BluetoothGattServer openServer;

    @RealObject
    private BluetoothGattServer realServer;

    private final List<Response> responses = Collections.synchronizedList(new ArrayList<Response>());
    private final List<Notification> notifications = Collections.synchronizedList(new ArrayList<Notification>());
    private final Map<String, WornUnit> units = new ConcurrentHashMap<String, WornUnit>();

    /** The GATT server the app opened last and has not closed: the one units in range connect to. */
    public static BluetoothGattServer openServer() {
        return openServer;
    }

    public static HostGattServerShadow of(BluetoothGattServer server) {
        return (HostGattServerShadow) Shadow.extract(server);
    }

    @Override
    public void setGattServerCallback(BluetoothGattServerCallback callback) {
        super.setGattServerCallback(callback);
        openServer = realServer;
    }

    @Implementation
    @Override
    protected void close() {
        super.close();
        if (openServer == realServer)
            openServer = null;
    }

    @Implementation
    @Override
    protected boolean addService(BluetoothGattService service) {
        boolean added = super.addService(service);
        getGattServerCallback().onServiceAdded(added ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE, service);
        return added;
    }

    @Implementation
    @Override
    protected boolean sendResponse(BluetoothDevice device, int requestId, int status, int offset, byte[] value) {
        responses.add(new Response(device, requestId, status, value == null ? null : value.clone()));
        return super.sendResponse(device, requestId, status, offset, value);
    }

    @Implementation
    protected boolean notifyCharacteristicChanged(BluetoothDevice device, final BluetoothGattCharacteristic characteristic, boolean confirm) {
        if (device == null)
            throw new IllegalArgumentException("device must not be null");
        final byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
        notifications.add(new Notification(device, characteristic.getUuid(), value, confirm));
        final WornUnit unit = units.get(device.getAddress());
        if (unit != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    unit.onNotification(characteristic.getUuid(), value);
                }
            });
        }
        return true;
    }

    void attach(WornUnit unit) {
        units.put(unit.device().getAddress(), unit);
    }

    void detach(WornUnit unit) {
        units.remove(unit.device().getAddress());
    }

    /** The response to the given request of the given device, or null if none was sent. */
    public Response response(BluetoothDevice device, int requestId) {
        synchronized (responses) {
            for (int i = responses.size() - 1; i >= 0; i--) {
                Response r = responses.get(i);
                if (r.requestId == requestId && r.device.equals(device))
                    return r;
            }
        }
        return null;
    }

    public List<Notification> notifications() {
        synchronized (notifications) {
            return new ArrayList<Notification>(notifications);
        }
    }
}
