/*
 * Turns a flat list of named nodes into a nested document, reading dotted names as paths into
 * sub-documents and numeric segments as array indexes, as the MatchOptions allow. validateNames
 * checks the names beforehand and reports every kind of problem together in one
 * InvalidFieldNamesException. buildDocument calls the recursive buildTree, which groups nodes by
 * the segment before the first dot, renames them to the remainder and builds a container per
 * group. A NoSuchElementException means a level must stay flat, so nested levels restore the
 * prefixed names and the top level falls back to a flat DocumentNode2.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.utils.MultiValueMap;

public class DocumentTreeBuilder
{
	/**
	 * Splits at the first dot and needs text on both sides: "a.b.c" gives "a" and "b.c".
	 */
	private static final Pattern FIRST_SEGMENT_PATTERN = Pattern.compile( "^([^.]+)[.](.+)$" );
	/**
	 * A first segment not starting with "." or "$", followed only by numeric segments; "items.0.1"
	 * matches, "items.x" does not, and the empty string matches.
	 */
	private static final Pattern LENIENT_NAME_PATTERN = Pattern.compile( "^([^.$][^.]*([.]([0-9]+))*)?$" );
	/**
	 * Digits, optionally followed by dotted digit groups, such as "3" or "3.1"; both anchors make
	 * find test the whole string.
	 */
	private static final Pattern NUMERIC_PATTERN = Pattern.compile( "^[0-9]+([.]([0-9]+))*$" );
	/**
	 * Dotted segments that are non-empty and do not start with "$"; the empty string matches.
	 */
	private static final Pattern NAME_PATTERN = Pattern.compile( "^([^.$][^.]*([.]([^.$][^.]*))*)?$" );
	
	protected final MatchOptions config;
	protected final boolean detectArrays;
	
	public DocumentTreeBuilder( final MatchOptions c )
	{
		this.config = c;
		this.detectArrays = ( config.getArrayMode() != ArrayDetectionMode.DO_NOT_DETECT );
	}
	
	
	public MatchOptions getConfig()
	{
		return config;
	}
	
	private static boolean isNumeric( final String s )
	{
		final Matcher mx = NUMERIC_PATTERN.matcher( s );
		return mx.find();
	}
	
	
	// collects every dotted prefix of the path
	static Set splitPrefixes( String path )
	{
		// Collects every proper prefix and never the full path: "a.b.c" gives {"a", "a.b"}, while
		// "a" or null give an empty set.
		final Set set = new HashSet<>();
		String cur = "";
		while( path != null )
		{
			final Matcher m = FIRST_SEGMENT_PATTERN.matcher( path );
			if ( m.find() )
			{
				final String name0 = m.group( 1 );
				final String sfx = m.group( 2 );
				cur += cur.isEmpty() ? name0 : "." + name0;
				set.add( cur );
				path = sfx;
			}
			else
				break;
		}
		return set;
	}
	
	// returns names that repeat or collide with a prefix of another name
	static Set selectRoots( final Stream pathStream, final boolean subdocMode )
	{
		// Reverse order puts "a.b" before "a", so "a.b" records prefix "a" in units and "a" is
		// then reported. Outside subdocMode, only repeated names are reported.
		final Set units = new HashSet<>();
		final Set subunits = new HashSet<>();
		final Set roots = new LinkedHashSet<>();
		pathStream.sorted( Comparator.reverseOrder() ).forEach( path -> {
			if ( !subunits.contains( path ) && !units.contains( path ) )
			{
				subunits.add( path );
				if ( subdocMode )
				{
					// check prefixes
					final Set prefixes = splitPrefixes( (String) path );
					if ( prefixes.stream().anyMatch( subunits::contains ) )
						roots.add( path );
					else
						units.addAll( prefixes );
				}
			}
			else 
				roots.add(path );
		});
		return roots;
	}
	
	public void validateNames( final Collection names ) throws InvalidFieldNamesException 
	{
		// Copied so the caller's collection is left unchanged while each problem group is removed
		// from it.
		final Collection<String> unused = new ArrayList<>( names );
		boolean subdoc = config.isSubDocuments();
		
		// list names which should not be considered 
		List illegal = unused.stream().filter( name -> name.startsWith( "$" ) ).collect( Collectors.toList() );
		unused.removeAll( illegal );
		
		
		List unjoined = Collections.emptyList();
		List invalidArray = Collections.emptyList();
		
		
		if ( detectArrays && !subdoc )
		{
			// only numeric segments may follow the first dot
			invalidArray = unused.stream().filter( k -> !LENIENT_NAME_PATTERN.matcher( k ).find() ).collect( Collectors.toList() );
			unused.removeAll( invalidArray );
		}
		else
		{
			// without subdocuments dotted names cannot be joined
			if ( !subdoc )
			{
				unjoined = unused.stream().filter( k -> k.contains( "." ) ).collect( Collectors.toList() );
				unused.removeAll( unjoined );
			}
			else
			{
				// With sub-documents on, this branch runs whether or not arrays are detected, and
				// empty or "$"-led segments make a name illegal.
				unused.stream().filter( k -> !NAME_PATTERN.matcher( k ).find() ).forEach( illegal::add );
				unused.removeAll( illegal );
			}
		}
		
		// A name that is itself a prefix of another name cannot be both a leaf and a container, so
		// it is reported along with repeated names.
		Set roots = selectRoots( unused.stream(), config.isSubDocuments() || detectArrays );
		unused.removeAll( roots );
		
		boolean okay = Stream.of( illegal, invalidArray, unjoined, roots ).allMatch( Collection::isEmpty );
		if ( !okay )
			throw new InvalidFieldNamesException( illegal, unjoined, invalidArray, roots );
	}
	
	/**
	 * Builds tree from flat set, processing dots and numeric names if possible
	 */
	public DocumentNode2 buildDocument( final List elements )
	{
		// Only the children of the built top container are copied into a fresh DocumentNode2;
		// NoSuchElementException falls through to the flat build below.
		if ( config.isSubDocuments() || detectArrays )
			try {
				final DocumentNode2 document = new DocumentNode2();
				buildTree( elements ).listChildren().forEach( (Consumer<DocumentNode>) document::addChild );
				return document;
			} catch ( NoSuchElementException e )
			{
				// fallback to flat-only documents
			}

		// plain flat document
		final DocumentNode2 document = new DocumentNode2();
		elements.forEach( (Consumer<DocumentNode>) document::addChild );
		return document;
	}
	
	/**
	 * Builds document tree using provided child nodes
	 * 
	 * @throws NoSuchElementException indicates necessity to keep flat representation
	 */
	protected ContainerElement buildTree( final List nodes1 ) throws NoSuchElementException
	{		
		// Keyed by name, so a later node with the same name replaces the earlier one.
		final Map<String, DocumentNode> flats = new LinkedHashMap<>( nodes1.size() );
		final Map<String, List<DocumentNode>> childSets = new MultiValueMap( new LinkedHashMap<>(), (Function<String, List>) byName -> new ArrayList<>() );
		
		// assemble groups
		for( DocumentNode node : (List<DocumentNode>) nodes1 )
		{
			final Matcher m = FIRST_SEGMENT_PATTERN.matcher( node.getName() );
			if ( m.find() )
			{
				final String name0 = m.group( 1 );
				final String sfx = m.group( 2 );
				
				// With only arrays detected, "a.0" is grouped under "a" and renamed "0", while
				// "a.x" stays flat under its full name.
				if ( config.isSubDocuments() || ( detectArrays && isNumeric( sfx ) ) )
				{
					node.setName( sfx );
					childSets.get( name0 ).add( node );
				}
				else
					// valid field name, handling not required
					flats.put( node.getName(), node );
			}
			else
				flats.put( node.getName(), node );
		}
		
		// build associated containers
		for( Map.Entry<String, List<DocumentNode>> entry : childSets.entrySet() )
		{
			final String name0 = entry.getKey();
			final List<DocumentNode> childList = entry.getValue();
			
			if ( !config.isSubDocuments() && !detectArrays )
				childList.forEach( node -> {
					node.setName( name0 + "." + node.getName() );
					flats.put( node.getName(), node );
				});
			else 
			{
				DocumentNode container;
				try
				{
					container = buildTree( childList );
					// The container kind must be enabled in the options, otherwise the group is
					// treated as failed and kept flat.
					if ( ( !detectArrays && container instanceof ArrayNode ) || ( !config.isSubDocuments() && container instanceof DocumentBase ) )
						throw new NoSuchElementException();
				}
				catch( NoSuchElementException e )
				{
					// fallback to flat representation
					childList.forEach( node -> {
						// Restores the prefix stripped at grouping, so "0" under group "a" becomes
						// "a.0" again.
						node.setName( name0 + "." + node.getName() );
						flats.put( node.getName(), node );
					});
					continue;
				}
				// Containers are built with an empty name and take the group name only here.
				container.setName( name0 );
				flats.put( name0, container );
			}
		}
		
		// Also true when there are no entries at all, which yields an empty array.
		if ( detectArrays && ( flats.keySet().stream().allMatch( DocumentTreeBuilder::isNumeric ) ) )
		{
			final Map<Integer, DocumentNode> arrayNodes = new HashMap<>();
			
			flats.values().forEach( node -> {
				try
				{
					// A numeric key such as "1.2" or one beyond int range fails here and the level
					// falls back to flat.
					arrayNodes.put( Integer.parseInt( node.getName() ), node );
				}
				catch( NumberFormatException e )
				{
					throw new NoSuchElementException();
				}
			});
			final ArrayNode arr = new ArrayNode( "" );
			
			switch ( config.getArrayMode() )
			{
			case REMOVE_EMPTY:
				// Orders by index and drops nodes whose hasContent is false, closing the gaps.
				arrayNodes.entrySet().stream()
					.sorted( Comparator.comparing( Map.Entry::getKey ) )
					.map( Map.Entry::getValue )
					.filter( DocumentNode::hasContent )
					.forEach( arr::addElement );
				break;
			case SQUASH:
				arrayNodes.entrySet().stream()
					.sorted( Comparator.comparing( Map.Entry::getKey ) )
					.map( Map.Entry::getValue )
					.forEach( arr::addElement );
				break;
				
			case EXACT:
				// Walks indexes from 0 until every entry is used, filling gaps with unnamed NULL
				// nodes; indexes {0, 2} give [n0, NULL, n2].
				int i = 0;
				while( !arrayNodes.isEmpty() ) 
				{
					DocumentNode node = arrayNodes.remove( i++ );
					if ( node == null )
						node = new DocumentNode( "", FieldType.NULL, null );
					arr.addElement( node );
				}
				break;
			default:
				// Any other array mode ends array building and leaves the caller to keep this
				// level flat.
				throw new NoSuchElementException();
			}
			return arr;
		}
		else
		{
			final DocumentBase doc = new DocumentBase( "" );
			flats.values().forEach( doc::addChild );
			return doc;
		}
	}

}
