/*
 * Static helpers for spectra and charts: byte and hex conversions, list arithmetic with NumPy-like
 * names, CIE 1931 colour fits and colour-space conversions, naming of measurements, screen and
 * storage-permission calls, and date formatting. The colour path runs from xyz_CIE_init, whose
 * three tables CIE_space_border_init passes with wavelengths to SpectrumData to trace the locus.
 * xy2rgb and rgb2int turn a chromaticity into a packed colour. The methods share no mutable state
 * except the public interpolator field.
 */
package cz.zaldevex.spectrapen.other;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.primitives.Doubles;

import cz.zaldevex.spectrapen.R;
import cz.zaldevex.spectrapen.db.SpectrumData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;

public class MyUtils {
    private final static String LOG_TAG = MyUtils.class.getName();

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        // Each byte takes three chars, two hex digits and a space, so {0x0A, 0xFF} gives "0A FF "
        // with a trailing space.
        char[] hexChars = new char[bytes.length * 3];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = hexArray[v >>> 4];
            hexChars[j * 3 + 1] = hexArray[v & 0x0F];
            hexChars[j * 3 + 2] = ' ';
        }
        return new String(hexChars);
    }

    @SuppressWarnings("FloatingPointEquality")
    public static strictfp ArrayList<Double> linspace(double start, double end, int num, int averaging) {
        ArrayList<Double> result = new ArrayList<>();

        // Samples span both ends inclusively. With num of 1 the step divides by zero and the
        // single value becomes NaN.
        double step = (end - start) / (num - 1);
        for (int i = 0; i < num; i++) {
            // Each point is repeated averaging times in a row: start 400, end 700, num 4,
            // averaging 2 gives 400,400,500,500,600,600,700,700.
            for (int j = 0; j < averaging; j++) {
                result.add(start + step * i);
            }
        }

        return(result);
    }

    public static double[] convertListOfIntsToArrayOfDoubles(List<Integer> list) {
        int n = list.size();
        double[] res = new double[n];
        for (int i = 0; i < n; i++) {
            res[i] = list.get(i);
        }
        return res;
    }

    public static double[] convertListOfFloatsToArrayOfDoubles(List<Float> list) {
        return Doubles.toArray(list);
    }

    public static double[] convertListOfDoublesToArrayOfDoubles(List<Double> list) {
        return Doubles.toArray(list);
    }

    public static byte[] convertDoubleToByteArray( double number )
    {
        ByteBuffer buffer = ByteBuffer.allocate( 8 );
        // Overrides ByteBuffer's default big-endian order, so the least significant byte comes
        // first in the result.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putDouble(number);
        return buffer.array();
    }

    public static float convertByteArrayToFloat(byte[] fBuffer) {
        // The buffer keeps the default big-endian order. More than four input bytes throw
        // BufferOverflowException on put, and fewer leave the limit below four so getFloat throws
        // BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.put(fBuffer);
        // flip moves the limit to the bytes written and rewinds the position to zero so the read
        // starts at the first byte.
        buffer.flip();//need flip
        return buffer.getFloat();
    }

    public static int convertByteArrayToInteger(byte[] byteArray) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.put(byteArray);
        buffer.flip();

        return buffer.getInt();
    }

    /**
     * Each entry pairs a string resource id for its label with a fixed position index.
     */
    public enum SettingMenuItems {
        DEVNAME(R.string.SettingDevName, 0),
        CORRECTION(R.string.SettingCorrection, 1),
        GRAPH_UNITS(R.string.SettingUnits, 2);
        private final int text_id;
        private final int index;

        SettingMenuItems(final int text_id, int index) {
            this.text_id = text_id;
            this.index = index;
        }
        public int getText(){
            return this.text_id;
        }
        public int getIndex(){ return this.index; }
    }

    
    /**
     * Each term is a Gaussian lobe whose width factor changes at its peak wavelength, so the curve
     * is steeper on one side. The negative third lobe reduces the sum near 501 nm.
     */
    public static float xFit_1931( float wave ) {
        float t1 = (wave-442.0f)*((wave<442.0f)?0.0624f:0.0374f);
        float t2 = (wave-599.8f)*((wave<599.8f)?0.0264f:0.0323f);
        float t3 = (wave-501.1f)*((wave<501.1f)?0.0490f:0.0382f);

        return (float)(0.362f*Math.exp(-0.5*Math.pow(t1, 2)) + 1.056f*Math.exp(-0.5*Math.pow(t2, 2)) - 0.065f*Math.exp(-0.5*Math.pow(t3, 2)));
    }

    private static float yFit_1931( float wave ) {
        float t1 = (wave-568.8f)*((wave<568.8f)?0.0213f:0.0247f);
        float t2 = (wave-530.9f)*((wave<530.9f)?0.0613f:0.0322f);

        return (float)(0.821f*Math.exp(-0.5*Math.pow(t1, 2)) + 0.286f*Math.exp(-0.5*Math.pow(t2, 2)));
    }

    private static float zFit_1931( float wave ) {
        float t1 = (wave-437.0f)*((wave<437.0f)?0.0845f:0.0278f);
        float t2 = (wave-459.0f)*((wave<459.0f)?0.0385f:0.0725f);

        return (float)(1.217f*Math.exp(-0.5*Math.pow(t1, 2)) + 0.681f*Math.exp(-0.5*Math.pow(t2, 2)));
    }
    /**
     * The three returned lists run parallel to wavelength: index 0 holds x, 1 holds y and 2 holds
     * z, each value at the same position as its wavelength.
     */
    public static ArrayList<Float>[] xyz_CIE_init(ArrayList<Float> wavelength) {
        ArrayList<Float> x_CIE = new ArrayList<Float>();
        ArrayList<Float> y_CIE = new ArrayList<Float>();
        ArrayList<Float> z_CIE = new ArrayList<Float>();
        for(float lam: wavelength) {
            x_CIE.add(xFit_1931(lam));
            y_CIE.add(yFit_1931(lam));
            z_CIE.add(zFit_1931(lam));
        }
        ArrayList<Float>[] xyz_CIE = new ArrayList[3];
        xyz_CIE[0] = x_CIE;
        xyz_CIE[1] = y_CIE;
        xyz_CIE[2] = z_CIE;

        return xyz_CIE;
    }

    public static SplineInterpolator interpolator = new SplineInterpolator();

    public static ArrayList<Float> rgb2xy(float R, float G, float B)
    {
        // Linear RGB goes to XYZ through a fixed 3x3 matrix. The Z row has no red term.
        float X = 0.649926f*R + 0.103455f*G + 0.197109f*B;
        float Y = 0.234327f*R + 0.743075f*G + 0.022598f*B;
        float Z = 0.000000f*R + 0.053077f*G + 1.035763f*B + 0.0f;

        // Dividing by X+Y+Z gives chromaticity coordinates. Input of all zeros makes sum zero and
        // both results NaN.
        float sum = X + Y + Z;
        X /= sum;
        Y /= sum;
        ArrayList<Float> XY = new ArrayList<>();
        XY.add(X);
        XY.add(Y);

        return XY;
    }
    public static ArrayList<Integer> xy2rgb(float x, float y)
    {
        // Restores z from x + y + z = 1, so the matrix below acts on a triple with unit sum.
        float z = 1 - x - y;

        float r = 1.46280668247739990200f * x + -0.18406233693347684908f * y + -0.27436062038283890522f * z;
        float g = -0.52179328425134395011f * x + 1.44723808184783499750f * y + 0.06772276309979998800f * z;
        float b = 0.03493415659514938970f * x + -0.09689306801819749189f * y + 1.28840998707622100780f * z;

        // Each channel gets the sRGB transfer curve, linear below 0.0031308 and a 1/2.4 power
        // above. Negative values take the linear branch.
        if(r <= 0.0031308f)
            r = 12.92f * r;
        else
            r = (float)(1.055f * Math.pow(r, 1/2.4f) - 0.055f);

        if(g <= 0.0031308f)
            g = 12.92f * g;
        else
            g = (float) (1.055f * Math.pow(g, 1 / 2.4f) - 0.055f);

        if(b <= 0.0031308f)
            b = 12.92f * b;
        else
            b = (float) (1.055f * Math.pow(b, 1 / 2.4f) - 0.055f);

        // Channels are not clamped, so out-of-gamut input can give values below 0 or above 255.
        // The equal-energy point x = y = 1/3 gives about (157, 156, 171).
        ArrayList<Integer> RGB = new ArrayList<>();
        RGB.add(Math.round(r*255));
        RGB.add(Math.round(g*255));
        RGB.add(Math.round(b*255));

        return RGB;
    }

    public static int rgb2int(int[] RGB) {
        return rgb2int(RGB[0], RGB[1], RGB[2]);
    }

    public static int rgb2int(ArrayList<Integer> RGB) {
        return rgb2int(RGB.get(0), RGB.get(1), RGB.get(2));
    }

    public static int rgb2int(int R, int G, int B) {
        // Alpha is always 0xFF. Each channel is masked to its low eight bits, so 256 becomes 0 and
        // -1 becomes 255.
        return 0xFF000000 | ((R << 16) & 0x00FF0000) | ((G << 8) & 0x0000FF00) | (B & 0x000000FF);
    }

    /**
     * Traces the spectral locus: each entry is the CIE result of a spectrum with energy at one
     * wavelength only.
     */
    public static ArrayList<ArrayList<Float>> CIE_space_border_init(ArrayList<Float>[] xyz_CIE, ArrayList<Float> wavelength) {
        SpectrumData spectrum = new SpectrumData();
        spectrum.setWaveLengths(wavelength);
        ArrayList<Float> corrected_values = new ArrayList<>(wavelength.size());
        ArrayList<ArrayList<Float>> CIE_space_border = new ArrayList<>(wavelength.size());
        // The list is pre-filled with zeros so that set(i, ...) below has an element to replace.
        for (int i = 0; i < wavelength.size(); i++) corrected_values.add(0f);

        // one monochromatic spectrum per wavelength
        for (int i = 0; i < wavelength.size(); i++) {
            corrected_values.set(i, 100.f);
            spectrum.setCorrectedValues(corrected_values);
            // getCIE's result is copied into a new list for each entry of the border.
            CIE_space_border.add(i, new ArrayList<Float>(spectrum.getCIE(xyz_CIE)));
            // Resetting the value to zero keeps exactly one nonzero sample in the next spectrum.
            corrected_values.set(i, 0.f);
        }
        return CIE_space_border;
    }

    public static int[] wavelength2rgb(float wavelength) {
        float factor;
        float red = 0f;
        float green = 0f;
        float blue = 0f;
        int[] rgba = {0, 0, 0, 0};
        // Each band ramps one channel linearly between fixed wavelengths. At 460 nm green is 20/50
        // = 0.4 and blue is 1.
        if (wavelength < 380) { // Smaller than visible light
            red = 0;
            green = 0;
            blue = 0;
        } else if (wavelength < 440) {
            red = -(wavelength - 440) / (440 - 380);
            green = 0;
            blue = 1;
        } else if (wavelength < 490) { // blue to cyan
            red = 0;
            green = (wavelength - 440) / (490 - 440);
            blue = 1;
        } else if (wavelength < 510) { // cyan to green
            red = 0;
            green = 1;
            blue = -(wavelength - 510) / (510 - 490);
        } else if (wavelength < 580) { // green to yellow
            red = (wavelength - 510) / (580 - 510);
            green = 1;
            blue = 0;
        } else if (wavelength < 645) { // yellow to orange
            red = 1;
            green = -(wavelength - 645) / (645 - 580);
            blue = 0;
        } else if (wavelength < 800) { // red
            red = 1;
            green = 0;
            blue = 0;
        } else {
            red = 0;
            green = 0;
            blue = 0;
        }
        // The factor dims the edges of the visible range, rising from 0.3 at 380 nm to 1 at 420 nm
        // and falling from 700 nm on. Below 380 nm the channels are already zero, so a negative
        // factor has no effect.
        if (wavelength < 420)
            factor = (float) (0.3 + 0.7 * (wavelength - 380) / (420 - 380));
        else if (wavelength > 700 && wavelength < 800)
            factor = (float) (0.3 + 0.7 * (780 - wavelength) / (780 - 700));
        else
            factor = 1;
        // Alpha is 255 only strictly between 470 and 630 nm, so 460 nm gives (0, 123, 255, 0).
        if (wavelength > 470 && wavelength < 630)
            rgba[3] = 255;
        else
            rgba[3] = 0;
        rgba[0] = Adjust(red, factor);
        rgba[1] = Adjust(green, factor);
        rgba[2] = Adjust(blue, factor);
        return rgba;
    }
    /**
     * Raises the dimmed channel to the power 0.8 and scales it to 0..255, so 0.4 gives round(255 *
     * 0.4805) = 123. A zero channel returns 0 directly.
     */
    private static int Adjust(float color, float factor)
    {
        double gamma = 0.8;
        int intensityMax = 255;
        if (color == 0) {
            return 0;
        } else {
            return (int) Math.round(intensityMax * Math.pow(color * factor, gamma));
        }
    }


    public static String MakeNextMeasurementName(String measurement_name) {
        // Group 1 is an optional "(", group 2 the trailing digits and group 3 an optional ")". The
        // groups match independently, so "Leaf (2" becomes "Leaf (3".
        Pattern r = Pattern.compile("(\\()?([0-9]+)(\\))?$");
        Matcher m = r.matcher(measurement_name);

        if(measurement_name.isEmpty())
            return measurement_name;
        else if(m.find()) { // number of suffix
            // The trailing number is incremented and any brackets are kept: "Leaf 7" gives "Leaf
            // 8", "Leaf9" gives "Leaf10" and "Leaf (2)" gives "Leaf (3)". Digits too large for an
            // int make parseInt throw.
            return measurement_name.replaceFirst("(\\()?[0-9]+(\\))?$", ((m.group(1) == null) ? "" : m.group(1)) + (Integer.parseInt(m.group(2)) + 1) + ((m.group(3) != null) ? m.group(3) : ""));
        } else {
            // Names without a trailing number get " (1)" appended, so "Leaf" becomes "Leaf (1)".
            return measurement_name + " (1)";
        }
    }


    public static void allowScreenToGoOff(Activity activity){
        // lets the screen turn off again
        try {
            // Failures are logged and swallowed, so callers do not need their own error handling.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }
    public static void keepScreenOn(Activity activity){
        // keeps the screen on
        try {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }
    public enum ChartUnits {
        IRR_u(0),
        IRR(1),
        PFD(2);
        private final int index;

        ChartUnits(final int index) {
            this.index = index;
        }
        /**
         * Returns the index boxed as an Integer.
         */
        public Integer getIndex(){ return this.index; }
    }

    public static void requestPermissionWriteExternalPermission(Activity activity) {
        // The grant result comes back to the activity's permission callback tagged with this
        // request code, so a handler there has to match the same number.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12346);
    }

    public static boolean checkWriteExternalPermission(Context context) {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings({"SimpleDateFormatWithoutLocale", "SimpleDateFormat"})
    public static String formatDate(Date date) {
        // Puts the time first, then day.month.year, in the default locale and time zone.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
        return dateFormat.format(date);
    }
    public static String getCurrentDateTime() {
        return formatDate(new Date(System.currentTimeMillis()));
    }
    /**
     * Bubble sort driven by the index array: elements of a are swapped in place
     * together with their indices whenever the index at i is lower than the index at j.
     * @return the resulting index order
     */
    public static int[] ArgSort(int[] a)
    {
        // Declare other veriabless

        int n = a.length;
        int tempIndex;
        int n_minus_1 = n-1;
        int temp;
        int[] INDEX = new int[n];

        // Initialise the arrays
        for (int i=0; i<n; i++)
            INDEX[i]=i;


        // Start of Bubble sort
        for (int i=0; i< n_minus_1; i++)
            for (int j=i+1; j<n; j++) {
                if (INDEX[i] < INDEX[j] ) {
                    // a is permuted in place in step with INDEX, so the caller's array is changed
                    // as well as the index array being returned.
                    temp = a[i];  a[i]=a[j]; a[j]=temp; // replace elements in a to sort
                    tempIndex  = INDEX[i];
                    INDEX[i] = INDEX[j];INDEX[j] = tempIndex;
                }
            }
        return INDEX;
    }
    public static <T>    ArrayList<Integer>  ArgSort(ArrayList<T> a) {
        int n = a.size();
        ArrayList<Integer> INDEX = new ArrayList<>();
        T temp;

        //Initalizise the indexing arrays
        for (int i = 0; i < n; i++) {
            INDEX.add(i);
        }

        // Start Bubble Sorting...
        for (int i = 0; i < n - 1; i++)
            for (int j = i + 1; j < n; j++)
                if (INDEX.get(i) < INDEX.get(j)) {
                    // Swaps in the caller's list happen in place, in step with INDEX.
                    temp = a.get(i);             Integer tempIndex = INDEX.get(i);
                    a.set(i, a.get(j));             INDEX.set(i, INDEX.get(j));
                    a.set(j, temp);                 INDEX.set(j, tempIndex);
                }
        return INDEX;
    }

    /**
     * Coefficients run from the highest power down: [2, 3, 1] at x = 2 gives 2*4 + 3*2 + 1 = 15.
     * An empty list gives 0.0, and elements that are not Double throw ClassCastException.
     */
    public static <T> Double  NP_polyval(List<T> coeff, T x) {
        Double sum = 0.0;
        int num_coeffs = coeff.size();
        for(int item = 0; item < num_coeffs; item++) {
            sum += (Double) coeff.get(item)*Math.pow((Double) x, (num_coeffs-1-item));
        }
        return sum;
    }

    public static <T> List<Double>  NP_polyval(List<T> coeff, List<T> x) {
        List<Double>  fval = new ArrayList<>();
        int num_x = x.size();
        for(int item = 0; item < num_x; item++) {
            // Each x is evaluated on its own by the single-value overload, so the output keeps the
            // order of x.
            fval.add(NP_polyval(coeff, x.get(item)));
        }
        return fval;
    }

    public static <T> ArrayList<T>      NP_flip(final ArrayList<T> a) {
        // A shallow copy is reversed, so the input list keeps its order.
        ArrayList<T> flipped = (ArrayList<T>) a.clone();
        Collections.reverse(flipped);
        return(flipped);
    }

    public static ArrayList<Float>      NP_divide(ArrayList<Float> x, final Float y) {
        // The clone only sizes the result and every slot is then overwritten. Dividing by zero
        // gives Infinity or NaN rather than throwing.
        ArrayList<Float> result = (ArrayList<Float>) x.clone();
        int items = x.size();
        for(int i = 0; i < items; i++){
            result.set(i, x.get(i) / y);
        }
        return result;
    }

    public static ArrayList<Double>      NP_divide(ArrayList<Double> x, final Double y) {
        ArrayList<Double> result = (ArrayList<Double>) x.clone();
        int items = x.size();
        for(int i = 0; i < items; i++){
            result.set(i, x.get(i) / y);
        }
        return result;
    }

    public static ArrayList<Float>      NP_multiply(ArrayList<Float> x, final Float y) {
        ArrayList<Float> result = (ArrayList<Float>) x.clone();
        int items = x.size();
        for(int i = 0; i < items; i++){
            result.set(i, x.get(i) * y);
        }
        return result;
    }

    public static ArrayList<Double>      NP_multiply(ArrayList<Double> x, final Double y) {
        ArrayList<Double> result = (ArrayList<Double>) x.clone();
        int items = x.size();
        for(int i = 0; i < items; i++){
            result.set(i, x.get(i) * y);
        }
        return result;
    }


    public static ArrayList<Float>      NP_multiplyF(ArrayList<Float> x, final ArrayList<Float> y) {
        // An empty y returns null instead of a list. A non-empty y shorter than x throws
        // IndexOutOfBoundsException. The result always has x's length.
        if(y.isEmpty())
            return null;

        ArrayList<Float> result = (ArrayList<Float>) x.clone();
        int items = x.size();
        for(int i = 0; i < items; i++){
            result.set(i, x.get(i) * y.get(i));
        }
        return result;
    }
    public static ArrayList<Double>      NP_multiplyD(ArrayList<Double> x, final ArrayList<Double> y) {
        if(y.isEmpty())
            return null;

        ArrayList<Double> result = (ArrayList<Double>) x.clone();
        int items = x.size();
        for(int i = 0; i < items; i++){
            result.set(i, x.get(i) * y.get(i));
        }
        return result;
    }

    static double[] reverse_array(double[] a, int columns)
    {
        // Copies the first columns values of a in reverse order: a = [1, 2, 3, 4] with columns 3
        // gives [3, 2, 1].
        double[] b = new double[columns];
        int j = b.length;
        for (int i = 0; i < columns; i++) {
            b[j-1] = a[i];
            j = j - 1;
        }
        return b;
    }


    /**
     * Clamps the difference at zero: 5 and 8 give 0, and 8 and 5 give 3.
     */
    public static float SubtractOrZero(float A, float B) {
        if (A > B) return (A - B);
        else return 0;
    }
    public static int SubtractOrZero(int A, int B) {
        if (A > B) return (A - B);
        else return 0;
    }
}
