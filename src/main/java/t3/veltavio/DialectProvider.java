/*
 * Each getter gives one dialect as an Object. SqlFormat casts it to BaseSqlDialect, choosing the
 * getter by its constant's position.
 */
package t3.veltavio;

/**
 * Gives the SQL dialect of each supported database and version.
 */
public interface DialectProvider {

    Object getMysql();

    Object getMysql57();

    Object getMssql();

    Object getMssql2016();

    Object getOracle();

    Object getOracle12c();

    Object getOracle122cPlus();

    Object getPostgre();

    Object getPostgre92();

    Object getSybase();

    Object getDb2();
}
