/*
 * Names the single place a saved query is recorded as opened from.
 */
package t3.utils.usage.events.queries;

/**
 * Where a saved query was opened from, for the usage log.
 */
public enum QueryOpenSource {
    MY_QUERIES_DOUBLE_CLICK
}
