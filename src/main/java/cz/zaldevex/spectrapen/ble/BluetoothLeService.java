/*
 * Runs one spectrometer pen over Bluetooth LE through the Neatle library and turns its raw
 * readings into processed spectra. initialize() creates or reuses a connection monitor and a
 * MeasurementCommands object. Callbacks on measurement_observer then fill mySpectraPen with device
 * info, calibration constants, dark calibration fits and each measured spectrum. Bound clients
 * reach the service through LocalBinder. The start, pause and resume methods only act once
 * services are discovered (connectionState is STATE_DISCOVERED) and onDeviceReady(true) has set
 * ble_device_initialized. Results and state changes reach receivers as Intent broadcasts, and the
 * device description is saved as JSON in SharedPreferences.
 */
package cz.zaldevex.spectrapen.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import cz.zaldevex.spectrapen.Calibrations;
import cz.zaldevex.spectrapen.R;
import cz.zaldevex.spectrapen.db.SpectrumData;
import cz.zaldevex.spectrapen.other.LightMeterCorrections;
import cz.zaldevex.spectrapen.other.MyUtils;

import jamlab.Polyfit;

import java.util.ArrayList;
import java.util.Arrays;

import org.parceler.Parcels;

import si.inova.neatle.Neatle;
import si.inova.neatle.ServicesDiscoveredListener;
import si.inova.neatle.monitor.Connection;
import si.inova.neatle.monitor.ConnectionMonitor;
import si.inova.neatle.monitor.ConnectionStateListener;
import si.inova.neatle.operation.CommandObserver;
import si.inova.neatle.operation.CommandResult;

public class BluetoothLeService extends Service {
    private final static String LOG_TAG = (BluetoothLeService.class).getName();

    // Connection states as reported to listeners; 4 marks discovered services
    private final static int STATE_DISCONNECTED = 0;
    private final static int STATE_DISCOVERED = 4;

    /**
     * Holds the last value from the connection listener, except that service discovery overwrites
     * it with STATE_DISCOVERED. The measurement methods check for that value before sending any
     * command.
     */
    public int connectionState = STATE_DISCONNECTED;
    /**
     * Static, so it is shared by every instance of the service in the process. Only the three
     * connection handlers write it, and isConnected() reads it.
     */
    private static boolean is_connected = false;

    /**
     * Set when a measurement or dark calibration starts and cleared on pause, stop or
     * StopDarkCalibration. While it is true, MeasurementStart does nothing and a device-side stop
     * is not broadcast as STOPPED.
     */
    public boolean measurementInProgress = false;

    public SpectrumDataBuilder spectrumDataBuilder = new SpectrumDataBuilder();
    /**
     * Holds calibration constants, device info, derived coefficients and the latest processed
     * spectrum. RestoreAfterConnect replaces the whole object, so a reference taken before that
     * call no longer sees updates.
     */
    public SpectraPenInfo mySpectraPen = new SpectraPenInfo();
    /**
     * Receives the JSON saved by SaveSpectraPenInfo when RestoreAfterConnect runs. This class only
     * writes it, and it stays null when nothing was saved.
     */
    public SpectraPenInfo mySpectraPenBuff;

    /**
     * Created on the first initialize() and kept for later devices. Public methods test it for
     * null because clients may call them before any device was initialized.
     */
    private MeasurementCommands measurement_command;
    private ConnectionMonitor connectionMonitor;

    /**
     * Set by StartDarkCalibration and told about success when the fits arrive.
     */
    private CommandObserver darkCalibrationObserver = null;
    /**
     * True only from a finished dark calibration until the next StartDarkCalibration,
     * StopDarkCalibration or RestoreAfterConnect. It chooses between a computed and an estimated
     * dark spectrum, and which branch SubtractDarkSpectrum takes.
     */
    private boolean darkCalibrationWasSuccesfull = false;

    private SharedPreferences general_setting;

    /**
     * Written by onDeviceReady. Until the device reports ready, no measurement can be started or
     * resumed.
     */
    private boolean ble_device_initialized = false;

    /**
     * Returned by isCalibrated(). Set after a successful dark calibration and cleared once by
     * SubtractDarkSpectrum when the success flag has been reset, which also broadcasts the loss.
     */
    private boolean dark_calibrated = false;

    /**
     * Built in onDeviceReady from the wavelength table. Spectra that arrive before that skip unit
     * conversion.
     */
    public LightMeterCorrections lightmeter_correction;

