package t3.utils.ar;

/**
 * Display format attached to a document node; nodes only hold it.
 */
public class NodeFormat {
}
