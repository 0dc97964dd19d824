/*
 * Wraps one GridData that a static factory creates with a chosen start (fill on both axes, SWT's
 * own defaults, or left and top for labels). Each setter writes fields of that object and returns
 * the builder, so calls chain, and build() ends the chain. Setters act in call order, so a later
 * call overwrites fields an earlier one set. For example, align after fill replaces the fill
 * alignment but keeps the grab.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Fluent builder for SWT {@link GridData}. Each factory starts from its own defaults and every
 * setter returns the builder.
 */
public class GridDataBuilder {

    /**
     * The only GridData this builder ever writes; build() returns this very object, not a copy.
     */
    private final GridData data;

    private GridDataBuilder(GridData data) {
        this.data = data;
    }

    /** Starts with fill alignment on both axes and no grab. */
    public static GridDataBuilder create() {
        return new GridDataBuilder(new GridData(SWT.FILL, SWT.FILL, false, false));
    }

    /** Same start as {@link #create()}. */
    public static GridDataBuilder createDefault() {
        return create();
    }

    /** Same start as {@link #create()}. */
    public static GridDataBuilder builder() {
        return create();
    }

    /** Same start as {@link #create()}. */
    public static GridDataBuilder defaults() {
        return create();
    }

    /** Starts with fill alignment on both axes and no grab. */
    public static GridDataBuilder createFilled() {
        return create();
    }

    /** Starts with fill alignment on both axes and no grab. */
    public static GridDataBuilder fillDefaults() {
        return create();
    }

    /** Starts from SWT's own GridData defaults (beginning, center, no grab). */
    public static GridDataBuilder swtDefaults() {
        return new GridDataBuilder(new GridData());
    }

    /** Starts from SWT's own GridData defaults. */
    public static GridDataBuilder createSimple() {
        return swtDefaults();
    }

    /** Starts from SWT's own GridData defaults. */
    public static GridDataBuilder gridData() {
        return swtDefaults();
    }

    /** Data for a caption label: left aligned and at the top of its cell. */
    public static GridDataBuilder labelData() {
        return new GridDataBuilder(new GridData(SWT.LEFT, SWT.TOP, false, false));
    }

    /**
     * Sets both grab flags exactly as given, so false clears a grab that fill or an earlier call
     * set.
     */
    public GridDataBuilder grab(boolean horizontal, boolean vertical) {
        data.grabExcessHorizontalSpace = horizontal;
        data.grabExcessVerticalSpace = vertical;
        return this;
    }

    /** Fills and grabs the space on each axis passed as true; the other axis is left unchanged. */
    public GridDataBuilder fill(boolean horizontal, boolean vertical) {
        // Each axis is handled alone; e.g. labelData().fill(true, false) gives horizontal FILL
        // with grab but keeps vertical TOP and no vertical grab.
        if (horizontal) {
            data.horizontalAlignment = SWT.FILL;
            data.grabExcessHorizontalSpace = true;
        }
        if (vertical) {
            data.verticalAlignment = SWT.FILL;
            data.grabExcessVerticalSpace = true;
        }
        return this;
    }

    /**
     * Stores the SWT alignment constants unchecked and leaves the grab flags alone, so
     * align(SWT.CENTER, SWT.CENTER) after fill(true, true) still grabs space.
     */
    public GridDataBuilder align(int horizontal, int vertical) {
        data.horizontalAlignment = horizontal;
        data.verticalAlignment = vertical;
        return this;
    }

    public GridDataBuilder alignment(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    /** Sets the alignment; callers pass SWT alignment constants such as SWT.FILL. */
    public GridDataBuilder size(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    /**
     * Column and row counts the cell covers, stored unchecked.
     */
    public GridDataBuilder span(int horizontal, int vertical) {
        data.horizontalSpan = horizontal;
        data.verticalSpan = vertical;
        return this;
    }

    /** Sets the width and height hints; SWT.DEFAULT leaves that axis to the preferred size. */
    public GridDataBuilder hint(int width, int height) {
        data.widthHint = width;
        data.heightHint = height;
        return this;
    }

    /**
     * Pixel offsets before the control on each axis, stored unchecked.
     */
    public GridDataBuilder indent(int horizontal, int vertical) {
        data.horizontalIndent = horizontal;
        data.verticalIndent = vertical;
        return this;
    }

    /**
     * Returns the same GridData on every call; setter calls made after build still change it.
     */
    public GridData build() {
        return data;
    }
}
