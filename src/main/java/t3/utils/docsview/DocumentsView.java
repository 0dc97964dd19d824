package t3.utils.docsview;

/**
 * A tab content that shows documents and exports them itself, from what it shows.
 */
public interface DocumentsView {

    /** Starts the view's own export of the documents it shows. */
    void activate();
}
