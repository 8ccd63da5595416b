/*
 * Drives the SpectrumDataDao of the app's PsiDatabase through an insert, queries by name and by
 * id, the last measurement, an update, a delete and nukeTable. After each step it checks what the
 * queries return. A second test calls the DbTypeConverters date conversions from four threads at
 * once and expects each Date to come back equal. Every DAO call goes through the single worker
 * thread, and each test waits for the worker to finish.
 */
package cz.zaldevex.spectrapen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Room refuses DAO calls on the main thread, so every call runs on a worker thread. */
@RunWith(RobolectricTestRunner.class)
public class SpectrumDataDaoTest {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * After each test, closeDatabase closes this database and calls destroyInstance before the
     * next test asks getAppDatabase again.
     */
    private final PsiDatabase db = PsiDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
    private final SpectrumDataDao dao = db.getSpectrumDataDao();

    @After
    public void closeDatabase() {
        // shutdownNow stops the worker thread, so no thread is left running after the test.
        worker.shutdownNow();
        db.close();
        PsiDatabase.destroyInstance();
    }

    private <T> T off(Callable<T> call) throws Exception {
        // get() blocks until the worker finishes and rethrows any failure wrapped in
        // ExecutionException, so a failing DAO call fails the test.
        return worker.submit(call).get();
    }

    private void run(Runnable call) throws Exception {
        worker.submit(call).get();
    }

    @Test
    public void measurementsAreStoredFoundUpdatedAndDeleted() throws Exception {
        SpectrumData lamp = new SpectrumData("lamp", new Float[]{1f, 2f, 3f}, new Float[]{400f, 401f, 402f});
        SpectrumData sun = new SpectrumData("sun", new Float[]{4f, 5f, 6f}, new Float[]{400f, 401f, 402f});
        lamp.setIntegrationTime_ms(20f);
        // A single call inserts both measurements, lamp first and then sun.
        run(() -> dao.insertSpectrumData(lamp, sun));

        List<SpectrumData> all = off(dao::getAllMeasurments);
        assertEquals(2, all.size());
        SpectrumData storedLamp = off(() -> dao.getMeasurement("lamp"));
        assertEquals(Arrays.asList(1f, 2f, 3f), storedLamp.getCorrectedValues());
        assertEquals(Arrays.asList(400f, 401f, 402f), storedLamp.getWaveLengths());
        // Twenty ms is stored and read back as 20000, the same factor as through a Parcel.
        assertEquals(20000, storedLamp.getIntegrationTime());
        assertEquals("lamp", off(() -> dao.getMeasurement(storedLamp.getId())).getName());
        SpectrumData last = off(dao::getLastMeasurement);
        // The test expects sun, inserted after lamp, to be the last measurement.
        assertEquals("sun", last.getName());

        storedLamp.setName("desk lamp");
        run(() -> dao.updateSpectrumData(storedLamp));
        assertEquals("desk lamp", off(() -> dao.getMeasurement(storedLamp.getId())).getName());
        // After the rename, a query by the old name finds no row and returns null rather than
        // throwing.
        assertNull(off(() -> dao.getMeasurement("lamp")));

        run(() -> dao.deleteSpectrumData(last));
        assertNull(off(() -> dao.getMeasurement(last.getId())));
        // Only the renamed lamp is left.
        assertEquals(1, off(dao::getAllMeasurments).size());

        run(dao::nukeTable);
        assertTrue(off(dao::getAllMeasurments).isEmpty());
        // On an empty table, getLastMeasurement gives null.
        assertNull(off(dao::getLastMeasurement));
    }

    /** Room converts dates on several threads at once; each date comes back as it went in. */
    @Test
    public void datesConvertOnSeveralThreadsAtOnce() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // Each thread starts 400 days after the previous one, at 86 400 000 ms a day. It then
            // steps 61 s at a time 2000 times, which is 122 000 000 ms or about 34 hours, so the
            // threads' dates never overlap.
            long start = 1_600_000_000_000L + t * 86_400_000L * 400;
            results.add(threads.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    Date date = new Date(start + i * 61_000L);
                    // A round trip through dateToTimestamp and fromTimestamp must give an equal
                    // Date, and any mismatch ends that thread with false.
                    if (!date.equals(DbTypeConverters.fromTimestamp(DbTypeConverters.dateToTimestamp(date)))) {
                        return false;
                    }
                }
                return true;
            }));
        }
        for (Future<Boolean> result : results) {
            // get() waits for each thread, so a false result or an exception from any thread fails
            // the test.
            assertTrue(result.get());
        }
        threads.shutdown();
    }
}
