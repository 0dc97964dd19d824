/*
 * Shows licence and memory notices as notifications. start makes one licence check against the
 * current date, then starts a daemon timer that checks heap use every minute, the first check
 * coming a minute after start. Every notice is logged, then shown under an id made from its kind,
 * so all notices of one case share one id.
 */
package t3.eldanex.gui.notices;

import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.utils.AppInfo;
import t3.utils.gui.notification.NotificationData;
import t3.utils.gui.notification.NotificationLevel;
import t3.utils.gui.notification.NotificationManager;

/**
 * Shows the in-app notices where the program meets their cases, in the stacked notifications,
 * one per case: at start, a licence or trial that has ended or ends within four weeks; every
 * minute, memory more than 90% used.
 */
public final class NoticeWatcher {

    /** The share of the largest heap past which memory is short. */
    static final double MEMORY_LIMIT = 0.9;
    /** How often memory is checked, in milliseconds. */
    private static final long MEMORY_CHECK_MS = 60_000;
    /** How many days before its end a licence's end is told. */
    private static final int EXPIRY_WARNING_DAYS = 28;

    private NoticeWatcher() {
    }

    /** Tells of the current licence's end, then watches memory on a daemon timer. */
    public static void start() {
        // The clock is a parameter, so tests can fix the date; at run time the system clock in the
        // default zone is used.
        showLicenseNotice(AppInfo.getCurrentLicense(), Clock.systemDefaultZone());
        // A daemon timer does not keep the JVM alive at exit; with a fixed rate, checks keep to
        // the minute even when one runs late.
        new Timer("Memory watch", true).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Runtime runtime = Runtime.getRuntime();
                // Used memory is the heap allocated now less its free part, weighed against the
                // largest heap the JVM may use.
                checkMemory(runtime.totalMemory() - runtime.freeMemory(), runtime.maxMemory());
            }
        }, MEMORY_CHECK_MS, MEMORY_CHECK_MS);
    }

    /** Shows the memory warning when more than the limit of the heap is used. */
    static void checkMemory(long usedMemory, long maxMemory) {
        // The comparison is strict: with a largest heap of 1000 MB, 901 MB used shows the warning
        // and 900 MB does not. While use stays above the limit, the warning is shown again every
        // minute.
        if (usedMemory > maxMemory * MEMORY_LIMIT) {
            show(NoticeMessages.memoryWarning(usedMemory, maxMemory));
        }
    }

    /** Tells of a licence with an end date that has passed, is today (a trial) or is near. */
    static void showLicenseNotice(License license, Clock clock) {
        // A licence with no end date, or a perpetual one, never gets a notice.
        if (license.getExpirationDate() == null || license.isPerpetual()) {
            return;
        }
        int days = license.getDaysRemaining(clock);
        if (days < 0) {
            show(NoticeMessages.licenseEndedNotice(license));
        } else if (license.isTrial() && days == 0) {
            show(NoticeMessages.trialEndingTodayNotice(license.isLicensed()));
        } else if (days <= EXPIRY_WARNING_DAYS) {
            show(NoticeMessages.licenseExpiringNotice(license, days));
        }
    }

    private static void show(Notice notice) {
        Logger.info("Notice {}: {}", notice.getKind(), notice.getMessage());
        // NotificationLevel.valueOf needs a constant with the same name as the severity, or it
        // throws IllegalArgumentException.
        NotificationData data = new NotificationData(NotificationLevel.valueOf(notice.getSeverity().name()),
                notice.getKind().getTitle(), notice.getMessage());
        // A name-based UUID of the kind's name is the same on every call, so each case keeps one
        // notification id.
        NotificationManager.INSTANCE.show(data, UUID.nameUUIDFromBytes(notice.getKind().name().getBytes(StandardCharsets.UTF_8)));
    }
}
