package mongo.update.mapping;

import java.util.List;

import org.bson.Document;

import t3.mongo.context.TransactionContext;
import t3.utils.IudPlaceholder;

public abstract class UpdateMapper
{

    /**
     * Converts mongo documents into a list of savable change entries
     * @param orderedMongo - documents to convert
     * @return new list of savable objects
     */
    public abstract List<?> mapUpdates(List<Document> orderedMongo);

    protected final TransactionContext context;

    public UpdateMapper(TransactionContext context)
    {
        // The context is shared by all mappers built from it; Dispatcher passes its own context to
        // each mapper it creates.
        this.context = context;
    }

    /**
     * Replaces placeholder values with null
     *
     * @return the value itself if it is not a placeholder, null otherwise
     */
    protected Object sanitizeValue(Object value) {
        // Placeholders become null wherever this is called; any other value, null included, passes
        // through unchanged.
        if (value instanceof IudPlaceholder) {
            return null;
        } else {
            return value;
        }
    }
}
