/*
 * Literal that wraps a compiled Pattern and renders through a shared renderer with a "(REGEX)"
 * suffix. Factories build it from LIKE, REGEXP or SIMILAR TO patterns; LIKE and SIMILAR TO pass
 * through helper translators first.
 */
package t3.utils.mongosql;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import t3.utils.mongo.text.ValueRenderer;
import t3.utils.mongo.text.ValueRenderers;

public class RegexExpression
        extends LiteralExpression
{
    private static ValueRenderer renderer = ValueRenderers.defaultRenderer();

    protected RegexExpression( Pattern value )
    {
        super( value );
    }

    @Override
    public String toString()
    {
        return String.format( "%s (REGEX)", renderer.render( getValue() ) );
    }

    public static RegexExpression ofLike( String pattern, String escape )
    {
        if( escape != null )
        {
            // The escape must be exactly one character, and that character is passed to the
            // translator; an escape of zero or two characters is rejected.
            if( escape.length() != 1 ) throw new IllegalArgumentException( "ESCAPE should be a single character" );
            return new RegexExpression( new LikeToRegex( pattern, escape.charAt( 0 ), true ).compile() );
        }
        return new RegexExpression( new LikeToRegex( pattern, true ).compile() );
    }

    public static RegexExpression ofRegexp( String pattern, String escape )
        throws PatternSyntaxException
    {
        // REGEXP uses the pattern as a Java regex directly, so an invalid pattern throws
        // PatternSyntaxException, and an ESCAPE clause is refused outright.
        if( escape != null ) throw new IllegalArgumentException( "REGEXP with ESCAPE clause is not supported" );
        return new RegexExpression( Pattern.compile( pattern ) );
    }

    public static RegexExpression ofSimilar( String pattern, String escape )
    {
        if( escape != null )
        {
            if( escape.length() != 1 ) throw new IllegalArgumentException( "ESCAPE should be a single character" );
            return new RegexExpression( new SimilarToRegex( pattern, escape.charAt( 0 ) ).compile() );
        }
        // Without ESCAPE the translator receives null as its escape character.
        return new RegexExpression( new SimilarToRegex( pattern, null ).compile() );
    }
}
