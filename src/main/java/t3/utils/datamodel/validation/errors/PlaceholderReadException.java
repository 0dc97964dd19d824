/*
 * Error-severity issue raised when data is requested from a dataset placeholder, which cannot be
 * read. The placeholder's name is kept for NamedDataset.
 */
package t3.utils.datamodel.validation.errors;

import t3.utils.al.Placeholder;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.Severity;

public class PlaceholderReadException
    extends Issue
    implements NamedDataset
{  
    
    private final String datasetName;    

    public PlaceholderReadException(Placeholder ph)
    {
        super(ph, Severity.ERROR, String.format("Unable to read data from a dataset placeholder '%s'",
            ph.getName()
            ));
        // The placeholder's own name is what getDatasetName reports.
        datasetName = ph.getName();
    }

    @Override
    public String getDatasetName()
    {
        return datasetName;
    }
    
}
