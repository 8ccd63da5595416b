/*
 * Drives a BLE spectrometer through the Neatle library. It builds reusable read and write
 * operations and four notification subscriptions against the monitor's device, reassembles
 * spectrum data blocks into SpectrumData, and reports every result to one MeasurementObserver.
 * Most state is static, so the latest constructor call or ChangeDeviceMonitor decides which
 * context, device and observer all operations use. The normal sequence is bleDeviceInit, whose
 * successful read sequence starts the subscriptions, followed by measurement cycles. These cycles
 * are started with measurementStart or adjusted by optimizeInttime, and a watchdog re-sends single
 * shots when no data arrives. Dark calibration swaps the data listener, walks a queue of
 * integration times that ends in a zero, and fits a polynomial for each pixel.
 */
package cz.zaldevex.spectrapen.ble;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cz.zaldevex.spectrapen.db.SpectrumData;
import cz.zaldevex.spectrapen.other.MyUtils;

import jamlab.Polyfit;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import si.inova.neatle.Neatle;
import si.inova.neatle.monitor.ConnectionMonitor;
import si.inova.neatle.operation.CharacteristicSubscription;
import si.inova.neatle.operation.CharacteristicsChangedListener;
import si.inova.neatle.operation.Command;
import si.inova.neatle.operation.CommandObserver;
import si.inova.neatle.operation.CommandResult;
import si.inova.neatle.operation.Operation;
import si.inova.neatle.operation.OperationResults;
import si.inova.neatle.operation.SimpleOperationObserver;
import si.inova.neatle.source.ByteArrayInputSource;
import si.inova.neatle.source.InputSource;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT16;

public class MeasurementCommands {

    private static final String LOG_TAG = MeasurementCommands.class.getName();

    /**
     * Application context set by the constructor; every operation builder and subscription uses
     * it, so it must be set before measurementCommandsInit runs.
     */
    private static Context context = null;
    /**
     * Single receiver of all callbacks; several call sites invoke it without a null check, so it
     * must be non-null before device init, calibration reads, pause, restore or status changes.
     */
    private static MeasurementCommands.MeasurementObserver measurement_observer;
    private static ConnectionMonitor monitor;

    /**
     * FIFO of integration times in microseconds for dark calibration, filled by
     * startDarkCalibration and consumed one per completed spectrum by nextDarkExecute; a trailing
     * 0 marks the end and triggers the fit.
     */
    private static final Queue<Integer> measurement_queue = new LinkedList<>();

    /**
     * X axis given to every SpectrumData built here; the constructor appends one entry per pixel,
     * and its size sets how many per-pixel fits the dark calibration computes.
     */
    private static final ArrayList<Float> waveLengths = new ArrayList<>();
    /**
     * tmpMeasurements and integration_times grow together in the dark listener, so index i of one
     * pairs with index i of the other when the fit inputs are built.
     */
    private static final ArrayList<SpectrumData> tmpMeasurements = new ArrayList<>();
    private static final ArrayList<Integer> integration_times = new ArrayList<>();

    /**
     * Reused by all three calibration reads: cleared, refilled and then passed by reference to the
     * observer, so a reference the observer keeps shows the constants of the next calibration
     * read.
     */
    private static final ArrayList<Double> calibration_constants_buff = new ArrayList<>();

    /**
     * Filled one field at a time by devinfo_command_observer as each device-information read
     * returns, then handed whole to onDevinfoRead.
     */
    private static final SpectraPenDevinfo devinfo = new SpectraPenDevinfo();

    /**
     * Current integration time in microseconds, set locally by measurementStart or from a device
     * read or notification, and stamped on every spectrum built here.
     */
    private static int integration_time = 0;
    /**
     * Last decoded temperature, updated by reads and notifications and passed along with the dark
     * fit results.
     */
    private static float temperature;

    /**
     * True while the integration time is still being tuned; optimizeInttime uses it to decide when
     * to switch to continuous mode, and isOptimal uses it to report OPTIMAL only once per settle.
     */
    private static boolean optimizing = true;
    /**
     * Set by the start, pause, restore, one-shot and stop methods right after the write is issued,
     * not when the device confirms it; while true, isOptimal and optimizeInttime return false and
     * the watchdog does nothing.
     */
    private static boolean measurement_paused = true;
    /**
     * Last status reported, kept so indicateSpectrumStatus can suppress repeats.
     */
    private static BleUtils.SPECTRUM_STATUS_INFO spectrum_state = BleUtils.SPECTRUM_STATUS_INFO.INTEGRATION_TIME_SETTING;

    private static int battery_level;
    private static int battery_status;
    /**
     * Target peak ADC count, used as the numerator when scaling up a weak spectrum; the LOW and
     * HIGH bounds form the window that optimizeInttime and isOptimal judge against.
     */
    private static final int ADC_OPTIMAL_VALUE = 40000;
    private static final int ADC_OPTIMAL_VALUE_HIGH = 65000;
    private static final int ADC_OPTIMAL_VALUE_LOW = 20000;
    /**
     * Continuous mode is chosen only above this integration time; at or below it, optimizeInttime
     * keeps issuing single shots guarded by the watchdog.
     */
    private static final int INTTIME_OPTIMAL_MIN = 10000; //min optimal integration time
    /**
     * Used as the Neatle retry count for every operation and also as the cap on full re-runs of
     * the init read sequence.
     */
    private static final int BLE_ATTEMPTS = 10; //how many BLE command repeats before giving up

    /**
     * Clamp bounds applied by optimizeInttime and the endpoints of the dark calibration exposure
     * series.
     */
    private static final int INTTIME_MIN = 300;   //minimal integration time for the spectrometer
    private static final int INTTIME_MAX = 1000000; //maximal integration time for the spectrometer
    /**
     * DARK_STEPS and DARK_AVERAGING are passed to MyUtils.linspace as its count arguments, and
     * DARK_POLY_FIT_ORDER is the order given to Polyfit.
     */
    private static final int DARK_STEPS = 5;         //how many different exposition times will calibration measurement, try to not change this
    private static final int DARK_AVERAGING = 5;     //how many individual measurements at each exposition time
    private static final int DARK_POLY_FIT_ORDER = 2;  //polynomial interpolation order

    /**
     * Delay for the watchdog armed after an in-range single shot; if no completed spectrum stops
     * it first, another single-shot write is sent.
     */
    private static final int MEASUREMENT_WATCHDOG_MS = 2000; //if no data arrive from spectrometer after this time, run new

    /**
     * Shared sources for the fixed mode writes used by the prebuilt operations; changeBleMode and
     * measurementStart build their own sources on each call.
     */
    private static final InputSource inputSource_measurement_stop = new ByteArrayInputSource(BleUtils.MEASUREMENT_MODE_STOP);
    private static final InputSource inputSource_measurement_restore = new ByteArrayInputSource(BleUtils.MEASUREMENT_MODE_CONTINUOUS);
    private static final InputSource inputSource_measurement_one = new ByteArrayInputSource(BleUtils.MEASUREMENT_MODE_SINGLE_SHOT);
    /**
     * Last result from the spectrum builder, written by both data listeners.
     */
    private static BleUtils.DataBuilderResult status_data_build = BleUtils.DataBuilderResult.ERR;

