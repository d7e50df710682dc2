/*
 * Checks ExcelReader.readExcel against small workbooks that FxTest.workbook writes into a JUnit
 * temporary directory. One test traces where reading starts and stops and what types the cell
 * values come back as; the other checks which start-cell strings are refused and with what
 * message.
 */
package services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import models.QueryModel;
import support.FxTest;

class ExcelReaderTest {

    @TempDir
    Path dir;

    @Test
    void readsFromTheStartCellUpToTheFirstEmptyRow() throws Exception {
        // Row 2, column 2 (0-based) is cell C3, which the lowercase "c3" below addresses; the null
        // header cell ends the columns before "ignored", and the empty row ends the data before
        // "after the gap".
        File file = FxTest.workbook(dir, 2, 2,
                new Object[]{"name", "age", "member", "joined", null, "ignored"},
                new Object[]{"Ada", 36, true, LocalDate.of(2024, 1, 5)},
                new Object[]{"Bob", 2.5, false, null},
                new Object[]{},
                new Object[]{"after the gap", 1});

        QueryModel model = new ExcelReader().readExcel(file, "c3");

        assertEquals(List.of("name", "age", "member", "joined"), model.getColumns());
        assertEquals(2, model.getRows().size());
        // The workbook helper stores 36 as a double, so it reads back as 36.0, and the date cell
        // comes back as a LocalDateTime at midnight.
        assertEquals(Arrays.asList("Ada", 36.0, true, LocalDateTime.of(2024, 1, 5, 0, 0)),
                List.copyOf(model.getRows().get(0).values()));
        Map<String, Object> second = model.getRows().get(1);
        assertEquals(Arrays.asList("Bob", 2.5, false, null), Arrays.asList(second.values().toArray()));
    }

    @Test
    void unreadableStartCellsAreRefusedWithAMessage() throws Exception {
        File file = FxTest.workbook(dir, 0, 0, new Object[]{"name"}, new Object[]{"Ada"});
        ExcelReader reader = new ExcelReader();

        // Each string is malformed in its own way: empty, a digit before the letter, row 0, four
        // column letters, or a range.
        for (String cell : List.of("", "1A", "A0", "ABCD1", "A1:B2")) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> reader.readExcel(file, cell));
            assertTrue(e.getMessage().contains("Invalid starting cell"), e.getMessage());
        }
        // B1 is well formed but empty in a sheet that starts at A1, so the refusal concerns the
        // missing header instead.
        IllegalArgumentException empty = assertThrows(IllegalArgumentException.class, () -> reader.readExcel(file, "B1"));
        assertTrue(empty.getMessage().contains("No column names"));
    }
}
