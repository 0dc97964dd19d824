/*
 * Error-severity issue for a single column pair in a join that cannot be resolved. The column
 * node, not the join, is the issue's subject.
 */
package t3.utils.datamodel.validation.errors;

import t3.utils.al.ColumnNode;
import t3.utils.al.JoinSpec;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.Severity;

public class JoinPairException
    extends Issue
    implements JoinedDataset
{
    @Override
    public String getOtherDatasetName()
    {
        return otherDatasetName;
    }
    
    String otherDatasetName;
    
    public JoinPairException(JoinSpec join, ColumnNode cn)
    {
        // The message pairs the join's source with the column's own source, and the latter is kept
        // as the other dataset.
        super(cn, Severity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'",
            join.getSource().getName(),
            cn.getColumnSource().getName()
            ));
        otherDatasetName = cn.getColumnSource().getName();
    }
    
}
