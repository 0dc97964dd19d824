package t3.utils.datamodel.validation.errors;

import t3.utils.datamodel.JoinSpec;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.Severity;

public class JoinConditionException
    extends Issue
    implements JoinedDataset
{
    
    String otherDatasetName;

    public JoinConditionException(JoinSpec js)
    {
        super(js, Severity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'",
            js.getSourceName(),
            js.getJoinedDataset().getName()
            ));
        otherDatasetName = js.getJoinedDataset().getName();
    }

    @Override
    public String getOtherDatasetName()
    {
        return otherDatasetName;
    }
    
}
