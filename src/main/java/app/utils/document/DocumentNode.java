/*
 * Models one named, typed node of a document tree, holding a value, a parent link, an optional
 * bound DocumentNode2, display flags and a diff state. Paths are built by climbing parent links
 * until a DocumentNode2 ancestor is reached. They are resolved downward by asking DocumentBase
 * containers for children and ArrayNode containers for elements, while this base class itself
 * reports no children, size or child lookups. A per-node attribute map keyed by class is created
 * lazily and can be searched up the ancestor chain. Text search formats the node through
 * IdFormatter and matches against that string, and registerConverters sets up the XStream field
 * aliases.
 */
package app.utils.document;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.Evaluator;
import t3.utils.ByteFormatter;
import t3.utils.ar.NodeFormat;
import t3.utils.transfer.IdFormatter;

public class DocumentNode 
{
	// path segment skipped when resolving paths
	public static final String ARRAY_ELEMENTS = "$";

	// field names below are looked up by name in registerConverters
	private Map< Class, Object > attributes = null;

	protected FieldType type;
	protected String name;
	protected Object value;

	/**
	 * Bound document; getDocumentValue, getDocumentKey, evaluateIn and isDocumentRoot all yield
	 * null or false while this is unset.
	 */
	protected DocumentNode2 documentRef = null;
	protected DocumentNode parent = null;

	protected boolean skipped = false;
	protected boolean hidden = false;
	protected String label = "";
	
	/**
	 * Returned as is by getChildren; nothing in this class assigns it.
	 */
	protected ArrayNode childArray = null;

	/**
	 * Starts as IDENTICAL and changes only through setMode or applyMode; getOneSideRoot compares
	 * it with the states of the ancestors.
	 */
	private DiffState mode = DiffState.IDENTICAL;
	private NodeFormat format;
	private boolean pinned;
	private DocumentNode link;
	

	/**
	 * Keeps only the type description, name and value, in that insertion order; parent,
	 * attributes, flags and children are dropped, so fromMap rebuilds a detached node with just
	 * those three.
	 */
	public Map toMap()
	{
		final Map map = new LinkedHashMap();
		map.put( "type", type.getDescription() );
		map.put( "name", this.name );
		map.put( "value", this.value );
		return map;
	}

	/**
	 * Expects the keys written by toMap; the String casts throw ClassCastException if "type" or
	 * "name" hold another type.
	 */
	public static DocumentNode fromMap( final Map dict )
	{
		final FieldType ftype = FieldType.fromString( (String) dict.get( "type" ) );
		final String name = (String) dict.get( "name" );
		final Object value = dict.get( "value" );
		return new DocumentNode( name, ftype, value );
	}

	public DocumentNode( final String name, final FieldType type )
	{
		this.name = name;
		this.type = type;
	}

	public DocumentNode( final String name1, final FieldType type1, final Object value1 )
	{
		this( name1, type1 );
		this.value = value1;
	}

	/**
	 * Sets the parent link only; the node is not added to the parent's children here.
	 */
	public DocumentNode( final DocumentNode parent1, final String name1, final FieldType type1 )
	{
		this.parent = parent1;
		this.name = name1;
		this.type = type1;
	}

	public DocumentNode( final DocumentNode parent1, final String name1, final FieldType type1, final Object value1 )
	{
		this.parent = parent1;
		this.name = name1;
		this.type = type1;
		this.value = value1;
	}

	public void setParent( DocumentNode parent1 )
	{
		this.parent = parent1;
	}

	/**
	 * Looks at this node alone and is empty when no map exists yet or the key is absent;
	 * ConcurrentHashMap holds no null values, so a present result is non-null.
	 */
	public Optional findAttribute( final Class key )
	{
		return Optional.ofNullable( attributes != null ? attributes.get( key ) : null );
	}

