package t3.utils.shortcut;

class CommandMatcher implements KeyMatcher {

    private final ShortcutCommand command;

    CommandMatcher(ShortcutCommand command) {
        this.command = command;
    }

    @Override
    public boolean matches(int keyCode, int stateMask) {
        // The command's combinations are queried on every call rather than cached here.
        return command.getKeyCombinations().stream().anyMatch(keyCombination -> keyCombination.matches(keyCode, stateMask));
    }

    @Override
    public String toString() {
        return command.name() + " (" + command.formatKeyCombinations() + ')';
    }

}
