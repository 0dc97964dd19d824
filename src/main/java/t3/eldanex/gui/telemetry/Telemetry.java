/*
 * A single enum instance that turns usage events into info lines of the log; getInstance returns
 * INSTANCE, so every caller shares it.
 */
package t3.eldanex.gui.telemetry;

import org.pmw.tinylog.Logger;

/**
 * Records usage events in the application's log only: nothing is sent anywhere.
 */
public enum Telemetry {
    INSTANCE;

    public static Telemetry getInstance() {
        return INSTANCE;
    }

    public void record(UsageEvent event) {
        // The event is written by its enum name, for example "Usage: INDEX_COPIED".
        Logger.info("Usage: {}", event);
    }

    /**
     * @param entryPoint Where IntelliShell was opened from.
     */
    public void logOpenedIntelliShell(String entryPoint) {
        Logger.info("Usage: IntelliShell opened from {}", entryPoint);
    }
}