	/**
	 * Find first attribute matching key in chain of ancestors
	 */
	public Optional findAttributeInChain( final Class key )
	{
		// Starts with this node itself, so an attribute set here hides the same key on any
		// ancestor.
		DocumentNode testedNode = this;
		
		while( testedNode != null )
		{
			final Optional optional = testedNode.findAttribute( key );
			if ( optional.isPresent() )
				return optional;
			testedNode = testedNode.getParent();
		}
		return Optional.empty();
	}
	
	
	/**
	 * Returns the stored value for key, otherwise runs computator once and stores its result; if
	 * computator returns null, nothing is stored and null is returned.
	 */
	public Object computeAttribute( final Class key, final Supplier computator )
	{
		ensureAttributes();
		return attributes.computeIfAbsent( key, xkey -> computator.get() );
	}

	/**
	 * ConcurrentHashMap rejects null, so a null value throws NullPointerException.
	 */
	public void setAttribute( final Class key, final Object value )
	{
		ensureAttributes();
		attributes.put( key, value );
	}

	/**
	 * The null check and assignment run under the node's lock, so two first writers cannot each
	 * install a map and lose the other's entries.
	 */
	private synchronized void ensureAttributes()
	{
		if ( attributes == null )
			attributes = new ConcurrentHashMap< Class, Object >();
	}

	public FieldType getFieldType()
	{
		return type;
	}

	public void setFieldType( final FieldType ftype )
	{
		this.type = ftype;
	}

	public Object getValue()
	{
		return value;
	}

	public Object evaluate( final Evaluator evaluator )
	{
		return evaluator.evaluate( this );
	}

	public void setValue( final Object value1 )
	{
		this.value = value1;
	}

	public String getName()
	{
		return name;
	}

	public void setName( final String name1 )
	{
		this.name = name1;
	}

	public DocumentNode getParent()
	{
		return parent;
	}

	// get the topmost parent
	public DocumentNode getRoot()
	{
		DocumentNode root = this;
		// Returns this node when it has no parent; unlike the path methods it does not stop at a
		// DocumentNode2.
		while( root != null && root.getParent() != null )
		{
			// climb through the parents
			root = root.getParent();
		}
		return root;
	}
	
	/**
	 * 
	 * @return true if this node is indexed to subnodes
	 */
	public boolean isIndexed()
	{
		return false;
	}

	/**
	 * Determines if specified node is an ancestor of this one
	 */
	public boolean hasAncestor( final DocumentNode ancestor )
	{
		DocumentNode p = this.parent;
		while( p != null )
		{
			if ( p == ancestor )
				return true;
			p = p.parent;
		}
		return false;
	}

	public int getSize()
	{
		return 0;
	}

	public DocumentNode getChild( final String name )
	{
		return null;
	}

	/**
	 * Needs a parent; returns the parent's listChildren in order minus this node by identity, and
	 * the instanceof test skips only null entries.
	 */
	public Collection getSiblings()
	{
		final Collection< DocumentNode > nodes = new ArrayList< DocumentNode >();
		for( final DocumentNode node : parent.listChildren() )
			if ( node instanceof DocumentNode )
			{
				if ( node == this )
					continue;
				nodes.add( node );
			}
		return nodes;
	}

	public boolean isSkipped()
	{
		return skipped;
	}

