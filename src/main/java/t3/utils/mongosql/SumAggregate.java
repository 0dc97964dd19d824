/*
 * SUM over a single identifier; toBson emits a $sum on the column's field path, so SUM(qty) gives
 * {$sum: "$qty"}.
 */
package t3.utils.mongosql;

import org.bson.Document;

class SumAggregate
        extends AggregateFunction
{

    public SumAggregate( Expression field )
    {
        super(field);
        if( !isField( field ) ) throw new IllegalArgumentException( "argument to SUM must be an identifier" );
    }

    @Override
    public String functionName()
    {
        return "SUM";
    }

    @Override
    public Document toBson()
    {
        return  new Document("$sum", "$" + columnName());
    }
}
