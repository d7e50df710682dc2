/*
 * Turns a spreadsheet region into a QueryModel for import. readExcel validates the start cell,
 * reads column names along its row, then collects value maps row by row until a fully empty one,
 * converting each cell with value. The row maps use the header texts as keys and keep nulls for
 * blank cells, and importRows uses those keys as column names.
 */
package services;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;

import models.QueryModel;

/**
 * Reads the first sheet of an .xlsx file from a starting cell: that row names the columns and
 * each row below it, up to the first empty one, is a row of data.
 */
public class ExcelReader {

    public QueryModel readExcel(File file, String startCell) throws IOException {
        // One to three letters, then a row number without a leading zero: b12 passes, while A0 or
        // 1A fail before the file is opened.
        if (!startCell.matches("[A-Za-z]{1,3}[1-9][0-9]*")) {
            throw new IllegalArgumentException("Invalid starting cell \"" + startCell + "\" (e.g. A1)");
        }
        // CellReference gives zero-based indexes: B12 becomes row 11, column 1.
        CellReference start = new CellReference(startCell.toUpperCase());

        // Opened read-only with no password, and closed after reading.
        try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
            Sheet sheet = workbook.getSheetAt(0);
            Row header = sheet.getRow(start.getRow());
            List<String> columns = new ArrayList<>();
            DataFormatter formatter = new DataFormatter();
            // Header names run rightwards until the first blank cell or the row's end; a missing
            // header row yields no names.
            for (int c = start.getCol(); header != null && c < header.getLastCellNum(); c++) {
                String name = formatter.formatCellValue(header.getCell(c)).trim();
                // Columns after a gap in the header are ignored.
                if (name.isEmpty()) break;
                columns.add(name);
            }
            if (columns.isEmpty()) {
                throw new IllegalArgumentException("No column names found at " + startCell);
            }

            List<Map<String, Object>> rows = new ArrayList<>();
            // There is no fixed end: the loop stops at the first row whose cells under every named
            // column are empty, and a missing row counts as empty.
            for (int r = start.getRow() + 1; ; r++) {
                Row row = sheet.getRow(r);
                Map<String, Object> values = new LinkedHashMap<>();
                boolean empty = true;
                for (int i = 0; i < columns.size(); i++) {
                    // Only cells under the header span are read, offset from the start column.
                    Object value = row == null ? null : value(row.getCell(start.getCol() + i));
                    values.put(columns.get(i), value);
                    empty &= value == null;
                }
                if (empty) break;
                rows.add(values);
            }
            return new QueryModel(columns, rows);
        }
    }

    /**
     * Text, number, boolean or date; blank cells and errors give null.
     */
    private Object value(Cell cell) {
        if (cell == null) return null;
        // Formulas use their cached result, so nothing is recalculated.
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        return switch (type) {
            // Date-formatted numbers become LocalDateTime; other numbers stay doubles.
            case NUMERIC -> DateUtil.isCellDateFormatted(cell) ? cell.getLocalDateTimeCellValue() : cell.getNumericCellValue();
            case BOOLEAN -> cell.getBooleanCellValue();
            // Whitespace-only text counts as empty, so it can end the data rows.
            case STRING -> cell.getStringCellValue().isBlank() ? null : cell.getStringCellValue();
            default -> null;
        };
    }
}
