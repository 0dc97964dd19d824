/*
 * Kind of a notification, each mapped to a ButtonKind icon; ERROR uses the Cancel icon, and four
 * kinds share Info.
 */
package t3.utils.gui.notification;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;

public enum NotificationLevel {
	INFO(ButtonKind.Info),
	WARNING(ButtonKind.Warning),
	SUCCESS(ButtonKind.Success),
	ERROR(ButtonKind.Cancel),
	SURVEY(ButtonKind.Info),
	APP_UPDATE(ButtonKind.Info),
	PUSH_NOTIFICATION(ButtonKind.Info);

	private Image icon;

	private final ButtonKind iconType;

	NotificationLevel(final ButtonKind iconType) {
		this.iconType = iconType;
	}

	/**
	 * Loads the icon on the first call and caches it per constant. A load failure returns null,
	 * and the next call tries again.
	 */
	public Image getIcon() {
		if (icon == null) {
			try {
				icon = IconLoader.load(iconType);
			} catch (Throwable e) {
				return null;
			}
		}
		return icon;
	}
}
