/*
 * Names the place a connection was opened from; its only value is the resources list.
 */
package t3.utils.connman;

/**
 * Where a connection was opened from, for the usage log.
 */
public enum ConnectionOpenSource {
    MY_RESOURCES
}
