package t3.eldanex.gui.notices;

/**
 * How serious an in-app notice is.
 */
public enum NoticeSeverity {
    /**
     * Names the levels of a notice. NoticeWatcher maps each one by name onto NotificationLevel, so
     * every constant here needs a constant of the same name there.
     */
    INFO,
    WARNING,
    ERROR
}
