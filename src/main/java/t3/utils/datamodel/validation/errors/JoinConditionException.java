/*
 * Error-severity issue for a join whose conditions cannot be resolved. The join spec is the
 * subject, and the source dataset's name is exposed through JoinedDataset.
 */
package t3.utils.datamodel.validation.errors;

import t3.utils.al.JoinSpec;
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
            js.getParentName(),
            js.getSource().getName()
            ));
        // Only the source side is stored, and the parent name appears only in the message text.
        otherDatasetName = js.getSource().getName();
    }

    @Override
    public String getOtherDatasetName()
    {
        return otherDatasetName;
    }
    
}
