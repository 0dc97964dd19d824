package t3.eldanex.gui.f;

/**
 * A copy of a folder item made for a drop; the items inside it are copied with it.
 */
public abstract class OwnershipCopy extends ItemCopy {
}
