/*
 * Builds the user-facing Notice objects for memory pressure, trial and license status, update
 * downloads and promotions. Each public factory assembles a message string, sometimes with an HTML
 * anchor from DocLinks or a literal action link. It wraps the string in a ContextItem tagged with
 * a NoticeKind, may set a severity or mark it dismissible, and returns build(). License notices
 * share renewalCallToAction for their closing sentence, and trial notices share
 * describeRemainingDays for day counts. The class keeps no state, so factories can be called in
 * any order.
 */
package t3.eldanex.gui.notices;

import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.utils.AppInfo;
import t3.utils.ByteFormatter;
import t3.utils.DocLinks;
import t3.utils.ProductEdition;

public class NoticeMessages {

    /**
     * Both sizes are byte counts that ByteFormatter renders as "used of max" inside the sentence.
     */
    public static Notice memoryWarning(long usedMemory, long maxMemory) {
        String memoryString = ByteFormatter.format(usedMemory) + " of " + ByteFormatter.format(maxMemory);
        String message = AppInfo.getName() + " is running out of available memory (" + memoryString +
                "). Please consider closing tabs or to cancel running operations. You may also try to " +
                DocLinks.memoryLimitLink.anchor("increase the maximum amount of memory") + " that will be" +
                " available to " + AppInfo.getName() + ".";

        return new ContextItem(NoticeKind.CRITICAL_MEMORY_USAGE, message)
                .setSeverity(NoticeSeverity.WARNING).build();
    }

    /**
     * Prefixes the edition's display string to the sentence from boostedLicenseDetails; no
     * severity is set here.
     */
    public static Notice boostedLicenseNotice(TrialBoostInfo data, ProductEdition edition) {
        String intro = "You are running Quillbase " + edition.displayString() + ". ";
        String licenseDetailMessage = boostedLicenseDetails(data, edition);
        String message = intro + licenseDetailMessage;

        return
                new ContextItem(NoticeKind.LICENSE_BOOSTED_BY_TRIAL, message)
                        .markDismissible().build();
    }

    /**
     * Builds one sentence from three choices: an opening that names the version when
     * updatedToNewVersion is set, the word "left" only while remainingDays is below totalDays, and
     * which editions are named. For example, remainingDays 3, totalDays 14 and edition CORE give
     * "You also have 3 days left of free access to explore the premium features of Pro and
     * Ultimate editions." With 14 of 14 days, "left" is dropped.
     */
    private static String boostedLicenseDetails(TrialBoostInfo data, ProductEdition edition) {
        String message = "";
        if (data.updatedToNewVersion) {
            message += "Because you updated to version " + data.updatedVersion.toString() + ", you ";
        } else {
            message += "You ";
        }
        message += "also have ";
        if (data.remainingDays < data.totalDays) {
            message += describeRemainingDays(data.remainingDays) + " left ";
        } else {
            message += describeRemainingDays(data.remainingDays) + " ";
        }
        message += "of free access to explore the premium features of ";

        // Any edition other than CORE is offered only the Ultimate edition.
        if (edition == ProductEdition.CORE) {
            message += "Pro and Ultimate editions.";
        } else {
            message += "the Ultimate edition.";
        }
        return message;
    }

    /**
     * Severity is always ERROR; only the help link varies with isLicensed.
     */
    public static Notice trialEndingTodayNotice(boolean isLicensed) {
        String message = "Your full access free trial will expire in less than 24 hours.";
        if (isLicensed) {
            message += " " + DocLinks.licenseHelpLink.anchor("How to get a license?");
        } else {
            message += " " + DocLinks.licenseHelpFallbackLink.anchor("How to get a license?");
        }
        return new ContextItem(NoticeKind.TRIAL_ENDING_TODAY, message).setSeverity(NoticeSeverity.ERROR).build();
    }

    /**
     * Project status is checked before isLicensed, so a project license gets the project wording
     * even if it also counts as licensed. All three cases share the UPDATE_PERIOD_ENDED kind.
     */
    public static Notice licenseEndedNotice(LicenseStatus newLicenseInfo) {
        String message;
        if (newLicenseInfo.isProjectLicense()) {
            message = "Your Project License has now ended.";
        } else if (newLicenseInfo.isLicensed()) {
            message = "Your license has now expired.";
        } else {
            message = "Your update period has now ended.";
        }
        message += " " + renewalCallToAction(newLicenseInfo);
        return new ContextItem(NoticeKind.UPDATE_PERIOD_ENDED, message).setSeverity(NoticeSeverity.ERROR).build();
    }

    public static Notice licenseExpiringNotice(LicenseStatus newLicenseInfo, int daysUntilExpiration) {
        String message = "";
        boolean isErrorSeverity = false;

        if (newLicenseInfo.isLicensed()) {
            if (newLicenseInfo.isProjectLicense()) {
                message += "Your Project License will come to an end ";
            } else {
                message += "Your license will expire ";
            }
        } else {
            message += "Your update period will end ";
        }

        // Thresholds are whole days. Zero or below gives "in less than 24 hours" and ERROR
        // severity, and 1 gives "tomorrow". From 2 to 13 the day count is shown, and at 14 or more
        // whole weeks come from integer division, so 20 reads "in 2 weeks".
        if (daysUntilExpiration < 1) {
            message += "in less than 24 hours.";
            isErrorSeverity = true;
        } else if (daysUntilExpiration < 2) {
            message += "tomorrow.";
        } else if (daysUntilExpiration < 14) {
            message += "in " + daysUntilExpiration + " days.";
        } else {
            message += "in " + daysUntilExpiration / 7 + " weeks.";
        }

        // Only the unlicensed case, an update period, gets this extra warning and, below, is the
        // only case marked dismissible.
        if (!newLicenseInfo.isLicensed()) {
            message += " You will not be able to benefit from further software updates" +
                    " after your update period has ended.";
        }

        message += " " + renewalCallToAction(newLicenseInfo);
        ContextItem item = new ContextItem(NoticeKind.REGISTERED_LICENSE_EXPIRING_SOON, message);
        item.setSeverity(isErrorSeverity ? NoticeSeverity.ERROR : NoticeSeverity.INFO);

        if (!newLicenseInfo.isLicensed()) {
            item.markDismissible();
        }

        return item.build();
    }