    public boolean isCalibrated() {
        return dark_calibrated;
    }

    /**
     * Receives every result from MeasurementCommands, stores it in mySpectraPen and forwards it as
     * a broadcast. Spectrum processing relies on onDeviceReady having computed the wavelengths,
     * intensity coefficients and sensor model first.
     */
    final MeasurementCommands.MeasurementObserver measurement_observer = new MeasurementCommands.MeasurementObserver() {
        @Override
        public void onMeasurementSuccessfullyFinished(SpectrumData measured_spectrum) {

            // Copies the incoming spectrum so that the steps below edit this service's own object.
            mySpectraPen.measurement = new SpectrumData(measured_spectrum);

            // With a fixed integration time, the spectrum is only checked for an optimal exposure.
            // Otherwise the command layer derives the next integration time from it.
            if (mySpectraPen.getInttimeStatus())
                measurement_command.isOptimal(mySpectraPen.measurement);
            else
                measurement_command.optimizeInttime(mySpectraPen.measurement);

            mySpectraPen.measurement.setWaveLengths(mySpectraPen);

            // A spectrum taken at a new integration time needs a dark spectrum for that time. It
            // comes from the dark calibration fits after a successful calibration, and from an
            // estimate otherwise.
            if (mySpectraPen.integration_time != mySpectraPen.measurement.getIntegrationTime()) {
                mySpectraPen.integration_time = mySpectraPen.measurement.getIntegrationTime();

                if (darkCalibrationWasSuccesfull)
                    mySpectraPen.dark_spectrum = Calibrations.CalculateDarkSpectrum(mySpectraPen, mySpectraPen.integration_time);
                else
                    mySpectraPen.dark_spectrum = Calibrations.EstimateDarkSpectrum(mySpectraPen, mySpectraPen.integration_time);
            }


            // The corrections below run in this order on the same corrected values: linearity,
            // dark subtraction, sensor model, then intensity.
            Calibrations.LinearityCorrection(mySpectraPen);

            SubtractDarkSpectrum();

            Calibrations.SensorModelCorrection(mySpectraPen);

            Calibrations.IntensityCorrection(mySpectraPen);

            // Smoothing is applied only while the filter switch is on, using the buffer set up by
            // changeFilter.
            if (mySpectraPen.getFilterStatus())
                mySpectraPen.measurement.setCorrectedValues(mySpectraPen.dataFilterBuff.filter_data(mySpectraPen.measurement.getCorrectedValues()));

            if (lightmeter_correction!=null)
                mySpectraPen.measurement.UnitsConversion(mySpectraPen.chart_units, lightmeter_correction);

            // Receivers get the fully processed copy, wrapped as a Parcel.
            broadcastSpectrumDataUpdate(mySpectraPen.measurement);

        }

        @Override
        public void onTemperatureChanged(float t) {
            mySpectraPen.temperature = t;
            broadcastTemperatureUpdate(t);
        }

        @Override
        public void onBatteryLevelChanged(int level) {
            Log.i(LOG_TAG, "Battery level: " + level + "%");
            broadcastBatteryLevelUpdate(level);
        }

        @Override
        public void onBatteryStatusChanged(int status) {
            Log.i(LOG_TAG, "Battery status: " + status);
            broadcastBatteryStatusUpdate(status);
        }

        @Override
        public void onIntegrationTimeRead(int inttime) {
            // Only the stored value changes here; the dark spectrum is recomputed later, when a
            // spectrum arrives with a different time.
            mySpectraPen.integration_time = inttime;
        }

        @Override
        public void onCalibrationConstants0Read(ArrayList<Double> constants) {
            mySpectraPen.cal0_consts.clear();
            mySpectraPen.cal0_consts.addAll(constants);
        }

        @Override
        public void onCalibrationConstants1Read(ArrayList<Double> constants) {
            mySpectraPen.cal1_consts.clear();
            mySpectraPen.cal1_consts.addAll(constants);
        }

        @Override
        public void onCalibrationConstants2Read(ArrayList<Double> constants) {

            mySpectraPen.cal2_consts.clear();
            // Every constant except the last is a calibration coefficient. The last one is split
            // into two values below.
            mySpectraPen.cal2_consts.addAll(constants.subList(0, constants.size() - 1));

            // The last constant packs the PAR correction (upper 4 bytes) and the model ID (lower 4 bytes)
            byte[] model_par_bytes = MyUtils.convertDoubleToByteArray(constants.get(constants.size() - 1));

            // copyOfRange excludes its end index, so each slice holds exactly four bytes.
            byte[] cal_par_bytes = Arrays.copyOfRange(model_par_bytes, 4, 8);
            byte[] cal_model_id_bytes = Arrays.copyOfRange(model_par_bytes, 0, 4);

            float par_fload = MyUtils.convertByteArrayToFloat(cal_par_bytes);
            // A stored PAR value of zero means no correction and becomes a factor of 1.0. Any
            // other value is kept as read.
            mySpectraPen.cal_par = (par_fload == 0.0f) ? 1.0f : par_fload;
            mySpectraPen.cal_model = MyUtils.convertByteArrayToInteger(cal_model_id_bytes);

            Log.d(LOG_TAG, "PAR correction: " + mySpectraPen.cal_par);
            Log.d(LOG_TAG, "Model ID: " + mySpectraPen.cal_model);

        }

        @Override
        public void onSpectrumStatusChanged(BleUtils.SPECTRUM_STATUS_INFO new_state) {
            Log.d(LOG_TAG, "Spectrum status changed:" + new_state + " ID: " + new_state.getStatusMsg());
            broadcastSpectrumStatusChanged(new_state);
        }

        @Override
        public void onDevinfoRead(SpectraPenDevinfo devinfo) {

            Log.d(LOG_TAG, "onDevinfoRead");

            // Copies the fields into the existing devinfo object, so holders of that object see
            // the new values.
            mySpectraPen.devinfo.FirmwareRevision = devinfo.FirmwareRevision;
            mySpectraPen.devinfo.HardwareRevision = devinfo.HardwareRevision;
            mySpectraPen.devinfo.ModelNumber = devinfo.ModelNumber;
            mySpectraPen.devinfo.SerialNumber = devinfo.SerialNumber;
            mySpectraPen.devinfo.ManufacturerName = devinfo.ManufacturerName;

            mySpectraPen.devinfo.Filter = devinfo.Filter;
            mySpectraPen.devinfo.Front = devinfo.Front;
            mySpectraPen.devinfo.LED = devinfo.LED;
            mySpectraPen.devinfo.Pixels = devinfo.Pixels;
            mySpectraPen.devinfo.Sensor = devinfo.Sensor;
            mySpectraPen.devinfo.SensorNumber = devinfo.SensorNumber;

            // Fresh device info means a new device, so receivers are told it is not dark
            // calibrated.
            broadcastDarkCalibrationUpdate(false);

        }

        @Override
        public void onDarkCalibrationSuccesfullyFinished(ArrayList<Polyfit> polyfits, float temperature) {

            // ArrayList.clone copies only the list; the Polyfit objects are shared with the
            // caller's list.
            mySpectraPen.darkCalibrationPolyfits = (ArrayList<Polyfit>) polyfits.clone();
            mySpectraPen.darkCalibrationTemperature = temperature;

            // Recomputes the dark spectrum for the current integration time so the next spectrum
            // can use the new fits.
            mySpectraPen.dark_spectrum = Calibrations.CalculateDarkSpectrum(mySpectraPen,mySpectraPen.integration_time);

            darkCalibrationWasSuccesfull = true;
            // The observer from StartDarkCalibration receives an empty success result.
            if (darkCalibrationObserver != null)
            {
                if (darkCalibrationWasSuccesfull)
                    darkCalibrationObserver.finished(null, CommandResult.createEmptySuccess(null));
                else
                    darkCalibrationObserver.finished(null, CommandResult.createErrorResult(null, 0));
            }

            Log.i(LOG_TAG, "Dark calibration finished");
            broadcastDarkCalibrationUpdate(true);
            dark_calibrated = true;

        }

        @Override
        public void onDarkCalibrationProgressUpdate(boolean visibility,float inttime,int progress) {
            broadcastDarkProgressUpdate(visibility,inttime,progress);
        }

        @Override
        public void onMeasurementStatusChanged(boolean new_state) {

            Log.d(LOG_TAG, "Measurement status changed: " + new_state);

            // A running state is always broadcast. A stop from the device is broadcast only when
            // the service is not itself expecting a measurement, so a stop during a run the
            // service started is not shown.
            if (new_state)
                broadcastMeasurementStatusChanged(BleUtils.MEASUREMENT_STATUS_INFO.RUN);
            else {
                if (!measurementInProgress) {
                    broadcastMeasurementStatusChanged(BleUtils.MEASUREMENT_STATUS_INFO.STOPPED);
                    broadcastSpectrumStatusChanged(BleUtils.SPECTRUM_STATUS_INFO.STOPPED);
                }
            }

        }

        @Override
        public void onDeviceReady(boolean ready_state) {
            if (ready_state) {

                Log.d(LOG_TAG, "Device is initialized");

                // Derives the wavelength axis, intensity coefficients and sensor model from the
                // constants read during init, and saves the result before measuring starts on its
                // own.
                mySpectraPen.waveLengths = Calibrations.CalculateWaveLengths(mySpectraPen);
                mySpectraPen.intensityCoeffs = Calibrations.CalculateIntensityCoefs(mySpectraPen);
                mySpectraPen.sensor_model = Calibrations.CalculateModelCoeffs(getApplicationContext(),mySpectraPen,mySpectraPen.cal_model);
                SaveSpectraPenInfo();

                // Both tables are built on the wavelength grid computed just above.
                lightmeter_correction = new LightMeterCorrections(mySpectraPen.waveLengths);
                mySpectraPen.xyz_CIE = MyUtils.xyz_CIE_init(mySpectraPen.waveLengths);

                ble_device_initialized = true;

                // Starts only if services are discovered and no measurement is already running.
                MeasurementStart();

            } else {
                Log.d(LOG_TAG, "Device is removed");
                // When no monitor exists, only the ready flag is cleared and no disconnect is
                // broadcast.
                if (connectionMonitor != null) {
                    Log.d(LOG_TAG, "Stop connection monitor");
                    connectionMonitor.stop();

                    broadcastConnectionStateUpdate(STATE_DISCONNECTED);
                }
                ble_device_initialized = false;
            }
        }

        @Override
        public void onInitError() {
            Log.d(LOG_TAG, "Initialization error");
        }

    };

