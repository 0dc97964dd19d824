/*
 * Turns each license kind into a LicenseSection (title, description, optional action button,
 * enabled flag, optional status message) for display in a license panel. The visit methods let a
 * license pick the matching describe overload through double dispatch. Each overload computes the
 * days remaining from the injected clock, picks renewal links from DocLinks and builds button
 * callbacks as lambdas that run later on click. The refresh callback given at construction is run
 * only by the Reactivate button. Empty and community licenses yield no section.
 */
package t3.utils.gui.license.panel;

import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.function.Consumer;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;

import t3.common.license.CommunityLicense;
import t3.common.license.EmptyLicense;
import t3.common.license.License;
import t3.common.license.LicenseVisitor;
import t3.common.license.file.FileLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license.AccessManagerLicense;
import t3.common.license.AccountLicense;
import t3.common.license.LicenseUsageState;
import t3.common.license.trial.SubscriptionLicense;
import t3.common.license.ui.dialogs.InputDialog2;
import t3.common.license.ui.dialogs.MessageDialog2;
import t3.utils.AppInfo;
import t3.utils.DocLinks;
import t3.utils.gui.icons.ButtonKind;

class LicenseDescriber implements LicenseVisitor {

    private final Runnable refreshCallback;
    /**
     * Defaults to the system clock in the default zone; setClock replaces it to pin the current
     * date used for days remaining.
     */
    private Clock clock = Clock.systemDefaultZone();