    /**
     * The length is the number of queued dark exposures and remaining counts down as each one
     * starts; together they give the progress percentage.
     */
    private static int length_dark_measurements = 0;
    private static int remaining_dark_measurements = 0;

    /**
     * Each of the four subscriptions is created anew by every measurementCommandsInit call,
     * started only after a successful init read sequence, and stopped by bleDeviceRemove.
     */
    private static CharacteristicSubscription BatteryLevelSubscription;
    private static CharacteristicSubscription BatteryStatusSubscription;
    private static CharacteristicSubscription TemperatureSubscription;
    private static CharacteristicSubscription MeasurementSubscription;


    /**
     * Accumulates incoming data blocks until it reports DATA_COMPLETED; each listener takes the
     * values and then calls ClearPreviousResults so the next spectrum starts empty.
     */
    private static SpectrumDataBuilder spectrumDataBuilder;

    /**
     * Created during static initialisation, so its Handler binds to the looper of the thread that
     * first loads this class, and expiry callbacks run on that thread.
     */
    private static final MeasurementWatchdog waitingMeasurement = new MeasurementWatchdog(); //if no data arrive from spectrometer after this time, run new

    /**
     * One-shot timer built on a Handler; at most one expiry is pending, because start removes any
     * earlier callback before posting a new one.
     */
    public static class MeasurementWatchdog {
        private boolean isRunning = false;
        private final Handler h = new Handler();
        /**
         * On expiry it re-sends the single-shot command unless measurement is paused; it does not
         * re-arm itself, so the next arm comes from optimizeInttime's in-range branch.
         */
        private final Runnable myrunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "Watchdog interrupt");
                //if no data arrive, execute next single shot
                if (!measurement_paused) {
                    measurement_one_shot.execute();
                }
            }
        };

        /**
         * Restarting resets the countdown: start(2000) at 0 ms and again at 1500 ms fires at 3500
         * ms, not at 2000 ms.
         */
        public void start(int delay_ms) {
            h.removeCallbacks(myrunnable);
            h.postDelayed(myrunnable, delay_ms);
            isRunning = true;
        }

        /**
         * Cancels a pending expiry; normal measurement calls this when a full spectrum arrives.
         */
        public void stop() {
            isRunning = false;
            h.removeCallbacks(myrunnable);
        }

        public boolean isRunning() {
            return isRunning;
        }
    }

    /**
     * Handles each device-information read from the init sequence, matched by characteristic UUID.
     * Strings are stored as returned, Pixels is decoded as an unsigned 16-bit integer from offset
     * 0, and UUIDs not listed here are ignored. Failed or empty reads only log.
     */
    private final CommandObserver devinfo_command_observer = new CommandObserver() {
        @Override
        public void finished(Command command, CommandResult result) {
            if (result.wasSuccessful() && result.getValue() != null) {
                Log.d(LOG_TAG, "Notification success from: " + result.getUUID());
                if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.ManufacturerNameUUID)) {
                    devinfo.ManufacturerName = result.getValueAsString();
                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.ModelNumberUUID)) {
                    devinfo.ModelNumber = result.getValueAsString();
                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.SerialNumberUUID)) {
                    devinfo.SerialNumber = result.getValueAsString();
                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.HardwareRevisionUUID)) {
                    devinfo.HardwareRevision = result.getValueAsString();
                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.FirmwareRevisionUUID)) {
                    devinfo.FirmwareRevision = result.getValueAsString();
                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.SensorUUID)) {
                    devinfo.Sensor = result.getValueAsString();
                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.PixelsUUID)) {
                    devinfo.Pixels = result.getFormattedIntValue(FORMAT_UINT16, 0);
                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.FrontUUID)) {
                    devinfo.Front = result.getValueAsString();
                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.LEDUUID)) {
                    devinfo.LED = result.getValueAsString();
                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.SensorNumberUUID)) {
                    devinfo.SensorNumber = result.getValueAsString();
                    Log.d(LOG_TAG, "Callback Sensor number: " + devinfo.SensorNumber);
                }
            } else {
                Log.e(LOG_TAG, "Notification failed from: " + result.getUUID() + ". Result value: " + result.getValue());
            }
        }
    };

    /**
     * Unpacks the three calibration tables; the only difference between branches is which observer
     * callback receives the result.
     */
    private final CommandObserver calibration_command_observer = new CommandObserver() {
        @Override
        public void finished(Command command, CommandResult result) {
            String characteristic_value_string;        //! read value as String
            byte[] characteristic_value_raw_byte;   //! read value as byte array

            if (result.wasSuccessful() && result.getValue() != null) {
                Log.d(LOG_TAG, "Notification success from: " + result.getUUID());
                if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.Calibration_0_UUID)) {
                    characteristic_value_raw_byte = result.getValue();
                    // Only lengths that are multiples of eight are unpacked, so 24 bytes pass and
                    // 20 bytes do not; a rejected value produces no log line and no callback.
                    if (characteristic_value_raw_byte.length % 8 == 0) {
                        characteristic_value_string = MyUtils.bytesToHex(characteristic_value_raw_byte);
                        Log.i(LOG_TAG, "Calibration 0 [" + characteristic_value_raw_byte.length + "]: " + characteristic_value_string + "\n");
                        calibration_constants_buff.clear();
                        calibration_constants_buff.addAll(BleUtils.UnpackCalibrationConstants(characteristic_value_raw_byte));
                        // The observer gets the shared buffer itself, which the next calibration
                        // read clears and refills.
                        measurement_observer.onCalibrationConstants0Read(calibration_constants_buff);
                    }

                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.Calibration_1_UUID)) {
                    characteristic_value_raw_byte = result.getValue();
                    if (characteristic_value_raw_byte.length % 8 == 0) {
                        characteristic_value_string = MyUtils.bytesToHex(characteristic_value_raw_byte);
                        Log.i(LOG_TAG, "Calibration 1 [" + characteristic_value_raw_byte.length + "]: " + characteristic_value_string + "\n");
                        calibration_constants_buff.clear();
                        calibration_constants_buff.addAll(BleUtils.UnpackCalibrationConstants(characteristic_value_raw_byte));
                        measurement_observer.onCalibrationConstants1Read(calibration_constants_buff);
                    }

                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.Calibration_2_UUID)) {
                    characteristic_value_raw_byte = result.getValue();
                    if (characteristic_value_raw_byte.length % 8 == 0) {
                        characteristic_value_string = MyUtils.bytesToHex(characteristic_value_raw_byte);
                        Log.i(LOG_TAG, "Calibration 2 [" + characteristic_value_raw_byte.length + "]: " + characteristic_value_string + "\n");
                        calibration_constants_buff.clear();
                        calibration_constants_buff.addAll(BleUtils.UnpackCalibrationConstants(characteristic_value_raw_byte));
                        measurement_observer.onCalibrationConstants2Read(calibration_constants_buff);
                    }

                }
            } else {
                Log.e(LOG_TAG, "Notification failed from: " + result.getUUID() + ". Result value: " + result.getValue());
            }
        }
    };

    /**
     * Handles one-off reads. Battery level and power state are read as integers, temperature as a
     * little-endian signed 16-bit raw value converted by BleUtils, and integration time as a
     * little-endian 32-bit int that is stored before the observer is told.
     */
    private final CommandObserver measurement_command_observer = new CommandObserver() {
        @Override
        public void finished(Command command, CommandResult result) {
            if (result.wasSuccessful() && result.getValue() != null) {
                Log.d(LOG_TAG, "Read success from: " + result.getUUID());
                if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.BatteryValueUUID)) {
                    battery_level = result.getValueAsInt();
                    if (measurement_observer != null)
                        measurement_observer.onBatteryLevelChanged(battery_level);

                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.BatteryPowerStateUUID)) {
                    battery_status = result.getValueAsInt();
                    if (measurement_observer != null)
                        measurement_observer.onBatteryStatusChanged(battery_status);

                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.Temperature_UUID)) {
                    byte[] measured = result.getValue();
                    // Copying into a little-endian buffer and rewinding lets getShort read the
                    // first byte as low and the second as high, so bytes 10 01 give a raw 272;
                    // fewer than two bytes throws BufferUnderflowException.
                    ByteBuffer temp_buffer = ByteBuffer.allocate(measured.length);
                    temp_buffer.order(ByteOrder.LITTLE_ENDIAN);
                    temp_buffer.put(measured);
                    ((Buffer) temp_buffer).rewind();

                    temperature = BleUtils.CalculateTemperature(temp_buffer.getShort());

                    if (measurement_observer != null)
                        measurement_observer.onTemperatureChanged(temperature);

                } else if (result.getUUID().equals(BleDefinedUUIDs.Characteristic.IntegrationTime_UUID)) {
                    byte[] measured = result.getValue();
                    // getInt needs at least four bytes; bytes 2C 01 00 00 give 300 µs.
                    ByteBuffer temp_buffer = ByteBuffer.allocate(measured.length);
                    temp_buffer.order(ByteOrder.LITTLE_ENDIAN);
                    temp_buffer.put(measured);
                    ((Buffer) temp_buffer).rewind();

                    // Only the local value changes here; nothing is written back to the device.
                    changeIntegrationTime(temp_buffer.getInt());

                    if (measurement_observer != null)
                        measurement_observer.onIntegrationTimeRead(getIntegrationTime());
                }
            } else {
                Log.e(LOG_TAG, "Read failed from: " + result.getUUID() + ". Result value: " + result.getValue());
            }
        }
    };

    /**
     * Receives characteristic change for DARK CALIBRATION
     */
    private final CharacteristicsChangedListener dark_notification_observer = new CharacteristicsChangedListener() {
        // Active only between subscribeDark(true) and subscribeDark(false). Each completed
        // spectrum is stamped with the current integration_time, which measurementStart set for
        // this exposure, and recorded before the next queued exposure starts. On a block error the
        // same exposure is requested again as a single shot. BLOCK_OK just waits for more blocks,
        // and the watchdog plays no part here.
        public void onCharacteristicChanged(CommandResult change) {
            if (change.wasSuccessful() && change.getValue() != null) {
                Log.d(LOG_TAG, "Notification success from: " + change.getUUID());
                byte[] characteristic_value_buffer = change.getValue();
                String characteristic_value_string = MyUtils.bytesToHex(characteristic_value_buffer);
                Log.d(LOG_TAG, "Measurements [" + characteristic_value_buffer.length + "]: " + characteristic_value_string + "\n");

                if (change.getUUID().equals(BleDefinedUUIDs.Characteristic.Data_UUID)) {
                    // Each notification carries one block; the builder reports whether the
                    // spectrum is complete, the block was accepted, or an error occurred.
                    status_data_build = spectrumDataBuilder.UnpackSpectrumData(characteristic_value_buffer);
                    //If last block is uploaded .. notify parent
                    if (status_data_build == BleUtils.DataBuilderResult.DATA_COMPLETED) {

                        // Values are taken before ClearPreviousResults resets the builder for the
                        // next exposure.
                        SpectrumData current_spectrum = new SpectrumData(spectrumDataBuilder.getSpectrumValues(), waveLengths);
                        current_spectrum.setIntegrationTime(getIntegrationTime());

                        spectrumDataBuilder.ClearPreviousResults();
                        Log.i(LOG_TAG, "One measurement successfully build in the dark");

                        // Time and spectrum are appended together so the fit can pair them by
                        // index.
                        integration_times.add(getIntegrationTime());
                        tmpMeasurements.add(current_spectrum);

                        nextDarkExecute();

                    } else if (status_data_build == BleUtils.DataBuilderResult.ERR) {
                        Log.e(LOG_TAG, "Data packet Error");
                        // Re-sends a single shot with the unchanged integration time, so the
                        // failed exposure is retried and the queue does not advance.
                        measurementOneShotRun();    // run another one shot

                    }

                }
            } else {
                Log.e(LOG_TAG, "Notification failed from: " + change.getUUID() + ". Result value: " + change.getValue());
            }
        }
    };


    /**
     * Shared by all four subscriptions and dispatched on UUID. Data blocks are handled only when
     * an observer is set. A completed spectrum stops the watchdog and goes to
     * onMeasurementSuccessfullyFinished, and any builder status other than DATA_COMPLETED or
     * BLOCK_OK pauses and then restarts continuous mode. The other characteristics decode as in
     * measurement_command_observer.
     */
    private final CharacteristicsChangedListener measurement_notification_observer = new CharacteristicsChangedListener() {
        public void onCharacteristicChanged(CommandResult change) {
            if (change.wasSuccessful() && change.getValue() != null) {
                if (change.getUUID().equals(BleDefinedUUIDs.Characteristic.Data_UUID)) {
                    byte[] characteristic_value_buffer = change.getValue();
                    if (characteristic_value_buffer != null && measurement_observer != null) {
                        status_data_build = spectrumDataBuilder.UnpackSpectrumData(characteristic_value_buffer);

                        //if last block is uploaded .. notify parent
                        if (status_data_build == BleUtils.DataBuilderResult.DATA_COMPLETED) {
                            waitingMeasurement.stop(); //stop waiting for data

                            // Values must be taken before the builder is cleared; stamping the
                            // integration time afterwards gives the same result because the
                            // builder does not hold it.
                            SpectrumData current_spectrum = new SpectrumData(spectrumDataBuilder.getSpectrumValues(), waveLengths);
                            spectrumDataBuilder.ClearPreviousResults();
                            current_spectrum.setIntegrationTime(getIntegrationTime());
                            measurement_observer.onMeasurementSuccessfullyFinished(current_spectrum);
                            Log.d(LOG_TAG, "Packet completed");
                        } else if (status_data_build == BleUtils.DataBuilderResult.BLOCK_OK) {
                            Log.d(LOG_TAG, "Block is OK");
                            // Block received
                        } else {
                            Log.e(LOG_TAG, "Data packet Error");
                            // Stop and continuous writes are issued back to back, and
                            // measurement_paused ends as false.
                            measurementPause();     // pause previous continuous measurement
                            measurementRestore();   // restore original measurement
                        }


                    }

                } else if (change.getUUID().equals(BleDefinedUUIDs.Characteristic.BatteryValueUUID)) {
                    battery_level = change.getValueAsInt();
                    if (measurement_observer != null)
                        measurement_observer.onBatteryLevelChanged(battery_level);

                } else if (change.getUUID().equals(BleDefinedUUIDs.Characteristic.BatteryPowerStateUUID)) {
                    battery_status = change.getValueAsInt();
                    if (measurement_observer != null)
                        measurement_observer.onBatteryStatusChanged(battery_status);

                } else if (change.getUUID().equals(BleDefinedUUIDs.Characteristic.Temperature_UUID)) {
                    byte[] measured = change.getValue();
                    ByteBuffer temp_buffer = ByteBuffer.allocate(measured.length);
                    temp_buffer.order(ByteOrder.LITTLE_ENDIAN);
                    temp_buffer.put(measured);
                    ((Buffer) temp_buffer).rewind();

                    temperature = BleUtils.CalculateTemperature(temp_buffer.getShort());

                    if (measurement_observer != null)
                        measurement_observer.onTemperatureChanged(temperature);

                } else if (change.getUUID().equals(BleDefinedUUIDs.Characteristic.IntegrationTime_UUID)) {
                    byte[] measured = change.getValue();
                    ByteBuffer temp_buffer = ByteBuffer.allocate(measured.length);
                    temp_buffer.order(ByteOrder.LITTLE_ENDIAN);
                    temp_buffer.put(measured);
                    ((Buffer) temp_buffer).rewind();

                    changeIntegrationTime(temp_buffer.getInt());

                    if (measurement_observer != null)
                        measurement_observer.onIntegrationTimeRead(getIntegrationTime());
                }
            } else {
                Log.e(LOG_TAG, "Notification failed from: " + change.getUUID() + ". Result value: " + change.getValue());
            }
        }
    };

    /**
     * Stores the application context, monitor and observer into the static fields, fills
     * waveLengths, creates a fresh spectrum builder, and builds all operations and subscriptions;
     * nothing is executed here, and bleDeviceInit starts the traffic.
     */
    public MeasurementCommands(Context context, MeasurementCommands.MeasurementObserver observer, ConnectionMonitor mon) {
        MeasurementCommands.context = context.getApplicationContext();
        monitor = mon;
        measurement_observer = observer;

        //FIXME pixels hardcoded

        for (int i = 1; i <= DataPacketBuffer.SPECTRUM_DATA_LEN; i++) {
            // Pixel indices from 1 upward, appended to the static list: with SPECTRUM_DATA_LEN of
            // 3 it would gain 1.0, 2.0 and 3.0.
            waveLengths.add((float) i);
        }

        // A new builder discards any partly assembled spectrum held by the previous one.
        spectrumDataBuilder = new SpectrumDataBuilder();

        measurementCommandsInit();
    }

    /**
     * Create new bluetooth monitor, used after re-connection
     *
     * @param new_monitor new bluetooth connection monitor
     */
    public void ChangeDeviceMonitor(ConnectionMonitor new_monitor) {
        // Every operation and subscription was built for the old device, so all are rebuilt; the
        // new subscriptions start only after bleDeviceInit succeeds again.
        monitor = new_monitor;
        measurementCommandsInit();
    }

    /**
     * Indicate spectrum states to user
     *
     * @param status spectrum status .. [integration time setting, optimal, light week, sensor saturated]
     */
    private void indicateSpectrumStatus(BleUtils.SPECTRUM_STATUS_INFO status) {
        // Only a change of status reaches the observer; the field is updated in either case.
        if (spectrum_state != status) {
            Log.d(LOG_TAG, "" + status.getStatusMsg());

            measurement_observer.onSpectrumStatusChanged(status);
        }
        spectrum_state = status;

    }

    /**
     * Indicate if measured spectrum is in optimal range
     *
     * @param spectrum collected data
     * @return true if spectrum data are within optimal range
     */
    public boolean isOptimal(SpectrumData spectrum) {
        // Collections.max throws NoSuchElementException on an empty list, and the maximum is taken
        // before the pause check, so the spectrum needs at least one corrected value even while
        // paused.
        int maximum = Collections.max(spectrum.getCorrectedValues()).intValue();
        //no measurement running
        if (measurement_paused)
            return false;

        // A peak below 20000 counts as weak and one above 65000 as saturated, so exactly 20000 or
        // 65000 counts as optimal here; optimizeInttime uses strict bounds and rescales at those
        // two values.
        if (maximum < ADC_OPTIMAL_VALUE_LOW) {
            optimizing = true;
            indicateSpectrumStatus(BleUtils.SPECTRUM_STATUS_INFO.LIGHT_WEEK);
            return false;
        }
        if (maximum > ADC_OPTIMAL_VALUE_HIGH) {
            optimizing = true;
            indicateSpectrumStatus(BleUtils.SPECTRUM_STATUS_INFO.SENSOR_SATURATED);
            return false;
        }
        // OPTIMAL is reported only on the first in-range spectrum after tuning, e.g. a peak of
        // 30000 reports it once and later in-range peaks just return true.
        if (optimizing) {
            optimizing = false;
            indicateSpectrumStatus(BleUtils.SPECTRUM_STATUS_INFO.OPTIMAL);
        }
        return true;
    }

    //---------------------------------------------- METHODS ----------------------------------------------

    /**
     * Update new integration time according to the previous measurement, ADC_OPTIMAL_VALUE / maximum
     *
     * @param spectrum collected data
     * @return true if result is continuous (AUTO INTEGRATION TIME SETTING)
     */
    public boolean optimizeInttime(SpectrumData spectrum) {
        // The peak of the corrected values drives every decision, with the same empty-list rule as
        // isOptimal.
        int maximum = Collections.max(spectrum.getCorrectedValues()).intValue();
        boolean result_continuous = true;

        if (measurement_paused)
            return false;  //no measurement running

        // In range means strictly between 20000 and 65000.
        if (maximum > ADC_OPTIMAL_VALUE_LOW && maximum < ADC_OPTIMAL_VALUE_HIGH) {
            //values are in optimum range
            if (optimizing && getIntegrationTime() > INTTIME_OPTIMAL_MIN) {
                // Long exposures switch to continuous mode once and clear optimizing. Every other
                // in-range call, including those after settling, takes the branch below: it
                // requests one more single shot and arms the 2000 ms watchdog.
                changeBleMode(BleUtils.MEASUREMENT_MODE_CONTINUOUS);
                optimizing = false;
                indicateSpectrumStatus(BleUtils.SPECTRUM_STATUS_INFO.OPTIMAL);
            } else if (!measurement_paused) {
                measurementOneShotRun();
                indicateSpectrumStatus(BleUtils.SPECTRUM_STATUS_INFO.OPTIMAL);

                waitingMeasurement.start(MEASUREMENT_WATCHDOG_MS);
            }

        } else {
            //adjust integration time
            int new_inttime;
            // Out of range: the device is stopped first, then a new time is computed and
            // measurement restarts as a single shot with it.
            measurementPause();

            float inttime_scalar;
            // A weak peak scales up by the integer quotient 40000 / maximum: peak 10000 at 5000 µs
            // gives 4 and 20000 µs, and peak 15000 gives 2. A zero peak keeps the time. A
            // saturated peak cuts the time to a tenth, so 50000 µs becomes 5000 µs.
            if (maximum <= ADC_OPTIMAL_VALUE_LOW)
                inttime_scalar = maximum > 0 ? ADC_OPTIMAL_VALUE / maximum : 1;
            else
                inttime_scalar = 0.1f;

            new_inttime = (int) (getIntegrationTime() * inttime_scalar);
            // Clamps to the device limits, e.g. 200000 µs with peak 4000 gives ×10 = 2000000,
            // clamped to 1000000 and reported as weak light; 2000 µs saturated gives 200, raised
            // to 300 and reported as saturated. Every branch leaves optimizing true for the next
            // spectrum.
            if (new_inttime > INTTIME_MAX) {
                new_inttime = INTTIME_MAX;      //larger integration times are invalid
                indicateSpectrumStatus(BleUtils.SPECTRUM_STATUS_INFO.LIGHT_WEEK);
                result_continuous = true;
            } else if (new_inttime < INTTIME_MIN) {
                new_inttime = INTTIME_MIN;
                indicateSpectrumStatus(BleUtils.SPECTRUM_STATUS_INFO.SENSOR_SATURATED);
                result_continuous = false;
            } else {
                indicateSpectrumStatus(BleUtils.SPECTRUM_STATUS_INFO.INTEGRATION_TIME_SETTING);
                result_continuous = false;
            }

            optimizing = true;
            // measurementStart writes the new time before the single-shot mode and sets
            // measurement_paused to false again.
            measurementStart(BleUtils.MEASUREMENT_MODE_SINGLE_SHOT, new_inttime);
        }
        // True for in-range spectra and when clamped at INTTIME_MAX; false when paused on entry,
        // when clamped at INTTIME_MIN, or after an ordinary rescale.
        return result_continuous;
    }


    /**
     * Initialize, connect to device services ad prepare for data storage
     */
    private void measurementCommandsInit() {
        // The pause, restore and one-shot operations write the stop, continuous and single-shot
        // mode bytes. Only pause and restore report a status on completion. They are kept in
        // static fields and executed by measurementPause, measurementRestore,
        // measurementOneShotRun and the watchdog.
        measurement_pause = Neatle.createOperationBuilder(context)
                .write(BleDefinedUUIDs.Service.Measurement_UUID, BleDefinedUUIDs.Characteristic.MeasurementMode_UUID, inputSource_measurement_stop)
                .retryCount(BLE_ATTEMPTS)
                .onFinished(new SimpleOperationObserver() {
                    @Override
                    public void onOperationFinished(Operation op, OperationResults results) {
                        measurement_observer.onMeasurementStatusChanged(false);
                    }
                })
                .build(monitor.getDevice());

        measurement_restore = Neatle.createOperationBuilder(context)
                .write(BleDefinedUUIDs.Service.Measurement_UUID, BleDefinedUUIDs.Characteristic.MeasurementMode_UUID, inputSource_measurement_restore)
                .retryCount(BLE_ATTEMPTS)
                .onFinished(new SimpleOperationObserver() {
                    @Override
                    public void onOperationFinished(Operation op, OperationResults results) {
                        measurement_observer.onMeasurementStatusChanged(true);
                    }
                })
                .build(monitor.getDevice());

        measurement_one_shot = Neatle.createOperationBuilder(context)
                .write(BleDefinedUUIDs.Service.Measurement_UUID, BleDefinedUUIDs.Characteristic.MeasurementMode_UUID, inputSource_measurement_one)
                .retryCount(BLE_ATTEMPTS)
                .onFinished(new SimpleOperationObserver() {
                    @Override
                    public void onOperationFinished(Operation op, OperationResults results) {
                    }
                })
                .build(monitor.getDevice());

        // The value read here is decoded by the temperature branch of
        // measurement_command_observer; completion and errors are ignored.
        ReadTemperatureOperation = Neatle.createOperationBuilder(context)
                .read(BleDefinedUUIDs.Service.Measurement_UUID, BleDefinedUUIDs.Characteristic.Temperature_UUID, measurement_command_observer)
                .retryCount(BLE_ATTEMPTS)
                .onFinished(new SimpleOperationObserver() {
                    //called when operation is completed
                    @Override
                    public void onOperationFinished(Operation op, OperationResults results) {
                    }

                    @Override
                    public void onCommandError(Operation operation, Command command, int statusCode) {
                    }
                })
                .build(monitor.getDevice());

        // Writes the stop mode, and whether it finishes or a command errors, stops all four
        // subscriptions and reports the device as not ready.
        ble_remove_operation = Neatle.createOperationBuilder(context)
                .write(BleDefinedUUIDs.Service.Measurement_UUID, BleDefinedUUIDs.Characteristic.MeasurementMode_UUID, inputSource_measurement_stop)
                .retryCount(BLE_ATTEMPTS)
                .onFinished(new SimpleOperationObserver() {
                    //called when operation is completed
                    @Override
                    public void onOperationFinished(Operation op, OperationResults results) {
                        Log.e(LOG_TAG, "Remove device attempt finished");
                        BatteryLevelSubscription.stop();
                        BatteryStatusSubscription.stop();
                        TemperatureSubscription.stop();
                        MeasurementSubscription.stop();
                        measurement_observer.onDeviceReady(false);
                    }

                    @Override
                    public void onCommandError(Operation operation, Command command, int statusCode) {
                        Log.e(LOG_TAG, "Error running command: " + command);

                        BatteryLevelSubscription.stop();
                        BatteryStatusSubscription.stop();
                        TemperatureSubscription.stop();
                        MeasurementSubscription.stop();
                        measurement_observer.onDeviceReady(false);
                    }
                })
                .build(monitor.getDevice());

        // Commands are added in this order: ten device-information characteristics, three
        // calibration tables, battery level and power state, then temperature; each result goes to
        // the observer for its kind.
        ble_init_operation = Neatle.createOperationBuilder(context)
                .read(BleDefinedUUIDs.Service.DeviceInformationUUID, BleDefinedUUIDs.Characteristic.ManufacturerNameUUID, devinfo_command_observer)
                .read(BleDefinedUUIDs.Service.DeviceInformationUUID, BleDefinedUUIDs.Characteristic.ModelNumberUUID, devinfo_command_observer)
                .read(BleDefinedUUIDs.Service.DeviceInformationUUID, BleDefinedUUIDs.Characteristic.SerialNumberUUID, devinfo_command_observer)
                .read(BleDefinedUUIDs.Service.DeviceInformationUUID, BleDefinedUUIDs.Characteristic.HardwareRevisionUUID, devinfo_command_observer)
                .read(BleDefinedUUIDs.Service.DeviceInformationUUID, BleDefinedUUIDs.Characteristic.FirmwareRevisionUUID, devinfo_command_observer)
                .read(BleDefinedUUIDs.Service.DeviceInformationUUID, BleDefinedUUIDs.Characteristic.SensorUUID, devinfo_command_observer)
                .read(BleDefinedUUIDs.Service.DeviceInformationUUID, BleDefinedUUIDs.Characteristic.PixelsUUID, devinfo_command_observer)
                .read(BleDefinedUUIDs.Service.DeviceInformationUUID, BleDefinedUUIDs.Characteristic.FrontUUID, devinfo_command_observer)
                .read(BleDefinedUUIDs.Service.DeviceInformationUUID, BleDefinedUUIDs.Characteristic.LEDUUID, devinfo_command_observer)
                .read(BleDefinedUUIDs.Service.DeviceInformationUUID, BleDefinedUUIDs.Characteristic.SensorNumberUUID, devinfo_command_observer)
                .read(BleDefinedUUIDs.Service.CalibrationServiceUUID, BleDefinedUUIDs.Characteristic.Calibration_0_UUID, calibration_command_observer)
                .read(BleDefinedUUIDs.Service.CalibrationServiceUUID, BleDefinedUUIDs.Characteristic.Calibration_1_UUID, calibration_command_observer)
                .read(BleDefinedUUIDs.Service.CalibrationServiceUUID, BleDefinedUUIDs.Characteristic.Calibration_2_UUID, calibration_command_observer)
                .read(BleDefinedUUIDs.Service.BatteryServiceUUID, BleDefinedUUIDs.Characteristic.BatteryValueUUID, measurement_command_observer)
                .read(BleDefinedUUIDs.Service.BatteryServiceUUID, BleDefinedUUIDs.Characteristic.BatteryPowerStateUUID, measurement_command_observer)
                .read(BleDefinedUUIDs.Service.Measurement_UUID, BleDefinedUUIDs.Characteristic.Temperature_UUID, measurement_command_observer)
                .retryCount(BLE_ATTEMPTS)
                .onFinished(new SimpleOperationObserver() {
                    //called when operation is completed
                    @Override
                    public void onOperationFinished(Operation op, OperationResults results) {
                        Log.e(LOG_TAG, "Initialize device attempt finished");
                        // Subscriptions start and the device is reported ready only when every
                        // read succeeded. Otherwise the whole read sequence runs again, up to
                        // BLE_ATTEMPTS times, and then the observer gets onInitError.
                        if (results.wasSuccessful()) {
                            BatteryLevelSubscription.start();
                            BatteryStatusSubscription.start();
                            TemperatureSubscription.start();
                            MeasurementSubscription.start();
                            // Device info is reported before readiness, so the observer has the
                            // serial and sensor data when onDeviceReady(true) arrives.
                            measurement_observer.onDevinfoRead(devinfo);

                            Log.d(LOG_TAG, "Serial number: " + devinfo.SerialNumber);
                            Log.d(LOG_TAG, "Sensor number: " + devinfo.SensorNumber);

                            measurement_observer.onDeviceReady(true);
                        } else if (++init_attempts < BLE_ATTEMPTS) {
                            // Re-executes the same operation from its own completion callback, so
                            // the whole read sequence repeats: failures on runs 1 to 9 each
                            // trigger another run, and the tenth failure makes init_attempts 10
                            // and calls onInitError.
                            op.execute();
                        } else {
                            measurement_observer.onInitError();
                        }

                    }

                    @Override
                    public void onCommandError(Operation operation, Command command, int statusCode) {
                        // Per-command errors only log; the retry decision is made from the overall
                        // result in onOperationFinished.
                        Log.e(LOG_TAG, "Error running command: " + command);
                    }
                })
                .build(monitor.getDevice());

        // Subscriptions are only built here, and the init success path starts them; all four share
        // one listener that tells them apart by UUID.
        MeasurementSubscription = Neatle.createSubscription(context, monitor.getDevice(), BleDefinedUUIDs.Service.Measurement_UUID, BleDefinedUUIDs.Characteristic.Data_UUID);
        // subscribeDark later swaps this listener during dark calibration and then restores it.
        MeasurementSubscription.setOnCharacteristicsChangedListener(measurement_notification_observer);

        BatteryLevelSubscription = Neatle.createSubscription(context, monitor.getDevice(), BleDefinedUUIDs.Service.BatteryServiceUUID, BleDefinedUUIDs.Characteristic.BatteryValueUUID);
        BatteryLevelSubscription.setOnCharacteristicsChangedListener(measurement_notification_observer);

        BatteryStatusSubscription = Neatle.createSubscription(context, monitor.getDevice(), BleDefinedUUIDs.Service.BatteryServiceUUID, BleDefinedUUIDs.Characteristic.BatteryPowerStateUUID);
        BatteryStatusSubscription.setOnCharacteristicsChangedListener(measurement_notification_observer);

        TemperatureSubscription = Neatle.createSubscription(context, monitor.getDevice(), BleDefinedUUIDs.Service.Measurement_UUID, BleDefinedUUIDs.Characteristic.Temperature_UUID);
        TemperatureSubscription.setOnCharacteristicsChangedListener(measurement_notification_observer);
    }

    /**
     * Get current integration time
     *
     * @return t_int integration time in micro seconds
     */
    public int getIntegrationTime() {
        return integration_time;
    }


    /**
     * Change spectrometer integration time
     *
     * @param inttime new integration time in micro seconds
     */
    private void changeIntegrationTime(int inttime) {
        // Changes only the local copy; measurementStart is what sends a time to the device.
        integration_time = inttime;
    }


    /**
     * Holds the most recent mode-change operation; each changeBleMode call replaces it with a
     * newly built one.
     */
    private static Operation ChangeModeOperation;

    //change STOP / CONTINUOUS / SINGLESHOT mode
    private void changeBleMode(byte[] new_mode) {
        // Builds and runs a one-command write of the given mode bytes with no completion observer,
        // so onMeasurementStatusChanged is not called and measurement_paused is untouched.
        InputSource inputSource_measurement_continuous = new ByteArrayInputSource(new_mode);
        ChangeModeOperation = Neatle.createOperationBuilder(context)
                .write(BleDefinedUUIDs.Service.Measurement_UUID, BleDefinedUUIDs.Characteristic.MeasurementMode_UUID, inputSource_measurement_continuous)
                .retryCount(BLE_ATTEMPTS)
                .build(monitor.getDevice());
        ChangeModeOperation.execute();
    }


    private static Operation measurement_pause;
    private static Operation measurement_restore;
    private static Operation measurement_one_shot;

    /**
     * Set spectrometer to idle mode and stop measurement
     */
    public void measurementPause() {
        // The flag changes right after the write is queued, before the device confirms it; the
        // observer hears onMeasurementStatusChanged(false) when the write finishes.
        measurement_pause.execute();
        measurement_paused = true;
    }

    /**
     * Restore measurement -> set BLE device to CONTINUOUS
     */
    public void measurementRestore() {
        // Same pattern as pause, ending with onMeasurementStatusChanged(true).
        measurement_restore.execute();
        measurement_paused = false;
    }

    /**
     * Start measurement with current integration time, set BLE device to SINGLE_SHOT
     */
    public void measurementOneShotRun() {
        // The one-shot operation reports nothing on completion; its result arrives later as data
        // notifications.
        measurement_one_shot.execute();
        measurement_paused = false;
    }

    /**
     * Start measurement with given integration time
     *
     * @param measurement_mode measurement mode [Idle, singleshot, continuous]
     * @param integration_time integration time in micro seconds
     */
    public void measurementStart(byte[] measurement_mode, int integration_time) {
        // The local value is stored first, so the bytes written and the time stamped on incoming
        // spectra agree.
        changeIntegrationTime(integration_time);

        //change integration time
        ByteBuffer temp_buffer = ByteBuffer.allocate(4);
        temp_buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Four-byte little-endian encoding: 300 µs becomes 2C 01 00 00 and 1000000 µs becomes 40
        // 42 0F 00.
        temp_buffer.putInt(getIntegrationTime());
        ((Buffer) temp_buffer).rewind();
// Create the size integration characteristic, Integer, size 4
        InputSource inputSource_measurement = new ByteArrayInputSource(measurement_mode);
        // array() returns the whole backing array, which holds exactly the four bytes written.
        InputSource inputSource_measurement_int = new ByteArrayInputSource(temp_buffer.array());

// Write the integration time and the measurement mode, notify the observer on finish
        Operation operation = Neatle.createOperationBuilder(context)
                .write(BleDefinedUUIDs.Service.Measurement_UUID, BleDefinedUUIDs.Characteristic.IntegrationTime_UUID, inputSource_measurement_int)
                .write(BleDefinedUUIDs.Service.Measurement_UUID, BleDefinedUUIDs.Characteristic.MeasurementMode_UUID, inputSource_measurement)
                .retryCount(BLE_ATTEMPTS)
                .onFinished(new SimpleOperationObserver() {
                    @Override
                    public void onOperationFinished(Operation op, OperationResults results) {
                        measurement_observer.onMeasurementStatusChanged(true);
                    }
                })
                .build(monitor.getDevice());
        operation.execute();
        // Cleared before the write completes, so isOptimal and the watchdog treat measurement as
        // running immediately.
        measurement_paused = false;
    }


    /**
     * service interrupter will call this to stop the measurement immediately
     */
    public void measurementStop() {
// Write the stop mode, notify the observer on finish
        Operation operation = Neatle.createOperationBuilder(context)
                .write(BleDefinedUUIDs.Service.Measurement_UUID, BleDefinedUUIDs.Characteristic.MeasurementMode_UUID, inputSource_measurement_stop)
                .retryCount(BLE_ATTEMPTS)
                .onFinished(new SimpleOperationObserver() {
                    @Override
                    public void onOperationFinished(Operation op, OperationResults results) {
                        measurement_observer.onMeasurementStatusChanged(false);
                    }
                })
                .build(monitor.getDevice());
        // Builds a new operation on each call instead of reusing measurement_pause, but writes the
        // same stop bytes with the same observer call; measurement_paused is set at once.
        operation.execute();
        measurement_paused = true;
    }


