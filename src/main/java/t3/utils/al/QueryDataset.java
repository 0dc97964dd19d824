/*
 * Pairs the plan's name for a dataset with the SQL text whose result rows it reads.
 */
package t3.utils.al;

/**
 * A dataset of the rows a SQL query gives.
 */
public record QueryDataset(String name, String query) implements Source2 {

    @Override
    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }
}
