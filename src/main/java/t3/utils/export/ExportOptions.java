package t3.utils.export;

/**
 * The settings a transfer target is given besides where it writes. A collection copy takes all
 * its settings from the source collection, so it needs none of its own.
 */
public class ExportOptions {
}