//---------------------------------------------- BLE DEVICE INIT - REMOVE ----------------------------------------------

    private static Operation ble_init_operation;
    /**
     * Counts failed full runs of the init read sequence; bleDeviceInit resets it so each call gets
     * the full number of attempts.
     */
    private int init_attempts;

    /**
     * Read device information, battery status, observe calibration and measurement UUID's
     */
    public void bleDeviceInit() {
        // The reset must come before execute, because the retry check in onFinished increments
        // this counter.
        init_attempts = 0;
        ble_init_operation.execute();
    }


    private static Operation ble_remove_operation;

    /**
     * Stop all subscriptions and notify that the device is no longer ready
     */
    public void bleDeviceRemove() {
        // Stops the subscriptions directly and notifies at once, without writing a stop mode to
        // the device.
        BatteryLevelSubscription.stop();
        BatteryStatusSubscription.stop();
        TemperatureSubscription.stop();
        MeasurementSubscription.stop();

        measurement_observer.onDeviceReady(false);
    }

    private static Operation ReadTemperatureOperation;

    /**
     * Read temperature once
     */
    private void readTemperature() {
        // Asynchronous: temperature updates when the read returns, through
        // measurement_command_observer.
        ReadTemperatureOperation.execute();
    }


    /**
     * Only the data subscription changes listener; battery, power state and temperature
     * notifications keep going to the normal listener.
     */
    private void subscribeDark(boolean status) {
        if (status) {
            //subscribe dark notifications
            MeasurementSubscription.setOnCharacteristicsChangedListener(dark_notification_observer);
        } else {
            //else return to normal notification
            MeasurementSubscription.setOnCharacteristicsChangedListener(measurement_notification_observer);
        }
    }

    public void stopDarkCalibration() {
        // Emptying the queue and restoring the normal listener stops collecting dark spectra; the
        // observer is told to hide progress, and collected lists stay until the next start.
        measurement_queue.clear();
        subscribeDark(false);
        measurement_observer.onDarkCalibrationProgressUpdate(false, 0, 0);
    }

    /**
     * Read temperature, create array in range of [integration_time_min, integration_time_max] with
     * uniform distribution in log scale. Fill the queue and subscribe DARK OBSERVER.
     */
    public void startDarkCalibration() {
        // Clears results of a previous run; the temperature read is requested now so its reply can
        // update temperature before the fit reports it.
        tmpMeasurements.clear();
        integration_times.clear();

        readTemperature();
        subscribeDark(true);

        //logarithmically distributed measurements across the whole integration time spectrum
        ArrayList<Double> exposure_vector = logspace(INTTIME_MIN, INTTIME_MAX, DARK_STEPS, DARK_AVERAGING, 10);
        // Both counters start at the number of exposures, and the trailing zero is not counted.
        remaining_dark_measurements = length_dark_measurements = exposure_vector.size();

        //create queue, run first measurement, process queue in dark_notification_observer
        for (int i = 0; i < exposure_vector.size(); i++) {
            // intValue truncates, e.g. 1995.26 becomes 1995 µs.
            measurement_queue.add(exposure_vector.get(i).intValue());
        }

        //add dummy zero to end the measurements
        measurement_queue.add(0);

        //start first measurement getInt, on completion, start get Next until the queue has a zero at the end
        nextDarkExecute();
    }


    /**
     * On finished, automatically run next measurement
     */
    private void nextDarkExecute() {
        ArrayList<Polyfit> poly_results;

        //krok 0 ukonceni - dosli vyrazy
        if (measurement_queue.isEmpty()) {
            // An empty queue means calibration was stopped or has already ended, so nothing more
            // runs.
            return;
        }

        // poll cannot return null here because emptiness was checked just above.
        int next_measurement = measurement_queue.poll();

        if (next_measurement > 0) {
            //pokracuj, vyrazy jsou nenulove
            float progress = (float) (length_dark_measurements - remaining_dark_measurements--) / length_dark_measurements;
            progress *= 100.0f;

            // The time is shown in milliseconds, so 300 µs is shown as 0.3.
            measurement_observer.onDarkCalibrationProgressUpdate(true, next_measurement / 1e3f, (int) progress);
            // Completion arrives through dark_notification_observer, which calls back into this
            // method.
            measurementStart(BleUtils.MEASUREMENT_MODE_SINGLE_SHOT, next_measurement);
        } else if (next_measurement == 0) {
            // Zero is the end sentinel: the data listener goes back to normal before fitting.
            subscribeDark(false);
            //krok 1 - fit the data on existing time, x = integration time, y = measured data, for each value of interpolation zero = DARK
            try {
                /*Outputs*/
                poly_results = new ArrayList<>();

                // One x value per completed exposure; concentration_array has the same length and
                // is fully overwritten for each pixel.
                double[] exposure_array = new double[integration_times.size()];
                double[] concentration_array = new double[integration_times.size()];

                for (int i = 0; i < integration_times.size(); i++) {
                    exposure_array[i] = integration_times.get(i);
                }

                // For each pixel index, the y values are that pixel's corrected readings across
                // all collected exposures; results keep pixel order, one per waveLengths entry.
                for (int i_wavelength = 0; i_wavelength < waveLengths.size(); i_wavelength++) {
                    for (int i_repetition = 0; i_repetition < tmpMeasurements.size(); i_repetition++) {
                        //extract the same wave index from different integration time
                        concentration_array[i_repetition] = tmpMeasurements.get(i_repetition).getCorrectedValues().get(i_wavelength);
                    }

                    // Fits the pixel's readings against integration time in microseconds.
                    Polyfit fitting_result = new Polyfit(exposure_array, concentration_array, DARK_POLY_FIT_ORDER);           //linear regression with 2nd order polynomial
                    poly_results.add(fitting_result);
                }

                // The caller receives the fit list together with the last decoded temperature.
                if (measurement_observer != null)
                    measurement_observer.onDarkCalibrationSuccesfullyFinished(poly_results, temperature);

                // On success the method ends here. On an exception the trace is printed and the
                // observer is told that the calibration ended, as stopDarkCalibration does.
                return; //terminate output of the method
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while building the arrays or fitting ends with progress hidden and
                // no success callback.
                measurement_observer.onDarkCalibrationProgressUpdate(false, 0, 0);
            }
        }
    }

    /**
     * Create array of values evenly distributed in log scale between start_value and end_value,
     * the last element is end_value
     *
     * @param start_value  starting element of the output vector
     * @param end_value    end integration_time
     * @param n_interval     number of elements between the elements in exponent terms
     * @param averaging_cnt number of repeats at individual non log base interval
     * @param base          N of logarithmic space, 10 => [10^1, 10^2, 10^3 ..]
     * @return output ArrayList<Double> with values starting at start_value and ending at end_value
     */
    private static strictfp ArrayList<Double> logspace(int start_value, int end_value, int n_interval, int averaging_cnt, int base) {
        // Each value from linspace except the last is raised as base to that power, so with base
        // 10, 10^log10(300) gives about 300.
        ArrayList<Double> log_values = new ArrayList<>();
        ArrayList<Double> linspace_log_values = MyUtils.linspace(Math.log10(start_value), Math.log10(end_value), n_interval, averaging_cnt);
        for (int i = 0; i < linspace_log_values.size() - 1; i++) {
            log_values.add(Math.pow(base, linspace_log_values.get(i)));
        }
        // The last value is recomputed from end_value, so with base 10 the series ends at 10^6 =
        // 1000000 up to rounding.
        log_values.add(Math.pow(base, Math.log10(end_value)));

        return log_values;
    }


    /**
     * Implemented by the owner passed to the constructor; it receives device info, calibration
     * tables, live readings, spectra, status changes, and dark calibration progress and results.
     */
    interface MeasurementObserver {

        //Change state of spectrum
        void onSpectrumStatusChanged(BleUtils.SPECTRUM_STATUS_INFO status);

        //Change status of measurement
        void onMeasurementStatusChanged(boolean enable);

        // Battery level reading
        void onBatteryLevelChanged(int battery_level);

        // Battery status reading
        void onBatteryStatusChanged(int battery_status);

        // Temperature reading
        void onTemperatureChanged(float Temperature);

        // Integration time reading
        void onIntegrationTimeRead(int integration_time);

        /**
         * Fired when a measurement is successfully finished
         *
         * @param current_spectrum processed spectrum
         */
        void onMeasurementSuccessfullyFinished(SpectrumData current_spectrum);

        /**
         * Fired when a calibration data read operations success
         *
         * @param calibration_constants_buffer calibration constants from device memory
         */
        void onCalibrationConstants0Read(ArrayList<Double> calibration_constants_buffer);

        /**
         * Fired when a calibration data read operations success
         *
         * @param calibration_constants_buffer calibration constants from device memory
         */
        void onCalibrationConstants1Read(ArrayList<Double> calibration_constants_buffer);


        /**
         * Fired when a calibration data read operations success
         *
         * @param calibration_constants_buffer calibration constants from device memory
         */
        void onCalibrationConstants2Read(ArrayList<Double> calibration_constants_buffer);

        /**
         * Fired when the device becomes ready or stops being ready
         *
         * @param device_is_ready true if the device is ready
         */
        void onDeviceReady(boolean device_is_ready);

        /**
         * Fired when device information read operations succeed
         */
        void onDevinfoRead(SpectraPenDevinfo devinfo);

        /**
         * Fired on initialization error
         */
        void onInitError();

        /**
         * Fired every time the progress is updated for dark calibration
         */
        void onDarkCalibrationProgressUpdate(boolean visibility, float integration_time, int progress);

        /**
         * Fired when dark calibration is finished, all data gathered
         */
        void onDarkCalibrationSuccesfullyFinished(ArrayList<Polyfit> polyfit_results, float temperature);


    }
}
