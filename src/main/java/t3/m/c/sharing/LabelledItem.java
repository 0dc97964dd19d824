package t3.m.c.sharing;

/**
 * A tree element drawn as a fixed icon and label (see {@link ImageTextLabelProvider}).
 */
interface LabelledItem {
}
