/*
 * Converts a JDBC cell value into a simpler type for display. Whole numbers become Integer or
 * Long, other numbers become Double, and SQL date and time types become java.time values. Values
 * of other types pass through unchanged, and null stays null. Any exception becomes a bracketed
 * message string instead of being thrown.
 */
package utils;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public class Normalizer {

    public static Object normalize(Object value) {
        try {
            if (value == null) {
                return null;
            }

            // Example: BigDecimal 42 gives Integer 42, 3000000000 gives a Long, and 1.50 (scale 2)
            // gives Double 1.5; 1E+3 has a negative scale, counts as whole and gives 1000.
            if (value instanceof BigDecimal bd) {
                try {
                    if (bd.scale() <= 0) {
                        if (bd.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) >= 0 &&
                                bd.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0) {
                            return bd.intValueExact();
                        }
                        if (bd.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) >= 0 &&
                                bd.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0) {
                            return bd.longValueExact();
                        }
                    }
                    return bd.doubleValue();
                } catch (ArithmeticException e) {
                    return bd;
                }
            }

            // Whole doubles shrink to the narrowest integer type that holds them: 3.0 gives
            // Integer 3, 1e10 gives a Long, and 2.5 stays a Double. NaN and infinities fail the
            // remainder test and stay Double.
            if (value instanceof Double d) {
                if (d % 1 == 0 && d <= Integer.MAX_VALUE && d >= Integer.MIN_VALUE) {
                    return d.intValue();
                }
                if (d % 1 == 0 && d <= Long.MAX_VALUE && d >= Long.MIN_VALUE) {
                    return d.longValue();
                }
                return d;
            }

            if (value instanceof Float f) {
                if (f % 1 == 0 && f <= Integer.MAX_VALUE && f >= Integer.MIN_VALUE) {
                    return f.intValue();
                }
                if (f % 1 == 0 && f <= Long.MAX_VALUE && f >= Long.MIN_VALUE) {
                    return f.longValue();
                }
                return f.doubleValue();
            }

            // Time, Timestamp and java.sql.Date all extend java.util.Date, so each one must be
            // matched before the general java.util.Date branch below.
            if (value instanceof Time t) {
                return t.toLocalTime();
            }

            if (value instanceof OffsetDateTime odt) {
                return odt.toZonedDateTime();
            }

            if (value instanceof ZonedDateTime zdt) {
                return zdt;
            }

            if (value instanceof Duration duration) {
                return duration;
            }

            if (value instanceof Timestamp ts) {
                return ts.toLocalDateTime();
            }

            if (value instanceof Date sqlDate) {
                // Becomes midnight in the system time zone as a ZonedDateTime, whereas a Timestamp
                // becomes a LocalDateTime with no zone.
                return sqlDate.toLocalDate().atStartOfDay(ZoneId.systemDefault());
            }

            if (value instanceof java.util.Date utilDate) {
                try {
                    Instant instant = utilDate.toInstant();
                    return LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
                } catch (UnsupportedOperationException e) {
                    // Falls back to the text form when the object cannot produce an Instant.
                    return utilDate.toString();
                }
            }

            return value;
        } catch (Exception e) {
            return "[Data type cannot be used: " + value + "]";
        }
    }
}
