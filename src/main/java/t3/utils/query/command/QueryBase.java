package t3.utils.query.command;

import java.util.stream.Stream;

/**
 * This is our base Query abstraction. It consists of the query target
 * (database and collection) and the list of commands making up the query.
 * 
 */
public class QueryBase implements Cloneable {

    private String database;
    private String collection;

    /**
     * The commands of this query.
     */
    private CommandList commands = new CommandList();

    /**
     * Commands are appended one by one, so a subclass's isStateValid already runs during
     * construction and can reject the list.
     */
    public QueryBase(String database, String collection, CommandList commands) {
        this.database = database;
        this.collection = collection;
        if (commands != null) {
            for (Command command : commands) {
                addCommand(command);
            }
        }
    }
    
    public void setNames(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    /**
     * Transforms a String command and a number of arguments to a Command object
     * and add it to the CommandList of the query.
     */
    public QueryBase addCommandWithArgs(String command, Object... args) {
        return addCommand(new Command(command, args));
    }

    /**
     * Removes the command with the specified name from the query.
     * @param commandName Name of the Command to remove. Never {@code null}.
     */
    public QueryBase removeCommand(String commandName) {
        // checkState runs after the removal, so a rejected removal has already taken effect when
        // the exception is thrown.
        commands.removeByName(commandName);
        checkState();
        return this;
    }
    
    /**
     * 
     * Adds a command to the command list.
     *
     */
    public QueryBase addCommand(Command command) {
        // As with removal, the command is appended before the state check.
        commands.append(command);
        checkState();

        return this;
    }

    /**
     * Retrieves the last Command added that matches the given name.
     */
    public Command getCommandByName(String name) {
        // With duplicate names, the index holds the most recently added command.
        return commands.findByName(name);
    }

    /**
     * Retrieves the nth argument of the named command cast to the given class. Returns {@code null} if the
     * command does not exist, the index is invalid or the argument cannot be cast.
     */
    public Object getCommandArg(String cmdName, int index, Class asClass) {
        Command command = getCommandByName(cmdName);
        if (command == null) {
            return null;
        }
        return command.getArgAs(index, asClass);
    }

    public String getDatabase() {
        return database;
    }
    
    public void setDatabaseIfAbsent(String database) {
        if (this.database == null) this.database = database;
    }

    public String getCollection() {
        return collection;
    }

    public Command getFirstCommand() {
        if (isCommandListEmpty()) {
            return null;
        }
        return commands.getCommand(0);
    }

    /**
     * Returns the number of commands in the command list.
     * @return Number of commands.
     */
    public int getCommandCount() {
        return commands.size();
    }

    public Stream<Command> streamSubCommands() {
        // The first command is the main one; every later command counts as a sub-command.
        return commands.stream().skip(1);
    }

    public boolean isCommandListEmpty() {
        return commands.isEmpty();
    }

    /**
     * Checked whenever a command is added or removed.
     * @return True if the query state is acceptable.
     */
    protected boolean isStateValid() {
        return true;

    }

    protected void checkState() {
        if (!isStateValid()) {
            throw new RuntimeException("invalid state for " + this);
        }
    }
    /**
     * Compares the core properties of two queries.
     * @param o
     * @return True if two queries are structurally equivalent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueryBase queryBase = (QueryBase) o;

        if (database != null ? !database.equals(queryBase.database) : queryBase.database != null) return false;
        if (!collection.equals(queryBase.collection)) return false;
        return commands.equals(queryBase.commands);
    }
    
    @Override
    public int hashCode() {
        int result = database != null ? database.hashCode() : 0;
        result = 31 * result + collection.hashCode();
        result = 31 * result + commands.hashCode();
        return result;
    }
    
    @Override
    public String toString() {
        // Shape is "db.collection.commands"; a null database shows as a placeholder.
        return (database != null ? database : "<database not set>") + "." + collection + "." + commands;
    }

    /**
     * Creates a copy of this instance with its own command list.
     * @return A copy.
     * @throws CloneNotSupportedException If implementation does not support cloning.
     */
    protected QueryBase copy() throws CloneNotSupportedException {
        QueryBase queryBase = (QueryBase) super.clone();
        // Database and collection strings are shared. Only the command list is new, so adding
        // commands to the copy leaves this instance unchanged.
        queryBase.commands = commands.deepCopy();
        return queryBase;
    }

    /**
     * Clones this instance.
     * @return A clone.
     * @throws CloneNotSupportedException If implementation does not support cloning.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
