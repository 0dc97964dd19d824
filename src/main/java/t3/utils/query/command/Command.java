/*
 * Stores a command name and its arguments, and reads arguments by index, either by casting or by
 * formatting them through ByteFormatter; equality and hashing use both the name and the arguments.
 */
package t3.utils.query.command;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.ByteFormatter;

/**
 * Represents a command with its arguments. The name and the arguments of a Command
 * are set once, when it is created.
 */
public class Command {
    
    private final String name;
    private final List args;

    public Command(String name, Object... args) {
        this.name = name;
        // Arrays.asList wraps the varargs array as a fixed-size list; a call with no arguments
        // gives a count of 0.
        this.args = Arrays.asList(args);
    }

    public String getName() {
        return name;
    }

    public int getArgCount() {
        return args.size();
    }

    public Object getArg(int whichArg) {
        return args.get(whichArg);
    }

    public Object getArgAsOrDefault(int whichArg, Class clazz, Object deflt) {
        // An out-of-range index returns the default, e.g. index 2 on a two-argument command,
        // whereas a failed cast below returns null instead.
        if ((whichArg < 0) || (whichArg >= args.size())) {
            return deflt;
        }
        try {
            // Class.cast returns null for a null argument, so a stored null comes back as null
            // without error.
            return clazz.cast(getArg(whichArg));
        } catch (ClassCastException t) {
            Logger.debug(t);
            return null;
        }
    }

    public Object getArgAs(int whichArg, Class clazz) {
        return getArgAsOrDefault(whichArg, clazz, null);
    }

    public String getArgString(int whichArg) {
        if ((whichArg < 0) || (whichArg >= args.size())) {
            // Out-of-range indexes give null before ByteFormatter is reached; getArgNumber then
            // passes that null on to parseNumber.
            return null;
        }
        return ByteFormatter.asString(getArg(whichArg));
    }

    public Number getArgNumber(int whichArg) {
        String sValue = getArgString(whichArg);
        return ByteFormatter.parseNumber(sValue);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Command command = (Command) o;

        // Arguments are compared element by element through List.equals, so argument order
        // matters.
        if (!name.equals(command.name)) return false;
        return args.equals(command.args);

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Combines the two hashes with a factor of 31, matching the fields that equals compares.
        result = 31 * result + args.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Output looks like "limit([10])". A null argument is shown as "null".
        return name + "(" + args.stream().map(a -> String.valueOf(a)).collect(Collectors.toList()) + ")";
    }

    public boolean isFind() {
        return name.equals("find");
    }

    public boolean isAggregate() {
        return name.equals("aggregate");
    }
}
