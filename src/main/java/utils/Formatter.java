package utils;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The text shown for one value of a result or an import preview.
 */
public final class Formatter {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private Formatter() {}

    /**
     * Null gives an empty text, whole numbers lose their ".0", a date-time at midnight shows as
     * its date; everything else shows as its own text.
     */
    public static String format(Object value, String columnName) {
        if (value == null) return "";

        // Whole doubles are printed in full, without exponent: 3.0 gives "3", 1e20 gives
        // "100000000000000000000". 2.5 keeps its fraction. NaN and infinities fall through to
        // toString.
        if ((value instanceof Double || value instanceof Float) && ((Number) value).doubleValue() % 1 == 0) {
            return new BigDecimal(((Number) value).doubleValue()).toPlainString();
        }
        // The zone is dropped and the local date-time kept.
        if (value instanceof ZonedDateTime zoned) value = zoned.toLocalDateTime();
        if (value instanceof LocalDateTime dateTime) {
            // A value at 00:00:00 shows as yyyy-MM-dd alone.
            return dateTime.toLocalTime().equals(LocalTime.MIDNIGHT)
                    ? dateTime.toLocalDate().toString()
                    : dateTime.format(DATE_TIME);
        }
        // Fractions of a second are left out.
        if (value instanceof LocalTime time) return time.format(TIME);

        return value.toString();
    }
}
