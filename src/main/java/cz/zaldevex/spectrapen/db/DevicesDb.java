/*
 * Plain record for one device measurement: wavelengths, several value lists, integration time,
 * temperature, MAC, position and date. DevicesDb$$Parcelable reads and writes its package-private
 * fields directly.
 */
package cz.zaldevex.spectrapen.db;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class DevicesDb {

    private static final ArrayList<Double> values_buff = new ArrayList<>();

    long id;
    ArrayList<Float> waveLengths;
    ArrayList<Float> originalValues;
    ArrayList<Float> correctedValues;
    ArrayList<Float> scopeValues;
    int integrationTime;
    float temperature = 0;
    String mac;
    double latitude = 0;
    double longitude = 0;
    Date measurementDate;

    /**
     * DevicesDb$$Parcelable.read builds records through this no-argument constructor.
     */
    public DevicesDb() {
    }

}
