/*
 * Declares the storage operations for SpectrumData records, with varargs so one call can insert,
 * update or delete several records, and queries that return single records or lists; the
 * implementing class decides how records are stored.
 */
package cz.zaldevex.spectrapen.db;

import java.util.List;

public interface SpectrumDataDao {

        void insertSpectrumData(SpectrumData... spectrumData);

        void updateSpectrumData(SpectrumData... entities);

        List<SpectrumData> getAllMeasurmentsWithoutValues();

        List<SpectrumData> getAllMeasurments();

        void nukeTable();

        void deleteSpectrumData(SpectrumData... spectrumData);

        SpectrumData getMeasurement(String measurement_name);

        SpectrumData getMeasurement(long measurement_id);

        SpectrumData getLastMeasurement();
}