	public void setSkipped( boolean skipped1 )
	{
		this.skipped = skipped1;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden( final boolean hidden1 )
	{
		this.hidden = hidden1;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel( final String label1 )
	{
		this.label = label1;
	}

	public DocumentNode2 getDocumentRef()
	{
		return documentRef;
	}

	public Object getDocumentValue()
	{
		if ( documentRef != null )
			return documentRef.getKeyElement();
		return null;
	}

	public Object getDocumentKey()
	{
		if ( documentRef != null )
			return documentRef.getKeyName();
		return null;
	}
	
	/**
	 * Resolves through the bound document rather than through this node, and yields null when no
	 * document is bound.
	 */
	public Object evaluateIn( final Evaluator eval )
	{
		final DocumentNode2 document = this.documentRef;
		if ( document != null )
			return document.resolve( eval );
		return null;
	}


	/**
	 * Convenience method returning dot-joined string
	 * 
	 * @return path to this element within document
	 */
	public String getPathString()
	{
		// Prepends ancestor names until the parent is missing or a DocumentNode2, so the
		// document's own name is left out; for c under b under a under a DocumentNode2 the result
		// is "a.b.c".
		final StringBuilder path = new StringBuilder( this.name );
		DocumentNode p1 = this.parent;
		while( p1 != null && !( p1 instanceof DocumentNode2 ) )
		{
			path.insert( 0, '.' );
			path.insert( 0, p1.name );
			p1 = p1.parent;
		}
		return path.toString();
	}

	/**
	 * Same climb and stopping rule as getPathString, returning the names root-first as separate
	 * entries.
	 */
	public List getPathList()
	{
		final List list = new ArrayList<>();
		list.add( name );
		DocumentNode p1 = this.parent;
		while( p1 != null && !( p1 instanceof DocumentNode2 ) )
		{
			list.add( 0, p1.name );
			p1 = p1.parent;
		}
		return list;
	}
	
	/**
	 * Same climb as getPathList, but collects the node objects root-first with this node last;
	 * findAt takes such a list.
	 */
	public List getPathNodes()
	{
		final List nodes = new ArrayList();
		nodes.add( this );
		DocumentNode p1 = this.parent;
		while( p1 != null && !( p1 instanceof DocumentNode2 ) )
		{
			nodes.add( 0, p1 );
			p1 = p1.parent;
		}
		return nodes;
	}

	public boolean isChildOfDocument()
	{
		return parent != null && parent.getFieldType() == FieldType.DOCUMENT;
	}

	public boolean isDocumentRoot()
	{
		final String path = getPathString();
		// True when the node's dotted path equals the key name of the bound document; an unbound
		// node is never a document root.
		return getDocumentRef() == null ? false : path.equals( getDocumentRef().getKeyName() );
	}

	public boolean isArrayElement()
	{
		return parent != null && parent.getFieldType() == FieldType.ARRAY;
	}
	
	public ArrayNode getChildren()
	{
		return childArray;
	}
	
	public DiffState getMode()
	{
		return mode;
	}

	public void setMode( final DiffState mode1 )
	{
		this.mode = mode1;
	}
	
	public NodeFormat getFormat()
	{
		return format;
	}

	public void setFormat( final NodeFormat format1 )
	{
		this.format = format1;
	}
	
	/**
	 * Has the same effect as setMode in this class.
	 */
	public void applyMode( final DiffState mode1 )
	{
		this.mode = mode1;
	}
	
	
	public DocumentNode getLink()
	{
		return link;
	}

	public void setLink( final DocumentNode peer )
	{
		this.link = peer;
	}

	
	public boolean isPinned()
	{
		return pinned;
	}
	
	public void setPinned( final boolean pinned1 )
	{
		this.pinned = pinned1;
	}
	
	public DocumentNode findAt( final List path0, final int minIndex )
	{
		return findAt( path0, minIndex, path0.size() );
	}
	
	/**
	 * Walks down from this node along path0 entries at indexes minIndex up to min(size, maxIndex),
	 * matching each by name and requiring the same FieldType; a null path or an empty range
	 * returns this node. With nodes [a, b, c] and minIndex 1, it looks up b, then c under b.
	 */
	public DocumentNode findAt( final List path0, final int minIndex, int maxIndex )
	{
		if ( path0 == null )
			return this;
		
		DocumentNode current = this;
		final int last = Math.min( path0.size(), maxIndex );
		for( int i = minIndex; i < last ; ++i )
		{
			DocumentNode comp = (DocumentNode) path0.get( i );
			// Only DocumentBase and ArrayNode can be descended into; any other node ends the walk
			// with null.
			if ( current instanceof DocumentBase )
				current = current.getChild( comp.name );
			else if ( current instanceof ArrayNode )
				current = ((ArrayNode) current ).findElement( comp.name );
			else
				current = null;
			
			// A node found by name but with a different field type counts as missing, so the whole
			// lookup returns null.
			if ( current != null && current.getFieldType() != comp.type )
				return null;
			if ( current == null )
				return null;
		}
		return current;
	}
	

	/**
	 * An empty list returns this node; a segment that cannot be found, or a leaf reached before
	 * the path ends, returns null.
	 */
	public DocumentNode resolvePath( final List path )
	{
		if ( path.isEmpty() )
			return this;

		DocumentNode current = this;
		for( int i = 0; i < path.size(); ++i )
		{
			final String xname = (String) path.get( i );
			// The "$" segment stands for the array level itself and consumes no lookup, so
			// "items.$.name" resolves like "items.name".
			if ( xname.equals( ARRAY_ELEMENTS ) )
				continue;

			if ( current instanceof DocumentBase )
				current = current.getChild( xname );
			else if ( current instanceof ArrayNode )
				current = ((ArrayNode) current ).findElement( xname );
			else
				current = null;

			if ( current == null )
				return null;
		}
		return current;
	}

	public DocumentNode findByPath( final String path )
	{
		if ( path == null )
			return null;
		// String.split drops trailing empty strings; "a.b." resolves like "a.b", while an empty
		// path becomes one empty segment looked up as a child name.
		return resolvePath( Arrays.asList( path.split( "\\." ) ) );
	}
	
	public Object getValueByPath( final String path )
	{
		if ( path == null )
			return null;
		final DocumentNode node = resolvePath( Arrays.asList( path.split( "\\." ) ) );
		if ( node == null )
			return null;
		return node.getValue();
	}
	
	public DocumentNode getOneSideRoot()
	{
		// Applies only to states in ONE_SIDE_ONLY; it climbs while the parent has the same state
		// and returns the highest node of that unbroken run.
		if ( mode == null || !DiffState.ONE_SIDE_ONLY.contains( mode ) )
			return null;
		
		DocumentNode current = this;
		while( current.parent != null && mode.equals( current.parent.mode ) )
			current = current.parent;
		return current;
	}

	public boolean valueEquals( final DocumentNode xnode )
	{
		if ( xnode == null )
			return false;
		// Pattern does not override equals, so two patterns match when their flags and source text
		// are equal.
		if ( value instanceof Pattern )
		{
			if ( xnode.value instanceof Pattern )
			{
				final Pattern p1 = (Pattern) value;
				final Pattern p2 = (Pattern) xnode.value;
				return p1.flags() == p2.flags() && p1.pattern().equals( p2.pattern() );
			}
			return false;
		}
		else if ( value instanceof byte[] )
		{
			if ( xnode.value instanceof byte[] )
			{
				final byte[] b1 = (byte[]) value;
				final byte[] b2 = (byte[]) xnode.value;
				return Arrays.equals( b1, b2 );
			}
			return false;
		}
		return Objects.equals( value, xnode.value );
	}
	
	public boolean isEmpty()
	{
		// Null, an empty String, a zero-length Object array and an empty Collection count as
		// empty; any other value, including a primitive array such as byte[], does not.
		if ( value == null )
			return true;
		if ( value instanceof String )
			return ((String) value).isEmpty();
		else if ( value instanceof Object[] )
			return ((Object[]) value).length == 0;
		else if ( value instanceof Collection )
			return ((Collection) value).isEmpty();
		
		return false;
	}
	
	public final boolean hasContent()
	{
		return !isEmpty();
	}
	
	
	@Override
	public String toString()
	{
		if ( value == null )
			return "null";
		return value.toString();
	}

	public List<DocumentNode> listChildren()
	{
		return Lists.newArrayList();
	}
	
	public List listAllNodes()
	{
		// Copies every node produced by preOrderTraversal from this node into a new mutable list.
		return Lists.newArrayList( new SymbolDisplayPart( this ).preOrderTraversal( this ) );
	}
	
	public List collectLeaves()
	{
		final List list = new ArrayList<>();
		// Recurses through listChildren and keeps only leaves, in child order; a container with no
		// children adds nothing.
		if ( isLeaf() )
		{
			list.add( this );
		}
		else 
		{
			for( DocumentNode child : listChildren() )
				list.addAll( child.collectLeaves() );
		}
		return list;
	}
	
	public boolean isDocumentItself()
	{
		return getDocumentRef() == this;
	}
	
	public boolean isLeaf()
	{
		// Every field type other than DOCUMENT, ARRAY and OBJECT is a leaf.
		return !getFieldType().equals( FieldType.DOCUMENT ) &&
				!getFieldType().equals( FieldType.ARRAY ) &&
				!getFieldType().equals( FieldType.OBJECT );
	}
	
	/**
	 * Lowercases with the default locale, while applyMatch lowercases the search text with
	 * Locale.ROOT.
	 */
	private String toText( boolean matchCase )
	{
		String text = new IdFormatter().format( this );
		if ( !matchCase )
			text = text.toLowerCase();
		return text;
	}
	
	/**
	 * When matchCase is false, both the search text and the formatted node text are lowercased
	 * before matcher gets them as (search text, node text).
	 */
	public Object applyMatch( final String text, final boolean matchCase, final ValueMatcher matcher )
	{
		String searchText = text;
		if ( !matchCase )
			searchText = searchText.toLowerCase( Locale.ROOT );

		return matcher.apply( searchText, toText( matchCase ) );
	}
	
	public boolean containsText( final String text, final boolean matchCase )
	{
		try {
			// Any exception, such as a null text, gives false rather than propagating.
			return (Boolean) applyMatch( text, matchCase, ( xtext, field ) -> { return field.contains( xtext ); } );
		} catch( Exception e )
		{
			return false;
		}
	}
	
	
	public List findWildcardMatches( final String text, final boolean matchCase )
	{
		final List list = new ArrayList();
		// Blank text returns an empty list before any formatting; errors during matching also give
		// an empty list.
		if ( StringUtils.isBlank(text) )
			return list;
		
		try {
			return (List) applyMatch( text, matchCase, (xtext, field) -> { return ByteFormatter.findMatches( field, xtext ); } );
		} catch( Exception e )
		{
			return list;
		}
	}
	
	public List findRegexMatches( final String text, final boolean matchCase )
	{
		final List list = new ArrayList();
		if ( StringUtils.isBlank(text) )
			return list;

		// UNICODE_CHARACTER_CLASS makes classes such as \w match Unicode letters; CASE_INSENSITIVE
		// is added only when matchCase is false.
		final int flags = Pattern.UNICODE_CHARACTER_CLASS | ( matchCase ? 0 : Pattern.CASE_INSENSITIVE );
		// Compiled outside the try, so an invalid expression throws PatternSyntaxException to the
		// caller instead of giving an empty list.
		final Pattern pattern = Pattern.compile( text, flags );
		final IdFormatter formatter = new IdFormatter();
		try {
			final Matcher matcher = pattern.matcher( formatter.format( this ) );
			while( matcher.find() )
			{	
				final int start = matcher.start();
				final int end = matcher.end();
				// Each pair holds the start and the exclusive end offset; searching "ab" in
				// "xabab" gives (1,3) and (3,5).
				list.add( new Pair( start, end ) );
			}
			return list;
		} catch( Exception e )
		{
			return list;
		}
	}

	
	public DocumentNode copyShallow()
	{
		// Copies only name, type and a shared reference to the value; parent, document,
		// attributes, flags, mode, format and link start at their defaults.
		final DocumentNode node = new DocumentNode( this.name, this.type );
		node.value = value;
		return node;
	}

	public DocumentNode duplicate()
	{
		// Gives the same result as copyShallow in this class.
		return copyShallow();
	}
	

	public static void registerConverters( final XStream xstream )
	{
		// Registers a class alias, then three alias names for each of the twelve fields other than
		// type, name and value; getDeclaredField checks that each field exists.
		xstream.aliasType( "t3.utils.document.h", DocumentNode.class );
		try {
			xstream.aliasField( "bgh", DocumentNode.class, DocumentNode.class.getDeclaredField( "ARRAY_ELEMENTS" ).getName() );
			xstream.aliasField( "bgi", DocumentNode.class, DocumentNode.class.getDeclaredField( "attributes" ).getName() );
			xstream.aliasField( "bgj", DocumentNode.class, DocumentNode.class.getDeclaredField( "documentRef" ).getName() );
			xstream.aliasField( "bgk", DocumentNode.class, DocumentNode.class.getDeclaredField( "parent" ).getName() );
			xstream.aliasField( "bgl", DocumentNode.class, DocumentNode.class.getDeclaredField( "skipped" ).getName() );
			xstream.aliasField( "wB", DocumentNode.class, DocumentNode.class.getDeclaredField( "hidden" ).getName() );
			xstream.aliasField( "bgm", DocumentNode.class, DocumentNode.class.getDeclaredField( "label" ).getName() );
			xstream.aliasField( "bgn", DocumentNode.class, DocumentNode.class.getDeclaredField( "childArray" ).getName() );
			xstream.aliasField( "bgo", DocumentNode.class, DocumentNode.class.getDeclaredField( "mode" ).getName() );
			xstream.aliasField( "bgp", DocumentNode.class, DocumentNode.class.getDeclaredField( "format" ).getName() );
			xstream.aliasField( "bgq", DocumentNode.class, DocumentNode.class.getDeclaredField( "pinned" ).getName() );
			xstream.aliasField( "bgr", DocumentNode.class, DocumentNode.class.getDeclaredField( "link" ).getName() );
			xstream.aliasField( "bhj", DocumentNode.class, DocumentNode.class.getDeclaredField( "ARRAY_ELEMENTS" ).getName() );
			xstream.aliasField( "bhk", DocumentNode.class, DocumentNode.class.getDeclaredField( "attributes" ).getName() );
			xstream.aliasField( "bhl", DocumentNode.class, DocumentNode.class.getDeclaredField( "documentRef" ).getName() );
			xstream.aliasField( "bhm", DocumentNode.class, DocumentNode.class.getDeclaredField( "parent" ).getName() );
			xstream.aliasField( "bhn", DocumentNode.class, DocumentNode.class.getDeclaredField( "skipped" ).getName() );
			xstream.aliasField( "wQ", DocumentNode.class, DocumentNode.class.getDeclaredField( "hidden" ).getName() );
			xstream.aliasField( "bho", DocumentNode.class, DocumentNode.class.getDeclaredField( "label" ).getName() );
			xstream.aliasField( "bhp", DocumentNode.class, DocumentNode.class.getDeclaredField( "childArray" ).getName() );
			xstream.aliasField( "bhq", DocumentNode.class, DocumentNode.class.getDeclaredField( "mode" ).getName() );
			xstream.aliasField( "bhr", DocumentNode.class, DocumentNode.class.getDeclaredField( "format" ).getName() );
			xstream.aliasField( "bhs", DocumentNode.class, DocumentNode.class.getDeclaredField( "pinned" ).getName() );
			xstream.aliasField( "bht", DocumentNode.class, DocumentNode.class.getDeclaredField( "link" ).getName() );
			xstream.aliasField( "bhL", DocumentNode.class, DocumentNode.class.getDeclaredField( "ARRAY_ELEMENTS" ).getName() );
			xstream.aliasField( "bhM", DocumentNode.class, DocumentNode.class.getDeclaredField( "attributes" ).getName() );
			xstream.aliasField( "bhN", DocumentNode.class, DocumentNode.class.getDeclaredField( "documentRef" ).getName() );
			xstream.aliasField( "bhO", DocumentNode.class, DocumentNode.class.getDeclaredField( "parent" ).getName() );
			xstream.aliasField( "bhP", DocumentNode.class, DocumentNode.class.getDeclaredField( "skipped" ).getName() );
			xstream.aliasField( "wR", DocumentNode.class, DocumentNode.class.getDeclaredField( "hidden" ).getName() );
			xstream.aliasField( "bhQ", DocumentNode.class, DocumentNode.class.getDeclaredField( "label" ).getName() );
			xstream.aliasField( "bhR", DocumentNode.class, DocumentNode.class.getDeclaredField( "childArray" ).getName() );
			xstream.aliasField( "bhS", DocumentNode.class, DocumentNode.class.getDeclaredField( "mode" ).getName() );
			xstream.aliasField( "bhT", DocumentNode.class, DocumentNode.class.getDeclaredField( "format" ).getName() );
			xstream.aliasField( "bhU", DocumentNode.class, DocumentNode.class.getDeclaredField( "pinned" ).getName() );
			xstream.aliasField( "bhV", DocumentNode.class, DocumentNode.class.getDeclaredField( "link" ).getName() );
		} catch (NoSuchFieldException e)
		{
			// The first missing field ends registration, so aliases listed after it are not added.
			Logger.error( e, "Field not found" );
		}
	}
	

}
