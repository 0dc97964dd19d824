/*
 * Lists the cases a notice can tell of, each with the title shown above its notification. Several
 * cases share one title. NoticeWatcher builds the id of a case's notification from the constant's
 * name, so renaming a constant gives its notices a different id.
 */
package t3.eldanex.gui.notices;

/**
 * The cases an in-app notice tells of, each with the title it shows under.
 */
public enum NoticeKind {
    CRITICAL_MEMORY_USAGE("Memory"),
    LICENSE_BOOSTED_BY_TRIAL("Free access"),
    TRIAL_ENDING_TODAY("Trial"),
    UPDATE_PERIOD_ENDED("License"),
    REGISTERED_LICENSE_EXPIRING_SOON("License"),
    UPDATE_BACKGROUND_DOWNLOAD("Update"),
    UPDATE_ALREADY_DOWNLOADING("Update"),
    TASK_SCHEDULING_PROMOTION("Task Scheduler"),
    SUMMER_SURVEY_PROMOTION_2025("Survey"),
    ORACLE_CHANGE("Oracle connections"),
    TEAM_SHARING_EMAIL_VERIFICATION("Team Sharing"),
    SHELL_LINES_TRUNCATED("IntelliShell"),
    SHELL_PROCESS_SEEMS_FROZEN("IntelliShell"),
    SHELL_PROCESS_HAS_TERMINATED("IntelliShell"),
    SHELL_INTERRUPT_REQUESTED("IntelliShell"),
    SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH("IntelliShell");

    private final String title;

    NoticeKind(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
