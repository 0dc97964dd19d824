package t3.utils.sqlexport.target;

import java.util.Map;
import java.util.Set;

/**
 * The tables a SQL database already holds, each with its column names (all in lower case).
 */
public record DatabaseStructure(Map<String, Set<String>> columnsByTable) {
}
