/*
 * Error-severity issue for a source column that is missing from its dataset.
 */
package t3.utils.datamodel.validation.errors;

import t3.utils.al.ExpressionNode;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.Severity;

/**
 * It implements neither NamedDataset nor JoinedDataset, so code that reads dataset names through
 * those interfaces gets nothing from it.
 */
public class UnresolvedSourceColumnException
    extends Issue
{

    public UnresolvedSourceColumnException(ExpressionNode exp)
    {        
        super(exp, Severity.ERROR, String.format("Unable to resolve source column '%s' in dataset '%s'",
            exp.getSourceColumn().getColumnName(),
            exp.getSourceColumn().getSourceName()
            ));
    }
    
}
