/*
 * Turns a license into the one-line label shown on the profile card. Each visit overload forwards
 * to a matching label method and returns its String, which ProfileCard casts after calling accept.
 * Free and empty licenses both read "No license", the same text the card uses when there are no
 * licenses at all.
 */
package t3.utils.gui.preferences.sections;

import t3.common.license.CommunityLicense;
import t3.common.license.EmptyLicense;
import t3.common.license.LicenseVisitor;
import t3.common.license.AccessManagerLicense;
import t3.common.license.AccountLicense;
import t3.common.license.file.FileLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license.trial.SubscriptionLicense;

class LicenseLabelVisitor implements LicenseVisitor
{
    final ProfileCard panel;


    LicenseLabelVisitor(ProfileCard profileCard)
    {
        this.panel = profileCard;
    }


    public String teamLabel(FileLicense licenseInfo)
    {
        return "Quillbase " + licenseInfo.getEdition().displayString();
    }


    public String accessManagerLabel(AccessManagerLicense accessLicenseInfo)
    {
        return "Quillbase Access Manager Ultimate License";
    }


    public String subscriptionLabel(AccountLicense licenseinfo)
    {
        String licenseName = "Quillbase " + licenseinfo.getEdition().displayString();
        // Only one suffix is added, checked in this order: a missing seat outranks the
        // non-commercial flag, which outranks educational; a seated, commercial, non-educational
        // license gets just the edition name.
        if (licenseinfo.getSeat() == null)
        {
            licenseName += " (no seat)";
        }
        else if (licenseinfo.isNonCommercial())
        {
            licenseName += " (Non-commercial)";
        }
        else if (licenseinfo.isEducational())
        {
            licenseName += " (Educational)";
        }
        return licenseName;
    }


    public String trialLabel(SubscriptionLicense licenseinfo)
    {
        // isExtended only changes the wording of the trial label.
        return "Quillbase - " + (licenseinfo.isExtended() ? "Full product trial (extended)" : "Full product trial");
    }


    public String freeLicenseLabel(FreeLicense licenseInfo)
    {
        return "No license";
    }


    public String emptyLicenseLabel(EmptyLicense license)
    {
        return "No license";
    }


    public String communityLabel(CommunityLicense license)
    {
        return "Quillbase Community Edition";
    }
    
    @Override
    public Object visit(CommunityLicense license)
    {
        return communityLabel(license);
    }


    @Override
    public Object visit(EmptyLicense license)
    {
        return emptyLicenseLabel(license);
    }


    @Override
    public Object visit(FreeLicense license)
    {
        return freeLicenseLabel(license);
    }


    /**
     * Types and method names differ here: SubscriptionLicense gets trialLabel, AccountLicense gets
     * subscriptionLabel and FileLicense gets teamLabel.
     */
    @Override
    public Object visit(SubscriptionLicense license)
    {
        return trialLabel(license);
    }


    @Override
    public Object visit(AccessManagerLicense license)
    {
        return accessManagerLabel(license);
    }


    @Override
    public Object visit(AccountLicense license)
    {
        return subscriptionLabel(license);
    }


    @Override
    public Object visit(FileLicense license)
    {
        return teamLabel(license);
    }
}
