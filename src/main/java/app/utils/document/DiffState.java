/*
 * Classifies a compared pair of entries as identical, present on one side only, or differing, with
 * the _SOURCE_SIDE and _TARGET_SIDE variants marking which view a row sits in. initColours loads
 * three theme colours into static fields and gives them to every constant except IDENTICAL. Until
 * it runs, getSyncColour returns null, and IDENTICAL never gets a colour. dispose releases the
 * three shared colours.
 */
package app.utils.document;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;

public enum DiffState {

    IDENTICAL,
    SOURCE_ONLY, SOURCE_ONLY_SOURCE_SIDE, SOURCE_ONLY_TARGET_SIDE,
    TARGET_ONLY, TARGET_ONLY_SOURCE_SIDE, TARGET_ONLY_TARGET_SIDE,
    DIFFERING, DIFFERING_SOURCE_SIDE, DIFFERING_TARGET_SIDE;

    /**
     * Per-constant background colour; all three variants of one state receive the same Color
     * object.
     */
    private Color syncColour;

    public static Color differingColour = null;
    public static Color sourceOnlyColour = null;
    public static Color targetOnlyColour = null;


    /**
     * Raw sets for membership tests; the plain SOURCE_ONLY and TARGET_ONLY constants are in none
     * of them.
     */
    public static final Set ONE_SIDE_ONLY = EnumSet.of(SOURCE_ONLY_SOURCE_SIDE, SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY_SOURCE_SIDE, TARGET_ONLY_TARGET_SIDE);
    public static final Set ONE_SIDE_OTHER_SIDE_ONLY = EnumSet.of(SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY_SOURCE_SIDE);

    public static final Set IDENTICAL_OR_DIFFERING = EnumSet.of(IDENTICAL, DIFFERING, DIFFERING_SOURCE_SIDE, DIFFERING_TARGET_SIDE);


    public Color getSyncColour() {
        return syncColour;
    }

    /**
     * The fields keep pointing at the disposed colours, so initColours must run again before the
     * colours are used.
     */
    public static void dispose() {
        if (differingColour != null) differingColour.dispose();
        if (sourceOnlyColour != null) sourceOnlyColour.dispose();
        if (targetOnlyColour != null) targetOnlyColour.dispose();
    }


    public void setSyncColour(Color syncColour) {
        this.syncColour = syncColour;
    }


    public static void initColours() {
        //differing colour
        Display display = Display.getCurrent();
        differingColour = Theme.getColour("dcs-differing-pair-background", display.getSystemColor(SWT.COLOR_YELLOW));

        //source only colour
        sourceOnlyColour = Theme.getColour("dcs-no-target-match-background", display.getSystemColor(SWT.COLOR_GREEN));

        //target only colour
        targetOnlyColour = Theme.getColour("dcs-no-source-match-background", display.getSystemColor(SWT.COLOR_RED));

        SOURCE_ONLY.setSyncColour(sourceOnlyColour);
        SOURCE_ONLY_SOURCE_SIDE.setSyncColour(sourceOnlyColour);
        SOURCE_ONLY_TARGET_SIDE.setSyncColour(sourceOnlyColour);

        TARGET_ONLY.setSyncColour(targetOnlyColour);
        TARGET_ONLY_SOURCE_SIDE.setSyncColour(targetOnlyColour);
        TARGET_ONLY_TARGET_SIDE.setSyncColour(targetOnlyColour);

        DIFFERING.setSyncColour(differingColour);
        DIFFERING_SOURCE_SIDE.setSyncColour(differingColour);
        DIFFERING_TARGET_SIDE.setSyncColour(differingColour);
    }


    /**
     * Swaps the side suffix, so DIFFERING_SOURCE_SIDE gives DIFFERING_TARGET_SIDE. States without
     * a side, such as IDENTICAL or SOURCE_ONLY, return themselves.
     */
    public DiffState getOtherSideType() {
        switch (this) {
            case SOURCE_ONLY_SOURCE_SIDE:
                return SOURCE_ONLY_TARGET_SIDE;
            case SOURCE_ONLY_TARGET_SIDE:
                return SOURCE_ONLY_SOURCE_SIDE;
            case TARGET_ONLY_SOURCE_SIDE:
                return TARGET_ONLY_TARGET_SIDE;
            case TARGET_ONLY_TARGET_SIDE:
                return TARGET_ONLY_SOURCE_SIDE;
            case DIFFERING_SOURCE_SIDE:
                return DIFFERING_TARGET_SIDE;
            case DIFFERING_TARGET_SIDE:
                return DIFFERING_SOURCE_SIDE;
        }
        return this;
    }


}
