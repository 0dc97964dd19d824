package t3.utils.al;

/**
 * A dataset of a table's rows.
 */
public record TableDataset(String name, String tableName) implements Source2 {

    @Override
    public String getName() {
        return name;
    }

    public String getTableName() {
        return tableName;
    }
}
