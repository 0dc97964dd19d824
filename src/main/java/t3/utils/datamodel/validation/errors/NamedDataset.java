/*
 * Gives callers the name of the dataset an issue is about.
 */
package t3.utils.datamodel.validation.errors;

public interface NamedDataset
{
    
    String getDatasetName();
        
}
