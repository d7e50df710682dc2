/*
 * Checks the text that Formatter.format gives for values, both passed directly and after
 * Normalizer.normalize has mapped JDBC types, with "c" as the second argument throughout.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

class FormatterTest {

    @Test
    void formatsNullsWholeNumbersDatesAndTimes() {
        assertEquals("", Formatter.format(null, "c"));
        // Whole doubles lose their ".0", and 1e10 prints in full rather than in exponent form,
        // while 2.5 keeps its fraction.
        assertEquals("3", Formatter.format(3.0, "c"));
        assertEquals("2.5", Formatter.format(2.5, "c"));
        assertEquals("10000000000", Formatter.format(1e10, "c"));
        assertEquals("42", Formatter.format(42, "c"));
        // A date-time at midnight shows only its date, and other times add hours, minutes and
        // seconds; a zoned start of day also shows only the date.
        assertEquals("2024-01-05", Formatter.format(LocalDateTime.of(2024, 1, 5, 0, 0), "c"));
        assertEquals("2024-01-05 13:45:07", Formatter.format(LocalDateTime.of(2024, 1, 5, 13, 45, 7), "c"));
        assertEquals("2024-01-05", Formatter.format(LocalDate.of(2024, 1, 5).atStartOfDay(ZoneId.systemDefault()), "c"));
        assertEquals("08:30:00", Formatter.format(LocalTime.of(8, 30), "c"));
        assertEquals("true", Formatter.format(true, "c"));
        assertEquals("1.50", Formatter.format(new BigDecimal("1.50"), "c"));
    }

    @Test
    void normalizedJdbcValuesShowReadably() {
        // Unlike the raw BigDecimal 1.50 above, which keeps its scale, a normalized 5.00 shows as
        // 5.
        assertEquals("5", Formatter.format(Normalizer.normalize(new BigDecimal("5.00")), "c"));
        assertEquals("2024-01-05", Formatter.format(Normalizer.normalize(java.sql.Date.valueOf("2024-01-05")), "c"));
        assertEquals("2024-01-05 10:00:00",
                Formatter.format(Normalizer.normalize(java.sql.Timestamp.valueOf("2024-01-05 10:00:00")), "c"));
    }
}
