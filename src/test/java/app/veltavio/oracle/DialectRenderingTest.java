/*
 * Checks the exact SQL that each dialect of DialectFactory writes. For each dialect a new
 * three-column Table is registered. Its CREATE TABLE and an INSERT bound to three values are then
 * rendered and compared with a fixed string, including quoting, column types and literals. A
 * second test checks that oracle() names its PL/SQL variables by position when the column names
 * are long. A third checks that two foreign keys to the same table each get a constraint named
 * after their own column.
 */
package app.veltavio.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.Table;

/**
 * Each dialect of the factory renders CREATE TABLE and an INSERT with its values for one table.
 */
class DialectRenderingTest {

    @Test
    void eachDialectRendersCreateAndInsert() {
        DialectFactory factory = new DialectFactory();
        // A LinkedHashMap keeps the dialects in insertion order, so they are checked in the same
        // order on every run.
        Map<BaseSqlDialect, String> expected = new LinkedHashMap<>();
        // In every dialect the value O'Neil is written with its quote doubled. The boolean true is
        // written as 1, except in postgre(), which writes TRUE.
        expected.put(factory.mysql(), "CREATE TABLE `people` (\n    `_id` VARCHAR(255) NOT NULL,\n"
                + "    `name` LONGTEXT,\n    `active` TINYINT(1),\n    PRIMARY KEY (`_id`)\n) CHARSET=utf8mb4;\n\n"
                + "INSERT INTO `people` (`_id`, `name`, `active`)\n    VALUES\n        ('a1', 'O''Neil', 1);\n");
        expected.put(factory.postgre(), "CREATE TABLE \"people\" (\n    \"_id\" VARCHAR(255) NOT NULL,\n"
                + "    \"name\" TEXT,\n    \"active\" BOOLEAN,\n    PRIMARY KEY (\"_id\")\n);\n\n"
                + "INSERT INTO \"people\" (\"_id\", \"name\", \"active\")\n    VALUES\n        ('a1', 'O''Neil', TRUE);\n");
        expected.put(factory.mssql2016(), "CREATE TABLE [people] (\n    [_id] NVARCHAR(255) NOT NULL,\n"
                + "    [name] NVARCHAR(MAX),\n    [active] BIT,\n    PRIMARY KEY ([_id])\n);\n\n"
                + "INSERT INTO [people] ([_id], [name], [active])\n    VALUES\n        ('a1', 'O''Neil', 1);\n");
        expected.put(factory.sybase(), "CREATE TABLE [people] (\n    [_id] VARCHAR(255) NOT NULL,\n"
                + "    [name] TEXT,\n    [active] BIT,\n    PRIMARY KEY ([_id])\n);\n\n"
                + "INSERT INTO [people] ([_id], [name], [active])\n    VALUES\n        ('a1', 'O''Neil', 1);\n");
        expected.put(factory.db2(), "CREATE TABLE \"people\" (\n    \"_id\" VARCHAR(255) NOT NULL,\n"
                + "    \"name\" CLOB,\n    \"active\" SMALLINT,\n    PRIMARY KEY (\"_id\")\n);\n\n"
                + "INSERT INTO \"people\" (\"_id\", \"name\", \"active\")\n    VALUES\n        ('a1', 'O''Neil', 1);\n");
        // oracle() does not put values inline. It declares one variable per column, named #value_
        // plus the column, assigns the values in BEGIN and then inserts the variables.
        expected.put(factory.oracle(), "CREATE TABLE \"people\" (\n    \"_id\" VARCHAR2(255) NOT NULL,\n"
                + "    \"name\" CLOB,\n    \"active\" NUMBER(1),\n    PRIMARY KEY (\"_id\")\n);\n\n"
                + "DECLARE\n    \"#value__id\" VARCHAR2(255);\n    \"#value_name\" CLOB;\n    \"#value_active\" NUMBER(1);\n"
                + "BEGIN\n    \"#value__id\" := 'a1';\n    \"#value_name\" := 'O''Neil';\n    \"#value_active\" := 1;\n\n"
                + "    INSERT INTO \"people\" (\"_id\", \"name\", \"active\")\n\tVALUES(\n\t\t\"#value__id\",\n"
                + "\t\t\"#value_name\",\n\t\t\"#value_active\"\n);\nEND;;\n");
        for (Map.Entry<BaseSqlDialect, String> e : expected.entrySet()) {
            BaseSqlDialect dialect = e.getKey();
            // The table is built anew on each pass instead of being shared between dialects.
            Table table = new Table("people");
            table.addColumn("_id", SqlType.VARCHAR);
            table.addColumn("name", SqlType.TEXT);
            table.addColumn("active", SqlType.BOOLEAN);
            table.setPrimaryKey("_id");
            dialect.registerTable(table);
            // The INSERT text is appended directly to the CREATE text; the blank line between them
            // is part of each expected CREATE part.
            String sql = dialect.createTable("people").toSqlString()
                    + dialect.insertProcedure("people", List.of("_id", "name", "active"))
                            .bind(new SqlValue(SqlType.VARCHAR, "a1"), new SqlValue(SqlType.TEXT, "O'Neil"),
                                    new SqlValue(SqlType.BOOLEAN, true))
                            .toSqlString();
            // The dialect's class name is the failure message, so it is clear which dialect
            // differs.
            assertEquals(e.getValue(), sql, dialect.getClass().getSimpleName());
        }
    }

