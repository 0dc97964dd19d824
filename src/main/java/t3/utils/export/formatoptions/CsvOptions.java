/*
 * Holds the CSV layout, which CsvExportReader and CsvExportWriter both read.
 */
package t3.utils.export.formatoptions;

/**
 * How a CSV file is laid out: the character between fields. Fields holding it, line breaks or
 * quotes are quoted with '"'.
 */
public class CsvOptions {
    public char delimiter = ',';
}
