/*
 * Plain holder of public fields that callers fill: one group describes a combo option and the
 * other holds statistics figures, all stored as untyped values.
 */
package t3.utils;

/**
 * A labelled value: an option a combo offers (label, tooltip, the value it stands for), or the
 * figures read from a collection's statistics (count, average size, storage size).
 */
public class CollectionStatistics {

    public String label;
    public String tooltip;
    public Object data;

    public Object count;
    public Object averageSize;
    public Object storageSize;
}
