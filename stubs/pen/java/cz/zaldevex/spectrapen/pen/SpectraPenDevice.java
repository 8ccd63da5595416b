// Stand-in for the pen device (the Bluetooth LE pocket spectrometer), used by tests and the start
// runner under Robolectric. Every answer is computed from the pen's state: its light, integration
// time, mode, temperature and battery.
package cz.zaldevex.spectrapen.pen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import cz.zaldevex.spectrapen.ble.BleDefinedUUIDs.Characteristic;
import cz.zaldevex.spectrapen.ble.BleDefinedUUIDs.Descriptor;
import cz.zaldevex.spectrapen.ble.BleDefinedUUIDs.Service;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;

import si.inova.neatle.util.DeviceManager;

/**
 * One pen. {@link #install} makes it: Bluetooth on, permissions granted, the device known to the
 * adapter, and the pen advertising on the main looper while anyone scans. Its spectrum is
 * counts[i] = DARK_OFFSET + light[i] * integration time (light in counts per millisecond),
 * clipped at 65535, sent as the 4 blocks of one packet: one after a single shot (mode 1), one
 * every integration time (at least MIN_FRAME_MS) in continuous mode (mode 2) until mode 0.
 */
public class SpectraPenDevice {

    public static final String ADDRESS = "C4:64:E3:0A:28:8E";
    public static final String NAME = "SpectraPen-0A28";
    public static final String MANUFACTURER = "Pen stand-in";
    public static final String MODEL = "SP-288 VIS";
    public static final String SERIAL = "0A28-2024-0117";
    public static final String HARDWARE = "2.1";
    public static final String FIRMWARE = "1.4.3";
    public static final int PIXELS = 288;
    /** Sensor model id, packed into the last calibration-2 constant; models.db must hold it. */
    public static final int MODEL_ID = 1;
    /** PAR correction, packed next to MODEL_ID. */
    public static final float PAR = 0.97f;
    /** Wavelength in nm of pixel p = 1..288: cal0[0] + cal0[1] p + cal0[2] p^2 (340..780 nm). */
    public static final double[] CAL0 = {338.41, 1.5909, -2.0e-4};
    /** Linearity: the app divides each count c by cal1[0] + cal1[1] c. */
    public static final double[] CAL1 = {1.0, 1.0e-7};
    /** Intensity coefficient of pixel p (counts per second to uW/cm2/nm), before PAR/model. */
    public static final double[] CAL2 = {1.6e-5, -1.0e-7, 3.5e-10};
    public static final int DARK_OFFSET = 1000;
    public static final int MAX_COUNTS = 65535;
    public static final long MIN_FRAME_MS = 50;
    public static final long ADVERTISE_MS = 300;

    private static final int BLOCKS = 4;
    private static final int BLOCK_POINTS = PIXELS / BLOCKS;
    private static final int RSSI = -58;
    private static final Map<UUID, String> TEXTS = new HashMap<>();

