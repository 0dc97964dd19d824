/*
 * Holds, in public fields with no logic, the state of the free access given after an update.
 */
package t3.eldanex.gui.notices;

/**
 * The free access to the larger editions that comes with an update: whether the user has just
 * updated, to which version, and the days left of the days given.
 */
public class TrialBoostInfo {

    public boolean updatedToNewVersion;
    public Object updatedVersion;
    public int remainingDays;
    public int totalDays;
}
