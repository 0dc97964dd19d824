/*
 * Error-severity issue for a column expression whose source dataset cannot be found. The missing
 * dataset's name comes from the expression's source column.
 */
package t3.utils.datamodel.validation.errors;

import t3.utils.al.ExpressionNode;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.Severity;

public class SourceDatasetException
    extends Issue
    implements NamedDataset
{
    
    private final String datasetName;

    public SourceDatasetException(ExpressionNode exp)
    {
        super(exp, Severity.ERROR, String.format("Unable to resolve source dataset '%s' of column '%s'",
            exp.getSourceColumn().getSourceName(),
            exp.getColumnLabel()
            ));
        // This is the dataset named by the source column, not the dataset the expression belongs
        // to.
        datasetName = exp.getSourceColumn().getSourceName();
    }

    @Override
    public String getDatasetName()
    {
        return datasetName;
    }
    
    
    
}