    /**
     * Marks a measurement as running so MeasurementStart cannot start a normal one, and drops the
     * previous fits before asking the device to calibrate. The result comes back through
     * onDarkCalibrationSuccesfullyFinished. initialize() must have run, because
     * measurement_command is used without a null check.
     */
    public void StartDarkCalibration(CommandObserver observer) {
        darkCalibrationObserver = observer;
        darkCalibrationWasSuccesfull = false;
        measurementInProgress = true;
        mySpectraPen.darkCalibrationPolyfits.clear();
        measurement_command.startDarkCalibration();
    }

    /**
     * The observer stored by StartDarkCalibration is not notified here.
     */
    public void StopDarkCalibration() {
        measurement_command.stopDarkCalibration();
        darkCalibrationWasSuccesfull = false;
        measurementInProgress = false;
    }

    /**
     * Serializes the whole mySpectraPen with Gson into the service's private preference file,
     * using apply(). Any exception is only logged.
     */
    public void SaveSpectraPenInfo() {

        try {
            Gson gson = new Gson();
            SharedPreferences sharedPreferences = getSharedPreferences(BleUtils.PREFERENCES_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String json = gson.toJson(mySpectraPen);
            editor.putString(BleUtils.PREFERENCES_DEVICE_INFO, json);
            editor.apply();

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Called once the link is up. It loads the saved device JSON into mySpectraPenBuff, starts
     * from a fresh mySpectraPen and asks the device to initialize, which ends in onDeviceReady. It
     * then applies the correction, filter, integration time and unit settings from the default
     * preferences and broadcasts each one so receivers match.
     */
    public void RestoreAfterConnect() {

        Gson gson = new Gson();
        SharedPreferences sharedPreferences = getSharedPreferences(BleUtils.PREFERENCES_NAME, MODE_PRIVATE);
        String json_restore = sharedPreferences.getString(BleUtils.PREFERENCES_DEVICE_INFO, null);
        mySpectraPenBuff = gson.fromJson(json_restore, SpectraPenInfo.class);

        mySpectraPen = new SpectraPenInfo();
        // The fresh object holds no dark calibration polyfits, so none counts as done.
        darkCalibrationWasSuccesfull = false;


        // Uses measurement_command without a null check, so initialize() must have run first.
        measurement_command.bleDeviceInit();


        general_setting = PreferenceManager.getDefaultSharedPreferences(this);
        // Each setting is applied only when its switch is on. Missing stored values fall back to
        // defaults, so an enabled integration time switch with no saved value uses 100.0f.
        if (general_setting.getBoolean(getString(R.string.correction_switch_key), false)) {
            float correction_value = general_setting.getFloat(getString(R.string.correction_switch_value_key), 1.0f);
            mySpectraPen.changeCorrection(correction_value);
            correctionBroadcast(correction_value,true);
        }
        if (general_setting.getBoolean(getString(R.string.filter_switch_key), false)) {
            float filter_coeff = general_setting.getFloat(getString(R.string.filter_switch_coeff_key), 1.0f);
            mySpectraPen.changeFilter(filter_coeff,true);
            filterBroadcast(filter_coeff,true);
        }
        if (general_setting.getBoolean(getString(R.string.inttime_switch_key), false)) {
            float inttime = general_setting.getFloat(getString(R.string.inttime_switch_value_key), 100.0f);
            mySpectraPen.changeInttime(inttime,true);
            inttimeBroadcast(inttime,true);
        }

        // The enum from stringToUnits goes into mySpectraPen, while receivers get the raw
        // preference string.
        mySpectraPen.setChart_units(stringToUnits(general_setting.getString(getString(R.string.units_list_key),getString(R.string.units_default))));
        unitsBroadcast(general_setting.getString(getString(R.string.units_list_key),getString(R.string.units_default)));

    }

    /**
     * Matches the string against the first three entries of pref_units_titles. Any other text
     * falls back to IRR_u, the same result as the first entry. The argument must not be null,
     * since equals is called on it.
     */
    public MyUtils.ChartUnits stringToUnits(String new_units_string) {
        String[] listunits_names = getResources().getStringArray(R.array.pref_units_titles);
        if (new_units_string.equals(listunits_names[0]))
            return MyUtils.ChartUnits.IRR_u;
        else if (new_units_string.equals(listunits_names[1]))
            return MyUtils.ChartUnits.IRR;
        else if (new_units_string.equals(listunits_names[2]))
            return MyUtils.ChartUnits.PFD;
        else {
            return MyUtils.ChartUnits.IRR_u;
        }
    }

    /**
     * Resumes or pauses a measurement. When services are not discovered or the device is not
     * ready, the call is ignored and measurementInProgress is left unchanged. Resuming with a
     * fixed integration time restarts continuous mode with that value; otherwise the device
     * restores its previous mode.
     */
    public void MeasurementStatusChange(boolean new_state) {

        if (measurement_command != null
                && connectionState == STATE_DISCOVERED
                && ble_device_initialized) {
            if (new_state) {
                Log.d(LOG_TAG, "Measurement restore");
                if (mySpectraPen.getInttimeStatus()) {
                    Log.d(LOG_TAG, "Measurement restore with inttime: " + mySpectraPen.getInttimeValue() + "us");
                    measurement_command.measurementStart(BleUtils.MEASUREMENT_MODE_CONTINUOUS, mySpectraPen.getInttimeValue());
                } else
                    measurement_command.measurementRestore();

                this.measurementInProgress = true;
            } else {

                Log.d(LOG_TAG, "Measurement pause");

                this.measurementInProgress = false;
                measurement_command.measurementPause();
            }
        }
    }

    /**
     * Starts the first measurement once the device is ready, and ignores repeated calls while one
     * is running. A fixed integration time selects continuous mode with that value. Otherwise a
     * single shot is requested with 1000 as the second argument.
     */
    public void MeasurementStart() {

        if (!measurementInProgress
                && measurement_command != null
                && connectionState == STATE_DISCOVERED
                && ble_device_initialized){

            Log.d(LOG_TAG, "Initial start measurement");

            this.measurementInProgress = true;

            if (this.mySpectraPen.getInttimeStatus())
                measurement_command.measurementStart(BleUtils.MEASUREMENT_MODE_CONTINUOUS, this.mySpectraPen.getInttimeValue());
            else
                measurement_command.measurementStart(BleUtils.MEASUREMENT_MODE_SINGLE_SHOT, 1000);
        }
    }

    /**
     * Clears the flag in every case, so a later MeasurementStart can run. The stop command is sent
     * only when the monitor's connection reports it is connected.
     */
    public void MeasurementStop() {
        this.measurementInProgress = false;

        if (measurement_command != null && connectionState == STATE_DISCOVERED) {
            if (connectionMonitor != null && connectionMonitor.getConnection() != null && connectionMonitor.getConnection().isConnected()) {

                Log.d(LOG_TAG, "Initial stop measurement");
                measurement_command.measurementStop();
            }
        }
    }

    public boolean isMeasurementInProgress() {
        return this.measurementInProgress;
    }

    /**
     * On a live link, asks the device to remove itself and clears earlier builder results; the
     * disconnect broadcast then comes from onDeviceReady(false). Without a live link, receivers
     * are told disconnected right away. onDisconnected also calls this.
     */
    public void StopAndDisconnect() {

        Log.d(LOG_TAG, "StopAndDisconnect");

        if (connectionMonitor != null && connectionMonitor.getConnection() != null) {
            if (measurement_command!=null && connectionMonitor.getConnection().isConnected()) {
                Log.d(LOG_TAG, "Attempt to remove device");

                measurement_command.bleDeviceRemove();
                spectrumDataBuilder.ClearPreviousResults();
            } else {
                Log.d(LOG_TAG, "Else state");
                broadcastConnectionStateUpdate(STATE_DISCONNECTED);
            }
        } else {
            Log.d(LOG_TAG, "No active connection");
            broadcastConnectionStateUpdate(STATE_DISCONNECTED);
        }
    }


    /**
     * Prefers the monitor's current connection state over the cached value once a monitor exists.
     */
    public int ConnectionState()
    {
        if (connectionMonitor != null)
            return connectionMonitor.getConnection().getState();
        else
            return connectionState;
    }

    /**
     * Returns false and stops the service when the device has no address. The first call creates
     * the monitor and command object. Later calls stop the running monitor and build a new one
     * only for a different address, so the same device reuses its monitor. Listeners are installed
     * again on every call, and the monitor is started at the end.
     */
    public boolean initialize(BluetoothDevice device) {

        if (device.getAddress() == null) {
            Log.e(LOG_TAG, "Can't initialize service without device address.\tdeviceAddress = null");
            stopSelf();
            return false;
        }

        mySpectraPen.initializeDevice(device);
        Log.d(LOG_TAG, "Initialize BLE: " + device.getAddress());

        // Results from an earlier device are dropped before the new connection starts.
        spectrumDataBuilder.ClearPreviousResults();

        if (connectionMonitor == null) {
            Log.d(LOG_TAG, "First connection");
            connectionMonitor = Neatle.createConnectionMonitor(getApplicationContext(), Neatle.getDevice(device.getAddress()));
            measurement_command = new MeasurementCommands(getApplicationContext(), measurement_observer, connectionMonitor);
        } else {
            Log.d(LOG_TAG, "Another connection");
            connectionMonitor.stop();
            // For the same address, the stopped monitor is kept and restarted below.
            if (!connectionMonitor.getDevice().getAddress().equals(device.getAddress())) {
                connectionMonitor = Neatle.createConnectionMonitor(getApplicationContext(), Neatle.getDevice(device.getAddress()));
                measurement_command.ChangeDeviceMonitor(connectionMonitor);
            }
        }

        connectionMonitor.setKeepAlive(true);

        connectionMonitor.setOnConnectionStateListener(new ConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(Connection connection, int newState) {

                // Stores the raw state before the switch; only service discovery later sets
                // STATE_DISCOVERED.
                connectionState = newState;
                // Guards the name lookup; a state outside STATE_NAMES is logged as its number.
                Log.i(LOG_TAG, "Connection State: " + ((newState >= 0 && newState < BleUtils.STATE_NAMES.length)?( BleUtils.STATE_NAMES[newState]):( Integer.valueOf(newState)))+ "\n");


                switch (newState) {
                    case STATE_DISCONNECTED: { // disconnected
                        onDisconnected();
                        break;
                    }
                    case BleUtils.STATE_CONNECTED: { // connected
                        onConnected();
                        break;
                    }
                    case BleUtils.STATE_CONNECTING: { // connecting
                        // If the connection no longer reports connecting when this runs, the event
                        // is handled as a disconnect and broadcast as STATE_DISCONNECTED, while
                        // connectionState keeps the connecting value.
                        if (connection.getState() == BleUtils.STATE_CONNECTING){
                            onConnecting();
                        } else {
                            newState = STATE_DISCONNECTED;
                            onDisconnected();
                        }
                        break;
                    }
                    // Disconnecting is handled like disconnected: it stops and requests removal.
                    case BleUtils.STATE_DISCONNECTING: { // disconnecting
                        onDisconnected();
                        break;
                    }
                }

                // Broadcasts every state, including values the switch does not handle.
                broadcastConnectionStateUpdate(newState);

            }
        });

        connectionMonitor.setOnServiceDiscoveredListener(new ServicesDiscoveredListener() {
            @Override
            public void onServicesDiscovered(Connection connection) {
                Log.d(LOG_TAG, "Services are read");
                Log.d(LOG_TAG, connectionMonitor.getConnection() + "");
                // This is the only place STATE_DISCOVERED is set, and it enables the measurement
                // methods.
                connectionState = STATE_DISCOVERED;

                broadcastConnectionStateUpdate(connectionState);

            }
        });

        Log.d(LOG_TAG, "Start connection monitor");
        connectionMonitor.start();

        return true;
    }

    private void onConnected() {
        Log.i(LOG_TAG, "Connected");
        is_connected = true;
    }

    /**
     * Goes through StopAndDisconnect, which picks its branch from whether the connection still
     * reports connected.
     */
    private void onDisconnected() {
        Log.i(LOG_TAG, "Disconnected");
        is_connected = false;
        StopAndDisconnect();
    }

    /**
     * MeasurementStop clears measurementInProgress even if the stop command cannot be sent.
     */
    private void onConnecting() {
        Log.i(LOG_TAG, "Connecting");
        is_connected = false;

        MeasurementStop();
    }

    /**
     * Subtracts the dark spectrum point by point through SubtractOrZero, but only when both
     * spectra have the same number of corrected values; it returns whether it subtracted. After a
     * successful calibration, a missing or mismatched dark spectrum is logged and false is
     * returned. Otherwise, if dark_calibrated is still set, the loss is broadcast once, the flag
     * is cleared and this spectrum is left unsubtracted. Later spectra then use the estimated dark
     * spectrum.
     */
    private boolean SubtractDarkSpectrum() {
        if (darkCalibrationWasSuccesfull) {
            if (mySpectraPen.dark_spectrum != null && mySpectraPen.dark_spectrum.getCorrectedValues().size() == mySpectraPen.measurement.getCorrectedValues().size()) {
                for (int i = 0; i < mySpectraPen.measurement.getCorrectedValues().size(); i++) {
                    mySpectraPen.measurement.setCorrectedValue(i,
                            MyUtils.SubtractOrZero(mySpectraPen.measurement.getCorrectedValue(i), mySpectraPen.dark_spectrum.getCorrectedValue(i)));
                }
                return true;
            } else {
                Log.e(LOG_TAG, "SubtractDarkSpectrum failed!");
                return false;
            }
        } else {
            if (dark_calibrated) {
                broadcastDarkCalibrationUpdate(false);
                dark_calibrated = false;
                return false;
            } else {
                if (mySpectraPen.dark_spectrum != null && mySpectraPen.dark_spectrum.getCorrectedValues().size() == mySpectraPen.measurement.getCorrectedValues().size()) {
                    for (int i = 0; i < mySpectraPen.measurement.getCorrectedValues().size(); i++) {
                        mySpectraPen.measurement.setCorrectedValue(i,
                                MyUtils.SubtractOrZero(mySpectraPen.measurement.getCorrectedValue(i), mySpectraPen.dark_spectrum.getCorrectedValue(i)));
                    }
                    return true;
                }
                else if (mySpectraPen.dark_spectrum != null && mySpectraPen.dark_spectrum.getCorrectedValues().size() == mySpectraPen.measurement.getCorrectedValues().size()) {
                    for (int i = 0; i < mySpectraPen.measurement.getCorrectedValues().size(); i++) {
                        mySpectraPen.measurement.setCorrectedValue(i,
                                MyUtils.SubtractOrZero(mySpectraPen.measurement.getCorrectedValue(i), mySpectraPen.dark_spectrum.getCorrectedValue(i)));
                    }
                    return true;
                }
                else
                    return false;
            }
        }
    }

    /**
     * The action and extra names below must match those used by the receivers of these broadcasts.
     */
    private void broadcastDarkProgressUpdate(boolean visibility, float inttime, int progress) {
        Log.d(LOG_TAG, "Dark progress changed");

        final Intent intent = new Intent("ACTION_DARK_UPDATE");
        intent.putExtra("DARK_PROGRESS_INTTIME",inttime);
        intent.putExtra("DARK_PROGRESS_STATUS",progress);
        intent.putExtra("DARK_PROGRESS_VISIBILITY",visibility);
        sendBroadcast(intent);

    }

    /**
     * The reason sent is UNKNOWN in every case.
     */
    private void broadcastDarkCalibrationUpdate(final boolean dark_calibration_status)
    {
        Log.d(LOG_TAG, "Dark calibration changed");

        final Intent intent = new Intent("ACTION_DARK_CALIBRATION_UPDATE");
        intent.putExtra("DARK_CALIBRATION_STATUS", dark_calibration_status);
        intent.putExtra("DARK_CHANGED_REASON",BleUtils.DarkChangedReason.UNKNOWN.getStatusMsg());
        sendBroadcast(intent);
    }

    private void broadcastConnectionStateUpdate(final int state){
        final Intent intent = new Intent("ACTION_CONNECTION_STATE");
        intent.putExtra("CONNECTION_STATE",state);
        sendBroadcast(intent);
    }

    private void broadcastSpectrumDataUpdate(final SpectrumData spectrum) {
        final Intent intent = new Intent("ACTION_DATA_UPDATE");
        // Parcels.wrap makes the SpectrumData storable as an Intent extra.
        intent.putExtra("DATA_UPDATE", Parcels.wrap(spectrum));
        sendBroadcast(intent);
    }

    private void broadcastSpectrumStatusChanged(BleUtils.SPECTRUM_STATUS_INFO status) {
        final Intent intent = new Intent("ACTION_SPECTRUM_STATUS_CHANGED");

        // Sends the status message string rather than the enum value.
        intent.putExtra("SPECTRUM_STATUS_CHANGED", status.getStatusMsg());
        sendBroadcast(intent);
    }

    public void broadcastMeasurementStatusChanged(BleUtils.MEASUREMENT_STATUS_INFO status) {
        final Intent intent = new Intent("ACTION_MEASURTEMENT_STATUS_UPDATE");

        intent.putExtra("MEASUREMENT_STATUS_CHANGED", status.getStatusMsg());
        sendBroadcast(intent);
    }

    private void broadcastBatteryLevelUpdate(final int battery_level) {

        final Intent intent = new Intent("ACTION_BATTERY_LEVEL_UPDATE");
        intent.putExtra("BATTERY_LEVEL_UPDATE", battery_level);
        sendBroadcast(intent);
    }

    private void broadcastBatteryStatusUpdate(final int battery_status) {

        final Intent intent = new Intent("ACTION_BATTERY_STATUS_UPDATE");
        intent.putExtra("BATTERY_STATUS_UPDATE", battery_status);
        sendBroadcast(intent);
    }

    private void broadcastTemperatureUpdate(final float temperature) {

        final Intent intent = new Intent("ACTION_TEMPERATURE_UPDATE");
        intent.putExtra("TEMPERATURE_UPDATE", temperature);
        sendBroadcast(intent);
    }

    private void unitsBroadcast(final String units) {

        final Intent intent = new Intent("UNITS_UPDATE");
        intent.putExtra("UNITS_VALUE", units);
        sendBroadcast(intent);
    }

    /**
     * The coefficient is boxed as a Float extra, so receivers must read it as a float.
     */
    private void correctionBroadcast(final Float coefficient,boolean status) {

        final Intent intent = new Intent("CORRECTION_UPDATE");
        intent.putExtra("CORRECTION_VALUE", coefficient);
        intent.putExtra("CORRECTION_STATUS",status);
        sendBroadcast(intent);
    }

    private void filterBroadcast(final Float coefficient,boolean status) {

        // The filter setting is sent under averaging names.
        final Intent intent = new Intent("AVERAGING_UPDATE");
        intent.putExtra("AVERAGING_VALUE", coefficient);
        intent.putExtra("AVERAGING_STATUS",status);
        sendBroadcast(intent);
    }

    private void inttimeBroadcast(final Float inttime, boolean status) {

        final Intent intent = new Intent("INTTIME_UPDATE");
        intent.putExtra("INTTIME_VALUE", inttime);
        intent.putExtra("INTTIME_STATUS",status);
        sendBroadcast(intent);
    }

    /**
     * Sends the action with no extras.
     */
    public void broadcastAddMeasurement() {
        final Intent intent = new Intent("ACTION_ADD_MEASUREMENT");
        sendBroadcast(intent);
    }

    public boolean isConnected()
    {
        return is_connected;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * The binder hands back this instance directly, so only clients in the same process can use
     * it.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Only the connection monitor is stopped here; no stop or remove command is sent to the
     * device.
     */
    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        if (connectionMonitor != null) connectionMonitor.stop();
    }
}
