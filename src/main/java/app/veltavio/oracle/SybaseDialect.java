/*
 * SQL Server dialect with both identifier limits lowered to 30 characters.
 */
package app.veltavio.oracle;

import t3.veltavio.SqlFormat;

/**
 * Sybase ASE dialect: SQL Server's, with identifiers of up to 30 characters.
 */
public class SybaseDialect extends MssqlDialect {

    public SybaseDialect(SqlFormat format) {
        super(format);
        maxTableNameLength = 30;
        maxColumnNameLength = 30;
    }
}
