/*
 * Builds string comparators that set the left-to-right order of table columns. forSimplePolicy
 * covers the two policies that need no layout data. forColumnOrder combines stored column
 * positions with a basic column list, and nested columns without a position inherit one from a
 * parent path. In every comparator either method builds, a column named "_id" sorts ahead of all
 * others.
 */
package t3.utils.docsview.tableview;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import t3.utils.docsview.ColumnOrderPolicy;

class ColumnComparators {

    private ColumnComparators() { }

    /**
     * Only Natural and Alphabetical are accepted; any other policy throws
     * IllegalArgumentException.
     */
    public static Comparator forSimplePolicy(ColumnOrderPolicy policy) {
        switch ( policy) {
            case Alphabetical:
                // Booleans order false before true, so "_id" (where isNotIdField is false) comes
                // first and the rest compare by String.compareTo.
                return Comparator.comparing( ColumnComparators::isNotIdField)
                      .thenComparing( String::compareTo);

            case Natural:
                // Every pair compares equal, so a stable sort keeps the columns in their incoming
                // order.
                return Comparator.comparing( s -> 0);

            default:
                throw new IllegalArgumentException( "Simple comparator is only supported for Natural and Alphabetical column order policies");
        }
    }

    public static Comparator forColumnOrder( Map columnOrder, List basicOrder, ColumnOrderPolicy policy) {

        // Inherited positions go into this copy, so the caller's map is left as it was.
        Map innerColumnOrder = new HashMap<>( columnOrder);
        Map basicOrderMap = new HashMap();
        for ( int x = 0; x < basicOrder.size(); ++x) {

            String column = (String) basicOrder.get( x);

            // If a column appears twice in basicOrder, the index of its last occurrence wins.
            basicOrderMap.put( column, x);

            // Columns without an own position take the position of their nearest known parent:
            if ( !innerColumnOrder.containsKey( column)) {

                List nestedComponents = Arrays.asList( column.split( "\\."));

                // Skip root segment:
                for ( int i = nestedComponents.size() - 1; i > 0; --i) {

                    // Prefixes are tried longest first: for "a.b.c" the loop looks up "a.b" and
                    // then "a". With columnOrder {"a": 2} and no "a.b", the column gets position
                    // 2. Stored negative positions count as missing. Results are written back, so
                    // a later column can inherit from an earlier one that inherited.
                    int parentPos = (Integer) innerColumnOrder.getOrDefault(
                            String.join( ".", nestedComponents.subList( 0, i)),
                            -1
                    );

                    if ( parentPos >= 0) {
                        innerColumnOrder.put( column, parentPos);
                        break;
                    }
                }
            }
        }

        // "_id" comes first, then columns that have a position before those without one, then
        // positions in ascending order. Remaining ties fall through to the policy-specific key
        // below.
        Comparator comp = Comparator.comparing( ColumnComparators::isNotIdField)
                .thenComparing( notInMap( innerColumnOrder))
                .thenComparing( levelOf( innerColumnOrder));

        // Alphabetical breaks ties by name. Other policies use the column's index in basicOrder,
        // and a column not found there gets -1, so it sorts before listed ones.
        if ( policy == ColumnOrderPolicy.Alphabetical)
            return comp.thenComparing( (Comparator<String>) String::compareTo);
        else
            return comp.thenComparing( indexOf( basicOrderMap));
    }

    private static boolean isNotIdField( String column) {
        return !column.equals( "_id");
    }

    private static Function notInMap( Map columnOrder) {
        return column -> !columnOrder.containsKey( column);
    }

    private static Function levelOf( Map columnOrder) {
        return column -> (Integer) columnOrder.getOrDefault( column, -1);
    }

    private static Function indexOf( Map basicOrderMap) {
        return column -> (Integer) basicOrderMap.getOrDefault( column, -1);
    }

}
