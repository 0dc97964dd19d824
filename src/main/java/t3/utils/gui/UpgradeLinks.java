/*
 * Builds the note text for a feature the licence lacks, turning the feature constant's name into
 * readable words and logging where the note was asked for.
 */
package t3.utils.gui;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.Feature;

/**
 * The note shown beside a choice whose feature the licence lacks.
 */
public final class UpgradeLinks {

    private UpgradeLinks() {
    }

    /**
     * @param place where the note is shown, for the log
     */
    public static String forFeature(Feature feature, String place) {
        // The place is used only in this debug line; it does not change the note.
        Logger.debug("Upgrade note for {} in {}", feature, place);
        // The constant name is lower-cased, underscores become spaces and the first letter is
        // capitalised, so AB_CD gives "Ab cd needs a licence that includes it."
        return StringUtils.capitalize(feature.name().toLowerCase(Locale.ROOT).replace('_', ' '))
                + " needs a licence that includes it.";
    }
}
