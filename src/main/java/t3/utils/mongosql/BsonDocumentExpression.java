/*
 * Wraps a BSON Document as a literal expression that prints as the JSON produced by T3M.toJson.
 */
package t3.utils.mongosql;

import org.bson.Document;

import t3.utils.T3M;

public class BsonDocumentExpression extends LiteralExpression {
    protected BsonDocumentExpression(Document param) {
        super(param);
    }

    @Override
    public String toString() {
        return T3M.toJson((Document) getValue());
    }
}
