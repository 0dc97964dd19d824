/*
 * Error-severity issue for a dataset name that cannot be resolved while processing a join.
 */
package t3.utils.datamodel.validation.errors;

import t3.utils.al.JoinSpec;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.Severity;

public class UnresolvedDatasetException
    extends Issue
    implements NamedDataset
{   
    
    private final String datasetName;
    
    /**
     * The caller supplies the unresolved name and it is stored as is, while the join spec is only
     * the issue's subject.
     */
    public UnresolvedDatasetException(JoinSpec js, String datasetName)
    {
        super(js, Severity.ERROR, String.format("Unable to resolve dataset '%s' in context",
            datasetName
            ));
        this.datasetName = datasetName;
    }

    @Override
    public String getDatasetName()
    {
        return datasetName;
    }
    
}
