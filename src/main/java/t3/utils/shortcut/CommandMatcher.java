package t3.utils.shortcut;

import t3.utils.prefs.Preferences;

class CommandMatcher implements KeyMatcher {

    private final ShortcutCommand command;

    CommandMatcher(ShortcutCommand command) {
        this.command = command;
    }

    @Override
    public boolean matches(int keyCode, int stateMask) {
        // The command's combinations are queried on every call rather than cached here; a
        // shortcut the keymap turned off matches no key.
        return !Preferences.getInstance().getDisabledShortcuts().contains(command.name()) && command.getKeyCombinations().stream().anyMatch(keyCombination -> keyCombination.matches(keyCode, stateMask));
    }

    @Override
    public String toString() {
        return command.name() + " (" + command.formatKeyCombinations() + ')';
    }

}
