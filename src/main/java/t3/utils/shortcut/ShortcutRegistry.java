package t3.utils.shortcut;

/**
 * Singleton that holds the central shortcut table.
 */
public enum ShortcutRegistry {

    /**
     * One table is shared application-wide and is created when the enum initializes.
     */
    INSTANCE(new ShortcutTable());

    private final ShortcutTable shortcutTable;

    ShortcutRegistry(ShortcutTable shortcutTable) {
		this.shortcutTable = shortcutTable;
	}

    /**
     * Returns the basic shortcut table.
     */
	public ShortcutTable getShortcutTable() {
		return shortcutTable;
	}

}