    public LicenseDescriber(Runnable refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    public LicenseSection describe(final FileLicense license) {
        String description = "License ID: " + license.getLicenseId() + "\n";
        // Short-term licenses start warning 7 days before expiry and others 28. For example, with
        // 10 days left a short-term license gets no button or message, while a normal one gets a
        // Renew button and a warning.
        int warningThreshold = license.isShortTerm() ? 7 : 28;

        int days = license.getDaysRemaining(clock);

        // Both branches print the same expiry date; only the lead-in wording differs with
        // hasExpiry.
        if (license.hasExpiry()) {
            description += "Expires on " + formatDate(license.getExpiryDate());
        } else {
            description += "Valid for all updates until " + formatDate(license.getExpiryDate());
        }

        ActionButton action = null;

        // Negative days mean already expired. The link is picked by the first matching kind in the
        // order short-term, professional, ultimate, other, so a short-term professional license
        // gets the short-term link.
        if (days <= warningThreshold) {
            String url;

            if (days < 0) {
                if (license.isShortTerm()) {
                    url = DocLinks.RENEW_EXPIRED_SHORT_TERM.build();
                } else if (license.isProfessional()) {
                    url = DocLinks.RENEW_EXPIRED_PROFESSIONAL.build();
                } else if(license.isUltimate()) {
                    url = DocLinks.RENEW_EXPIRED_ULTIMATE.build();
                } else {
                    url = DocLinks.RENEW_EXPIRED_OTHER.build();
                }
            } else {
                if (license.isShortTerm()) {
                    url = DocLinks.RENEW_EXPIRING_SHORT_TERM.build();
                } else if (license.isProfessional()) {
                    url = DocLinks.RENEW_EXPIRING_PROFESSIONAL.build();
                } else if(license.isUltimate()) {
                    url = DocLinks.RENEW_EXPIRING_ULTIMATE.build();
                } else {
                    url = DocLinks.RENEW_EXPIRING_OTHER.build();
                }
            }

            // url is assigned exactly once on every path above, so the lambda can capture it; the
            // browser is launched only when the button is clicked.
            action = new ActionButton("Renew", ButtonKind.Renew, (Consumer<Composite>) composite -> {
                Program.launch(url);
            });
        }

        StatusMessage info = null;

        // The threshold test is inclusive, so the warning still shows on the last day of the
        // window; days == 0 reads "today" and 3 reads "in 3 days".
        if (days < 0) {
            info = new StatusMessage("Your Quarry IDE license has expired. To renew, click the button above.", Severity.ERROR);
        } else if (days <= warningThreshold) {
            info = new StatusMessage("Your Quarry IDE license will expire " + (days == 0 ? "today" : "in " + days + " days") + ". To renew, click the button above.", Severity.WARNING);
        }

        return new LicenseSection(license.getDisplayName(), description, action, true, info);
    }

    public LicenseSection describe(final AccessManagerLicense license) {
        return new LicenseSection(license.getDisplayName(), license.getDisplayInfoString(), null, true, null);
    }

    /**
     * Builds the button and message from four checks run in order: usage-token refresh, expiry,
     * over the seat limit, and no seat assigned. Each later match overwrites the action and info
     * set by earlier ones. For example, an expiring license that is also over its seat limit shows
     * only Contact support and the seat-limit warning.
     */
    public LicenseSection describe(final AccountLicense license) {
        String description = "License ID: " + license.getLicenseId();

        // Perpetual licenses show no expiry date and also skip the expiry warning below.
        if (!license.isPerpetual()) {
            description += "\n" + "Expires on " + formatDate(license.getExpiryDate());
        }

        int warningThreshold = license.isShortTerm() ? 7 : 28;

        int days = license.getDaysRemaining(clock);

        ActionButton action = null;
        StatusMessage info = null;

        LicenseUsageState licenseState = LicenseFacade.getOnlineSource().getLicenseState();
        if (licenseState.isNeedsRefresh()) {
            // A negative time until expiry means the usage token has already lapsed.
            String message = licenseState.getTimeUntilExpiry().isNegative() ? "Usage token has expired" : "Usage token will expire soon";
            int failureCount = licenseState.getFailureCount();
            // Failure details are appended only after at least one failed refresh; with 4 failures
            // the advice to log out and back in is added as well.
            if (failureCount > 0) {
                message += "\nRefresh of the license list failed (this occurred " + failureCount + " times)";
                if (failureCount > 3) {
                    message += "\nThere are recurring problems with authentication.\nPlease log out of your account and log in again.";
                }
            }

            // Copied into a final local because message is reassigned above, and a lambda may only
            // capture effectively final variables.
            final String messageToShow = message;

            action = new ActionButton("Why am I seeing this message?", null, (Consumer<Composite>) composite -> {
                new MessageDialog2(composite.getShell(), messageToShow).open();
            });
            info = new StatusMessage(messageToShow, Severity.WARNING);
        }

        if (days <= warningThreshold && !license.isPerpetual()) {
            action = new ActionButton("Renew", ButtonKind.Renew, (Consumer<Composite>) composite -> {
                Program.launch(DocLinks.RENEW_ACCOUNT.build());
            });
            if (days < 0) {
                info = new StatusMessage("Your Quarry IDE license has expired. To renew, click the button above.", Severity.ERROR);
            } else {
                info = new StatusMessage("Your Quarry IDE license will expire " + (days == 0 ? "today" : "in " + days + " days") + ". To renew, click the button above.", Severity.WARNING);
            }
        }

        if (license.getStatus().isOverSeatLimit()) {
            String message = "Your license is being used on too many computers. Please click the button above to contact our support team to resolve this issue.";
            action = new ActionButton("Contact support", ButtonKind.Renew, (Consumer<Composite>) composite -> {
                Program.launch(DocLinks.LICENSE_MANAGER.from("license-manager").via("dialog").content("license-usage-over-limit").build());
            });
            info = new StatusMessage(message, Severity.WARNING);
        }

        if (license.getStatus().isUnassigned()) {
            String message = "You have no seat assigned. Contact your account license administrator to have a seat assigned to you.";
            action = new ActionButton("Contact support", ButtonKind.Renew, (Consumer<Composite>) composite -> {
                // The dialog is prefilled with the full name from LicenseFacade, looked up only
                // when the button is clicked.
                InputDialog2 dialog = new InputDialog2(composite.getShell(), "You have no seat assigned");
                dialog.setInitialValue(LicenseFacade.getAccountDetails().getFullName());
                dialog.open();
            });
            info = new StatusMessage(message, Severity.WARNING);
        }

        return new LicenseSection(license.getDisplayName(), description, action, true, info);
    }

    /**
     * Picks one of three states in order: ended, deactivated, otherwise running. Only a running
     * trial gets Active or Extended appended to its title. The section is disabled for ended or
     * deactivated trials.
     */
    public LicenseSection describe(final SubscriptionLicense license) {
        License currentLicense = AppInfo.getCurrentLicense();

        String title = license.getDisplayName();

        ActionButton action = null;
        String description;
        if (license.isEnded()) {
            // A null end date drops the " on <date>" part, so the sentence ends right after "has
            // ended".
            description = "Your " + license.getDisplayName() + " has ended" + (license.getEndDate() == null ? "." : (" on " + formatDate(license.getEndDate()) + "."));
        } else if (license.isDeactivated()) {
            action = new ActionButton("Reactivate", ButtonKind.Reactivate, (Consumer<Composite>) composite -> {
                // Clears the deactivated flag in the shared registry, then runs the refresh
                // callback.
                LicenseFacade.getLicenseRegistry().setDeactivated(false);
                refreshCallback.run();
            });
            description = "Your Quarry IDE Full Product Trial was deactivated. Until " + formatDate(license.getEndDate()) + " you can reactivate it at any time. ";
        } else {
            if (license.isExtended()) {
                title += " (Extended)";
            } else {
                title += " (Active)";
            }

            description = "Your free trial of Quarry IDE will be available until " + formatDate(license.getEndDate()) + ". ";
            // The anchor text is placed into the description, which LicensePanel shows in a Link
            // widget whose listener opens links.
            if (hasPaidEdition()) {
                description += "At the end of this period, Quarry IDE will automatically switch to " + currentLicense.getFallbackEdition().displayString() +
                    ". You can " + DocLinks.ADDITIONAL_SEATS.from("license-manager").via("button").campaign("inapp").content("licensing-options").anchor("purchase additional seats") + " in the License Manager.";
            } else {
                description += "To purchase one or more of our commercial editions, " + DocLinks.PURCHASE_SUBSCRIPTION.from("license-manager").via("button").campaign("inapp").content("licensing-options").anchor("click here") + ".";
            }
        }

        return new LicenseSection(title, description,
            action,
            !license.isDeactivated() && !license.isEnded(), null);
    }

    /**
     * Returns an enabled "No license" section with a Purchase button; the license argument itself
     * is not consulted.
     */
    public LicenseSection describe(FreeLicense license) {
        DocLinks supportLink = DocLinks.LICENSE_MANAGER.from("license-manager").via("dialog");
        String description =
            "Quarry IDE Professional and Ultimate editions are loaded with powerful tools and features that help you get more done and save time. " +
                "To find out more, " + DocLinks.PRODUCT_COMPARISON.from("freemylicense").via("button").campaign("inapp").anchor("check out our product comparison page") + ".\n\n" +
                "If you believe your organization has purchased licensing for you, but you have not received an invitation, please contact your license admin to request access. " +
                "For any further issues, don't hesitate to " + supportLink.anchor("contact our customer support team") + ".";

        return new LicenseSection("No license", description,
            new ActionButton("Purchase a license", ButtonKind.Purchase, (Consumer<Composite>) composite -> {
                Program.launch(DocLinks.PURCHASE_SUBSCRIPTION.build());
            }), true, null);
    }

    /**
     * Empty and community licenses produce no section, and the null result passes straight back
     * out of visit.
     */
    public LicenseSection describe(final EmptyLicense license) {
        return null;
    }

    public LicenseSection describe(final CommunityLicense license) {
        return null;
    }

    /**
     * Uses the full localized date style with a fixed English locale, so weekday and month names
     * stay English whatever the system locale.
     */
    private static String formatDate(LocalDate date) {
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH).format(date);
    }

    /**
     * Checks the current application license, not the subscription being described; any one of the
     * four flags counts as paid.
     */
    private boolean hasPaidEdition() {
        License currentLicense = AppInfo.getCurrentLicense();
        return currentLicense.isProfessional()
            || currentLicense.isUltimate()
            || currentLicense.isActive()
            || currentLicense.isTeam();
    }

    /**
     * Each visit forwards to the describe overload chosen at compile time by its parameter type,
     * returning the section or null as an Object.
     */
    @Override
    public Object visit(CommunityLicense license) {
        return describe(license);
    }

    @Override
    public Object visit(EmptyLicense license) {
        return describe(license);
    }

    @Override
    public Object visit(FreeLicense license) {
        return describe(license);
    }

    @Override
    public Object visit(SubscriptionLicense license) {
        return describe(license);
    }

    @Override
    public Object visit(AccessManagerLicense license) {
        return describe(license);
    }

    @Override
    public Object visit(AccountLicense license) {
        return describe(license);
    }

    @Override
    public Object visit(FileLicense license) {
        return describe(license);
    }
}
