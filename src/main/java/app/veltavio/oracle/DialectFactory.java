/*
 * Builds SQL dialect objects, one method per database flavour and variant, each returning a new
 * MysqlDialect, MssqlDialect, OracleDialect, PostgreDialect, SybaseDialect or Db2Dialect bound to
 * the matching SqlFormat constant. The typed methods return BaseSqlDialect. The getters that
 * DialectProvider requires return Object and forward to the typed method of the same variant. No
 * state is kept, so every call creates a separate instance.
 */
package app.veltavio.oracle;

import t3.veltavio.DialectProvider;
import t3.veltavio.SqlFormat;

public class DialectFactory implements DialectProvider {
	public BaseSqlDialect mysql() {
		return new MysqlDialect(SqlFormat.MYSQL);
	}

	public BaseSqlDialect mysql57() {
		return new MysqlDialect(SqlFormat.MYSQL_5_7);
	}

	public BaseSqlDialect mssql() {
		return new MssqlDialect(SqlFormat.MSSQL);
	}

	public BaseSqlDialect mssql2016() {
		return new MssqlDialect(SqlFormat.MSSQL_2016);
	}

	public BaseSqlDialect oracle() {
		return new OracleDialect(SqlFormat.ORACLE);
	}

	public BaseSqlDialect oracle12c() {
		return new OracleDialect(SqlFormat.ORACLE_12C);
	}

	public BaseSqlDialect oracle122cPlus() {
		return new OracleDialect(SqlFormat.ORACLE_12_2C_PLUS);
	}

	public BaseSqlDialect postgre() {
		return new PostgreDialect(SqlFormat.POSTGRE);
	}

	public BaseSqlDialect postgre92() {
		return new PostgreDialect(SqlFormat.POSTGRE_9_2);
	}

	public BaseSqlDialect sybase() {
		return new SybaseDialect(SqlFormat.SYBASE);
	}

	public BaseSqlDialect db2() {
		return new Db2Dialect(SqlFormat.DB2);
	}

	/**
	 * Each getter below delegates to its typed counterpart, so changing the SqlFormat used by a
	 * typed method changes both call paths.
	 */
	@Override
	public Object getDb2() {
		return db2();
	}

	@Override
	public Object getSybase() {
		return sybase();
	}

	@Override
	public Object getPostgre92() {
		return postgre92();
	}

	@Override
	public Object getPostgre() {
		return postgre();
	}

	@Override
	public Object getOracle122cPlus() {
		return oracle122cPlus();
	}

	@Override
	public Object getOracle12c() {
		return oracle12c();
	}

	@Override
	public Object getOracle() {
		return oracle();
	}

	@Override
	public Object getMssql2016() {
		return mssql2016();
	}

	@Override
	public Object getMssql() {
		return mssql();
	}

	@Override
	public Object getMysql57() {
		return mysql57();
	}

	@Override
	public Object getMysql() {
		return mysql();
	}

}
