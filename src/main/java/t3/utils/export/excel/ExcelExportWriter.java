/*
 * Exports documents to one streamed .xlsx sheet in two passes over the same Iterable. The first
 * pass collects every top-level field name in the order first seen. The second writes the header
 * row and then one row per document in that column order, and setValue picks each cell's kind from
 * the value's Java type. The workbook goes to the file only after the last row is written, and
 * both are closed when write returns or fails.
 */
package t3.utils.export.excel;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Decimal128;

/**
 * Writes documents as an Excel workbook (.xlsx) of one sheet: a header row with the top-level
 * field names, then a row a document. Numbers, booleans, dates and strings are cells of their
 * kind (decimals are text, to keep their digits); other values (documents, arrays, ids...) are written as relaxed extended JSON.
 */
public final class ExcelExportWriter {

    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private ExcelExportWriter() {
    }

    /**
     * Reads the documents twice: once for their fields, once to write them.
     *
     * @param onDocument run as each document is written
     * @return the number of documents written
     */
    public static long write(Iterable<Document> documents, Path file, String sheetName, Runnable onDocument) throws IOException {
        Set<String> columns = new LinkedHashSet<>();
        // The columns are the union of all the documents' field names, so a field that only some
        // documents have still gets a column.
        documents.forEach(document -> columns.addAll(document.keySet()));
        long count = 0;
        try (SXSSFWorkbook workbook = new SXSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            CellStyle dates = workbook.createCellStyle();
            // One style is created per workbook and shared by all date cells.
            dates.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
            // createSafeSheetName replaces characters that Excel does not allow in sheet names and
            // shortens long names, so any collection name can be passed.
            Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(sheetName));
            Row header = sheet.createRow(0);
            int column = 0;
            for (String name : columns) {
                header.createCell(column++).setCellValue(name);
            }
            for (Document document : documents) {
                // The pre-increment puts the first document in row 1, under the header in row 0,
                // and leaves count equal to the number of rows written.
                Row row = sheet.createRow((int) ++count);
                column = 0;
                for (String name : columns) {
                    Object value = document.get(name);
                    // A field the document lacks leaves no cell. A field that holds null gets an
                    // empty cell, because setValue writes nothing for null.
                    if (document.containsKey(name)) {
                        setValue(row.createCell(column), value, dates);
                    }
                    column++;
                }
                onDocument.run();
            }
            workbook.write(out);
        }
        return count;
    }

    private static void setValue(Cell cell, Object value, CellStyle dates) {
        // Decimal128 is itself a Number, so it is tested first; otherwise doubleValue would round
        // it.
        if (value instanceof Decimal128) {
            cell.setCellValue(value.toString());
        } else if (value instanceof Number number) {
            cell.setCellValue(number.doubleValue());
        } else if (value instanceof Boolean bool) {
            cell.setCellValue(bool);
        } else if (value instanceof Date date) {
            cell.setCellValue(date);
            cell.setCellStyle(dates);
        } else if (value instanceof String text) {
            cell.setCellValue(text);
        } else if (value != null) {
            String json = new Document("v", value).toJson(JSON);
            // toJson gives {"v": ...}. Cutting after the first colon and before the closing brace
            // leaves the value's JSON, so an array [1, 2] gives "[1, 2]".
            cell.setCellValue(json.substring(json.indexOf(':') + 1, json.length() - 1).trim());
        }
    }
}
