/*
 * Wraps a result document with a field-name filter that the view consults, field by field, to
 * decide what to show.
 */
package t3.utils;

import java.util.Locale;

import org.bson.Document;

/**
 * One result document as a results view shows it; a filter can hide the fields whose names do not
 * contain a text.
 */
public class ResultRow {

    private final Document document;
    private String filter = "";

    public ResultRow(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    /** Shows only the fields whose names contain the text (any case); blank or null shows all. */
    public void applyFilter(String filter) {
        // Normalising once here lets shows compare against trimmed lowercase text: " Name "
        // becomes "name", so "userName" passes and "age" does not.
        this.filter = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
    }

    /** Whether the field passes the filter; _id always does. */
    public boolean shows(String field) {
        return filter.isEmpty() || field.equals("_id") || field.toLowerCase(Locale.ROOT).contains(filter);
    }
}
