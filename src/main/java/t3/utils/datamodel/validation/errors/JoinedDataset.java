/*
 * Gives callers the name of the second dataset involved in a join issue.
 */
package t3.utils.datamodel.validation.errors;

public interface JoinedDataset
{

    String getOtherDatasetName();
    
}
