/*
 * Writes spectrometer data to a binary file with every number in little-endian order: a
 * NUL-terminated header, a JSON device block, then one record per measurement. The constructor
 * opens the stream, and WriteDevInfo has to run first because only it writes the header; the other
 * Write methods then append in call order. A measurement record is ID_MEASUREMENT, a time record,
 * ID_SPECTRUM, the spectrum type, a NUL-terminated title, the integration time, a dark index, a
 * reference index, a value count and that many ints. WriteMeasurements runs the whole sequence and
 * closes the stream.
 */
package cz.zaldevex.spectrapen.other;

import com.google.common.io.LittleEndianDataOutputStream;

import cz.zaldevex.spectrapen.ble.MeasurementCommands;
import cz.zaldevex.spectrapen.ble.SpectraPenInfo;
import cz.zaldevex.spectrapen.ble.StoredMeasurement;
import cz.zaldevex.spectrapen.ble.StoredMeasurements;
import cz.zaldevex.spectrapen.db.SpectrumData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpectraPenDataFormatter {

    private static final String LOG_TAG = MeasurementCommands.class.getName();
    private final File file;
    /**
     * The trailing NUL is written too, so readers find the header's end by the zero byte; getBytes
     * uses the platform default charset.
     */
    public static final String HEADER = "SpectrapenData2.0\0";
    /**
     * Record ids are written as 4-byte ints ahead of each block, so the id 1 appears in the file
     * as bytes 01 00 00 00.
     */
    public static final int ID_DEVINFO      = 0;
    public static final int ID_MEASUREMENT  = 1;
    public static final int ID_TIME         = 2;
    public static final int ID_SPECTRUM     = 3;
    public static final int ID_GPS          = 4;
    public static final int ID_TEMPERATURE  = 5;
    public static final int ID_ACCELEROMETER   = 6;

    /**
     * Spectrum type codes, written right after ID_SPECTRUM; this class writes DARK for dark
     * calibrations and SCOPE_TIME for measurements.
     */
    public static final int SPECTRUM_TYPE_UNKNOWN   = 0;
    public static final int SPECTRUM_TYPE_DARK      = 1;
    public static final int SPECTRUM_TYPE_REFERENCE = 2;
    public static final int SPECTRUM_TYPE_SCOPE     = 3;
    public static final int SPECTRUM_TYPE_ABSORBANCE = 4;
    public static final int SPECTRUM_TYPE_TRANSMITANCE = 5;
    public static final int SPECTRUM_TYPE_SCOPE_TIME = 6;

    /**
     * Fixed-point scale: scope values are multiplied by it before truncation to int, so 0.25 is
     * stored as 250000, and the first cal2 constant is divided by it.
     */
    private static final int FLOAT_TO_INT_CORRECTION = 1000000;

    SpectraPenInfo mySpectraPen;

    LittleEndianDataOutputStream writer;

    /**
     * FileOutputStream empties an existing file and throws FileNotFoundException if the path
     * cannot be opened for writing, so the file is cleared as soon as the formatter is built.
     */
    public SpectraPenDataFormatter(File file, SpectraPenInfo mySpectraPen) throws FileNotFoundException {
        this.file = file;
        this.mySpectraPen = mySpectraPen;
        this.writer = new LittleEndianDataOutputStream(new FileOutputStream(file));
    }


    /**
     * Writes the header, ID_DEVINFO and the device description as JSON text ended by a zero byte;
     * the devinfo strings must be non-null, because each one is trimmed.
     */
    public void WriteDevInfo() throws IOException, JSONException {
        writer.write(HEADER.getBytes());
        writer.writeInt(ID_DEVINFO);

        List<Double> tconstList = new ArrayList<Double>();
        tconstList.add((double)mySpectraPen.cal_par);

        JSONObject devinfo = new JSONObject();
        JSONObject device = new JSONObject();
        JSONObject source = new JSONObject();
        source.put("name","cz.zaldevex.spectrapen");
        source.put("system","Android");
        source.put("version","1.2.6");

        device.put("devname",mySpectraPen.getUserDeviceName());
        device.put("type",mySpectraPen.devinfo.ModelNumber.trim());
        device.put("front",mySpectraPen.devinfo.Front.trim());
        device.put("hw",mySpectraPen.devinfo.HardwareRevision.trim());
        device.put("led",mySpectraPen.devinfo.LED.trim());
        device.put("filters",mySpectraPen.devinfo.Filter.trim());
        device.put("fw",mySpectraPen.devinfo.FirmwareRevision.trim());
        device.put("sconst", new JSONArray(mySpectraPen.cal0_consts));

        // iconst keeps the first cal2 constant divided by 1000000 and every later one divided by
        // that first constant, so [2000000, 4, 6] becomes [2.0, 0.000002, 0.000003]; an empty list
        // throws at get(0).
        List<Double> iconstList = new ArrayList<Double>();
        iconstList.add(mySpectraPen.cal2_consts.get(0)/FLOAT_TO_INT_CORRECTION);
        for (int i = 1; i < mySpectraPen.cal2_consts.size(); i++) {
            iconstList.add(mySpectraPen.cal2_consts.get(i)/mySpectraPen.cal2_consts.get(0));
        }

        device.put("iconst", new JSONArray(iconstList));
        device.put("lconst", new JSONArray(mySpectraPen.cal1_consts));
        device.put("tconst", new JSONArray(tconstList));
        device.put("serial",mySpectraPen.devinfo.SerialNumber.trim());

        devinfo.put("device",device);
        devinfo.put("source",source);

        writer.write(devinfo.toString().getBytes());
        writer.writeByte(0);
    }


    public void WriteTime() throws IOException {
        this.WriteTime(System.currentTimeMillis()/1000);
    }

    /**
     * A time record is ID_TIME followed by the timestamp as an 8-byte long, in seconds since the
     * epoch.
     */
    public void WriteTime(long timestamp) throws IOException {
        writer.writeInt(ID_TIME);
        writer.writeLong(timestamp);
    }

    public void WriteDarkCalibration(SpectrumData dark_spectrum, int integration_time) throws IOException {
            writer.writeInt(ID_MEASUREMENT);
            // With no spectrum the record is stamped with the current time.
            this.WriteTime(dark_spectrum != null ? dark_spectrum.getMeasurementDate().getTime()/1000 : System.currentTimeMillis()/1000);
            writer.writeInt(ID_SPECTRUM);
            writer.writeInt(SPECTRUM_TYPE_DARK);
            writer.write("Dark calibration spectrum data\0".getBytes());
            writer.writeInt(integration_time);
            // In a measurement record these two slots hold the dark and reference indices; -1
            // marks each as absent.
            writer.writeInt(-1);
            writer.writeInt(-1);
            // Dark values are truncated to int without the 1000000 scaling used for scope values;
            // a null spectrum writes a count of 0 and no values.
            if (dark_spectrum != null) {
                writer.writeInt(dark_spectrum.getCorrectedValues().size());
                for (Float dark_val : dark_spectrum.getCorrectedValues()) {
                    writer.writeInt(dark_val.intValue());
                }
            } else {
                writer.writeInt(0);
            }
    }

    public void WriteMeasurement(StoredMeasurement storedMeasurement, Map<Integer,Integer> map_dark_calibrations) throws IOException {
        writer.writeInt(ID_MEASUREMENT);
        this.WriteTime(storedMeasurement.measurement.getMeasurementDate().getTime()/1000);
        writer.writeInt(ID_SPECTRUM);
        writer.writeInt(SPECTRUM_TYPE_SCOPE_TIME);
        writer.write(storedMeasurement.legend.getTitle().getBytes());
        writer.writeByte(0);
        writer.writeInt(storedMeasurement.measurement.getIntegrationTime());
        // An empty map writes -1; otherwise the entry for this integration time is unboxed, so a
        // missing key throws NullPointerException.
        if (map_dark_calibrations.isEmpty()) {
            writer.writeInt(-1);  // No dark calibration
        } else {
            writer.writeInt(map_dark_calibrations.get(storedMeasurement.measurement.getIntegrationTime()));
        }
        writer.writeInt(-1);  // No reference calibration

        writer.writeInt(storedMeasurement.measurement.getScopeValues().size());

        for (Float scope_val: storedMeasurement.measurement.getScopeValues()) {
            // Scaled, then truncated toward zero, so 0.0000019 becomes 1; a raw value above about
            // 2147.48 saturates at Integer.MAX_VALUE after scaling.
            Float val_int = scope_val * FLOAT_TO_INT_CORRECTION;
            writer.writeInt(val_int.intValue());
        }

    }


    /**
     * Writes the whole file in one pass and closes it, also when a write throws, so this
     * formatter cannot be reused. The map
     * passed in is always empty here, so every dark index is -1.
     */
    public void WriteMeasurements(StoredMeasurements storedMeasurements) throws IOException, JSONException {
        try {
            WriteDevInfo();
            HashMap<Integer,Integer> map_dark_calibrations = new HashMap<Integer,Integer>();
            for (StoredMeasurement storedMeasurement: storedMeasurements.storedMeasurements) {
                WriteMeasurement(storedMeasurement,map_dark_calibrations);
            }
            writer.flush();
        } finally {
            writer.close();
        }
    }
}
