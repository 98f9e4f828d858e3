/*
 * Offers one converter per target type: t for Date, l for Long, i for Integer, x for Boolean and s
 * for String. The parsing converters trim the text first, and a failed parse surfaces as an
 * unchecked exception.
 */
package kd.bos.openapi.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts a request's value to the type of a field: null stays null, a value that cannot be
 * converted throws.
 */
public class DataUtil {

    public static Date t(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        // A Number is read as milliseconds since the epoch.
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        // Text longer than 10 characters is parsed as date and time, and shorter text as a date
        // alone.
        SimpleDateFormat format = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
        // Not lenient, so an out-of-range field such as month 13 is rejected instead of rolling
        // over.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static Long l(Object value) {
        if (value == null) {
            return null;
        }
        // A Number loses its fraction, so 2.9 gives 2.
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public static Integer i(Object value) {
        if (value == null) {
            return null;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    public static Boolean x(Object value) {
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString().trim();
        // Only true or false, in any letter case, is accepted; text such as yes or 1 throws.
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return Boolean.valueOf(text);
        }
        throw new IllegalArgumentException(text + " is not a boolean");
    }

    public static String s(Object value) {
        return value == null ? null : value.toString();
    }
}