    static {
        TEXTS.put(Characteristic.ManufacturerNameUUID, MANUFACTURER);
        TEXTS.put(Characteristic.ModelNumberUUID, MODEL);
        TEXTS.put(Characteristic.SerialNumberUUID, SERIAL);
        TEXTS.put(Characteristic.HardwareRevisionUUID, HARDWARE);
        TEXTS.put(Characteristic.FirmwareRevisionUUID, FIRMWARE);
        TEXTS.put(Characteristic.SensorUUID, "CMOS linear image sensor");
        TEXTS.put(Characteristic.FrontUUID, "cosine corrector");
        TEXTS.put(Characteristic.LEDUUID, "none");
        TEXTS.put(Characteristic.SensorNumberUUID, "S-40117");
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final List<ShadowPenGatt> links = new ArrayList<>();
    private final Runnable frame = this::frame;
    private final Runnable advertise = this::advertise;
    private double[] light;
    private int integrationTime = 1000;
    private int mode;
    private byte packet;
    private float temperature = 25f;
    private int batteryLevel = 87;
    private int batteryState;

    private SpectraPenDevice(BluetoothAdapter adapter) {
        this.adapter = adapter;
        this.device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            Object shadow = Shadow.extract(gatt);
            if (!(shadow instanceof ShadowPenGatt)) {
                throw new IllegalStateException("register ShadowPenGatt in @Config(shadows = ...)");
            }
            links.add((ShadowPenGatt) shadow);
            ((ShadowPenGatt) shadow).attach(this, gatt, ADDRESS);
        });
        setWhiteLed();
    }

    /**
     * Turns Bluetooth on, grants the Bluetooth and location permissions, makes the pen's
     * BluetoothDevice and starts advertising. Call once per test, before the app scans.
     */
    public static SpectraPenDevice install(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Neatle keeps its devices in a process-wide cache: forget those of an earlier test.
        DeviceManager.getInstance(app).clearDevices();
        SpectraPenDevice pen = new SpectraPenDevice(adapter);
        pen.advertise();
        return pen;
    }

    /** Light per pixel in counts per millisecond of integration time (288 values). */
    public void setLight(double[] countsPerMs) {
        if (countsPerMs.length != PIXELS) {
            throw new IllegalArgumentException("light needs " + PIXELS + " values");
        }
        light = countsPerMs.clone();
    }

    /** One Gaussian band: peak counts per ms at centreNm, fwhmNm wide. */
    public void setLightBand(double centreNm, double fwhmNm, double peakCountsPerMs) {
        light = band(centreNm, fwhmNm, peakCountsPerMs);
    }

    /** The default light: a white LED (blue die and phosphor), about 2000 counts/ms at peak. */
    public void setWhiteLed() {
        double[] blue = band(450, 22, 2000);
        double[] phosphor = band(565, 120, 1100);
        for (int i = 0; i < PIXELS; i++) {
            blue[i] += phosphor[i];
        }
        light = blue;
    }

    public void setTemperature(float celsius) {
        temperature = celsius;
        notifyApp(Characteristic.Temperature_UUID, read(Characteristic.Temperature_UUID));
    }

    /** Integration time in microseconds, as last written by the app. */
    public int getIntegrationTime() {
        return integrationTime;
    }

    /** 0 stopped, 1 single shot pending, 2 continuous. */
    public int getMode() {
        return mode;
    }

    /** True while the app holds a live connection to the pen. */
    public boolean isConnected() {
        for (ShadowPenGatt link : links) {
            if (link.isLive()) {
                return true;
            }
        }
        return false;
    }

    /** Wavelength in nm of the point at index 0..287, from CAL0. */
    public static double wavelength(int index) {
        double p = index + 1;
        return CAL0[0] + CAL0[1] * p + CAL0[2] * p * p;
    }

    /** The raw counts the pen would send now, one per pixel. */
    public int[] spectrum() {
        int[] counts = new int[PIXELS];
        for (int i = 0; i < PIXELS; i++) {
            double c = DARK_OFFSET + light[i] * integrationTime / 1000.0;
            counts[i] = (int) Math.min(MAX_COUNTS, Math.round(c));
        }
        return counts;
    }

    List<BluetoothGattService> makeServices() {
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        BluetoothGattService info = service(Service.DeviceInformationUUID, read,
                Characteristic.ManufacturerNameUUID, Characteristic.ModelNumberUUID,
                Characteristic.SerialNumberUUID, Characteristic.HardwareRevisionUUID,
                Characteristic.FirmwareRevisionUUID, Characteristic.SensorUUID,
                Characteristic.PixelsUUID, Characteristic.FrontUUID, Characteristic.LEDUUID,
                Characteristic.SensorNumberUUID);
        BluetoothGattService calibration = service(Service.CalibrationServiceUUID, read,
                Characteristic.Calibration_0_UUID, Characteristic.Calibration_1_UUID,
                Characteristic.Calibration_2_UUID);
        BluetoothGattService battery = service(Service.BatteryServiceUUID, read | notify,
                Characteristic.BatteryValueUUID, Characteristic.BatteryPowerStateUUID);
        BluetoothGattService measurement = service(Service.Measurement_UUID, notify, Characteristic.Data_UUID);
        measurement.addCharacteristic(characteristic(Characteristic.IntegrationTime_UUID, read | write));
        measurement.addCharacteristic(characteristic(Characteristic.Temperature_UUID, read | notify));
        measurement.addCharacteristic(characteristic(Characteristic.MeasurementMode_UUID, read | write));
        return Arrays.asList(info, calibration, battery, measurement);
    }

    /** The value of a read, or null for a characteristic that cannot be read. */
    byte[] read(UUID uuid) {
        if (TEXTS.containsKey(uuid)) {
            return TEXTS.get(uuid).getBytes(StandardCharsets.UTF_8);
        } else if (uuid.equals(Characteristic.PixelsUUID)) {
            return le(2).putShort((short) PIXELS).array();
        } else if (uuid.equals(Characteristic.Calibration_0_UUID)) {
            return doubles(CAL0);
        } else if (uuid.equals(Characteristic.Calibration_1_UUID)) {
            return doubles(CAL1);
        } else if (uuid.equals(Characteristic.Calibration_2_UUID)) {
            double[] cal2 = Arrays.copyOf(CAL2, CAL2.length + 1);
            cal2[CAL2.length] = packParAndModel(PAR, MODEL_ID);
            return doubles(cal2);
        } else if (uuid.equals(Characteristic.BatteryValueUUID)) {
            return new byte[] {(byte) batteryLevel};
        } else if (uuid.equals(Characteristic.BatteryPowerStateUUID)) {
            return new byte[] {(byte) batteryState};
        } else if (uuid.equals(Characteristic.Temperature_UUID)) {
            // The app computes (adc - 1690) / -4.2 degrees Celsius.
            return le(2).putShort((short) Math.round(1690 - 4.2 * temperature)).array();
        } else if (uuid.equals(Characteristic.IntegrationTime_UUID)) {
            return le(4).putInt(integrationTime).array();
        } else if (uuid.equals(Characteristic.MeasurementMode_UUID)) {
            return new byte[] {(byte) mode};
        }
        return null;
    }

    /** Takes a write; false for a characteristic or value the pen does not accept. */
    boolean write(UUID uuid, byte[] value) {
        if (uuid.equals(Characteristic.IntegrationTime_UUID) && value.length == 4) {
            int time = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (time <= 0) {
                return false;
            }
            integrationTime = time;
            return true;
        } else if (uuid.equals(Characteristic.MeasurementMode_UUID) && value.length == 1) {
            handler.removeCallbacks(frame);
            mode = value[0] == 1 || value[0] == 2 ? value[0] : 0;
            if (mode != 0) {
                handler.postDelayed(frame, frameMs());
            }
            return true;
        }
        return false;
    }

    /**
     * The last calibration-2 constant: as sent, its 8 bytes are the model id (int), then the PAR
     * (float), both big-endian. The constants are sent little-endian, so the app gets these bytes
     * back as the double's little-endian bytes.
     */
    static double packParAndModel(float par, int modelId) {
        return ByteBuffer.allocate(8).putInt(modelId).putFloat(par).order(ByteOrder.LITTLE_ENDIAN).getDouble(0);
    }

    private void frame() {
        if (!isConnected()) {
            mode = 0;
            return;
        }
        ByteBuffer points = ByteBuffer.allocate(PIXELS * 2);
        for (int count : spectrum()) {
            // The app reads each point as a big-endian unsigned 16-bit value.
            points.putShort((short) count);
        }
        for (int block = 0; block < BLOCKS; block++) {
            byte[] data = new byte[2 + BLOCK_POINTS * 2];
            data[0] = packet;
            data[1] = (byte) block;
            System.arraycopy(points.array(), block * BLOCK_POINTS * 2, data, 2, BLOCK_POINTS * 2);
            notifyApp(Characteristic.Data_UUID, data);
        }
        packet++;
        if (mode == 2) {
            handler.postDelayed(frame, frameMs());
        } else {
            mode = 0;
        }
    }

    private long frameMs() {
        return Math.max(MIN_FRAME_MS, (integrationTime + 999) / 1000);
    }

    private void advertise() {
        if (!isConnected()) {
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, RSSI, scanRecord());
            }
        }
        handler.postDelayed(advertise, ADVERTISE_MS);
    }

    private void notifyApp(UUID characteristic, byte[] value) {
        for (ShadowPenGatt link : links) {
            link.notifyValue(characteristic, value);
        }
    }

    /** Flags, the measurement service as a complete 128-bit UUID list, and the name. */
    private static byte[] scanRecord() {
        UUID service = Service.Measurement_UUID;
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        return le(3 + 18 + 2 + name.length)
                .put(new byte[] {2, 0x01, 0x06})
                .put((byte) 17).put((byte) 0x07)
                .putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits())
                .put((byte) (name.length + 1)).put((byte) 0x09).put(name)
                .array();
    }

    private static double[] band(double centreNm, double fwhmNm, double peak) {
        double sigma = fwhmNm / 2.3548;
        double[] values = new double[PIXELS];
        for (int i = 0; i < PIXELS; i++) {
            double d = (wavelength(i) - centreNm) / sigma;
            values[i] = peak * Math.exp(-0.5 * d * d);
        }
        return values;
    }

    private static BluetoothGattService service(UUID uuid, int properties, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            service.addCharacteristic(characteristic(c, properties));
        }
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(Descriptor.Notification_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    private static byte[] doubles(double[] values) {
        ByteBuffer buffer = le(8 * values.length);
        for (double v : values) {
            buffer.putDouble(v);
        }
        return buffer.array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
