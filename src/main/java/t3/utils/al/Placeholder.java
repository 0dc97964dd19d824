/*
 * Holds only the name the plan uses, with no table or query to read.
 */
package t3.utils.al;

/**
 * A dataset named in the plan whose table or query is not chosen yet.
 */
public record Placeholder(String name) implements Source2 {

    @Override
    public String getName() {
        return name;
    }
}
