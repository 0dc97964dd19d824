package t3.utils.query.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This class is a container of commands which comes with various methods to interact with them.
 * <p>
 * A CommandList is an ordered list of Commands which can also be looked up by name.
 */
public class CommandList implements Cloneable, Iterable<Command> {

    private LinkedList<Command> commands;
    /**
     * The index keeps only the last command per name. An earlier command with the same name stays
     * in the list but can no longer be found by name.
     */
    private Map<String, Command> commandsByName = new HashMap<>();

    public CommandList(Command... commands) {
        this.commands = new LinkedList<>(Arrays.asList(commands));
        for (Command command : this.commands) {
            indexCommand(command);
        }
    }

    public void append(Command command) {
        insert(commands.size(), command);
    }

    public void insert(int index, Command command) {
        commands.add(index, command);
        indexCommand(command);
    }

    private void indexCommand(Command command) {
        commandsByName.put(command.getName(), command);
    }

    public void removeByName(String name) {
        Command command = commandsByName.get(Objects.requireNonNull(name));
        if (command != null) {
            // Removes only the first list element equal to the indexed command. No other command
            // with that name is touched.
            commands.remove(command);
            unindexCommand(command);
        }
    }

    private void unindexCommand(Command command) {
        commandsByName.remove(Objects.requireNonNull(command).getName());
    }

    @Override
    public Iterator<Command> iterator() {
        return commands.iterator();
    }

    public Command getCommand(int i) {
        return commands.get(i);
    }

    public Command findByName(String commandName) {
        return commandsByName.get(commandName);
    }

    public Stream<Command> stream() {
        return commands.stream();
    }

    public boolean isEmpty() {
        return commands.isEmpty();
    }

    public int size() {
        return commands.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommandList that = (CommandList) o;
        return commands.equals(that.commands);

    }

    @Override
    public int hashCode() {
        return commands.hashCode();
    }

    @Override
    public String toString() {
        // Joins commands with dots, for example "find([...]).limit([10])".
        return String.join(".",
                commands.stream()
                        .map(Command::toString)
                        .collect(Collectors.toList()));
    }

    /**
     * Creates a copy of this CommandList. Adding or removing commands in the copied list
     * will *not* affect the original instance.
     * @return A copy with its own list and name index.
     */
    public CommandList deepCopy() throws CloneNotSupportedException {
        // The Command objects are shared with the original. Only the list and the name index are
        // new, so adding or removing in the copy leaves the original unchanged.
        CommandList copy = (CommandList) super.clone();
        copy.commands = (LinkedList<Command>) commands.clone();
        copy.commandsByName = (HashMap<String, Command>) ((HashMap) commandsByName).clone();
        return copy;
    }

    /**
     * Creates a copy of this CommandList, see {@link #deepCopy()}.
     * @return A copied list.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }
}
