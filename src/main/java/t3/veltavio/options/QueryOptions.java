/*
 * Mutable holder for read settings: array detection, handling of bad fields and null SQL fields,
 * and whether sub-documents are allowed. The defaults are EXACT, NULL, NULL and true. The copy
 * constructor and copyOf take all four settings from any ReadOptions. toMap and fromMap convert to
 * and from a plain map of enum names plus a version tag, so a map made by toMap rebuilds the same
 * four settings.
 */
package t3.veltavio.options;

import java.util.HashMap;
import java.util.Map;

import t3.veltavio.ReadOptions;
import app.utils.document.ArrayDetectionMode;
import t3.utils.export.strategy.BadFieldStrategy;
import t3.utils.export.strategy.NullSqlFieldStrategy;

public class QueryOptions implements ReadOptions {

  /**
   * Written by toMap; fromMap accepts only this value.
   */
  private static final int VERSION = 1;

  private ArrayDetectionMode arrayStrategy = ArrayDetectionMode.EXACT;
  private BadFieldStrategy badFieldStrategy = BadFieldStrategy.NULL;
  private NullSqlFieldStrategy nullSqlFieldStrategy = NullSqlFieldStrategy.NULL;
  private boolean allowSubDocuments = true;

  public QueryOptions() {
    // blank options are just fine
  }

  public QueryOptions(ReadOptions options) {
    arrayStrategy = options.getArrayStrategy();
    badFieldStrategy = options.getBadFieldStrategy();
    nullSqlFieldStrategy = options.getNullSqlFieldStrategy();
    allowSubDocuments = options.getAllowSubDocuments();
  }

  public static QueryOptions copyOf(ReadOptions options) {
    return new QueryOptions(options);
  }

  @Override
  public ArrayDetectionMode getArrayStrategy() {
    return arrayStrategy;
  }

  @Override
  public boolean getAllowSubDocuments() {
    return allowSubDocuments;
  }

  @Override
  public BadFieldStrategy getBadFieldStrategy() {
    return badFieldStrategy;
  }

  @Override
  public NullSqlFieldStrategy getNullSqlFieldStrategy() {
    return nullSqlFieldStrategy;
  }

  public void setArrayStrategy(ArrayDetectionMode strategy) {
    arrayStrategy = strategy;
  }

  public void setBadFieldStrategy(BadFieldStrategy strategy) {
    badFieldStrategy = strategy;
  }

  public void setAllowSubDocuments(boolean allow) {
    allowSubDocuments = allow;
  }

  public void setNullSqlFieldStrategy(NullSqlFieldStrategy strategy) {
    nullSqlFieldStrategy = strategy;
  }

  public Map toMap() {
    Map result = new HashMap<>();
    result.put("version", VERSION);
    result.put("arrayStrategy", arrayStrategy.name());
    result.put("badFieldStrategy", badFieldStrategy.name());
    result.put("nullSqlFieldStrategy", nullSqlFieldStrategy.name());
    // The key is isAllowSubDocuments, and fromMap reads the same key.
    result.put("isAllowSubDocuments", allowSubDocuments);
    return result;
  }

  /**
   * Any other version throws UnsupportedOperationException. A missing version or
   * isAllowSubDocuments entry fails on unboxing with NullPointerException, a wrongly typed entry
   * with ClassCastException, and an unknown enum name with IllegalArgumentException from valueOf.
   */
  public static QueryOptions fromMap(Map doc) {
    int version = (Integer) doc.get("version");
    QueryOptions result = new QueryOptions();
    if (version == 1) {
      result.setArrayStrategy(ArrayDetectionMode.valueOf((String) doc.get("arrayStrategy")));
      result.setBadFieldStrategy(BadFieldStrategy.valueOf((String) doc.get("badFieldStrategy")));
      result.setNullSqlFieldStrategy(NullSqlFieldStrategy.valueOf((String) doc.get("nullSqlFieldStrategy")));
      result.allowSubDocuments = (Boolean) doc.get("isAllowSubDocuments");
    } else {
      throw new UnsupportedOperationException();
    }
    return result;
  }
}