    @Test
    void oracleVariablesOfLongColumnsStayApart() {
        BaseSqlDialect oracle = new DialectFactory().oracle();
        Table table = new Table("people");
        table.addColumn("delivery_address_street_1", SqlType.VARCHAR);
        table.addColumn("delivery_address_street_2", SqlType.VARCHAR);
        oracle.registerTable(table);
        String sql = oracle.insertProcedure("people", List.of("delivery_address_street_1", "delivery_address_street_2"))
                .bind(new SqlValue(SqlType.VARCHAR, "a"), new SqlValue(SqlType.VARCHAR, "b")).toSqlString();
        // Only the text up to the first blank line is compared, that is DECLARE and the
        // assignments, where the variables are #value_0 and #value_1 in column order.
        assertEquals("DECLARE\n    \"#value_0\" VARCHAR2(255);\n    \"#value_1\" VARCHAR2(255);\n"
                + "BEGIN\n    \"#value_0\" := 'a';\n    \"#value_1\" := 'b';\n", sql.substring(0, sql.indexOf("\n\n") + 1));
    }

    @Test
    void foreignKeysToOneTableKeepTheirOwnConstraints() {
        DialectFactory factory = new DialectFactory();
        Map<BaseSqlDialect, String> expected = new LinkedHashMap<>();
        expected.put(factory.mysql(), "ALTER TABLE `messages`\n"
                + "ADD CONSTRAINT `fk_messages_from_id` FOREIGN KEY (`from_id`) REFERENCES `people`(`id`),\n"
                + "ADD CONSTRAINT `fk_messages_to_id` FOREIGN KEY (`to_id`) REFERENCES `people`(`id`);\n\n");
        expected.put(factory.oracle(), "ALTER TABLE \"messages\"\nADD(\n"
                + "\tCONSTRAINT \"fk_messages_from_id\" FOREIGN KEY (\"from_id\") REFERENCES \"people\"(\"id\"),\n"
                + "\tCONSTRAINT \"fk_messages_to_id\" FOREIGN KEY (\"to_id\") REFERENCES \"people\"(\"id\")\n);\n\n");
        for (Map.Entry<BaseSqlDialect, String> e : expected.entrySet()) {
            Table table = new Table("messages");
            table.addColumn("id", SqlType.INTEGER);
            // Both keys point at people.id, so their constraints differ only by the column in the
            // name, as in fk_messages_from_id.
            table.addForeignKey("from_id", SqlType.INTEGER, "people", "id", null);
            table.addForeignKey("to_id", SqlType.INTEGER, "people", "id", null);
            e.getKey().registerTable(table);
            // mysql() writes one ADD CONSTRAINT per key, separated by commas; oracle() lists both
            // keys inside a single ADD( ... ).
            assertEquals(e.getValue(), e.getKey().addForeignKeys("messages").toSqlString(),
                    e.getKey().getClass().getSimpleName());
        }
    }
}
