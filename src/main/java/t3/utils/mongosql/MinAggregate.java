/*
 * MIN over a single identifier; toBson emits a $min whose operand is the column name prefixed with
 * $, so MIN(age) gives {$min: "$age"}.
 */
package t3.utils.mongosql;

import org.bson.Document;

class MinAggregate
        extends AggregateFunction
{

    public MinAggregate( Expression field )
    {
        super( field );
        if( !isField( field ) ) throw new IllegalArgumentException( "argument to MIN must be an identifier" );
    }

    @Override
    public String functionName()
    {
        return "MIN";
    }

    @Override
    public Document toBson()
    {
        return new Document( "$min", "$" + columnName() );
    }
}
