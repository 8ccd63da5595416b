/*
 * Holds the UUID constants that find services, characteristics and the notification descriptor on
 * the pen's GATT server, grouped into nested classes by kind. The standard ones use the Bluetooth
 * base UUID 0000xxxx-0000-1000-8000-00805f9b34fb, with a 16-bit assigned number in the first
 * group. The device-specific ones use two custom 128-bit tails. Each such characteristic differs
 * from its service only in the last digits of the first group: for example Measurement_UUID ends
 * aa00 and Data_UUID ends aa01.
 */
package cz.zaldevex.spectrapen.ble;

import java.util.UUID;

// Bluetooth Defined UUIDs
public class BleDefinedUUIDs {
    public static class Descriptor {
        /**
         * This is the standard Client Characteristic Configuration descriptor; writing it on a
         * characteristic turns its notifications or indications on or off.
         */
        public final static UUID Notification_UUID = UUID
                .fromString("00002902-0000-1000-8000-00805f9b34fb");
    }

    /**
     * These are characteristic UUIDs, looked up inside a service that was already found by a
     * Service UUID.
     */
    public static class Characteristic {
        // BATTERY SERVICE
        public final static UUID BatteryValueUUID = UUID
                .fromString("00002a19-0000-1000-8000-00805f9b34fb");
        public final static UUID BatteryPowerStateUUID = UUID
                .fromString("00002a1a-0000-1000-8000-00805f9b34fb");

        // DEVICE INFORMATION SERVICE
        public final static UUID ManufacturerNameUUID = UUID
                .fromString("00002a29-0000-1000-8000-00805f9b34fb");
        public final static UUID ModelNumberUUID = UUID
                .fromString("00002a24-0000-1000-8000-00805f9b34fb");
        public final static UUID SerialNumberUUID = UUID
                .fromString("00002a25-0000-1000-8000-00805f9b34fb");
        public final static UUID FirmwareRevisionUUID = UUID
                .fromString("00002a26-0000-1000-8000-00805f9b34fb");
        public final static UUID HardwareRevisionUUID = UUID
                .fromString("00002a27-0000-1000-8000-00805f9b34fb");
        public final static UUID SystemIDUUID = UUID
                .fromString("00002a23-0000-1000-8000-00805f9b34fb");
        public final static UUID PnPIDUUID = UUID
                .fromString("00002a50-0000-1000-8000-00805f9b34fb");
        public final static UUID IEEE1107320601RegulatoryCertificationUUID = UUID
                .fromString("00002a2a-0000-1000-8000-00805f9b34fb");

        // FITOTRON SERVICE
        public final static UUID SensorUUID = UUID
                .fromString("0000cc01-6283-4f68-9d00-42997ee6388e");
        public final static UUID PixelsUUID = UUID
                .fromString("0000cc02-6283-4f68-9d00-42997ee6388e");
        public final static UUID FrontUUID = UUID
                .fromString("0000cc03-6283-4f68-9d00-42997ee6388e");
        public final static UUID LEDUUID = UUID
                .fromString("0000cc04-6283-4f68-9d00-42997ee6388e");
        public final static UUID SensorNumberUUID = UUID
                .fromString("0000cc05-6283-4f68-9d00-42997ee6388e");

        // FITOTRON CALIBRATION SERVICE
        public final static UUID Calibration_0_UUID = UUID
                .fromString("0000bb01-c78f-4218-9f5f-4619cc1de175");
        public final static UUID Calibration_1_UUID = UUID
                .fromString("0000bb02-c78f-4218-9f5f-4619cc1de175");
        public final static UUID Calibration_2_UUID = UUID
                .fromString("0000bb03-c78f-4218-9f5f-4619cc1de175");

        // FITOTRON MEASUREMENT SERVICE
        public final static UUID Data_UUID = UUID
                .fromString("0000aa01-6283-4f68-9d00-42997ee6388e");
        public final static UUID IntegrationTime_UUID = UUID
                .fromString("0000aa02-6283-4f68-9d00-42997ee6388e");
        public final static UUID Temperature_UUID = UUID
                .fromString("0000aa03-6283-4f68-9d00-42997ee6388e");
        public final static UUID MeasurementMode_UUID = UUID
                .fromString("0000aa04-6283-4f68-9d00-42997ee6388e");
    }

    /**
     * These are the service UUIDs; a service is found by one of these before its characteristics
     * can be reached.
     */
    public static class Service {
        // DEVICE INFORMATION SERVICE
        public final static UUID DeviceInformationUUID = UUID
                .fromString("0000180a-0000-1000-8000-00805f9b34fb");
        // BATTERY SERVICE
        public final static UUID BatteryServiceUUID = UUID
                .fromString("0000180f-0000-1000-8000-00805f9b34fb");
        // FITOTRON CALIBRATION SERVICE
        public final static UUID CalibrationServiceUUID = UUID
                .fromString("0000bb00-c78f-4218-9f5f-4619cc1de175");
        // FITOTRON MEASUREMENT SERVICE
        public final static UUID Measurement_UUID = UUID
                .fromString("0000aa00-6283-4f68-9d00-42997ee6388e");
    }
}
