// Stand-in (test side) for a worn stimulation unit: the GATT client that a real unit runs.
package telverio.com.telverio.testunit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import telverio.com.telverio.model.Enums;
import telverio.com.telverio.utill.AppUtil;

/**
 * Stand-in for one worn stimulation unit (left or right leg, upper or lower): the GATT client that
 * connects to the app's GATT server, bonds, reports itself and answers the commands the app
 * notifies on 2000, as a real unit would. Its state is what it is given and what it reads; it runs
 * on the main looper.
 */
public class WornUnit {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Mode commands: code for an upper unit, code for a lower unit, EPG status they leave. */
    private static final int[][] MODE_COMMANDS = {
            {0x08, 0x09, 0x01}, {0x10, 0x11, 0x06},   // gait on, off
            {0x0E, 0x0F, 0x02}, {0x13, 0x14, 0x08},   // training on, off
            {0x3A, 0x3B, 0x03}, {0x3C, 0x3D, 0x09},   // bike on, off
    };
    private static final int MANUAL_STIM = 0x07;

    private final Enums.LegType leg;
    private final boolean upper;
    private final BluetoothDevice device;
    private final Handler air = new Handler(Looper.getMainLooper());
    private BluetoothGattServer server;
    private int requestId = 0;
    private boolean bonded = false;

    private final byte[] legStatus;
    private int statusBeforeManual;
    private byte[] configuration = new byte[20];
    private byte[] trainingSettings = new byte[20];
    private byte[] timing = new byte[20];
    private int stepCount = 0;
    private final List<byte[]> dailyLogs = new ArrayList<byte[]>();
    private int logCursor = 0;
    private long clockOffset = 0;
    private boolean answering = true;
    private final List<byte[]> commands = Collections.synchronizedList(new ArrayList<byte[]>());

    /**
     * A unit named after its leg, charged, in gait mode with stimulation off, firmware 1.53.0, its
     * bike crank angles 270 to 90 degrees.
     */
    public static WornUnit create(Enums.LegType leg, boolean upper) {
        return new WornUnit(leg, upper);
    }

