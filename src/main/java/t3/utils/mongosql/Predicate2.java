/*
 * Builds MongoDB filter documents as an insertion-ordered map from FieldKey to Expression.
 * Factories cover single operators, field comparisons, $expr equality and merging, and dedupeAnd
 * flattens an $and whose terms have distinct keys. A predicate can be paired with its negation
 * through linkNegation; ofOperator with $not then returns that partner instead of wrapping it.
 * Rendered text drives equality, so entry order matters.
 */
package t3.utils.mongosql;

import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;

public class Predicate2
        extends Expression
        implements NegatableExpression
{

    /**
     * $and and $or need an ExpressionList and become compound nodes; any other operator becomes a
     * one-entry map keyed by its name, so ofOperator("$gt", 5) gives {$gt: 5}.
     */
    public static Predicate2 ofOperator( String op, Expression arg )
    {
        if( "$and".equals( op ) || "$or".equals( op ) ) return ofLogical( op, arg );
        // Only negatable arguments with a linked partner are unwrapped; otherwise $not falls
        // through and is stored as an ordinary operator key.
        if( "$not".equals( op ) && arg instanceof NegatableExpression && ( (NegatableExpression)arg ).hasNegation() )
            return ( (NegatableExpression)arg ).getNegation();

        return new Predicate2( FieldKey.ofName( op ), arg );
    }

    private static Predicate2 ofLogical( String op, Expression arg )
    {
        if( !( arg instanceof ExpressionList ) ) throw new IllegalArgumentException( op + " requires array of terms" );
        return new CompoundExpression( op, (ExpressionList)arg );
    }

    public static Predicate2 ofComparison( Expression fld, Expression valueSelector )
    {
        // A field or aggregate becomes the single key, so ofComparison(a, 1) gives {a: 1}.
        if( isReference( fld ) )
            return new Predicate2( toKey( fld ), valueSelector );

        // String literals get their own message because this dialect reads double-quoted text as a
        // string, so a double-quoted column name lands here.
        if( fld instanceof StringLiteral )
            throw new IllegalArgumentException( String.format( "invalid expression: %s\n" +
                    "for interoperability convenience we are deviating from the SQL standard and use double quotes" +
                    " for strings, please use [ ] and ` ` for identifiers", fld ) );

        throw new IllegalArgumentException( String.format( "invalid expression: %s\n" +
                "reference to a data element is required", fld ) );
    }

    /**
     * A later predicate overwrites an earlier value for the same key, and that key keeps its first
     * position.
     */
    public static Predicate2 merge( Collection<Predicate2> collection )
    {
        return new Predicate2( collection );
    }

    @Override
    public String toString()
    {
        // Renders as "{ k1: v1, k2: v2 }" from each key's and value's toString, or "{}" when
        // empty; the backing LinkedHashMap keeps insertion order, so the same entries in a
        // different order are not equal.
        if( !( (Map)this.getValue() ).isEmpty() )
        {
            return String.format( "{ %s }",
                    String.join( ", ", (Iterable)this.entrySet()
                            .stream()
                            .map((entry) -> String.format( "%s: %s", ( (Map.Entry)entry ).getKey(), ( (Map.Entry)entry ).getValue() ))
                            .collect( Collectors.toList() ) ) );
        }
        else
        {
            return "{}";
        }
    }


    // each comparison operator mapped to its negation, in both directions
    public static final Map negations;

    static
    {
        // ImmutableMap.Builder rejects duplicate keys at build, which holds because the six
        // operators are distinct; for example negations.get("$gt") is "$lte".
        ImmutableMap.Builder builder = ImmutableMap.builder();

        Stream.of( new Pair( "$eq", "$ne" ), new Pair( "$lt", "$gte" ), new Pair( "$lte", "$gt" ) )
              .forEach( ( pair ) -> {
                  builder.put( (String)pair.getKey(), (String)pair.getValue() );
                  builder.put( (String)pair.getValue(), (String)pair.getKey() );
              }
        );

        negations = builder.build();
    }

    /**
     * Entries are copied into a new map, but the negation links of the source predicates are not
     * carried over.
     */
    private Predicate2( Collection<Predicate2> it )
    {
        this();

        for( Iterator iter = it.iterator(); iter.hasNext();
        ) {
            Predicate2 exp = (Predicate2) iter.next();
            this.getMap().putAll( exp.getMap() );
        }
    }


    private Predicate2( FieldKey fieldKey, Object value )
    {
        this();
        this.putEntry( fieldKey, value );
    }

    protected Predicate2()
    {
        super( new LinkedHashMap() );
    }


    protected void putEntry( FieldKey fieldKey, Object value )
    {
        Expression entryValue = value instanceof Expression ? (Expression)value : LiteralExpression.of( value );
        this.getMap().put( fieldKey, entryValue );
    }


    public int size()
    {
        return this.getMap().size();
    }

    public boolean isEmpty()
    {
        return this.getMap().isEmpty();
    }

    public boolean containsField( FieldKey fieldKey )
    {
        return this.getMap().containsKey( fieldKey );
    }

    /**
     * Links both ways, so each predicate's getNegation returns the other; null leaves the current
     * link unchanged.
     */
    public  void linkNegation( Predicate2 negExpression )
    {
        if( negExpression != null )
        {
            this.negation = negExpression;
            negExpression.negation = this;
        }

    }

    private  Predicate2 negation = null;

    @Override
    public final Predicate2 getNegation()
    {
        return this.negation;
    }

    /**
     * Identifiers become FieldNameKey keys and aggregates become AggregateNode keys; anything else
     * is rejected.
     */
    public static FieldKey toKey( Expression selector )
    {
        if( !isReference( selector ) )
        {
            throw new IllegalArgumentException( "not a data reference: " + selector );
        }
        else if( isField( selector ) )
        {
            return FieldKey.ofField( (Identifier)selector );
        }
        else if( isAggregate( selector ) )
        {
            return FieldKey.ofAggregate( (AggregateFunction)selector );
        }
        else {
            throw new IllegalArgumentException( "isDataReference() became incoherent" );
        }
    }

    public static Predicate2 ofCompare( Expression fld,
                                              String op,
                                              Expression arg,
                                              boolean directOrder )
    {
        // Operators with a negation entry take this branch; others such as $in become {fld: {$in:
        // arg}}.
        if( negations.containsKey( op ) )
        {
            if( "$eq".equals( op ) )
            {
                // With directOrder the $expr form from ofEqualPair is used; otherwise a = 5 yields
                // {a: 5} linked to {a: {$ne: 5}}, so a later NOT returns the $ne form.
                if( directOrder ) return ofEqualPair( fld, arg );
                Predicate2 expression = ofComparison( fld, arg );
                expression.linkNegation( ofComparison( fld, ofOperator( "$ne", arg ) ) );
                return expression;
            }
            else
            {
                return ComparisonBuilder.build( fld, arg, op, directOrder );
            }
        }
        else
        {
            return ofComparison( fld, ofOperator( op, arg ) );
        }
    }

    public static Expression asPath( Expression valueSpec )
    {
        // An Identifier with value x becomes a new Identifier "$x", so it reads as a field path
        // inside $expr; other expressions pass through unchanged.
        return valueSpec instanceof Identifier ? new Identifier( "$" + ((Identifier)  valueSpec).getValue() ) : valueSpec;
    }

    // compares two field paths with $expr, since plain queries cannot reference a second field
    public static Predicate2 ofEqualPair( Expression lhs, Expression rhs )
    {
        ExpressionList arguments = new ExpressionList();
        arguments.add2( asPath( lhs ) );
        arguments.add2( asPath( rhs ) );

        // For a and b, the positive form is $expr over an $eq compound with arguments $a and $b,
        // and it is linked to the matching $ne form.
        Predicate2 positive = ofOperator( "$expr", ofLogical( "$eq", arguments ) );
        Predicate2 negative = ofOperator( "$expr", ofLogical( "$ne", arguments ) );
        positive.linkNegation( negative );
        return positive;
    }

    // flattens an $and into one map when no key occurs in more than one term
    public static Expression dedupeAnd( Expression exp )
    {
        if( exp instanceof CompoundExpression )
        {
            CompoundExpression logical = (CompoundExpression)exp;

            if( logical.name.equals( "$and" ) )
            {
                // Walks every key of every term, and the first key seen twice returns the original
                // $and, since merging would let the later value overwrite the earlier, as in a > 1
                // AND a < 5. With distinct keys, a > 1 AND b < 2 becomes one map holding both.
                List conditions = logical.toList();
                Set fields = new HashSet();
                Iterator conditionIter = conditions.iterator();

                while( conditionIter.hasNext() )
                {
                    Predicate2 it = (Predicate2)conditionIter.next();
                    Iterator keyIter = it.getMap().keySet().iterator();

                    while( keyIter.hasNext() )
                    {
                        FieldKey fld = (FieldKey)keyIter.next();
                        if( fields.contains( fld ) ) return exp;

                        fields.add( fld );
                    }
                }

                return merge( conditions );
            }
        }

        return exp;
    }

    private Map getMap()
    {
        return (Map) this.getValue();
    }

    /**
     * Both return the live views of the backing map, so removals through them change this
     * predicate.
     */
    public Set keySet()
    {
        return (Set) this.getMap().keySet();
    }

    public Set entrySet()
    {
        return (Set) this.getMap().entrySet();
    }

    @Override
    public void accept( ExpressionVisitor2 visitor )
    {
        visitor.visitMap( this );
    }
}
