package t3.m.c.sharing;

/**
 * The tree an {@link ImageTextLabelProvider} draws for.
 */
interface LabelOwner {
}