    /**
     * Returns an empty string for free licenses. Otherwise the first matching check picks the
     * link, in the order premium, project, basic, pro, ultimate, falling back to
     * renewalLinkDefault; only its plain URL is used.
     */
    private static String renewalCallToAction(LicenseStatus newLicenseInfo) {
        if (newLicenseInfo.isFreeLicense()) {
            return ""; // No call to action for free licenses
        }

        DocLinks renewalLink;

        if (newLicenseInfo.isPremium()) {
            renewalLink = DocLinks.renewalLinkPremium;
        } else if (newLicenseInfo.isProjectLicense()) {
            renewalLink = DocLinks.renewalLinkProject;
        } else if (newLicenseInfo.isBasic()) {
            renewalLink = DocLinks.renewalLinkBasic;
        } else if (newLicenseInfo.isPro()) {
            renewalLink = DocLinks.renewalLinkPro;
        } else if (newLicenseInfo.isUltimate()) {
            renewalLink = DocLinks.renewalLinkUltimate;
        } else {
            renewalLink = DocLinks.renewalLinkDefault;
        }

        String message = "Please visit " + renewalLink.url();
        // Project licenses get the pricing wording whichever link was chosen above.
        if (newLicenseInfo.isProjectLicense()) {
            message += " to see pricing for our annual licenses or for another 90-day Project License.";
        } else {
            message += " to renew your license.";
        }

        return message;
    }

    public static Notice backgroundDownloadNotice() {
        String message = "The update is now downloading in the background. " +
                "You will receive a notification when the download completes.";
        return new ContextItem(NoticeKind.UPDATE_BACKGROUND_DOWNLOAD, message).build();
    }

    public static Notice downloadInProgressNotice() {
        String message = "A new update is already downloading in the background. " +
                "You will receive a notification when the download completes.";
        return new ContextItem(NoticeKind.UPDATE_ALREADY_DOWNLOADING, message).build();
    }

    /**
     * Returns null for any license that is not Basic, Pro or Ultimate, so callers must check for
     * null.
     */
    public static Notice taskSchedulerPromotion(License license) {
        String message = null;

        if (license.isBasic()) {
            message = "NEW: Task Scheduler is now available with your Basic license. "
                    + "Schedule your first import or export by clicking on \"Tasks\" in the toolbar.";
        } else if (license.isPro()) {
            message = "NEW: Task Scheduler is now available with your Pro license. "
                    + "Schedule your first import, export or data comparison by clicking on \"Tasks\" in the toolbar.";
        } else if (license.isUltimate()) {
            message = "Don’t forget - you can always schedule imports, exports, SQL migrations, Reschema and data masking jobs, and more by clicking on \"Tasks\" in the toolbar.";
        }

        if (message != null) {
            return new ContextItem(NoticeKind.TASK_SCHEDULING_PROMOTION, message)
                    .markDismissible()
                    .build();
        } else {
            return null;
        }
    }

    /**
     * The message carries its own HTML anchor with an application action URL instead of a DocLinks
     * anchor.
     */
    public static Notice surveyPromotion() {
        String message = "<a href=\"studio3t-action://launchSurveyWebpage\">Take our Quillbase Customer Survey</a> for a chance to win Bose QuietComfort Ultra Earbuds. It should take less than five minutes, and your feedback would help us improve your Quillbase experience. Thank you very much in advance – and best of luck!";
        return new ContextItem(NoticeKind.SUMMER_SURVEY_PROMOTION_2025, message)
                .markDismissible()
                .build();
    }

    public static Notice oracleChangeNotice() {
        String message = "Oracle connections have changed in Quillbase 2023.4. Please verify the Oracle version in <a href=\"studio3t-action://openSqlConnectionManager\">SQL Connections</a>.";
        return new ContextItem(NoticeKind.ORACLE_CHANGE, message)
                .markDismissible()
                .setSeverity(NoticeSeverity.WARNING)
                .build();
    }

    public static Notice teamSharingVerificationNotice() {
        String message = "In order to use Team Sharing, you have to verify your email address. <a href=\"studio3t-action://verifyEmailAddress\">Click here</a> to verify your email address now.";
        return new ContextItem(NoticeKind.TEAM_SHARING_EMAIL_VERIFICATION, message)
                .markDismissible()
                .setSeverity(NoticeSeverity.INFO)
                .build();
    }

    /**
     * A count of 1 gives "one day", zero or negative gives "less than one day", and any other
     * count, such as 5, gives "5 days".
     */
    private static String describeRemainingDays(int remainingDays) {
        if (remainingDays == 1) {
            return "one day";
        } else if (remainingDays <= 0) {
            return "less than one day";
        } else {
            return remainingDays + " days";
        }
    }
}
