/*
 * Collects a choice's texts and builds them into an immutable Option record. create sets the title
 * and description, withUpgradeNote optionally adds a note, and build can be called any number of
 * times.
 */
package t3.utils.export.dialogs.wizard.widgets;

/**
 * Describes a choice of an export wizard page: its title, what it does, and the note that tells
 * how to get it when the licence lacks it.
 */
public final class ExportOptionBuilder {

    /** A choice as an {@link ExportOptionButton} shows it; an empty upgrade note shows none. */
    public record Option(String title, String description, String upgradeNote) {
    }

    private final String title;
    private final String description;
    /**
     * Stays empty unless withUpgradeNote sets it, so a built option shows no note by default.
     */
    private String upgradeNote = "";

    private ExportOptionBuilder(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public static ExportOptionBuilder create(String title, String description) {
        return new ExportOptionBuilder(title, description);
    }

    public ExportOptionBuilder withUpgradeNote(String note) {
        upgradeNote = note;
        return this;
    }

    public Option build() {
        return new Option(title, description, upgradeNote);
    }
}