    private WornUnit(Enums.LegType leg, boolean upper) {
        this.leg = leg;
        this.upper = upper;
        int node = nodePosition();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format("00:11:22:33:44:%02X", node));
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(isLeft() ? "EPG Left" : "EPG Right");
        legStatus = new byte[]{0x00, 0x50, (byte) node, 0x06, 0x00, (byte) 0xD8, 0x0E, 0x01, 0x35, 0x00, 0x01, 0x00, 0x00, 0x05, 0x00, 0x00};
        timing[16] = 270 / 5;
        timing[17] = 90 / 5;
    }

    public BluetoothDevice device() {
        return device;
    }

    /** The 16 leg-status bytes: fault, battery, node position, EPG status, audio, voltage, versions. */
    public void setLegStatus(byte[] status) {
        System.arraycopy(status, 0, legStatus, 0, legStatus.length);
    }

    public void setFault(int faultId) {
        legStatus[0] = (byte) faultId;
    }

    public void setMode(int epgStatus) {
        legStatus[3] = (byte) epgStatus;
    }

    public void setStepCount(int steps) {
        stepCount = steps;
    }

    /** Adds one day's record to the log the unit holds (index 0-4095). */
    public void addDailyLog(int index, int year, int month, int day, int steps) {
        byte[] record = new byte[20];
        record[0] = (byte) index;
        record[1] = (byte) ((index >> 8) & 0x0F);
        record[2] = (byte) steps;
        record[3] = (byte) (steps >> 8);
        record[17] = (byte) (year - 2000);
        record[18] = (byte) month;
        record[19] = (byte) day;
        dailyLogs.add(record);
    }

    public void setClock(Calendar time) {
        clockOffset = time.getTimeInMillis() - System.currentTimeMillis();
    }

    public Calendar clock() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return c;
    }

    /** A unit that does not answer still takes and acknowledges the commands, and does nothing more. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** Every command the app notified to this unit, in order. */
    public List<byte[]> commands() {
        synchronized (commands) {
            return new ArrayList<byte[]>(commands);
        }
    }

    /** Connects to the app's open GATT server, then bonds and reports itself. */
    public void connect() {
        air.post(new Runnable() {
            @Override
            public void run() {
                server = HostGattServerShadow.openServer();
                host().attach(WornUnit.this);
                host().notifyConnection(device);
                air.post(new Runnable() {
                    @Override
                    public void run() {
                        introduce();
                    }
                });
            }
        });
    }

    public void disconnect() {
        air.post(new Runnable() {
            @Override
            public void run() {
                dropConnection();
            }
        });
    }

    /** Reads a characteristic of the app's server; returns the bytes answered. */
    public byte[] read(String shortId) {
        int id = ++requestId;
        callback().onCharacteristicReadRequest(device, id, 0, characteristic(shortId));
        HostGattServerShadow.Response response = host().response(device, id);
        return response == null ? null : response.value;
    }

    /**
     * Writes a characteristic of the app's server, as a GATT client does only where the server
     * offers writing; returns the status answered, -1 if none.
     */
    public int write(String shortId, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristic(shortId);
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0)
            return -1;
        int id = ++requestId;
        callback().onCharacteristicWriteRequest(device, id, characteristic, false, true, 0, value);
        HostGattServerShadow.Response response = host().response(device, id);
        return response == null ? -1 : response.status;
    }

    private void introduce() {
        read("2100");
        callback().onDescriptorWriteRequest(device, ++requestId, characteristic("2000").getDescriptor(CCCD), false, true, 0, new byte[]{0x02, 0x00});
        if (!bonded)
            bonded = write("2101", new byte[]{0x00, 0x01, (byte) nodePosition(), (byte) (isLeft() ? 0 : 1), 0x00, (byte) 0xD1}) == BluetoothGatt.GATT_SUCCESS;
        write(own("0000", "0001"), legStatus.clone());
        write(own("0007", "0008"), configuration.clone());
        write(own("0009", "000A"), timing.clone());
        write(own("000D", "000E"), trainingSettings.clone());
        write("2002", new byte[]{0x01});
    }

    void onNotification(UUID characteristic, byte[] command) {
        if (server == null || !characteristic.equals(AppUtil.setUuid("2000")) || command == null || command.length < 2)
            return;
        commands.add(command);
        if (!answering) {
            write("2001", new byte[]{0x01});
            return;
        }
        int code = command[0] & 0xff;
        if (command[1] == 0x00) {
            // "Characteristic X changed": read it and write it back.
            String shortId = String.format("%04X", code);
            byte[] value = read(shortId);
            if (shortId.equals(own("0020", "0021")))
                setClock(fromBytes(value));
            if (shortId.equals(own("0009", "000A")))
                timing = value.clone();
            write(shortId, value);
        } else if (code == 0x38) {
            dropConnection();
            return;
        } else {
            answer(code);
        }
        write("2001", new byte[]{0x01});
    }

    private void answer(int code) {
        for (int[] mode : MODE_COMMANDS) {
            if (code == mode[upper ? 0 : 1]) {
                legStatus[3] = (byte) mode[2];
                write(own("0000", "0001"), legStatus.clone());
                return;
            }
        }
        if (code == own(0x00, 0x02)) {
            statusBeforeManual = legStatus[3];
            legStatus[3] = MANUAL_STIM;
        } else if (code == own(0x01, 0x03)) {
            legStatus[3] = (byte) statusBeforeManual;
        } else if (code == own(0x0A, 0x0B)) {
            legStatus[4] = 1;
        } else if (code == own(0x0C, 0x0D)) {
            legStatus[4] = 0;
        } else if (code == own(0x07, 0x15)) {
            write(own("0011", "0012"), new byte[]{0x01, (byte) stepCount, (byte) (stepCount >> 8)});
            return;
        } else if (code == own(0x16, 0x17)) {
            // From the start index the phone gives: 0x8000 for the whole log, else the records
            // after that index.
            byte[] start = read(own("001A", "001B"));
            int from = (start[0] & 0xff) | (start[1] & 0xff) << 8;
            logCursor = 0;
            while (from != 0x8000 && logCursor < dailyLogs.size() && index(dailyLogs.get(logCursor)) <= from)
                logCursor++;
            sendDailyLog();
            return;
        } else if (code == own(0x30, 0x31)) {
            logCursor++;
            sendDailyLog();
            return;
        } else if (code == own(0x1E, 0x1F)) {
            write(own("0020", "0021"), toBytes(clock()));
            return;
        } else if (code == 0x12) {
            // A data refresh asks for the unit's settings too.
            write(own("0009", "000A"), timing.clone());
        } else if (code != 0x39) {
            return;
        }
        write(own("0000", "0001"), legStatus.clone());
    }

    private void sendDailyLog() {
        byte[] record;
        int status = legStatus[3];
        if (status == 0x01 || status == 0x02 || status == 0x03 || status == MANUAL_STIM) {
            // Stimulating: the log is refused with status 1 in the header.
            record = new byte[20];
            record[1] = 0x10;
        } else if (logCursor < dailyLogs.size()) {
            record = dailyLogs.get(logCursor).clone();
            if (logCursor == dailyLogs.size() - 1)
                record[1] |= 0x40;
        } else {
            return;
        }
        write(own("0018", "0019"), record);
    }

    private static int index(byte[] record) {
        return (record[0] & 0xff) | (record[1] & 0x0F) << 8;
    }

    private void dropConnection() {
        host().notifyDisconnection(device);
        host().detach(this);
        server = null;
    }

    private BluetoothGattCharacteristic characteristic(String shortId) {
        String service;
        if (shortId.equals("2100") || shortId.equals("2101"))
            service = isLeft() ? "F003" : "F005";
        else
            service = isLeft() ? "F002" : "F004";
        return server.getService(AppUtil.setUuid(service)).getCharacteristic(AppUtil.setUuid(shortId));
    }

    private HostGattServerShadow host() {
        return HostGattServerShadow.of(server);
    }

    private BluetoothGattServerCallback callback() {
        return host().getGattServerCallback();
    }

    public boolean isLeft() {
        return leg == Enums.LegType.LEFT_LEG;
    }

    private int nodePosition() {
        return isLeft() ? (upper ? 2 : 3) : (upper ? 4 : 5);
    }

    private String own(String upperId, String lowerId) {
        return upper ? upperId : lowerId;
    }

    private int own(int upperCode, int lowerCode) {
        return upper ? upperCode : lowerCode;
    }

    private static byte[] toBytes(Calendar c) {
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }

    private static Calendar fromBytes(byte[] b) {
        Calendar c = Calendar.getInstance();
        c.set(2000 + b[0], b[1] - 1, b[2], b[3], b[4], b[5]);
        return c;
    }
}
