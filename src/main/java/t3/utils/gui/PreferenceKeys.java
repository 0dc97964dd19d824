/*
 * Holds the string keys under which FontUtils registers derived fonts; the first three have
 * entries in FontUtils' table.
 */
package t3.utils.gui;

/**
 * Names of the fonts the program keeps in JFace's font registry (see {@link FontUtils}).
 */
public final class PreferenceKeys {

    /** The title of a toast or notification that can be dismissed. */
    public static final String DISMISSIBLE_DIALOG_TITLE_FONT = "eldanex.font.dismissibleDialogTitle";
    /** The subtitle and licence lines of the preferences' profile card. */
    public static final String PREFERENCES_USER_PROFILE_SUBTITLE = "eldanex.font.profileSubtitle";

    /** The headings of the explorer's sections. */
    public static final String DIALOG_TITLE_MAIN_FONT = "eldanex.font.dialogTitleMain";

    private PreferenceKeys() {
    }

    /** The description above a dialog's radio buttons; the default font. */
    public static final String RADIO_BUTTON_MAIN_FONT = "eldanex.font.radioButtonMain";
}
