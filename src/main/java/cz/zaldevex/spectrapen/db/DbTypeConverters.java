/*
 * Room type converters. Dates go to and from a second-precision text timestamp or epoch
 * milliseconds, and float and integer lists go to and from JSON text through Gson. The float-list
 * converters are instance methods, so Room creates an instance of this class to call them.
 */
package cz.zaldevex.spectrapen.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbTypeConverters {

    /**
     * One shared formatter, used only inside the synchronized converters below, since
     * SimpleDateFormat is not thread-safe. The pattern has no time zone, so the device default
     * zone is used when parsing and when formatting.
     */
    static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Text that does not match the pattern prints a stack trace and yields null rather than
     * throwing.
     */
    @TypeConverter
    public static synchronized Date fromTimestamp(String value) {
        Date d = null;
        if (value != null) {
            try {
                d = df.parse(value);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return d;
    }


    /**
     * Null stays null. Otherwise the JSON array is parsed into a list of Float.
     */
    @TypeConverter
    public ArrayList<Float> toFloatList(String data) {
        if (data == null) {
            return null;
        }

        Gson gson = new Gson();
        Type listType = new TypeToken<List<Float>>() {
        }.getType();

        return gson.fromJson(data, listType);
    }

    @TypeConverter
    public String fromFloatList(ArrayList<Float> data) {
        if (data == null) {
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(data);
    }

    /**
     * The pattern drops milliseconds, so a round trip through fromTimestamp loses sub-second
     * precision.
     */
    @TypeConverter
    public static synchronized String dateToTimestamp(Date value) {

        return value == null ? null : df.format(value);
    }


    /**
     * Unboxing a null Float here throws a NullPointerException.
     */
    @TypeConverter
    public static float fromFloat(Float value) {
        return value;
    }

    @TypeConverter
    public static Float toFloat(float value) {
        return value;
    }

    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * Unlike the float-list pair, there is no explicit null check, so the value goes straight to
     * Gson.
     */
    @TypeConverter
    public static ArrayList<Integer> fromString(String value) {
        Type listType = new TypeToken<ArrayList<Integer>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromArrayList(ArrayList<Integer> list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        return json;
    }

}
