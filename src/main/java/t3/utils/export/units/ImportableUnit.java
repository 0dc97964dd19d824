/*
 * Wraps the unit an import reads back, exposing it through getUnit.
 */
package t3.utils.export.units;

/**
 * A collection an import reads in, as the unit it was exported as.
 */
public interface ImportableUnit {

    ExportableUnit getUnit();
}
