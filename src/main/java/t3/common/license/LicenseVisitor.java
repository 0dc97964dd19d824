/*
 * Gives double dispatch over the licence kinds: each kind's accept passes itself, and overload
 * resolution picks the matching visit. A new kind needs a new overload here and an answer in every
 * visitor.
 */
package t3.common.license;

import t3.common.license.file.FileLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license.trial.SubscriptionLicense;

/**
 * One answer per licence kind; {@link License#accept} calls the overload of its own kind.
 */
public interface LicenseVisitor {

    Object visit(CommunityLicense license);

    Object visit(EmptyLicense license);

    Object visit(FreeLicense license);

    Object visit(SubscriptionLicense license);

    Object visit(AccessManagerLicense license);

    Object visit(AccountLicense license);

    Object visit(FileLicense license);
}
