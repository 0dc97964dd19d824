/*
 * Validation issue raised at error severity when a table or query dataset cannot be read. Each
 * constructor builds the message from the dataset, marks the dataset as the issue's subject and
 * keeps the dataset name so callers can read it through NamedDataset.
 */
package t3.utils.datamodel.validation.errors;

import t3.utils.al.QueryDataset;
import t3.utils.al.TableDataset;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.Severity;

public class DatasetReadException
    extends Issue
    implements NamedDataset
{

    private final String datasetName;
    
    public DatasetReadException(TableDataset ds)
    {
        // The message names the table and the dataset that refers to it, in that order.
        super(ds, Severity.ERROR, String.format("Unable to read data from table '%s' referenced by dataset '%s'",
            ds.getTableName(),
            ds.getName()
            ));
        datasetName = ds.getName();
    }
    
    public DatasetReadException(QueryDataset ds)
    {
        // For a query dataset the whole query text is put into the message in place of a table
        // name.
        super(ds, Severity.ERROR, String.format("Unable to read data from query '%s' referenced by dataset '%s'",
            ds.getQuery(),
            ds.getName()
            ));
        datasetName = ds.getName();
    }

    @Override
    public String getDatasetName()
    {
        return datasetName;
    }
    
}
