/*
 * Mutable description of a SELECT: result columns, table name, an optional where expression, and a
 * limit that stays -1 unless set. Queries start from select or fromColumns and are configured
 * through chaining setters that return the same object.
 */
package t3.veltavio.query;

import java.util.List;

import org.apache.commons.lang3.Validate;

public class SelectQuery {

  public static SelectQuery select(String ...cols) {
    return fromColumns(List.of(cols));
  }
  
  /**
   * An empty list is rejected. List.copyOf also throws on null elements and stores an unmodifiable
   * copy.
   */
  public static SelectQuery fromColumns(List cols) {
    if(cols.isEmpty()) {
      throw new IllegalArgumentException("A query requires at least one result column.");
    }
    
    SelectQuery ret = new SelectQuery();
    
    ret.columns = List.copyOf(cols);

    return ret;
  }
  
  public List columns;
  public String tableName;
  public Expression where;
  public int limit = -1;
  
  public SelectQuery setTableName(String name) {
    Validate.notNull(name);
    tableName = name;
    return this;
  }
  
  public SelectQuery setWhere(Expression where) {
    this.where = where;
    return this;
  }
  
  public SelectQuery setLimit(int value) {
    this.limit = value;
    return this;
  }
}
