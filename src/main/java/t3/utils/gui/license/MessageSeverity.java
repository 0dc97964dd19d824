/*
 * Three levels of seriousness for licence page messages, declared from INFO up to ERROR, with each
 * level choosing the message's icon.
 */
package t3.utils.gui.license;

/**
 * How serious a message of the licence pages is; it picks the message's icon.
 */
public enum MessageSeverity {
    INFO,
    WARNING,
    ERROR
}
