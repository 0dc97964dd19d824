package t3.utils.mongo.operators;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bson.Document;

import t3.eldanex.gui.query.aggregation.AggregationOperator;
import t3.utils.DocLinks;
import t3.utils.Keyword;
import t3.utils.ProductTag;
import t3.utils.connman.version.ServerVersion;
import t3.utils.docs.sections.SectionType;

import static t3.utils.docs.sections.SectionType.DESCRIPTION;
import static t3.utils.docs.sections.SectionType.EXAMPLE;

/**
 * Contains completions known statically.
 */
public class CompletionHints {

	/**
	 * Wraps the text as a single description element with a null link.
	 */
	private static Document descriptionDocument(String description) {
		return buildDocument(null, SectionType.DESCRIPTION, description);
	}

	/**
	 * Builder to construct documents in a reproducible way and more readable.
	 * @param os key-value pairs as SectionType and value. Start with link.
	 * @return document holding the link and its elements
	 */
	private static Document buildDocument(Object... os) {

		// Arguments are the link first, then SectionType and String pairs. Any other type throws
		// ClassCastException, an empty call fails on os[0], and a SectionType with no value after
		// it fails on os[i+1].
		String link = (String) os[0];
		List list = new ArrayList<>();

		// Each pair becomes one element, in order. For example, (null, DESCRIPTION, "x") gives
		// link null and one element with type DESCRIPTION.toString() and value "x".
		for(int i = 1; i < os.length; i += 2) {
			SectionType sectionType = (SectionType) os[i];
			String value = (String) os[i+1];
			list.add(new Document().append("type", sectionType.toString())
					.append("value", value));
		}

		return new Document()
			.append("link", link)
			.append("elements", list);
	}

	/**
	 * The operator name becomes the completion text, under the "operator" kind, with its
	 * definition as the description.
	 */
	private static Keyword toOperatorCompletion(AggregationOperator operator) {
		return
			new Keyword(
				operator.getOperatorName(),
				"operator",
				descriptionDocument(operator.getDefinition()));
	}

	public static final ImmutableList shellHelpers = ImmutableList.of(
		// mongo shell helpers
		new Keyword("help", "shell-helper", ""),
		new Keyword("show ", "shell-helper", ""),
		new Keyword("it", "shell-helper", ""),
		new Keyword("exit", "shell-helper", ""),
		new Keyword("help admin", "shell-helper", ""),
		new Keyword("help connect", "shell-helper", ""),
		new Keyword("help keys", "shell-helper", ""),
		new Keyword("help misc", "shell-helper", ""),
		new Keyword("help mr", "shell-helper", ""),
		new Keyword("show databases", "shell-helper", ""),
		new Keyword("show dbs", "shell-helper", ""),
		new Keyword("show collections", "shell-helper", ""),
		new Keyword("show users", "shell-helper", "").between(null, ServerVersion.of(0, 3, 1)),
		new Keyword("show profile", "shell-helper", "").between(null, ServerVersion.of(0, 3, 1)),
		new Keyword("show logs", "shell-helper", "").between(null, ServerVersion.of(0, 3, 1)),
		new Keyword("show log", "shell-helper", "").between(null, ServerVersion.of(0, 3, 1)),
		new Keyword("show roles", "shell-helper", ""),
		new Keyword("use <database-name>", "shell-helper", "")
	);

	/**
	 * The third argument spells out the call form; a trailing ? marks an argument that may be left
	 * out.
	 */
	public static final ImmutableList bsonFunctions = ImmutableList.of(
		new Keyword("ObjectId", "function", "ObjectId(text?)"),
		new Keyword("BinData", "function", "BinData(type, base64)"),
		new Keyword("Date", "function", "Date(text?)"),
		new Keyword("DBRef", "function", "DBRef(ref, id, db?)"),
		new Keyword("Code", "function", "Code(script?)"),
		new Keyword("NumberInt", "function", "NumberInt(number?)"),
		new Keyword("NumberLong", "function", "NumberLong(number?)"),
		new Keyword("NumberDecimal", "function", "NumberDecimal(number?)").between(ServerVersion.of(3, 4, 0), null),
		new Keyword("Timestamp", "function", "Timestamp(time?, offset?)"),
		new Keyword("MinKey", "function", "MinKey()"),
		new Keyword("MaxKey", "function", "MaxKey()"),
		new Keyword("convertShardKeyToHashed", "function", "convertShardKeyToHashed()").between(ServerVersion.of(4, 0, 0), ServerVersion.of(1, 6, 1))
	);

	/** Completion keywords for query, projection, update, aggregation and cursor operators. */
	public static final ImmutableList<Keyword> operators = ImmutableList.of(
		new Keyword("$eq","operator",descriptionDocument("Matches values that are equal to a specified value.")).addContext("find-query-operator"),
		new Keyword("$gt","operator",descriptionDocument("Matches values that are greater than a specified value.")).addContext("find-query-operator"),
		new Keyword("$gte","operator",descriptionDocument("Matches values that are greater than or equal to a specified value.")).addContext("find-query-operator"),
		new Keyword("$in","operator",descriptionDocument("Matches any of the values specified in an array.")).addContext("find-query-operator"),
		new Keyword("$lt","operator",descriptionDocument("Matches values that are less than a specified value.")).addContext("find-query-operator"),
		new Keyword("$lte","operator",descriptionDocument("Matches values that are less than or equal to a specified value.")).addContext("find-query-operator"),
		new Keyword("$ne","operator",descriptionDocument("Matches all values that are not equal to a specified value.")).addContext("find-query-operator"),
		new Keyword("$nin","operator",descriptionDocument("Matches none of the values specified in an array.")).addContext("find-query-operator"),
		new Keyword("$and","operator",descriptionDocument("Joins query clauses with a logical AND returns all documents that match the conditions of both clauses.")).addContext("find-query-operator"),
		new Keyword("$not","operator",descriptionDocument("Inverts the effect of a query expression and returns documents that do not match the query expression.")).addContext("find-query-operator"),
		new Keyword("$nor","operator",descriptionDocument("Joins query clauses with a logical NOR returns all documents that fail to match both clauses.")).addContext("find-query-operator"),
		new Keyword("$or","operator",descriptionDocument("Joins query clauses with a logical OR returns all documents that match the conditions of either clause.")).addContext("find-query-operator"),
		new Keyword("$exists","operator",descriptionDocument("Matches documents that have the specified field.")).addContext("find-query-operator"),
		new Keyword("$type","operator",descriptionDocument("Selects documents if a field is of the specified type.")).addContext("find-query-operator"),
		new Keyword("$expr","operator",descriptionDocument("Allows use of aggregation expressions within the query language.")).addContext("find-query-operator"),
		new Keyword("$jsonSchema","operator",descriptionDocument("Validate documents against the given JSON Schema.")).since(ServerVersion.of(3,6,0)).addContext("find-query-operator"),
		new Keyword("$mod","operator",descriptionDocument("Performs a modulo operation on the value of a field and selects documents with a specified result.")).addContext("find-query-operator"),
		new Keyword("$regex","operator",descriptionDocument("Selects documents where values match a specified regular expression.")).addContext("find-query-operator"),
		new Keyword("$text","operator",descriptionDocument("Performs text search.")).addContext("find-query-operator"),
		new Keyword("$where","operator",descriptionDocument("Matches documents that satisfy a JavaScript expression.")).addContext("find-query-operator"),
		new Keyword("$search","operator",descriptionDocument("A string of terms that MongoDB parses and uses to query the text index.")),
		new Keyword("$language","operator",descriptionDocument("The language that determines the list of stop words for the search and the rules for the stemmer and tokenizer.")),
		new Keyword("$diacriticSensitive","operator",descriptionDocument("A boolean flag to enable or disable diacritic sensitive search against version 3 text indexes.")),
		new Keyword("$caseSensitive","operator",descriptionDocument("A boolean flag to enable or disable case sensitive search.")),
		new Keyword("$geoIntersects","operator",descriptionDocument("Selects geometries that intersect with a GeoJSON geometry. The 2dsphere index supports $geoIntersects.")),
		new Keyword("$geoWithin","operator",descriptionDocument("Selects geometries within a bounding GeoJSON geometry. The 2dsphere and 2d indexes support $geoWithin.")),
		new Keyword("$near","operator",descriptionDocument("Returns geospatial objects in proximity to a point. Requires a geospatial index. The 2dsphere and 2d indexes support $near.")),
		new Keyword("$nearSphere","operator",descriptionDocument("Returns geospatial objects in proximity to a point on a sphere. Requires a geospatial index. The 2dsphere and 2d indexes support $nearSphere.")),
		new Keyword("$all","operator",descriptionDocument("Matches arrays that contain all elements specified in the query.")).addContext("find-query-operator").addContext("projection-query-operator"),
		new Keyword("$elemMatch","operator",descriptionDocument("Selects documents if element in the array field matches all the specified $elemMatch conditions.")).addContext("find-query-operator"),
		new Keyword("$size","operator",descriptionDocument("Selects documents if the array field is a specified size.")).addContext("find-query-operator"),
		new Keyword("$bitsAllClear","operator",descriptionDocument("Matches numeric or binary values in which a set of bit positions all have a value of 0.")),
		new Keyword("$bitsAllSet","operator",descriptionDocument("Matches numeric or binary values in which a set of bit positions all have a value of 1.")),
		new Keyword("$bitsAnyClear","operator",descriptionDocument("Matches numeric or binary values in which any bit from a set of bit positions has a value of 0.")),
		new Keyword("$bitsAnySet","operator",descriptionDocument("Matches numeric or binary values in which any bit from a set of bit positions has a value of 1.")),
		new Keyword("$","operator",descriptionDocument("Acts as a placeholder to update or project the first element that matches the query condition.")).addContext("projection-query-operator"),
		new Keyword("$elemMatch","operator",descriptionDocument("Projects the first element in an array that matches the specified $elemMatch condition.")).addContext("projection-query-operator"),
		new Keyword("$meta","operator",descriptionDocument("Projects the document's score assigned during $text operation.")).addContext("projection-query-operator"),
		new Keyword("$slice","operator",descriptionDocument("Limits the number of elements projected from an array. Supports skip and limit slices.")).addContext("projection-query-operator"),
		new Keyword("$comment","operator",descriptionDocument("Adds a comment to a query predicate.")),
		new Keyword("$rand","operator",descriptionDocument("Generates a random float between 0 and 1.")).since(ServerVersion.of(5,0,0)),
		new Keyword("$currentDate","operator",descriptionDocument("Sets the value of a field to current date, either as a Date or a Timestamp.")),
		new Keyword("$inc","operator",descriptionDocument("Increments the value of the field by the specified amount.")),
		new Keyword("$min","operator",descriptionDocument("Only updates the field if the specified value is less than the existing field value.")),
		new Keyword("$max","operator",descriptionDocument("Only updates the field if the specified value is greater than the existing field value.")),
		new Keyword("$mul","operator",descriptionDocument("Multiplies the value of the field by the specified amount.")),
		new Keyword("$rename","operator",descriptionDocument("Renames a field.")),
		new Keyword("$set","operator",descriptionDocument("Sets the value of a field in a document.")),
		new Keyword("$setOnInsert","operator",descriptionDocument("Sets the value of a field if an update results in an insert of a document. Has no effect on update operations that modify existing documents.")),
		new Keyword("$unset","operator",descriptionDocument("Removes the specified field from a document.")),
		new Keyword("$[]","operator",descriptionDocument("Acts as a placeholder to update all elements in an array for the documents that match the query condition.")).since(ServerVersion.of(3,6,0)),
		new Keyword("$[<identifier>]","operator",descriptionDocument("Acts as a placeholder to update all elements that match the arrayFilters condition for the documents that match the query condition.")).since(ServerVersion.of(3,6,0)),
		new Keyword("$addToSet","operator",descriptionDocument("Adds elements to an array only if they do not already exist in the set.")),
		new Keyword("$pop","operator",descriptionDocument("Removes the first or last item of an array.")),
		new Keyword("$pull","operator",descriptionDocument("Removes all array elements that match a specified query.")),
		new Keyword("$push","operator",descriptionDocument("Adds an item to an array.")),
		new Keyword("$pullAll","operator",descriptionDocument("Removes all matching values from an array.")),
		new Keyword("$sortArray","operator",descriptionDocument("Sorts an array based on its elements. The sort order is user specified.")).since(ServerVersion.of(5,2,0)),
		new Keyword("$each","operator",descriptionDocument("Modifies the $push and $addToSet operators to append multiple items for array updates.")),
		new Keyword("$position","operator",descriptionDocument("Modifies the $push operator to specify the position in the array to add elements.")),
		new Keyword("$slice","operator",descriptionDocument("Modifies the $push operator to limit the size of updated arrays.")),
		new Keyword("$sort","operator",descriptionDocument("Modifies the $push operator to reorder documents stored in an array.")),
		new Keyword("$bit","operator",descriptionDocument("Performs bitwise AND, OR, and XOR updates of integer values.")),
		new Keyword("$isolated","operator",descriptionDocument("Prevents a write operation that affects multiple documents from yielding to other reads or writes once the first document is written.")),
		
		toOperatorCompletion(AggregationOperator.ADDFIELDS),
		toOperatorCompletion(AggregationOperator.BUCKET),
		toOperatorCompletion(AggregationOperator.BUCKETAUTO),
		toOperatorCompletion(AggregationOperator.COLLSTATS),
		toOperatorCompletion(AggregationOperator.COUNT),
		toOperatorCompletion(AggregationOperator.CURRENTOP),
		toOperatorCompletion(AggregationOperator.DENSIFY),
		toOperatorCompletion(AggregationOperator.DOCUMENTS),
		toOperatorCompletion(AggregationOperator.FACET),
		toOperatorCompletion(AggregationOperator.FILL),
		toOperatorCompletion(AggregationOperator.GEONEAR),
		toOperatorCompletion(AggregationOperator.GRAPHLOOKUP),
		toOperatorCompletion(AggregationOperator.GROUP),
		toOperatorCompletion(AggregationOperator.INDEXSTATS),
		toOperatorCompletion(AggregationOperator.LIMIT),
		toOperatorCompletion(AggregationOperator.LISTLOCALSESSIONS),
		toOperatorCompletion(AggregationOperator.LISTSAMPLEDQUERIES),
		toOperatorCompletion(AggregationOperator.LISTSEARCHINDEXES),
		toOperatorCompletion(AggregationOperator.LISTSESSIONS),
		toOperatorCompletion(AggregationOperator.LOOKUP),
		toOperatorCompletion(AggregationOperator.MATCH),
		toOperatorCompletion(AggregationOperator.MERGE),
		toOperatorCompletion(AggregationOperator.OUT),
		toOperatorCompletion(AggregationOperator.PLANCACHESTATS),
		toOperatorCompletion(AggregationOperator.PROJECT),
		toOperatorCompletion(AggregationOperator.REDACT),
		toOperatorCompletion(AggregationOperator.REPLACEROOT),
		toOperatorCompletion(AggregationOperator.REPLACEWITH),
		toOperatorCompletion(AggregationOperator.SAMPLE),
		toOperatorCompletion(AggregationOperator.SEARCH),
		toOperatorCompletion(AggregationOperator.SET),
		toOperatorCompletion(AggregationOperator.SETWINDOWFIELDS),
		toOperatorCompletion(AggregationOperator.SKIP),
		toOperatorCompletion(AggregationOperator.SORT),
		toOperatorCompletion(AggregationOperator.SORTBYCOUNT),
		toOperatorCompletion(AggregationOperator.UNIONWITH),
		toOperatorCompletion(AggregationOperator.UNSET),
		toOperatorCompletion(AggregationOperator.UNWIND),
	
		new Keyword("$abs","operator",descriptionDocument("Returns the absolute value of a number.")),
		new Keyword("$add","operator",descriptionDocument("Adds numbers to return the sum, or adds numbers and a date to return a new date. If adding numbers and a date, treats the numbers as milliseconds. Accepts any number of argument expressions, but at most, one expression can resolve to a date.")),
		new Keyword("$ceil","operator",descriptionDocument("Returns the smallest integer greater than or equal to the specified number.")),
		new Keyword("$divide","operator",descriptionDocument("Returns the result of dividing the first number by the second. Accepts two argument expressions.")),
		new Keyword("$exp","operator",descriptionDocument("Raises e to the specified exponent.")),
		new Keyword("$floor","operator",descriptionDocument("Returns the largest integer less than or equal to the specified number.")),
		new Keyword("$ln","operator",descriptionDocument("Calculates the natural log of a number.")),
		new Keyword("$log","operator",descriptionDocument("Calculates the log of a number in the specified base.")),
		new Keyword("$log10","operator",descriptionDocument("Calculates the log base 10 of a number.")),
		new Keyword("$mod","operator",descriptionDocument("Returns the remainder of the first number divided by the second. Accepts two argument expressions.")),
		new Keyword("$multiply","operator",descriptionDocument("Multiplies numbers to return the product. Accepts any number of argument expressions.")),
		new Keyword("$pow","operator",descriptionDocument("Raises a number to the specified exponent.")),
		new Keyword("$round","operator",descriptionDocument("Rounds a number to a whole integer or to a specified decimal place.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$sqrt","operator",descriptionDocument("Calculates the square root.")),
		new Keyword("$subtract","operator",descriptionDocument("Returns the result of subtracting the second value from the first. If the two values are numbers, return the difference. If the two values are dates, return the difference in milliseconds. If the two values are a date and a number in milliseconds, return the resulting date. Accepts two argument expressions. If the two values are a date and a number, specify the date argument first as it is not meaningful to subtract a date from a number.")),
		new Keyword("$trunc","operator",descriptionDocument("Truncates a number to a whole integer or to a specified decimal place.")),
				
		new Keyword("$arrayElemAt","operator",descriptionDocument("Returns the element at the specified array index.")),
		new Keyword("$arrayToObject","operator",descriptionDocument("Converts an array of key value pairs to a document.")).since(ServerVersion.of(3,4,4)),
		new Keyword("$concatArrays","operator",descriptionDocument("Concatenates arrays to return the concatenated array.")),
		new Keyword("$filter","operator",descriptionDocument("Selects a subset of the array to return an array with only the elements that match the filter condition.")),
		new Keyword("$first","operator",descriptionDocument("Returns the first array element.")),
		new Keyword("$in","operator",descriptionDocument("Returns a boolean indicating whether a specified value is in an array.")).since(ServerVersion.of(3,4,0)),
		new Keyword("$indexOfArray","operator",descriptionDocument("Searches an array for an occurrence of a specified value and returns the array index of the first occurrence. If the substring is not found, returns -1.")).since(ServerVersion.of(3,4,0)),
		new Keyword("$isArray","operator",descriptionDocument("Determines if the operand is an array. Returns a boolean.")),
		new Keyword("$last","operator",descriptionDocument("Returns the last array element.")),
		new Keyword("$map","operator",descriptionDocument("Applies a subexpression to each element of an array and returns the array of resulting values in order. Accepts named parameters.")),
		new Keyword("$range","operator",descriptionDocument("Outputs an array containing a sequence of integers according to user-defined inputs.")).since(ServerVersion.of(3,4,0)),
		new Keyword("$reduce","operator",descriptionDocument("Applies an expression to each element in an array and combines them into a single value.")).since(ServerVersion.of(3,4,0)),
		new Keyword("$reverseArray","operator",descriptionDocument("Returns an array with the elements in reverse order.")).since(ServerVersion.of(3,4,0)),
		new Keyword("$size","operator",descriptionDocument("Returns the number of elements in the array. Accepts a single expression as argument.")),
		new Keyword("$slice","operator",descriptionDocument("Returns a subset of an array.")),
		new Keyword("$zip","operator",descriptionDocument("Merge two arrays together.")).since(ServerVersion.of(3,4,0)),
		
		new Keyword("$and","operator",descriptionDocument("Returns true only when all its expressions evaluate to true. Accepts any number of argument expressions.")),
		new Keyword("$not","operator",descriptionDocument("Returns the boolean value that is the opposite of its argument expression. Accepts a single argument expression.")),
		new Keyword("$or","operator",descriptionDocument("Returns true when any of its expressions evaluates to true. Accepts any number of argument expressions.")),
		
		new Keyword("$cmp","operator",descriptionDocument("Returns 0 if the two values are equivalent, 1 if the first value is greater than the second, and -1 if the first value is less than the second.")),
		new Keyword("$eq","operator",descriptionDocument("Returns true if the values are equivalent.")),
		new Keyword("$gt","operator",descriptionDocument("Returns true if the first value is greater than the second.")),
		new Keyword("$gte","operator",descriptionDocument("Returns true if the first value is greater than or equal to the second.")),
		new Keyword("$lt","operator",descriptionDocument("Returns true if the first value is less than the second.")),
		new Keyword("$lte","operator",descriptionDocument("Returns true if the first value is less than or equal to the second.")),
		new Keyword("$ne","operator",descriptionDocument("Returns true if the values are not equivalent.")),
				
		new Keyword("$cond","operator",descriptionDocument("A ternary operator that evaluates one expression, and depending on the result, returns the value of one of the other two expressions. Accepts either three expressions in an ordered list or three named parameters.")),
		new Keyword("$ifNull","operator",descriptionDocument("Returns either the non-null result of the first expression or the result of the second expression if the first expression results in a null result. Null result encompasses instances of undefined values or missing fields. Accepts two expressions as arguments. The result of the second expression can be null.")).until(ServerVersion.of(5,0,0)),
		new Keyword("$ifNull","operator",descriptionDocument("Evaluates input expressions for null values and returns:\n\n"+
			"* The first non-null input expression value found.\n"+
			"* Or a replacement expression value if all input expressions evaluate to null. \n\n"+
			"Null result encompasses instances of undefined values or missing fields. Accepts multiple input expressions as arguments before a replacement expression.")).since(ServerVersion.of(5,0,0)),
		new Keyword("$switch","operator",descriptionDocument("Evaluates a series of case expressions. When it finds an expression which evaluates to true, $switch executes a specified expression and breaks out of the control flow.")).since(ServerVersion.of(3,4,0)),
	
		new Keyword("$function","operator",descriptionDocument("Defines a custom function.")).since(ServerVersion.of(4,4,0)),
		
		new Keyword("$binarySize","operator",descriptionDocument("Returns the size of a given string or binary data value's content in bytes.")).since(ServerVersion.of(4,4,0)),
		new Keyword("$bsonSize","operator",descriptionDocument("Returns the size in bytes of a given document (i.e. bsontype Object) when encoded as BSON.")).since(ServerVersion.of(4,4,0)),

		new Keyword("$dateAdd","operator",descriptionDocument("Adds a number of time units to a date object.")).since(ServerVersion.of(5,0,0)),
		new Keyword("$dateDiff","operator",descriptionDocument("Returns the difference between two dates.")).since(ServerVersion.of(5,0,0)),
		new Keyword("$dateFromParts","operator",descriptionDocument("Constructs a BSON Date object given the date's constituent parts.")).since(ServerVersion.of(3,6,0)),
		new Keyword("$dateFromString","operator",descriptionDocument("Converts a date/time string to a date object.")).since(ServerVersion.of(3,6,0)),
		new Keyword("$dateSubtract","operator",descriptionDocument("Subtracts a number of time units from a date object.")).since(ServerVersion.of(5,0,0)),

		new Keyword("$dateToParts","operator",descriptionDocument("Returns a document containing the constituent parts of a date.")).since(ServerVersion.of(3,6,0)),
		new Keyword("$dateToString","operator",descriptionDocument("Returns the date as a formatted string.")),
		new Keyword("$dateTrunc","operator",descriptionDocument("Truncates a date.")).since(ServerVersion.of(5,0,0)),
				
		new Keyword("$dayOfMonth","operator",descriptionDocument("Returns the day of the month for a date as a number between 1 and 31.")),
		new Keyword("$dayOfWeek","operator",descriptionDocument("Returns the day of the week for a date as a number between 1 (Sunday) and 7 (Saturday).")),
		new Keyword("$dayOfYear","operator",descriptionDocument("Returns the day of the year for a date as a number between 1 and 366 (leap year).")),
		new Keyword("$hour","operator",descriptionDocument("Returns the hour for a date as a number between 0 and 23.")),
		new Keyword("$isoDayOfWeek","operator",descriptionDocument("Returns the weekday number in ISO 8601 format, ranging from 1 (for Monday) to 7 (for Sunday).")).since(ServerVersion.of(3,4,0)),
		new Keyword("$isoWeek","operator",descriptionDocument("Returns the week number in ISO 8601 format, ranging from 1 to 53. Week numbers start at 1 with the week (Monday through Sunday) that contains the year's first Thursday.")).since(ServerVersion.of(3,4,0)),
		new Keyword("$isoWeekYear","operator",descriptionDocument("Returns the year number in ISO 8601 format. The year starts with the Monday of week 1 (ISO 8601) and ends with the Sunday of the last week (ISO 8601).")).since(ServerVersion.of(3,4,0)),
		new Keyword("$millisecond","operator",descriptionDocument("Returns the milliseconds of a date as a number between 0 and 999.")),
		new Keyword("$minute","operator",descriptionDocument("Returns the minute for a date as a number between 0 and 59.")),
		new Keyword("$month","operator",descriptionDocument("Returns the month for a date as a number between 1 (January) and 12 (December).")),
		new Keyword("$second","operator",descriptionDocument("Returns the seconds for a date as a number between 0 and 60 (leap seconds).")),
		new Keyword("$toDate","operator",descriptionDocument("Converts value to a Date.")).since(ServerVersion.of(4,0,0)),
		new Keyword("$week","operator",descriptionDocument("Returns the week number for a date as a number between 0 (the partial week that precedes the first Sunday of the year) and 53 (leap year).")),
		new Keyword("$year","operator",descriptionDocument("Returns the year for a date as a number (e.g. 2014).")),
				
		new Keyword("$literal","operator",descriptionDocument("Returns a value without parsing. Use for values that the aggregation pipeline may interpret as an expression.")),
		new Keyword("$getField","operator",descriptionDocument("Returns the value of a specified field from a document. You can use $getField to retrieve the value of fields with names that contain periods (.) or start with dollar signs ($).")).since(ServerVersion.of(5,0,0)),
		new Keyword("$sampleRate","operator",descriptionDocument("Randomly select documents at a given rate. Although the exact number of documents selected varies on each run, the quantity chosen approximates the sample rate expressed as a percentage of the total number of documents.")).since(ServerVersion.of(5,0,0)),
		new Keyword("$objectToArray","operator",descriptionDocument("Converts a document to an array of documents representing key-value pairs.")).since(ServerVersion.of(3,4,4)),
		new Keyword("$setField","operator",descriptionDocument("Adds, updates, or removes a specified field in a document. You can use $setField to add, update, or remove fields with names that contain periods (.) or start with dollar signs ($).")).since(ServerVersion.of(5,0,0)),
		new Keyword("$unsetField","operator",descriptionDocument("Removes a specified field from a document. An alias for $setField to remove fields with names that contain periods (.) or that start with dollar signs ($).")).since(ServerVersion.of(5,0,0)),
						
		new Keyword("$allElementsTrue","operator",descriptionDocument("Returns true if no element of a set evaluates to false, otherwise, returns false. Accepts a single argument expression.")),
		new Keyword("$anyElementTrue","operator",descriptionDocument("Returns true if any elements of a set evaluate to true; otherwise, returns false. Accepts a single argument expression.")),
		new Keyword("$setDifference","operator",descriptionDocument("Returns a set with elements that appear in the first set but not in the second set; i.e. performs a relative complement of the second set relative to the first. Accepts exactly two argument expressions.")),
		new Keyword("$setEquals","operator",descriptionDocument("Returns true if the input sets have the same distinct elements. Accepts two or more argument expressions.")),
		new Keyword("$setIntersection","operator",descriptionDocument("Returns a set with elements that appear in all of the input sets. Accepts any number of argument expressions.")),
		new Keyword("$setIsSubset","operator",descriptionDocument("Returns true if all elements of the first set appear in the second set, including when the first set equals the second set; i.e. not a strict subset. Accepts exactly two argument expressions.")),
		new Keyword("$setUnion","operator",descriptionDocument("Returns a set with elements that appear in any of the input sets.")),
	
		new Keyword("$tsIncrement","operator",descriptionDocument("Returns the incrementing ordinal from a timestamp as a long.")).since(ServerVersion.of(5,1,0)),
		new Keyword("$tsSecond","operator",descriptionDocument("Returns the seconds from a timestamp as a long.")).since(ServerVersion.of(5,1,0)),
						
		new Keyword("$concat","operator",descriptionDocument("Concatenates any number of strings.")),
		new Keyword("$indexOfBytes","operator",descriptionDocument("Searches a string for an occurrence of a substring and returns the UTF-8 byte index of the first occurrence. If the substring is not found, returns -1.")).since(ServerVersion.of(3,4,0)),
		new Keyword("$indexOfCP","operator",descriptionDocument("Searches a string for an occurrence of a substring and returns the UTF-8 code point index of the first occurrence. If the substring is not found, returns -1.")).since(ServerVersion.of(3,4,0)),
		new Keyword("$ltrim","operator",descriptionDocument("Removes whitespace or the specified characters from the beginning of a string.")).since(ServerVersion.of(4,0,0)),
		new Keyword("$regexFind","operator",descriptionDocument("Applies a regular expression (regex) to a string and returns information on the first matched substring.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$regexFindAll","operator",descriptionDocument("Applies a regular expression (regex) to a string and returns information on the all matched substrings.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$regexMatch","operator",descriptionDocument("Applies a regular expression (regex) to a string and returns a boolean that indicates if a match is found or not.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$replaceOne","operator",descriptionDocument("Replaces the first instance of a matched string in a given input.")).since(ServerVersion.of(4,4,0)),
		new Keyword("$replaceAll","operator",descriptionDocument("Replaces all instances of a matched string in a given input.")).since(ServerVersion.of(4,4,0)),
		new Keyword("$rtrim","operator",descriptionDocument("Removes whitespace or the specified characters from the end of a string.")).since(ServerVersion.of(4,0,0)),
		new Keyword("$split","operator",descriptionDocument("Splits a string into substrings based on a delimiter. Returns an array of substrings. If the delimiter is not found within the string, returns an array containing the original string.")).since(ServerVersion.of(3,4,0)),
		new Keyword("$strLenBytes","operator",descriptionDocument("Returns the number of UTF-8 encoded bytes in a string.")).since(ServerVersion.of(3,4,0)),
		new Keyword("$strLenCP","operator",descriptionDocument("Returns the number of UTF-8 code points in a string.")).since(ServerVersion.of(3,4,0)),
		new Keyword("$strcasecmp","operator",descriptionDocument("Performs case-insensitive string comparison and returns: 0 if two strings are equivalent, 1 if the first string is greater than the second, and -1 if the first string is less than the second.")),
		new Keyword("$substr","operator",descriptionDocument("Deprecated. Use $substrBytes or $substrCP.")),
		new Keyword("$substrBytes","operator",descriptionDocument("Returns the substring of a string. Starts with the character at the specified UTF-8 byte index (zero-based) in the string and continues for the specified number of bytes.")).since(ServerVersion.of(3,4,0)),
		new Keyword("$substrCP","operator",descriptionDocument("Returns the substring of a string. Starts with the character at the specified UTF-8 code point (CP) index (zero-based) in the string and continues for the number of code points specified.")).since(ServerVersion.of(3,4,0)),
		new Keyword("$toLower","operator",descriptionDocument("Converts a string to lowercase. Accepts a single argument expression.")),
		new Keyword("$toString","operator",descriptionDocument("Converts value to a string.")).since(ServerVersion.of(4,0,0)),

		new Keyword("$trim","operator",descriptionDocument("Removes whitespace or the specified characters from the beginning and end of a string.")).since(ServerVersion.of(4,0,0)),
		new Keyword("$toUpper","operator",descriptionDocument("Converts a string to uppercase. Accepts a single argument expression.")),

		new Keyword("$meta","operator",descriptionDocument("Access available per-document metadata related to the aggregation operation.")),

		new Keyword("$sin","operator",descriptionDocument("Returns the sine of a value that is measured in radians.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$cos","operator",descriptionDocument("Returns the cosine of a value that is measured in radians.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$tan","operator",descriptionDocument("Returns the tangent of a value that is measured in radians.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$asin","operator",descriptionDocument("Returns the inverse sin (arc sine) of a value in radians.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$acos","operator",descriptionDocument("Returns the inverse cosine (arc cosine) of a value in radians.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$atan","operator",descriptionDocument("Returns the inverse tangent (arc tangent) of a value in radians.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$atan2","operator",descriptionDocument("Returns the inverse tangent (arc tangent) of y / x in radians, where y and x are the first and second values passed to the expression respectively.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$asinh","operator",descriptionDocument("Returns the inverse hyperbolic sine (hyperbolic arc sine) of a value in radians.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$acosh","operator",descriptionDocument("Returns the inverse hyperbolic cosine (hyperbolic arc cosine) of a value in radians.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$atanh","operator",descriptionDocument("Returns the inverse hyperbolic tangent (hyperbolic arc tangent) of a value in radians.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$sinh","operator",descriptionDocument("Returns the hyperbolic sine of a value that is measured in radians.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$cosh","operator",descriptionDocument("Returns the hyperbolic cosine of a value that is measured in radians.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$tanh","operator",descriptionDocument("Returns the hyperbolic tangent of a value that is measured in radians.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$degreesToRadians","operator",descriptionDocument("Converts a value from degrees to radians.")).since(ServerVersion.of(4,2,0)),
		new Keyword("$radiansToDegrees","operator",descriptionDocument("Converts a value from radians to degrees.")).since(ServerVersion.of(4,2,0)),
		
		new Keyword("$convert","operator",descriptionDocument("Converts a value to a specified type.")).since(ServerVersion.of(4,0,0)),
		new Keyword("$isNumber","operator",descriptionDocument("Returns boolean true if the specified expression resolves to an integer, decimal, double, or long.\n"+
			"Returns boolean false if the expression resolves to any other BSON type, null, or a missing field.")).since(ServerVersion.of(4,4,0)),
		new Keyword("$toBool","operator",descriptionDocument("Converts value to a boolean.")).since(ServerVersion.of(4,0,0)),
		new Keyword("$toDecimal","operator",descriptionDocument("Converts value to a Decimal128.")).since(ServerVersion.of(4,0,0)),
		new Keyword("$toDouble","operator",descriptionDocument("Converts value to a double.")).since(ServerVersion.of(4,0,0)),
		new Keyword("$toInt","operator",descriptionDocument("Converts value to an integer.")).since(ServerVersion.of(4,0,0)),
		new Keyword("$toLong","operator",descriptionDocument("Converts value to a long.")).since(ServerVersion.of(4,0,0)),
		new Keyword("$toObjectId","operator",descriptionDocument("Converts value to an ObjectId.")).since(ServerVersion.of(4,0,0)),
		new Keyword("$type","operator",descriptionDocument("Returns a string that specifies the BSON type of the argument.")).since(ServerVersion.of(3,4,0)),
		
		new Keyword("$accumulator","operator",descriptionDocument("Returns the result of a user-defined accumulator function.")).since(ServerVersion.of(4,4,0)),
		new Keyword("$addToSet","operator",descriptionDocument("Returns an array of unique expression values for each group. Order of the array elements is undefined.")),
		new Keyword("$avg","operator",descriptionDocument("Returns an average of numerical values. Ignores non-numeric values.")),
		new Keyword("$count","operator",descriptionDocument("Returns the number of documents in a group.")),
		new Keyword("$first","operator",descriptionDocument("Returns a value from the first document for each group. Order is only defined if the documents are sorted.")).since(ServerVersion.of(4,4,0)),
		new Keyword("$last","operator",descriptionDocument("Returns a value from the last document for each group. Order is only defined if the documents are sorted.")).since(ServerVersion.of(4,4,0)),
		new Keyword("$max","operator",descriptionDocument("Returns the highest expression value for each group.")),
		new Keyword("$mergeObjects","operator",descriptionDocument("Returns a document created by combining the input documents for each group.")).since(ServerVersion.of(3,6,0)),
		new Keyword("$min","operator",descriptionDocument("Returns the lowest expression value for each group.")),
		new Keyword("$push","operator",descriptionDocument("Returns an array of expression values for documents in each group.")),
		new Keyword("$stdDevPop","operator",descriptionDocument("Returns the population standard deviation of the input values.")),
		new Keyword("$stdDevSamp","operator",descriptionDocument("Returns the sample standard deviation of the input values.")),
		new Keyword("$sum","operator",descriptionDocument("Returns a sum of numerical values. Ignores non-numeric values.")),
		new Keyword("$bottom","operator",descriptionDocument("Returns the bottom element within a group according to the specified sort order."))
		.since(ServerVersion.of(5,2,0)),
		new Keyword("$bottomN","operator",descriptionDocument("Returns an aggregation of the bottom n fields within a group, according to the specified sort order."))
		.since(ServerVersion.of(5,2,0)),
		new Keyword("$firstN","operator",descriptionDocument("Returns an aggregation of the first n elements within a group. Only meaningful when documents are in a defined order.\n\n\n"+
			"When used as an 'array operator', returns a specified number of elements from the beginning of an array."))
		.since(ServerVersion.of(5,2,0)),
		new Keyword("$lastN","operator",descriptionDocument("Returns an aggregation of the last n elements within a group. Only meaningful when documents are in a defined order.\n\n\n"+
			"When used as an 'array operator', returns a specified number of elements from the end of an array."))
		.since(ServerVersion.of(5,2,0)),
		new Keyword("$maxN","operator",descriptionDocument("Returns an aggregation of the n maximum valued elements in a group.\n\n\n"+
			"When used as an 'array operator', returns the n largest values in an array."))
		.since(ServerVersion.of(5,2,0)),
		new Keyword("$top","operator",descriptionDocument("Returns the top element within a group according to the specified sort order."))
		.since(ServerVersion.of(5,2,0)),
		new Keyword("$topN","operator",descriptionDocument("Returns an aggregation of the top n fields within a group, according to the specified sort order."))
		.since(ServerVersion.of(5,2,0)),
		new Keyword("$median","operator",descriptionDocument("Returns an approximation of the median, the 50th percentile, as a scalar value."))
		.since(ServerVersion.of(7,0,0)),
		new Keyword("$percentile","operator",descriptionDocument("Returns an array of scalar values that correspond to specified percentile values."))
		.since(ServerVersion.of(7,0,0)),

		new Keyword("$let","operator",descriptionDocument("Defines variables for use within the scope of a subexpression and returns the result of the subexpression. Accepts named parameters. Accepts any number of argument expressions.")),
		
		new Keyword("$covariancePop","operator",descriptionDocument("Returns the population covariance of two numeric expressions.")).since(ServerVersion.of(5,0,0)),
		new Keyword("$covarianceSamp","operator",descriptionDocument("Returns the sample covariance of two numeric expressions.")).since(ServerVersion.of(5,0,0)),
		new Keyword("$denseRank","operator",descriptionDocument("Returns the document position (known as the rank) relative to other documents in the $setWindowFields stage partition. There are no gaps in the ranks. Ties receive the same rank.")).since(ServerVersion.of(5,0,0)),
		new Keyword("$derivative","operator",descriptionDocument("Returns the average rate of change within the specified window.")).since(ServerVersion.of(5,0,0)),
		new Keyword("$documentNumber","operator",descriptionDocument("Returns the position of a document (known as the document number) in the $setWindowFields stage partition. Ties result in different adjacent document numbers.")).since(ServerVersion.of(5,0,0)),
		new Keyword("$expMovingAvg","operator",descriptionDocument("Returns the exponential moving average for the numeric expression.")).since(ServerVersion.of(5,0,0)),
		new Keyword("$integral","operator",descriptionDocument("Returns the approximation of the area under a curve.")).since(ServerVersion.of(5,0,0)),
		new Keyword("$linearFill","operator",descriptionDocument("Fills null and missing fields in a window using linear interpolation based on surrounding field values.")).since(ServerVersion.of(5,3,0)),
		new Keyword("$locf","operator",descriptionDocument("Last observation carried forward. Sets values for null and missing fields in a window to the last non-null value for the field.")).since(ServerVersion.of(5,3,0)),
		new Keyword("$minN","operator",descriptionDocument("Returns an aggregation of the n minimum valued elements in a group.\n\n\n"+
			"When used as an array operator, returns the n smallest values in an array"))
		.since(ServerVersion.of(5,2,0)),
		new Keyword("$rank","operator",descriptionDocument("Returns the document position (known as the rank) relative to other documents in the $setWindowFields stage partition.")).since(ServerVersion.of(5,0,0)),
		new Keyword("$shift","operator",descriptionDocument("Returns the value from an expression applied to a document in a specified position relative to the current document in the $setWindowFields stage partition.")).since(ServerVersion.of(5,0,0)),

		new Keyword("$comment","operator",descriptionDocument("Adds a comment to the query to identify queries in the database profiler output.")),
		new Keyword("$explain","operator",descriptionDocument("Forces MongoDB to report on query execution plans. See explain().")),
		new Keyword("$hint","operator",descriptionDocument("Forces MongoDB to use a specific index. See hint()")),
		new Keyword("$maxScan","operator",descriptionDocument("Limits the number of documents scanned.")),
		new Keyword("$max","operator",descriptionDocument("Specifies an exclusive upper limit for the index to use in a query. See max().")),
		new Keyword("$maxTimeMS","operator",descriptionDocument("Specifies a cumulative time limit in milliseconds for processing operations on a cursor. See maxTimeMS().")),
		new Keyword("$min","operator",descriptionDocument("Specifies an inclusive lower limit for the index to use in a query. See min().")),
		new Keyword("$orderby","operator",descriptionDocument("Returns a cursor with documents sorted according to a sort specification. See sort().")),
		new Keyword("$query","operator",descriptionDocument("Wraps a query document.")),
		new Keyword("$returnKey","operator",descriptionDocument("Forces the cursor to only return fields included in the index.")),
		new Keyword("$showDiskLoc","operator",descriptionDocument("Modifies the documents returned to include references to the on-disk location of each document.")),
		new Keyword("$natural","operator",descriptionDocument("A special sort order that orders documents using the order of documents on disk.")).addContext("sort-query-operator")
	);


	/**
	 * Static completion data: date hashtags and, for each shell object type, the types a method call
	 * may yield. Every map here is built with ImmutableMap.Builder, which throws on a duplicate key at
	 * build(), so a key repeated inside any nested builder makes loading this class fail. Result types
	 * link back to outer keys: "query-cursor" methods return "query-cursor" and "getSiblingDB" returns
	 * "database", so chains are cyclic and any walk over them must not rely on reaching an end. Types
	 * such as "prettyable", "command-cursor", "planCache" and "bulk_find_upsert" have no outer entry,
	 * so a lookup of their methods finds nothing and completion stops there.
	 */
	/**
	 * ImmutableList keeps this order and rejects null entries. Plain "last"/"next" tags mean
	 * rolling spans measured from now or today, while the "cal" tags align to calendar boundaries.
	 * "#thisweek", "#thismonth" and "#thisyear" carry the same descriptions as their "cal" forms,
	 * so they act as aliases. Edit each pair together so the texts stay in step.
	 */
	public static final ImmutableList<Keyword> HASHTAGS = ImmutableList.of(
			new Keyword("#nexthour", "hashtag", descriptionDocument("Within the next hour.")),
			new Keyword("#lasthour", "hashtag", descriptionDocument("Within the last hour.")),
			new Keyword("#nextminute", "hashtag", descriptionDocument("Within the next minute.")),
			new Keyword("#lastminute", "hashtag", descriptionDocument("Within the last minute.")),
			new Keyword("#uptonow", "hashtag", descriptionDocument("Any time before now (in the past).")),
			new Keyword("#fromnow", "hashtag", descriptionDocument("Any time from now (in the future).")),
			new Keyword("#aftertoday", "hashtag", descriptionDocument("Any time after today.")),
			new Keyword("#beforetoday", "hashtag", descriptionDocument("Any time before today.")),
			new Keyword("#today", "hashtag", descriptionDocument("Any time today.")),
			new Keyword("#tomorrow", "hashtag", descriptionDocument("Any time tomorrow.")),
			new Keyword("#yesterday", "hashtag", descriptionDocument("Any time yesterday.")),
			new Keyword("#lastweek", "hashtag", descriptionDocument("The last seven days.")),
			new Keyword("#lastcalweek", "hashtag", descriptionDocument("The calendar week before the current calendar week.")),
			new Keyword("#nextweek", "hashtag", descriptionDocument("The next week (the rest of today plus the next 7 calendar days).")),
			new Keyword("#nextcalweek", "hashtag", descriptionDocument("The next calendar week following the current calendar week.")),
			new Keyword("#thisweek", "hashtag", descriptionDocument("The current calendar week (Monday to Sunday).")),
			new Keyword("#thiscalweek", "hashtag", descriptionDocument("The current calendar week (Monday to Sunday).")),
			new Keyword("#lastmonth", "hashtag", descriptionDocument("The last month leading up to and including the start of today until now.")),
			new Keyword("#lastcalmonth", "hashtag", descriptionDocument("The last calendar month before the current month.")),
			new Keyword("#nextmonth", "hashtag", descriptionDocument("The next month from today including the rest of today.")),
			new Keyword("#nextcalmonth", "hashtag", descriptionDocument("The next calendar month following the current month.")),
			new Keyword("#thismonth", "hashtag", descriptionDocument("The current calendar month.")),
			new Keyword("#thiscalmonth", "hashtag", descriptionDocument("The current calendar month.")),
			new Keyword("#lastyear", "hashtag", descriptionDocument("The last year up to and including the start of today until now.")),
			new Keyword("#lastcalyear", "hashtag", descriptionDocument("The last calendar year before this year.")),
			new Keyword("#nextyear", "hashtag", descriptionDocument("The next year from now including the rest of today.")),
			new Keyword("#nextcalyear", "hashtag", descriptionDocument("The next calendar year after this year.")),
			new Keyword("#thisyear", "hashtag", descriptionDocument("The current calendar year.")),
			new Keyword("#thiscalyear", "hashtag", descriptionDocument("The current calendar year.")));

	/**
	 * For each shell object type, maps a method name to the object types its result may have.
	 */
	public static final ImmutableMap<String, ImmutableMap<String, Set<String>>> MONGO_SHELL_COMPLETIONS = ImmutableMap
			.<String, ImmutableMap<String, Set<String>>>builder()
			.put("collection", ImmutableMap.<String, Set<String>>builder()
					.put("find", ImmutableSet.of("query-cursor", "prettyable"))
					.put("aggregate", ImmutableSet.of("command-cursor", "prettyable"))
					.put("explain", ImmutableSet.of("collection_explain"))
					.put("getPlanCache", ImmutableSet.of("planCache"))
					.put("initializeOrderedBulkOp", ImmutableSet.of("bulk"))
					.put("initializeUnorderedBulkOp", ImmutableSet.of("bulk"))
					.build())
			.put("query-cursor", ImmutableMap.<String, Set<String>>builder()
					.put("_addSpecial", ImmutableSet.of("query-cursor", "prettyable"))
					.put("addOption", ImmutableSet.of("query-cursor", "prettyable"))
					.put("batchSize", ImmutableSet.of("query-cursor", "prettyable"))
					.put("collation", ImmutableSet.of("query-cursor", "prettyable"))
					.put("hint", ImmutableSet.of("query-cursor", "prettyable"))
					.put("limit", ImmutableSet.of("query-cursor", "prettyable"))
					.put("max", ImmutableSet.of("query-cursor", "prettyable"))
					.put("maxScan", ImmutableSet.of("query-cursor", "prettyable"))
					.put("maxTimeMS", ImmutableSet.of("query-cursor", "prettyable"))
					.put("min", ImmutableSet.of("query-cursor", "prettyable"))
					.put("noCursorTimeout", ImmutableSet.of("query-cursor", "prettyable"))
					.put("readConcern", ImmutableSet.of("query-cursor", "prettyable"))
					.put("readPref", ImmutableSet.of("query-cursor", "prettyable"))
					.put("returnKey", ImmutableSet.of("query-cursor", "prettyable"))
					.put("showDiskLoc", ImmutableSet.of("query-cursor", "prettyable"))
					.put("showRecordId", ImmutableSet.of("query-cursor", "prettyable"))
					.put("skip", ImmutableSet.of("query-cursor", "prettyable"))
					.put("snapshot", ImmutableSet.of("query-cursor", "prettyable"))
					.put("sort", ImmutableSet.of("query-cursor", "prettyable"))
					.put("pretty", ImmutableSet.of("query-cursor", "prettyable"))
					.put("tailable", ImmutableSet.of("query-cursor", "prettyable"))
					.put("allowPartialResults", ImmutableSet.of("query-cursor", "prettyable"))
					.put("allowDiskUse", ImmutableSet.of("query-cursor", "prettyable"))
					.build())
			.put("bulk", ImmutableMap.<String, Set<String>>builder()
					.put("find", ImmutableSet.of("bulk_find"))
					.build())
			.put("bulk_find", ImmutableMap.<String, Set<String>>builder()
					.put("upsert", ImmutableSet.of("bulk_find_upsert"))
					.build())
			.put("database", ImmutableMap.<String, Set<String>>builder()
					.put("getMongo", ImmutableSet.of("connection"))
					.put("getSiblingDB", ImmutableSet.of("database"))
					.put("getSisterDB", ImmutableSet.of("database"))
					.put("getCollection", ImmutableSet.of("collection"))
					.build())
			.put("connection", ImmutableMap.<String, Set<String>>builder()
					.put("getDB", ImmutableSet.of("database"))
					.build())
			.build();

	// Completion entries with documentation for the methods of the shell's db object.
	public static final ImmutableList methodDocs = ImmutableList.of(
			new Keyword("aggregate", "function", "aggregate(pipeline, options?)", "aggregate([{|}])", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.aggregate/",
					SectionType.DESCRIPTION,
					"Runs a specified admin/diagnostic pipeline which does not require an underlying collection.",
					SectionType.DESCRIPTION,
					"The pipeline parameter is an array of stages to execute. It must start with a compatible stage that does not require an underlying collection, such as $currentOp or $listLocalSessions.",
					SectionType.DESCRIPTION,
					"The following example runs a pipeline with two stages. The first stage runs the $currentOp operation and the second stage filters the results of that operation.",
					SectionType.EXAMPLE,
					"use admin\n" +
							"db.aggregate([\n" +
							"{ $currentOp : { allUsers: true, idleConnections: true } },\n" +
							"{ $match : { shard: \"shard01\" } }\n" +
							"])"
			)).since(ServerVersion.of(3, 6, 0), null),
			new Keyword("cloneCollection", "function", "cloneCollection(from, collection, query?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.cloneCollection/",
					SectionType.DESCRIPTION,
					"Removed in MongoDB 4.4",
					SectionType.DESCRIPTION,
					"Copies data directly between MongoDB instances.",
					SectionType.DESCRIPTION,
					"mongos does not support db.cloneCollection(). db.cloneCollection() cannot be used if the from server has authorization enabled.",
					SectionType.DESCRIPTION,
					"This operation copies the profiles collection from the users database on the server at mongodb.example.net. The operation only copies documents that satisfy the query { 'active' : true }.",
					SectionType.EXAMPLE,
					"db.cloneCollection('mongodb.example.net:27017', 'users.profile',\n" +
							"                    { 'active' : true } )"
			)).onlyFor(new ProductTag[]{ProductTag.MONGO}).removedIn(ServerVersion.of(4, 4, 0), null),
			new Keyword("cloneDatabase", "function", "cloneDatabase(hostname)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.cloneDatabase/",
					SectionType.DESCRIPTION,
					"Copies a remote database to the current database. The command assumes that the remote database has the same name as the current database.",
					SectionType.DESCRIPTION,
					"To clone a database named importdb on a host named hostname, issue the following:",
					SectionType.EXAMPLE,
					"use importdb\n" +
							"db.cloneDatabase(\"hostname\")"
			)).onlyFor(new ProductTag[]{ProductTag.MONGO}).removedIn(ServerVersion.of(4, 2, 0), null),
			new Keyword("commandHelp", "function", "commandHelp(command)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.commandHelp/",
					SectionType.DESCRIPTION,
					"Displays help text for the specified database command."
			)),
			new Keyword("copyDatabase", "function", "copyDatabase(fromdb, todb, fromhost?, username?, password?, mechanism?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.copyDatabase/",
					SectionType.DESCRIPTION,
					"Copies a database either from one mongod instance to the current mongod instance or within the current mongod.",
					SectionType.DESCRIPTION,
					"The following operation copies a database named records into a database named archive_records:",
					SectionType.EXAMPLE,
					"db.copyDatabase('records', 'archive_records')"
			)).onlyFor(new ProductTag[]{ProductTag.MONGO}).removedIn(ServerVersion.of(4, 2, 0), null),
			new Keyword("createCollection", "function", "createCollection(name, options?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.createCollection/",
					SectionType.DESCRIPTION,
					"Because MongoDB creates a collection implicitly when the collection is first referenced in a command, this method is used primarily for creating new collections that use specific options. For example, you use db.createCollection() to create a capped collection, or to create a new collection that uses document validation.",
					SectionType.DESCRIPTION,
					"This command creates a collection named log with a maximum size of 5 megabytes and a maximum of 5000 documents.",
					SectionType.EXAMPLE,
					"db.createCollection(\"log\", { capped : true, size : 5242880, max : 5000 } )",
					SectionType.DESCRIPTION,
					"The following example creates a contacts collection with a validator that specifies that inserted or updated documents should match at least one of three following conditions:",
					SectionType.EXAMPLE,
					"db.createCollection( \"contacts\",\n" +
							"{  validator: { $or:\n" +
							"    [\n" +
							"      { phone: { $type: \"string\" } },\n" +
							"      { email: { $regex: /@mongodb\\.com$/ } },\n" +
							"      { status: { $in: [ \"Unknown\", \"Incomplete\" ] } }\n" +
							"    ]\n" +
							"  }\n" +
							"})"
			)),
			new Keyword("createView", "function", "createView(view, source, pipeline, options?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.createView/",
					SectionType.DESCRIPTION,
					"Creates a view as the result of the applying the specified aggregation pipeline to the source collection or view. Views act as read-only collections, and are computed on demand during read operations. MongoDB executes read operations on views as part of the underlying aggregation pipeline.",
					SectionType.DESCRIPTION,
					"The following operation creates a managementRatings view with the _id, feedback.management, and department fields:",
					SectionType.EXAMPLE,
					"db.createView(\n" +
							"  \"managementRatings\",\n" +
							"  \"survey\",\n" +
							"  [ { $project: {\n" +
							"    management: \"$feedback.management\",\n" +
							"    department: 1  } } ]\n" +
							")"
			)),
			new Keyword("currentOp", "function", "currentOp(operations?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.currentOp/",
					SectionType.DESCRIPTION,
					"Returns a document that contains information on in-progress operations for the database instance.",
					SectionType.DESCRIPTION,
					"The following example returns information on all write operations that are waiting for a lock:",
					SectionType.EXAMPLE,
					"db.currentOp({\n" +
							"  \"waitingForLock\" : true,\n" +
							"  $or: [\n" +
							"    { \"op\" : { \"$in\" : [ \"insert\", \"update\", \"remove\" ] } },\n" +
							"    { \"query.findandmodify\": { $exists: true } }\n" +
							"  ]\n" +
							"})",
					SectionType.DESCRIPTION,
					"The following example returns information on all active operations for database db1 that have been running longer than 3 seconds:",
					SectionType.EXAMPLE,
					"db.currentOp({\n" +
							"  \"active\" : true,\n" +
							"  \"secs_running\" : { \"$gt\" : 3 },\n" +
							"  \"ns\" : /^db1\\./\n" +
							"})"
			)).since(null, ServerVersion.of(0, 2, 2)),
			new Keyword("disableFreeMonitoring", "function", "disableFreeMonitoring()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.disableFreeMonitoring/",
					SectionType.DESCRIPTION,
					"Disables free Cloud monitoring.",
					SectionType.DESCRIPTION,
					"To run db.disableFreeMonitoring(), you must have specified --enableFreeMonitoring command-line option or cloud.monitoring.free.state configuration file set to runtime.\n" +
							"Otherwise, you can only enable or disable at startup."
			)).since(ServerVersion.of(4, 0, 0), ServerVersion.of(0, 2, 2)),
			new Keyword("dropDatabase", "function", "dropDatabase(writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.dropDatabase/",
					SectionType.DESCRIPTION,
					"Removes the current database, deleting the associated data files.",
					SectionType.DESCRIPTION,
					"WARNING\n" +
							"  This command obtains a global write lock and will block other operations until it has completed.",
					SectionType.DESCRIPTION,
					"The following example in the MongoDB Shell uses the use <database> operation to switch the current database to the temp database and then uses the db.dropDatabase() method to drops the temp database:",
					SectionType.EXAMPLE,
					"use temp\n" +
							"db.dropDatabase()"
			)),
			new Keyword("enableFreeMonitoring", "function", "enableFreeMonitoring()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.enableFreeMonitoring/",
					SectionType.DESCRIPTION,
					"Enables free monitoring for standalones and replica sets and returns the free monitoring status.",
					SectionType.DESCRIPTION,
					"To run db.enableFreeMonitoring(), you must have specified --enableFreeMonitoring command-line option or cloud.monitoring.free.state configuration file set to runtime.\n" +
							"Otherwise, you can only enable or disable at startup."
			)).since(ServerVersion.of(4, 0, 0), null),
			new Keyword("eval", "function", "eval(function, arguments?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.eval/",
					SectionType.DESCRIPTION,
					"Provides the ability to run JavaScript code on the MongoDB server.",
					SectionType.DESCRIPTION,
					"The following is an example of the db.eval() method:",
					SectionType.EXAMPLE,
					"db.eval( function(name, incAmount) {\n" +
							"  var doc = db.myCollection.findOne( { name : name } );\n\n" +
							"  doc = doc || { name : name , num : 0 , total : 0 , avg : 0 };\n\n" +
							"   doc.num++;\n" +
							"   doc.total += incAmount;\n" +
							"   doc.avg = doc.total / doc.num;\n\n" +
							"  db.myCollection.insert( doc );\n" +
							"  return doc;\n" +
							"}, \"eliot\", 5 );"
			)),
			new Keyword("fsyncLock", "function", "fsyncLock()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.fsyncLock/",
					SectionType.DESCRIPTION,
					"Forces the mongod to flush all pending write operations to disk and locks the entire mongod instance to prevent additional writes until the user releases the lock with the db.fsyncUnlock() command.",
					SectionType.DESCRIPTION,
					"db.fsyncLock() is an administrative command."
			)),
			new Keyword("fsyncUnlock", "function", "fsyncUnlock()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.fsyncUnlock/",
					SectionType.DESCRIPTION,
					"Unlocks a mongod instance to allow writes and reverses the operation of a db.fsyncLock() operation. Typically you will use db.fsyncUnlock() following a database backup operation.",
					SectionType.DESCRIPTION,
					"db.fsyncUnlock() is an administrative operation."
			)),
			new Keyword("getCollection", "function", "getCollection(name)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getCollection/",
					SectionType.DESCRIPTION,
					"Returns a collection object that is functionally equivalent to using the db.<collectionName> syntax. The method is useful for a collection whose name might interact with the shell itself, such as names that begin with _ or that match a database shell method.",
					SectionType.DESCRIPTION,
					"The following example uses db.getCollection() to access the auth collection and insert a document into it.",
					SectionType.EXAMPLE,
					"var authColl = db.getCollection(\"auth\")\n\n" +
							"authColl.insertOne({\n" +
							"  usrName : \"John Doe\",\n" +
							"  usrDept : \"Sales\",\n" +
							"  usrTitle : \"Executive Account Manager\",\n" +
							"  authLevel : 4,\n" +
							"  authDept : [ \"Sales\", \"Customers\"]\n" +
							"})"
			)),
			new Keyword("getCollectionInfos", "function", "getCollectionInfos(filter?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getCollectionInfos/",
					SectionType.DESCRIPTION,
					"Returns an array of documents with collection information, i.e. collection name and options, for the current database.",
					SectionType.DESCRIPTION,
					"The following returns information for all collections in the example database:",
					SectionType.EXAMPLE,
					"use example\n" +
							"db.getCollectionInfos()",
					SectionType.DESCRIPTION,
					"To request collection information for a specific collection, specify the collection name when calling the method, as in the following:",
					SectionType.EXAMPLE,
					"use example\n" +
							"db.getCollectionInfos( { name: \"restaurants\" } )"
			)),
			new Keyword("getCollectionNames", "function", "getCollectionNames()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getCollectionNames/",
					SectionType.DESCRIPTION,
					"Returns an array containing the names of all collections in the current database.",
					SectionType.DESCRIPTION,
					"The following returns the names of all collections in the records database:",
					SectionType.EXAMPLE,
					"use records\n" +
							"db.getCollectionNames()"
			)),
			new Keyword("getFreeMonitoringStatus", "function", "getFreeMonitoringStatus()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getFreeMonitoringStatus/",
					SectionType.DESCRIPTION,
					"Returns information on free monitoring status.",
					SectionType.DESCRIPTION,
					"The following returns a document with information on free monitoring status",
					SectionType.EXAMPLE,
					"db.getFreeMonitoringStatus()"
			)).since(ServerVersion.of(4, 0, 0), null),
			new Keyword("getLastError", "function", "getLastError(w?, wtimeout?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getLastError/",
					SectionType.DESCRIPTION,
					"Specifies the level of write concern for confirming the success of previous write operation issued over the same connection and returns the error string for that operation.",
					SectionType.DESCRIPTION,
					"When using db.getLastError(), clients must issue the db.getLastError() on the same connection as the write operation they wish to confirm.",
					SectionType.DESCRIPTION,
					"The following example issues a db.getLastError() operation that verifies that the preceding write operation, issued over the same connection, has propagated to at least two members of the replica set.",
					SectionType.EXAMPLE,
					"db.getLastError(2)"
			)).since(null, ServerVersion.of(0, 3, 1)),
			new Keyword("getLastErrorObj", "function", "getLastErrorObj(w?, wtimeout?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getLastErrorObj/",
					SectionType.DESCRIPTION,
					"Specifies the level of write concern for confirming the success of previous write operation issued over the same connection and returns the document for that operation.",
					SectionType.DESCRIPTION,
					"When using db.getLastErrorObj(), clients must issue the db.getLastErrorObj() on the same connection as the write operation they wish to confirm.",
					SectionType.DESCRIPTION,
					"The following example issues a db.getLastErrorObj() operation that verifies that the preceding write operation, issued over the same connection, has propagated to at least two members of the replica set.",
					SectionType.EXAMPLE,
					"db.getLastErrorObj(2)"
			)).since(null, ServerVersion.of(0, 3, 1)),
			new Keyword("getLogComponents", "function", "getLogComponents()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getLogComponents/",
					SectionType.DESCRIPTION,
					"Returns the current verbosity settings. The verbosity settings determine the amount of Log Messages that MongoDB produces for each log message component."
			)),
			new Keyword("getMongo", "function", "getMongo()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getMongo/",
					SectionType.DESCRIPTION,
					"Returns the current database connection."
			)),
			new Keyword("getName", "function", "getName()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getName/",
					SectionType.DESCRIPTION,
					"Returns the current database name."
			)),
			new Keyword("getPrevError", "function", "getPrevError()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getPrevError/",
					SectionType.DESCRIPTION,
					"Removed in MongoDB 4.2",
					SectionType.DESCRIPTION,
					"This output reports all errors since the last time the database received a resetError (also db.resetError()) command."
			)).onlyFor(new ProductTag[]{ProductTag.MONGO}).removedIn(ServerVersion.of(4, 2, 0), null),
			new Keyword("getProfilingLevel", "function", "getProfilingLevel()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getProfilingLevel/",
					SectionType.DESCRIPTION,
					"This method provides a wrapper around the database command \u201cprofile\u201d and returns the current profiling level.",
					SectionType.DESCRIPTION,
					"Deprecated since version 1.8.4: Use db.getProfilingStatus() for related functionality."
			)),
			new Keyword("getProfilingStatus", "function", "getProfilingStatus()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getProfilingStatus/",
					SectionType.DESCRIPTION,
					"Returns the current profile level and slowOpThresholdMs setting."
			)),
			new Keyword("getReplicationInfo", "function", "getReplicationInfo()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getReplicationInfo/",
					SectionType.DESCRIPTION,
					"Returns a document with the status of the replica set, using data polled from the oplog. Use this output when diagnosing issues with replication."
			)).since(null, ServerVersion.of(0, 5, 0)),
			new Keyword("getSiblingDB", "function", "getSiblingDB(database)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getSiblingDB/",
					SectionType.DESCRIPTION,
					"Used to return another database without modifying the db variable in the shell environment.",
					SectionType.DESCRIPTION,
					"You can use db.getSiblingDB() as an alternative to the use <database> helper. This is particularly useful when writing scripts using the MongoDB Shell where the use helper is not available. Consider the following sequence of operations:",
					SectionType.EXAMPLE,
					"db = db.getSiblingDB('users')\n" +
							"db.active.count()",
					SectionType.DESCRIPTION,
					"This operation sets the db object to point to the database named users, and then returns a count of the collection named active. You can create multiple db objects, that refer to different databases, as in the following sequence of operations:",
					SectionType.EXAMPLE,
					"users = db.getSiblingDB('users')\n" +
							"records = db.getSiblingDB('records')\n\n" +
							"users.active.count()\n" +
							"users.active.findOne()\n\n" +
							"records.requests.count()\n" +
							"records.requests.findOne()"
			)),
			new Keyword("hello", "function", "hello()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.hello/",
					SectionType.DESCRIPTION,
					"Returns a document that describes the role of the mongod instance."
			)).since(ServerVersion.of(3, 6, 21), ServerVersion.of(0, 12, 1)),
			new Keyword("help", "function", "help()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.help/",
					SectionType.DESCRIPTION,
					"Returns text output listing common methods on the db object."
			)),
			new Keyword("hostInfo", "function", "hostInfo()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.hostInfo/",
					SectionType.DESCRIPTION,
					"Returns a document with information about the underlying system that the mongod or mongos runs on. Some of the returned fields are only included on some platforms."
			)),
			new Keyword("isMaster", "function", "isMaster()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.isMaster/",
					SectionType.DESCRIPTION,
					"Returns a document that describes the role of the mongod instance.",
					SectionType.DESCRIPTION,
					"If the mongod is a member of a replica set, then the ismaster and secondary fields report if the instance is the primary or if it is a secondary member of the replica set."
			)).since(null, ServerVersion.of(0, 5, 0)),
			new Keyword("killOp", "function", "killOp(opid)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.killOp/",
					SectionType.DESCRIPTION,
					"Terminates an operation as specified by the operation ID. To find operations and their corresponding IDs, see db.currentOp().",
					SectionType.DESCRIPTION,
					"WARNING\n" +
							"  Terminate running operations with extreme caution. Only use db.killOp() to terminate operations initiated by clients and do not terminate internal database operations."
			)).since(null, ServerVersion.of(0, 2, 2)),
			new Keyword("listCommands", "function", "listCommands()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.listCommands/",
					SectionType.DESCRIPTION,
					"Provides a list of all database commands."
			)).since(null, ServerVersion.of(0, 2, 2)),
			new Keyword("loadServerScripts", "function", "loadServerScripts()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.loadServerScripts/",
					SectionType.DESCRIPTION,
					"db.loadServerScripts() loads all scripts in the system.js collection for the current database into the MongoDB Shell session.",
					SectionType.DESCRIPTION,
					"The documents in the system.js collection provide functions that your applications can use in any JavaScript context with MongoDB in this database. These contexts include $where clauses and mapReduce operations."
			)),
			new Keyword("logout", "function", "logout()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.logout/",
					SectionType.DESCRIPTION,
					"Ends the current authentication session. This function has no effect if the current session is not authenticated."
			)),
			new Keyword("printCollectionStats", "function", "printCollectionStats()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.printCollectionStats/",
					SectionType.DESCRIPTION,
					"Provides a wrapper around the db.collection.stats() method. Returns statistics from every collection separated by three hyphen characters."
			)),
			new Keyword("printReplicationInfo", "function", "printReplicationInfo()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.printReplicationInfo/",
					SectionType.DESCRIPTION,
					"Prints a formatted report of the replica set member\u2019s oplog."
			)).since(null, ServerVersion.of(0, 5, 0)),
			new Keyword("printShardingStatus", "function", "printShardingStatus(verbose?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.printShardingStatus/",
					SectionType.DESCRIPTION,
					"Prints a formatted report of the sharding configuration and the information regarding existing chunks in a sharded cluster."
			)).since(null, ServerVersion.of(0, 5, 0)),
			new Keyword("printSlaveReplicationInfo", "function", "printSlaveReplicationInfo()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.printSlaveReplicationInfo/",
					SectionType.DESCRIPTION,
					"Returns a formatted report of the status of a replica set from the perspective of the secondary member of the set."
			)).since(ServerVersion.of(0, 5, 0), null).removedIn(ServerVersion.of(4, 4, 1), null).onlyFor(new ProductTag[]{ProductTag.MONGO}),
			new Keyword("printSecondaryReplicationInfo", "function", "printSecondaryReplicationInfo()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.printSecondaryReplicationInfo/",
					SectionType.DESCRIPTION,
					"Prints a formatted report of the replica set status from the perspective of the secondary member of the set."
			)).since(ServerVersion.of(4, 4, 1), null),
			new Keyword("repairDatabase", "function", "repairDatabase()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.repairDatabase/",
					SectionType.DESCRIPTION,
					"Removed in MongoDB 4.2",
					SectionType.DESCRIPTION,
					"db.repairDatabase() provides a wrapper around the database command repairDatabase, and has the same effect as the run-time option mongod --repair option, limited to only the current database."
			)).onlyFor(new ProductTag[]{ProductTag.MONGO}).removedIn(ServerVersion.of(4, 2, 0), null),
			new Keyword("resetError", "function", "resetError()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.resetError/",
					SectionType.DESCRIPTION,
					"Removed in MongoDB 5.0.",
					SectionType.DESCRIPTION,
					"Resets the error message returned by db.getPrevError or getPrevError."
			)).onlyFor(new ProductTag[]{ProductTag.MONGO}).removedIn(ServerVersion.of(5, 0, 0), null),
			new Keyword("runCommand", "function", "runCommand(command)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.runCommand/",
					SectionType.DESCRIPTION,
					"Provides a helper to run specified database commands. This is the preferred method to issue database commands, as it provides a consistent interface between the shell and drivers."
			)),
			new Keyword("serverBuildInfo", "function", "serverBuildInfo()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.serverBuildInfo/",
					SectionType.DESCRIPTION,
					"Provides a wrapper around the buildInfo database command. buildInfo returns a document that contains an overview of parameters used to compile this mongod instance."
			)).since(null, ServerVersion.of(0, 2, 2)),
			new Keyword("serverCmdLineOpts", "function", "serverCmdLineOpts()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.serverCmdLineOpts/",
					SectionType.DESCRIPTION,
					"Returns a document that reports on the arguments and configuration options used to start the mongod or mongos instance."
			)),
			new Keyword("serverStatus", "function", "serverStatus(options?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.serverStatus/",
					SectionType.DESCRIPTION,
					"Returns a document that provides an overview of the database process\u2019s state."
			)).since(null, ServerVersion.of(0, 2, 2)),
			new Keyword("setLogLevel", "function", "setLogLevel(level, component?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.setLogLevel/",
					SectionType.DESCRIPTION,
					"Sets a single verbosity level for log messages.",
					SectionType.DESCRIPTION,
					"Omit the <component> parameter to set the default verbosity for all components; i.e. the systemLog.verbosity setting. The operation sets the default verbosity to 1:",
					SectionType.EXAMPLE,
					"db.setLogLevel(1)",
					SectionType.DESCRIPTION,
					"Specify the <component> parameter to set the verbosity for the component. The following operation updates the systemLog.component.storage.journal.verbosity to 2:",
					SectionType.EXAMPLE,
					"db.setLogLevel(2, \"storage.journal\" )"
			)).since(null, ServerVersion.of(0, 2, 2)),
			new Keyword("setProfilingLevel", "function", "setProfilingLevel(level, slowms?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.setProfilingLevel/",
					SectionType.DESCRIPTION,
					"Modifies the current database profiler level used by the database profiling system to capture data about performance."
			)),
			new Keyword("shutdownServer", "function", "shutdownServer()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.shutdownServer/",
					SectionType.DESCRIPTION,
					"Shuts down the current mongod or mongos process cleanly and safely."
			)),
			new Keyword("stats", "function", "stats(scale?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.stats/",
					SectionType.DESCRIPTION,
					"Returns statistics that reflect the use state of a single database.",
					SectionType.DESCRIPTION,
					"The following example converts the returned values to kilobytes:",
					SectionType.EXAMPLE,
					"db.stats(1024)"
			)),
			new Keyword("version", "function", "version()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.version/",
					SectionType.DESCRIPTION,
					"Returns the version of the mongod or mongos instance."
			)),
			new Keyword("upgradeCheck", "function", "upgradeCheck({ collection? }?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.upgradeCheck/",
					SectionType.DESCRIPTION,
					"Performs a preliminary check for upgrade preparedness to 2.6. The helper, available in the 2.6 MongoDB Shell, can run connected to either a 2.4 or a 2.6 server.",
					SectionType.DESCRIPTION,
					"The following example connects to a secondary running on localhost and runs db.upgradeCheck() against the employees collection in the records database. Because the output from the method can be quite large, the example pipes the output to a file.",
					SectionType.EXAMPLE,
					"./mongo --eval \"db.getMongo().setSlaveOk(); db.upgradeCheck( { collection: 'employees' } )\"  localhost/records | tee /tmp/upgradecheck.txt"
			)),
			new Keyword("upgradeCheckAllDBs", "function", "upgradeCheckAllDBs()", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.upgradeCheckAllDBs/",
					SectionType.DESCRIPTION,
					"Performs a preliminary check for upgrade preparedness to 2.6. The helper, available in the 2.6 MongoDB Shell, can run connected to either a 2.4 or a 2.6 server in the admin database.",
					SectionType.DESCRIPTION,
					"The following example connects to a secondary running on localhost and runs db.upgradeCheckAllDBs() against the admin database. Because the output from the method can be quite large, the example pipes the output to a file.",
					SectionType.EXAMPLE,
					"./mongo --eval \"db.getMongo().setSlaveOk(); db.upgradeCheckAllDBs();\" localhost/admin | tee /tmp/upgradecheckalldbs.txt"
			)),
			new Keyword("auth", "function", "auth(username, password)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.auth/",
					SectionType.DESCRIPTION,
					"Allows a user to authenticate to the database from within the shell.",
					SectionType.DESCRIPTION,
					"The db.auth() method can accept either the username and password:",
					SectionType.EXAMPLE,
					"db.auth( <username>, <password> )",
					SectionType.DESCRIPTION,
					"a user document that contains the username and password, and optionally, the authentication mechanism and a digest password flag:",
					SectionType.EXAMPLE,
					"db.auth({\n" +
							"  user: <username>,\n" +
							"  pwd: <password>,\n" +
							"  mechanism: <authentication mechanism>,\n" +
							"  digestPassword: <boolean>\n" +
							"})"
			)),
			new Keyword("createUser", "function", "createUser(user, writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.createUser/",
					SectionType.DESCRIPTION,
					"Creates a new user for the database where the method runs. db.createUser() returns a duplicate user error if the user already exists on the database.",
					SectionType.DESCRIPTION,
					"The following operation creates accountUser in the products database and gives the user the readWrite and dbAdmin roles.",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.createUser({\n" +
							"  user: \"accountUser\",\n" +
							"  pwd: \"password\",\n" +
							"  roles: [ \"readWrite\", \"dbAdmin\" ],\n" +
							"  authenticationRestrictions: [\n" +
							"        {\n" +
							"          clientSource: [\"<IP>\" | \"<CIDR range>\", ...],\n" +
							"          serverAddress: [\"<IP>\", | \"<CIDR range>\", ...]\n" +
							"        }],    // Optional, added in MongoDB 3.6\n" +
							"  mechanisms: [ \"SCRAM-SHA-256\" ]    // Optional, added in MongoDB 4.0\n" +
							"})",
					SectionType.DESCRIPTION,
					"The following operation creates a user named appAdmin in the admin database and gives the user readWrite access to the config database, which lets the user change certain settings for sharded clusters, such as to the balancer setting.",
					SectionType.EXAMPLE,
					"use admin\n" +
							"db.createUser({\n" +
							"  user: \"appAdmin\",\n" +
							"  pwd: \"password\",\n" +
							"  roles:\n" +
							"    [\n" +
							"      { role: \"readWrite\", db: \"config\" },\n" +
							"      \"clusterAdmin\"\n" +
							"    ],\n" +
							"  authenticationRestrictions: [{\n" +
							"        clientSource: [\"192.0.2.0\"],\n" +
							"        serverAddress: [\"198.51.100.0\"]\n" +
							"     }],    // Optional, added in MongoDB 3.6\n" +
							"  mechanisms: [ \"SCRAM-SHA-256\" ]    // Optional, added in MongoDB 4.0\n" +
							"})"
			)),
			new Keyword("updateUser", "function", "updateUser(username, update, writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.updateUser/",
					SectionType.DESCRIPTION,
					"Updates the user\u2019s profile on the database on which you run the method. An update to a field completely replaces the previous field\u2019s values. This includes updates to the user\u2019s roles array.",
					SectionType.DESCRIPTION,
					"The following db.updateUser() method completely replaces the user\u2019s customData and roles data:",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.updateUser( \"appClient01\", {\n" +
							"  customData : { employeeId : \"0x3039\" },\n" +
							"  roles : [\n" +
							"    { role : \"read\", db : \"assets\"  }\n" +
							"  ],\n" +
							"  authenticationRestrictions: [ {\n" +
							"        clientSource: [\"192.0.2.0\"],\n" +
							"        serverAddress: [\"198.51.100.0\"]\n" +
							"     }],    // Optional,  in version 3.6\n" +
							"  mechanisms: [ \"SCRAM-SHA-256\" ]    // Optional, added in MongoDB 4.0\n" +
							"})"
			)),
			new Keyword("changeUserPassword", "function", "changeUserPassword(username, password, mechanism?, digestPassword?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.changeUserPassword/",
					SectionType.DESCRIPTION,
					"Updates a user\u2019s password. Run the method in the database where the user is defined, i.e. the database you created the user.",
					SectionType.DESCRIPTION,
					"The following operation changes the password of the user named accountUser in the products database to SOh3TbYhx8ypJPxmt1oOfL:",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.changeUserPassword(\n" +
							"  \"accountUser\", \"SOh3TbYhx8ypJPxmt1oOfL\"\n" +
							")"
			)),
			new Keyword("removeUser", "function", "removeUser(username)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.removeUser/",
					SectionType.DESCRIPTION,
					"Removes the specified username from the database.",
					SectionType.DESCRIPTION,
					"Deprecated since version 2.6: Use db.dropUser() instead of db.removeUser()"
			)),
			new Keyword("dropAllUsers", "function", "dropAllUsers(writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.dropAllUsers/",
					SectionType.DESCRIPTION,
					"Removes all users from the current database.",
					SectionType.DESCRIPTION,
					"The following db.dropAllUsers() operation drops every user from the products database.",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.dropAllUsers( {w: \"majority\", wtimeout: 5000} )"
			)),
			new Keyword("dropUser", "function", "dropUser(username, writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.dropUser/",
					SectionType.DESCRIPTION,
					"Removes the user from the current database.",
					SectionType.DESCRIPTION,
					"The following db.dropUser() operation drops the reportUser1 user on the products database.",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.dropUser(\"reportUser1\", {w: \"majority\", wtimeout: 5000})"
			)),
			new Keyword("grantRolesToUser", "function", "grantRolesToUser(username, roles, writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.grantRolesToUser/",
					SectionType.DESCRIPTION,
					"Grants additional roles to a user.",
					SectionType.DESCRIPTION,
					"The following grantRolesToUser() operation gives accountUser01 the readWrite role on the products database and the read role on the stock database.",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.grantRolesToUser(\n" +
							"  \"accountUser01\",\n" +
							"  [ \"readWrite\" , { role: \"read\", db: \"stock\" } ],\n" +
							"  { w: \"majority\" , wtimeout: 4000 }\n" +
							")"
			)),
			new Keyword("revokeRolesFromUser", "function", "revokeRolesFromUser(user, roles, writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.revokeRolesFromUser/",
					SectionType.DESCRIPTION,
					"Removes a one or more roles from a user on the current database.",
					SectionType.DESCRIPTION,
					"The following db.revokeRolesFromUser() method removes the two of the user\u2019s roles: the read role on the stock database and the readWrite role on the products database, which is also the database on which the method runs:",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.revokeRolesFromUser( \"accountUser01\",\n" +
							"  [ { role: \"read\", db: \"stock\" }, \"readWrite\" ],\n" +
							"  { w: \"majority\" }\n" +
							")"
			)),
			new Keyword("getUser", "function", "getUser(username, { showPrivileges?, showCredentials? }?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getUser/",
					SectionType.DESCRIPTION,
					"Returns user information for a specified user. Run this method on the user\u2019s database. The user must exist on the database on which the method runs.",
					SectionType.DESCRIPTION,
					"The following sequence of operations returns information about the appClient user on the accounts database:",
					SectionType.EXAMPLE,
					"use accounts\n" +
							"db.getUser(\"appClient\")"
			)),
			new Keyword("getUsers", "function", "getUsers(options?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getUsers/",
					SectionType.DESCRIPTION,
					"Returns information for all the users in the database.",
					SectionType.DESCRIPTION,
					"The \n" +
							" db.getUsers() method can take the following options:",
					SectionType.DESCRIPTION,
					"db.getUsers( {\n" +
							"   showCredentials: <Boolean>,    // Optional\n" +
							"   showCustomData: <Boolean>,    // Optional, added in MongoDB 5.2\n" +
							"   filter: <document>    // Optional, added in MongoDB 4.0\n" +
							"} )"
			)),
			new Keyword("createRole", "function", "createRole(role, writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.createRole/",
					SectionType.DESCRIPTION,
					"Creates a role in a database. You can specify privileges for the role by explicitly listing the privileges or by having the role inherit privileges from other roles or both. The role applies to the database on which you run the method.",
					SectionType.DESCRIPTION,
					"The following db.createRole() method creates the myClusterwideAdmin role on the admin database:",
					SectionType.EXAMPLE,
					"use admin\n" +
							"db.createRole(\n" +
							"  {\n" +
							"    role: \"myClusterwideAdmin\",\n" +
							"    privileges: [\n" +
							"      { resource: { cluster: true }, actions: [ \"addShard\" ] },\n" +
							"      { resource: { db: \"config\", collection: \"\" }, actions: [ \"find\", \"update\", \"insert\", \"remove\" ] },\n" +
							"      { resource: { db: \"users\", collection: \"usersCollection\" }, actions: [ \"update\", \"insert\", \"remove\" ] },\n" +
							"      { resource: { db: \"\", collection: \"\" }, actions: [ \"find\" ] }\n" +
							"    ],\n" +
							"    roles: [\n" +
							"      { role: \"read\", db: \"admin\" }\n" +
							"    ],\n" +
							"  authenticationRestrictions: [ {\n" +
							"        clientSource: [\"192.0.2.0\"],\n" +
							"        serverAddress: [\"198.51.100.0\"]\n" +
							"     }],    // Optional, added in MongoDB 3.6\n" +
							"  },\n" +
							"  { w: \"majority\" , wtimeout: 5000 }\n" +
							")"
			)),
			new Keyword("updateRole", "function", "updateRole(rolename, update, writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.updateRole/",
					SectionType.DESCRIPTION,
					"Updates a user-defined role. The db.updateRole() method must run on the role\u2019s database.",
					SectionType.DESCRIPTION,
					"The following db.updateRole() method replaces the privileges and the roles for the inventoryControl role that exists in the products database. The method runs on the database that contains inventoryControl:",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.updateRole(\n" +
							"  \"inventoryControl\",\n" +
							"  {\n" +
							"    privileges:\n" +
							"      [\n" +
							"        {\n" +
							"          resource: { db:\"products\", collection:\"clothing\" },\n" +
							"          actions: [ \"update\", \"createCollection\", \"createIndex\"]\n" +
							"        }\n" +
							"      ],\n" +
							"    roles:\n" +
							"      [\n" +
							"        {\n" +
							"          role: \"read\",\n" +
							"          db: \"products\"\n" +
							"        }\n" +
							"      ],\n" +
							"  authenticationRestrictions: [ {\n" +
							"        clientSource: [\"192.0.2.0\"],\n" +
							"        serverAddress: [\"198.51.100.0\"]\n" +
							"     }],    // Optional, added in MongoDB 3.6\n" +
							"  },\n" +
							"  { w:\"majority\" }\n" +
							")"
			)),
			new Keyword("dropRole", "function", "dropRole(rolename, writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.dropRole/",
					SectionType.DESCRIPTION,
					"Deletes a user-defined role from the database on which you run the method.",
					SectionType.DESCRIPTION,
					"The following operations remove the readPrices role from the products database:",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.dropRole( \"readPrices\", { w: \"majority\" } )"
			)),
			new Keyword("dropAllRoles", "function", "dropAllRoles(writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.dropAllRoles/",
					SectionType.DESCRIPTION,
					"Deletes all user-defined roles on the database where you run the method.",
					SectionType.DESCRIPTION,
					"The following operations drop all user-defined roles from the products database and uses a write concern of majority.",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.dropAllRoles( { w: \"majority\" } )"
			)),
			new Keyword("grantPrivilegesToRole", "function", "grantPrivilegesToRole(rolename, privileges, writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.grantPrivilegesToRole/",
					SectionType.DESCRIPTION,
					"Grants additional privileges to a user-defined role.",
					SectionType.DESCRIPTION,
					"The following db.grantPrivilegesToRole() operation grants two additional privileges to the role inventoryCntrl01, which exists on the products database. The operation is run on that database:",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.grantPrivilegesToRole(\n" +
							"  \"inventoryCntrl01\",\n" +
							"  [\n" +
							"    {\n" +
							"      resource: { db: \"products\", collection: \"\" },\n" +
							"      actions: [ \"insert\" ]\n" +
							"    },\n" +
							"    {\n" +
							"      resource: { db: \"products\", collection: \"system.js\" },\n" +
							"      actions: [ \"find\" ]\n" +
							"    }\n" +
							"  ],\n" +
							"  { w: \"majority\" }\n" +
							")"
			)),
			new Keyword("revokePrivilegesFromRole", "function", "revokePrivilegesFromRole(rolename, privileges, writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.revokePrivilegesFromRole/",
					SectionType.DESCRIPTION,
					"Removes the specified privileges from the user-defined role on the database where the method runs.",
					SectionType.DESCRIPTION,
					"The following operation removes multiple privileges from the associates role:",
					SectionType.EXAMPLE,
					"db.revokePrivilegesFromRole(\n" +
							"  \"associate\",\n" +
							"  [\n" +
							"    {\n" +
							"       resource: { db: \"products\", collection: \"\" },\n" +
							"       actions: [ \"createCollection\", \"createIndex\", \"find\" ]\n" +
							"    },\n" +
							"    {\n" +
							"      resource: { db: \"products\", collection: \"orders\" },\n" +
							"      actions: [ \"insert\" ]\n" +
							"    }\n" +
							"  ],\n" +
							"  { w: \"majority\" }\n" +
							")"
			)),
			new Keyword("grantRolesToRole", "function", "grantRolesToRole(rolename, roles, writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.grantRolesToRole/",
					SectionType.DESCRIPTION,
					"Grants roles to a user-defined role.",
					SectionType.DESCRIPTION,
					"The following grantRolesToRole() operation updates the productsReaderWriter role in the products database to inherit the privileges of productsReader role:",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.grantRolesToRole(\n" +
							"  \"productsReaderWriter\",\n" +
							"  [ \"productsReader\" ],\n" +
							"  { w: \"majority\" , wtimeout: 5000 }\n" +
							")"
			)),
			new Keyword("revokeRolesFromRole", "function", "revokeRolesFromRole(rolename, roles, writeConcern?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.revokeRolesFromRole/",
					SectionType.DESCRIPTION,
					"Removes the specified inherited roles from a role.",
					SectionType.DESCRIPTION,
					"The following db.revokeRolesFromRole() operation on the emea database removes two roles from the purchaseAgents role:",
					SectionType.EXAMPLE,
					"use emea\n" +
							"db.revokeRolesFromRole( \n" +
							"  \"purchaseAgents\",\n" +
							"  [\n" +
							"    \"writeOrdersCollection\",\n" +
							"    \"readOrdersCollection\"\n" +
							"  ],\n" +
							"  { w: \"majority\" , wtimeout: 5000 }\n" +
							")"
			)),
			new Keyword("getRole", "function", "getRole(rolename, { showPrivileges?, showBuiltinRoles? }?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getRole/",
					SectionType.DESCRIPTION,
					"Returns the roles from which this role inherits privileges. Optionally, the method can also return all the role\u2019s privileges.",
					SectionType.DESCRIPTION,
					"The following operation returns role inheritance information for the role associate defined on the products database:",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.getRole( \"associate\" )",
					SectionType.DESCRIPTION,
					"The following operation returns role inheritance information and privileges for the role associate defined on the products database:",
					SectionType.EXAMPLE,
					"use products\n" +
							"db.getRole( \"associate\", { showPrivileges: true } )"
			)),
			new Keyword("getRoles", "function", "getRoles({ rolesInfo?, showPrivileges?, showBuiltinRoles? }?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.getRoles/",
					SectionType.DESCRIPTION,
					"Returns information for all the roles in the database on which the command runs.",
					SectionType.DESCRIPTION,
					"The following operations return documents for all the roles on the products database, including role privileges and built-in roles:",
					SectionType.EXAMPLE,
					"db.getRoles({\n" +
							"  rolesInfo: 1,\n" +
							"  showPrivileges:true,\n" +
							"  showBuiltinRoles: true\n" +
							"})"
			)),
			new Keyword("addUser", "function", "addUser(document)"),
			new Keyword("adminCommand", "function", "adminCommand(command)"),
			new Keyword("currentOP", "function", "currentOP(operations?)"),
			new Keyword("dbEval", "function", "dbEval(function, arguments?)"),
			new Keyword("forceError", "function", "forceError()"),
			new Keyword("getLastErrorCmd", "function", "getLastErrorCmd()"),
			new Keyword("getSisterDB", "function", "getSisterDB(database)"),
			new Keyword("getSlaveOk", "function", "getSlaveOk()"),
			new Keyword("getWriteConcern", "function", "getWriteConcern()").onlyFor(new ProductTag[]{ProductTag.MONGO}),
			new Keyword("group", "function", "group(parameters)"),
			new Keyword("groupcmd", "function", "groupcmd(parameters)"),
			new Keyword("groupeval", "function", "groupeval(parameters)"),
			new Keyword("killOP", "function", "killOP(opid)"),
			new Keyword("serverBits", "function", "serverBits()"),
			new Keyword("setSlaveOk", "function", "setSlaveOk(ok?)"),
			new Keyword("setWriteConcern", "function", "setWriteConcern(writeConcern)").onlyFor(new ProductTag[]{ProductTag.MONGO}),
			new Keyword("tojson", "function", "tojson()"),
			new Keyword("toString", "function", "toString()"),
			new Keyword("unsetWriteConcern", "function", "unsetWriteConcern()"),
			new Keyword("watch", "function", "watch(pipeline?, options?)", buildDocument(
					DocLinks.SHELL_METHODS.getUrl() + "db.watch/",
					SectionType.DESCRIPTION,
					"For replica sets and sharded clusters only.\n" +
							"Opens a change stream cursor for a database to report on all its non-system collections."
			))
	);


    // Completion entries for the shell, keyed by the scope they apply to.
    public static final ImmutableMap<String, ImmutableList<Keyword>> helpByScope =
            ImmutableMap.<String, ImmutableList<Keyword>>builder()
                    .put("root", ImmutableList.of(
                            new Keyword("rs","object",""),
                            new Keyword("sh","object",""),
                            new Keyword("db","database",""),
                            new Keyword("connect","function","connect(url, user?, password?)"),
                            new Keyword("cat","function","cat(filename)"),
                            new Keyword("version","function","version()"),
                            new Keyword("cd","function","cd(path)"),
                            new Keyword("sleep","function","sleep(timeout)"),
                            new Keyword("copyDbpath","function","copyDbpath()"),
                            new Keyword("resetDbpath","function","resetDbpath()"),
                            new Keyword("fuzzFile","function","fuzzFile(filename)"),
                            new Keyword("getHostName","function","getHostName()"),
                            new Keyword("getMemInfo","function","getMemInfo()"),
                            new Keyword("hostname","function","hostname()"),
                            new Keyword("_isWindows","function","_isWindows()"),
                            new Keyword("listFiles","function","listFiles()"),
                            new Keyword("load","function","load(filename)").since(null, ServerVersion.of(0,9,0)),
                            new Keyword("ls","function","ls()"),
                            new Keyword("md5sumFile","function","md5sumFile(filename)"),
                            new Keyword("mkdir","function","mkdir(path)"),
                            new Keyword("pwd","function","pwd()"),
                            new Keyword("quit","function","quit()"),
                            new Keyword("_rand","function","_rand()"),
                            new Keyword("removeFile","function","removeFile(filename)"),
                            new Keyword("setVerboseShell","function","setVerboseShell(isVerbose?)"),
                            new Keyword("_srand","function","_srand()"),
                            new Keyword("print","function","print(text)")))
                    .put("root.db", methodDocs)
                    .put("collection_explain", ImmutableList.of(
                            new Keyword("aggregate", "function", "aggregate(pipeline, options?)", "aggregate([{|}])"),
                            new Keyword("count", "function", "count(query?, options?)").since(null,ServerVersion.of(0, 7, 7)),
                            new Keyword("distinct", "function", "distinct(field, query?)").since(null,ServerVersion.of(0, 7, 7)),
                            new Keyword("find", "function", "find(criteria?, projection?)",    "find({|})"),
                            new Keyword("findAndModify", "function", "findAndModify(document)",    "findAndModify({|})").since(null,ServerVersion.of(0, 7, 7)),
                            new Keyword("group", "function", "group({ key, reduce, initial, keyf?, cond?, finalize? })"),
                            new Keyword("remove", "function", "remove(query, justOne?, writeConcern?)").since(null,ServerVersion.of(0, 7, 7)),
                            new Keyword("update", "function", "update(query, update, options?)").since(null,ServerVersion.of(0, 7, 7))
                    ))
                    .put("collection", ImmutableList.of(
                            new Keyword("help", "function","help()",
                                    buildDocument(
                                            DocLinks.METHODS.url(),
                                            DESCRIPTION,
                                            "Show help on collection methods.",
                                            DESCRIPTION,
                                            "The <collection> can be the name of an existing collection or a non-existing collection."
                                    )
                            ),
                            new Keyword("aggregate", "function","aggregate(pipeline, options?)","aggregate([{|}])",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "db.collection.aggregate/",
                                            DESCRIPTION,
                                            "Calculates aggregate values for the data in a collection.",
                                            DESCRIPTION,
                                            "The following aggregation operation selects documents with status equal to \"A\", groups the matching documents by the cust_id field and calculates the total for each cust_id field from the sum of the amount field, and sorts the results by the total field in descending order:",
                                            EXAMPLE,
                                            "db.orders.aggregate([\n" +
                                                    "  { $match: { status: \"A\" } },\n" +
                                                    "  { $group: {\n" +
                                                    "    _id: \"$cust_id\",\n" +
                                                    "    total: { $sum: \"$amount\" }\n" +
                                                    "  } },\n" +
                                                    "  { $sort: { total: -1 } }\n" +
                                                    "])"
                                    )
                            ),
                            new Keyword("bulkWrite", "function","bulkWrite(operations, { writeConcern? , ordered? }?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.bulkWrite/",
                                    DESCRIPTION,
                                    "Performs multiple write operations with controls for order of execution.",
                                    DESCRIPTION,
                                    "bulkWrite() has the following syntax:",
                                    EXAMPLE,
                                    "db.collection.bulkWrite(\n" +
                                    "  [ <operation 1>, <operation 2>, ... ],\n" +
                                    "  {\n" +
                                    "    writeConcern : <document>,\n" +
                                    "    ordered : <boolean>\n" +
                                    "  }\n" +
                                    ")",
                                    DESCRIPTION,
                                    "The following code represents an unordered bulkWrite() with six operations:",
                                    EXAMPLE,
                                    "db.collection.bulkWrite(\n" +
                                    "  [\n" +
                                    "    { insertOne : <document> },\n" +
                                    "    { updateOne : <document> },\n" +
                                    "    { updateMany : <document> },\n" +
                                    "    { replaceOne : <document> },\n" +
                                    "    { deleteOne : <document> },\n" +
                                    "    { deleteMany : <document> }\n" +
                                    "  ],\n" +
                                    "  { ordered : false }\n" +
                                    ")")
                            ),
                            new Keyword("count", "function","count(query?, options?)",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "db.collection.count/",
                                            DESCRIPTION,
                                            "Returns the count of documents that would match a find() query. The db.collection.count() method does not perform the find() operation but instead counts and returns the number of results that match a query.",
                                            DESCRIPTION,
                                            "To count the number of all documents in the orders collection, use the following operation:",
                                            EXAMPLE,
                                            "db.orders.count()",
                                            DESCRIPTION,
                                            "Count the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012'):",
                                            EXAMPLE,
                                            "db.orders.count({\n" +
                                            "  ord_dt: { $gt: new Date('01/01/2012') }\n" +
                                            "})"
                                    )
                            ),
                            new Keyword("countDocuments", "function","countDocuments(query?, options?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.countDocuments/",
                                    DESCRIPTION,
                                    "Returns the count of documents that match the query for a collection or view.",
                                    DESCRIPTION,
                                    "Unlike db.collection.count(), db.collection.countDocuments() does not use the metadata \n" +
                                            "to return the count. Instead, it performs an aggregation of the document to return an accurate count.",
                                    DESCRIPTION,
                                    "The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') with the limit of 100:",
                                    EXAMPLE,
                                    "db.orders.countDocuments(\n" +
                                    "  { ord_dt: { $gt: new Date('01/01/2012') } },\n" +
                                    "  { limit: 100 }\n" +
                                    ")"
                            )
                         ),
                            new Keyword("estimatedDocumentCount", "function","estimatedDocumentCount(options?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.estimatedDocumentCount/",
                                    DESCRIPTION,
                                    "Returns the count of all documents in a collection or view.",
                                    DESCRIPTION,
                                    "db.collection.estimatedDocumentCount() does not take a query filter\nand instead uses metadata to return the count for a collection.",
                                    DESCRIPTION,
                                    "The following example uses \n" +
                                    "db.collection.estimatedDocumentCount()\n to retrieve the count of all documents in the orders collection:",
                                    EXAMPLE,
                                    "db.orders.estimatedDocumentCount({})"
                                    )
                            ),
                            new Keyword("copyTo", "function","copyTo(newCollection)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.copyTo/",
                                    DESCRIPTION,
                                    "Copies all documents from collection into newCollection using server-side JavaScript. If newCollection does not exist, MongoDB creates it.",
                                    DESCRIPTION,
                                    "The following operation copies all documents from the source collection into the target collection.",
                                    EXAMPLE,
                                    "db.source.copyTo(target)"
                                    )
                            ),
                            new Keyword("createIndex", "function","createIndex(keys, options?, commitQuorum?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.createIndex/",
                                    DESCRIPTION,
                                    "Creates indexes on collections.",
                                    DESCRIPTION,
                                    "The following example creates an ascending index on the field orderDate.",
                                    EXAMPLE,
                                    "db.collection.createIndex( { orderDate: 1 } )",
                                    DESCRIPTION,
                                    "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",
                                    EXAMPLE,
                                    "db.collection.createIndex(\n" +
                                    "  { orderDate: 1, zipcode: -1 },\n" +
                                    "  { },\n" +
                                    "  \"majority\"    // commitQuorum parameter is added in MongoDB 4.4\n" +
                                    ")"
                                    )
                            ),
                            new Keyword("createIndexes", "function","createIndexes([ keyPatterns ], options?, commitQuorum?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.createIndexes/",
                                    DESCRIPTION,
                                    "Creates one or more indexes on a collection.",
                                    DESCRIPTION,
                                    "The following example creates an ascending index on the field orderDate.",
                                    EXAMPLE,
                                    "db.collection.createIndex( { orderDate: 1 } )",
                                    DESCRIPTION,
                                    "The following example creates two indexes on the restaurants collection: an ascending index on the borough field and a 2dsphere index on the location field.",
                                    EXAMPLE,
                                    "db.restaurants.createIndexes(\n" +
                                    "  [\n" +
                                    "    {\"borough\": 1},\n" +
                                    "    {\"location\": \"2dsphere\"}\n" +
                                    "  ],\n" +
                                    "  { },\n" +
                                    "  \"majority\"    // commitQuorum parameter is added in MongoDB 4.4. It is supported in mongosh since v1.2.3\n" +
                                    ")"
                                    )
                            ),
                            new Keyword("dataSize", "function","dataSize()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.dataSize/",
                                    DESCRIPTION,
                                    "The size of the collection. This method provides a wrapper around the size output of the collStats (i.e. db.collection.stats()) command."
                                    )
                            ),
                            new Keyword("deleteOne", "function","deleteOne(filter, { writeConcern?, collation? }?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.deleteOne/",
                                    DESCRIPTION,
                                    "Removes a single document from a collection.",
                                    DESCRIPTION,
                                    "The following operation deletes the order with _id: ObjectId(\"563237a41a4d68582c2509da\"):",
                                    EXAMPLE,
                                    "try {\n" +
                                    "  db.orders.deleteOne({\n" +
                                    "    \"_id\" : ObjectId(\"563237a41a4d68582c2509da\")\n" +
                                    "  });\n" +
                                    "} catch (e) {\n" +
                                    "  print(e);\n" +
                                    "}",
                                    DESCRIPTION,
                                    "The following operation deletes the first document with expiryts greater than ISODate(\"2015-11-01T12:40:15Z\"):",
                                    EXAMPLE,
                                    "try {\n" +
                                    "  db.orders.deleteOne({\n" +
                                    "    \"expiryts\" : {\n" +
                                    "      $lt: ISODate(\"2015-11-01T12:40:15Z\")\n" +
                                    "    }\n" +
                                    "  });\n" +
                                    "} catch (e) {\n" +
                                    "  print(e);\n" +
                                    "}"
                                    )
                            ),
                            new Keyword("deleteMany", "function","deleteMany(filter, { writeConcern?, collation? }? )",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "db.collection.deleteMany/",
                                            DESCRIPTION,
                                            "Removes all documents that match the filter from a collection.",
                                            DESCRIPTION,
                                            "The following operation deletes all documents where client : \"Crude Traders Inc.\":",
                                            EXAMPLE,
                                            "try {\n" +
                                            "  db.orders.deleteMany({\n" +
                                            "    \"client\" : \"Crude Traders Inc.\"\n" +
                                            "  });\n" +
                                            "} catch (e) {\n" +
                                            "  print (e);\n" +
                                            "}",
                                            DESCRIPTION,
                                            "The following operation deletes all documents where stock : \"Brent Crude Futures\" and limit is greater than 48.88:",
                                            EXAMPLE,
                                            "try {\n" +
                                            "  db.orders.deleteMany({\n" +
                                            "    \"stock\" : \"Brent Crude Futures\",\n" +
                                            "    \"limit\" : { $gt : 48.88 }\n" +
                                            "  });\n" +
                                            "} catch (e) {\n" +
                                            "  print (e);\n" +
                                            "}"
                                    )
                            ),
                            new Keyword("distinct", "function","distinct(field, { collation? }? )",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.distinct/",
                                    DESCRIPTION,
                                    "Finds the distinct values for a specified field across a single collection and returns the results in an array.",
                                    DESCRIPTION,
                                    "The following example returns the distinct values for the field dept from all documents in the inventory collection:",
                                    EXAMPLE,
                                    "db.inventory.distinct( \"dept\" )",
                                    DESCRIPTION,
                                    "The following example returns the distinct values for the field sku, embedded in the item field, from the documents whose dept is equal to \"A\":",
                                    EXAMPLE,
                                    "db.inventory.distinct( \"item.sku\", { dept: \"A\" } )"
                                    )
                            ),
                            new Keyword("drop", "function","drop()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.drop/",
                                    DESCRIPTION,
                                    "Removes a collection from the database. The method also removes any indexes associated with the dropped collection.",
                                    DESCRIPTION,
                                    "db.collection.drop() has the form:",
                                    EXAMPLE,
                                    "db.collection.drop()",
                                    DESCRIPTION,
                                    "The following operation drops the students collection in the current database.",
                                    EXAMPLE,
                                    "db.students.drop()"
                                    )
                            ),
                            new Keyword("hideIndex", "function","hideIndex(index)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.hideIndex/",
                                    DESCRIPTION,
                                    "Hides an existing index from the query planner..",
                                    DESCRIPTION,
                                    "To hide an index, you must have featureCompatibilityVersion set to 4.4 or greater.",
                                    DESCRIPTION,
                                    "NOTE\n" +
                                    "  You cannot hide the _id index.",
                                    DESCRIPTION,
                                    "To hide the index catIdx, you can use either the index name:",
                                    EXAMPLE,
                                    "db.pets.hideIndex( \"catIdx\" )",
                                    DESCRIPTION,
                                    "Or you can use the index specification document { \"cat\" : -1 }:",
                                    EXAMPLE,
                                    "db.pets.hideIndex( { \"cat\" : -1 } )"
                                    )
                            ).since(ServerVersion.of(4,4,0), null),
                            new Keyword("unhideIndex", "function","unhideIndex(index)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.unhideIndex/",
                                    DESCRIPTION,
                                    "Unhides an existing index from the query planner..",
                                    DESCRIPTION,
                                    "To hide an index, you must have featureCompatibilityVersion set to 4.4 or greater.",
                                    DESCRIPTION,
                                    "To unhide the index catIdx, you can use either the index name:",
                                    EXAMPLE,
                                    "db.pets.unhideIndex( \"catIdx\" )",
                                    DESCRIPTION,
                                    "Or you can use the index specification document { \"cat\" : -1 }:",
                                    EXAMPLE,
                                    "db.pets.unhideIndex( { \"cat\" : -1 } )"
                                    )
                            ).since(ServerVersion.of(4,4,0), null),
                            new Keyword("dropIndex", "function","dropIndex(index)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.dropIndex/",
                                    DESCRIPTION,
                                    "Drops or removes the specified index from a collection.",
                                    DESCRIPTION,
                                    "NOTE\n" +
                                    "  You cannot drop the default index on the _id field.",
                                    DESCRIPTION,
                                    "To drop the index catIdx, you can use either the index name:",
                                    EXAMPLE,
                                    "db.pets.dropIndex( \"catIdx\" )",
                                    DESCRIPTION,
                                    "Or you can use the index specification document { \"cat\" : -1 }:",
                                    EXAMPLE,
                                    "db.pets.dropIndex( { \"cat\" : -1 } )"
                                    )
                            ),
                            new Keyword("dropIndexes", "function","dropIndexes(indexes?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.dropIndexes/",
                                    DESCRIPTION,
                                    "To drop all but the _id index from the collection, omit the parameter.\n" +
                                    "\n" +
                                    "To drop a single index, specify either the index name, the index specification document (unless the index is a text index), or an array of the index name. To drop a text index, specify the index name or an array of the index name instead of the index specification document.\n" +
                                    "\n" +
                                    "To drop multiple indexes (Available starting in MongoDB 4.2), specify an array of the index names."
                                    )
                            ),
                            new Keyword("ensureIndex", "function","ensureIndex(keys, options?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.ensureIndex/",
                                    DESCRIPTION,
                                    "Removed in MongoDB 5.0.",
                                    DESCRIPTION,
                                    "Creates an index on the specified field if the index does not already exist.",
                                    DESCRIPTION,
                                    "The following example creates an ascending index on the field orderDate.",
                                    EXAMPLE,
                                    "db.collection.ensureIndex( { orderDate: 1 } )",
                                    DESCRIPTION,
                                    "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",
                                    EXAMPLE,
                                    "db.collection.ensureIndex( { orderDate: 1, zipcode: -1 } )"
                                    )
                            ).removedIn(ServerVersion.of(5,0,0), null),
                            new Keyword("explain", "function","explain(verbosity?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.explain/",
                                    DESCRIPTION,
                                    "Returns information on the query plan for the following operations: aggregate(); count(); distinct(); find(); group(); remove(); and update() methods.",
                                    DESCRIPTION,
                                    "To use db.collection.explain(), append to db.collection.explain() the method(s) available to explain:",
                                    EXAMPLE,
                                    "db.products.explain().remove( { category: \"apparel\" }, { justOne: true } )"
                                    )
                            ),
                            new Keyword("find", "function","find(criteria?, projection?)",    "find({|})",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.find/",
                                    DESCRIPTION,
                                    "Selects documents in a collection and returns a cursor to the selected documents.",
                                    DESCRIPTION,
                                    "The following query uses $gt to return documents where the value of qty is greater than 4.",
                                    EXAMPLE,
                                    "db.collection.find( { qty: { $gt: 4 } } )",
                                    DESCRIPTION,
                                    "The following operation uses dot notation to access fields in an embedded document.",
                                    EXAMPLE,
                                    "db.bios.find({\n" +
                                    "  \"name.first\": \"Yukihiro\",\n" +
                                    "  \"name.last\": \"Matsumoto\"\n" +
                                    "})"
                                    )
                            ),
                            new Keyword("findAndModify", "function","findAndModify(document)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.findAndModify/",
                                    DESCRIPTION,
                                    "Modifies and returns a single document. By default, the returned document does not include the modifications made on the update. To return the document with the modifications made on the update, use the new option.",
                                    DESCRIPTION,
                                    "The following method updates and returns an existing document in the people collection where the document matches the query criteria:",
                                    EXAMPLE,
                                    "db.people.findAndModify({\n" +
                                    "  query: { name: \"Tom\", state: \"active\", rating: { $gt: 10 } },\n" +
                                    "  sort: { rating: 1 },\n" +
                                    "  update: { $inc: { score: 1 } }\n" +
                                    "})"
                                    )
                            ),
                            new Keyword("findOne", "function","findOne(criteria?, projection?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.findOne/",
                                    DESCRIPTION,
                                    "Returns one document that satisfies the specified query criteria.",
                                    DESCRIPTION,
                                    "The following operation returns a single document from the bios collection:",
                                    EXAMPLE,
                                    "db.bios.findOne()",
                                    DESCRIPTION,
                                    "The following operation returns the first matching document from the bios collection where either the field first in the embedded document name starts with the letter G or where the field birth is less than new Date('01/01/1945'):",
                                    EXAMPLE,
                                    "db.bios.findOne({\n" +
                                    "  $or: [\n" +
                                    "    { 'name.first' : /^G/ },\n" +
                                    "    { birth: { $lt: new Date('01/01/1945') } }\n" +
                                    "  ]\n" +
                                    "})"
                                    )
                            ),
                            new Keyword("findOneAndDelete", "function","findOneAndDelete(filter, options?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.findOneAndDelete/",
                                    DESCRIPTION,
                                    "Deletes a single document based on the filter and sort criteria, returning the deleted document.",
                                    DESCRIPTION,
                                    "The following operation finds the first document where name : M. Tagnum and deletes it:",
                                    EXAMPLE,
                                    "db.scores.findOneAndDelete(\n" +
                                    "  { \"name\" : \"M. Tagnum\" }\n" +
                                    ")",
                                    DESCRIPTION,
                                    "The following operation first finds all documents where name : \"A. MacDyver\". It then sorts by points ascending before deleting the document with the lowest points value:",
                                    EXAMPLE,
                                    "db.scores.findOneAndDelete(\n" +
                                    "  { \"name\" : \"A. MacDyver\" },\n" +
                                    "  { sort : { \"points\" : 1 } }\n" +
                                    ")"
                                    )
                            ),
                            new Keyword("findOneAndReplace", "function","findOneAndReplace(filter, replacement, options?)",
                                    buildDocument(                                  DocLinks.METHODS.url() + "db.collection.findOneAndReplace/",
                                    DESCRIPTION,
                                    "Modifies and replaces a single document based on the filter and sort criteria.",
                                    DESCRIPTION,
                                    "The following operation finds the first document with score less than 20000 and replaces it:",
                                    EXAMPLE,
                                    "db.scores.findOneAndReplace(\n" +
                                    "  { \"score\" : { $lt : 20000 } },\n" +
                                    "  { \"team\" : \"Observant Badgers\", \"score\" : 20000 }\n" +
                                    ")",
                                    DESCRIPTION,
                                    "The following operation sorts the result of the filter by score ascending, and replaces the lowest scoring document:",
                                    EXAMPLE,
                                    "db.scores.findOneAndReplace(\n" +
                                    "  { \"score\" : { $lt : 20000 } },\n" +
                                    "  { \"team\" : \"Observant Badgers\", \"score\" : 20000 },\n" +
                                    "  { sort: { \"score\" : 1 } }\n" +
                                    ")"
                                    )),
                            new Keyword("findOneAndUpdate", "function","findOneAndUpdate(filter, update, options?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.findOneAndUpdate/",
                                    DESCRIPTION,
                                    "Updates a single document based on the filter and sort criteria.",
                                    DESCRIPTION,
                                    "The following operation finds the first document where name : R. Stiles and increments the score by 5:",
                                    EXAMPLE,
                                    "db.scores.findOneAndUpdate(\n" +
                                    "  { \"name\" : \"R. Stiles\" },\n" +
                                    "  { $inc: { \"points\" : 5 } }\n" +
                                    ")",
                                    DESCRIPTION,
                                    "The following operation updates a document where name : \"A. MacGyver\". The operation sorts the matching documents by points ascending to update the matching document with the least points.",
                                    EXAMPLE,
                                    "db.scores.findOneAndUpdate(\n" +
                                    "  { \"name\" : \"A. MacDyver\" },\n" +
                                    "  { $inc : { \"points\" : 5 } },\n" +
                                    "  { sort : { \"points\" : 1 } }\n" +
                                    ")"
                                    )),
                            new Keyword("getIndexes", "function","getIndexes()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.getIndexes/",
                                    DESCRIPTION,
                                    "Returns an array that holds a list of documents that identify and describe the existing indexes on the collection."
                                    )
                            ),
                            new Keyword("getShardDistribution", "function","getShardDistribution()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.getShardDistribution/",
                                    DESCRIPTION,
                                    "Prints the data distribution statistics for a sharded collection.",
                                    DESCRIPTION,
                                    "You must call the getShardDistribution() method on a sharded collection, as in the following example:",
                                    EXAMPLE,
                                    "db.myShardedCollection.getShardDistribution()"
                                    )
                            ).since(null, ServerVersion.of(0, 5, 0)),

                            new Keyword("getShardVersion", "function","getShardVersion()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.getShardVersion/",
                                    DESCRIPTION,
                                    "This method returns information regarding the state of data in a sharded cluster that is useful when diagnosing underlying issues with a sharded cluster.",
                                    DESCRIPTION,
                                    "For internal and diagnostic use only."
                                    )
                            ).since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("group", "function","group({ key, reduce, initial, keyf?, cond?, finalize?, collation? })",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.group/",
                                    DESCRIPTION,
                                    "Removed in MongoDB 4.2",
                                    DESCRIPTION,
                                    "Groups documents in a collection by the specified keys and performs simple aggregation functions such as computing counts and sums.",
                                    DESCRIPTION,
                                    "NOTE\n" +
                                    "Because db.collection.group() uses JavaScript, it is subject to a number of performance limitations. For most cases the $group operator in the aggregation pipeline provides a suitable alternative with fewer restrictions.",
                                    DESCRIPTION,
                                    "The following example groups by the ord_dt and item.sku fields, those documents that have ord_dt greater than 01/01/2011 and calculates the sum of the qty field for each grouping:",
                                    EXAMPLE,
                                    "db.orders.group({\n" +
                                    "  key: { ord_dt: 1, 'item.sku': 1 },\n" +
                                    "  cond: { ord_dt: { $gt: new Date( '01/01/2012' ) } },\n" +
                                    "  reduce: function( curr, result ) {\n" +
                                    "      result.total += curr.item.qty;\n" +
                                    "    },\n" +
                                    "  initial: { total : 0 }\n" +
                                    "})"
                                    )
                            ).onlyFor(new ProductTag[]{ProductTag.MONGO}).removedIn(ServerVersion.of(4,2,0), null),
                            new Keyword("insert", "function","insert(document, { writeConcern?, ordered? }?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.insert/",
                                    DESCRIPTION,
                                    "Inserts a document or documents into a collection.",
                                    DESCRIPTION,
                                    "In the following example, the document passed to the insert() method does not contain the _id field:",
                                    EXAMPLE,
                                    "db.products.insert( { item: \"card\", qty: 15 } )",
                                    DESCRIPTION,
                                    "The following example performs a bulk insert of three documents by passing an array of documents to the insert() method.",
                                    EXAMPLE,
                                    "db.products.insert([\n" +
                                    "  { _id: 11, item: \"pencil\", qty: 50, type: \"no.2\" },\n" +
                                    "  { item: \"pen\", qty: 20 },\n" +
                                    "  { item: \"eraser\", qty: 25 }\n" +
                                    "])"
                                    )
                            ),
                            new Keyword("insertOne", "function","insertOne(document, { writeConcern? }?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.insertOne/",
                                    DESCRIPTION,
                                    "Inserts a document into a collection.",
                                    DESCRIPTION,
                                    "In the following example, the document passed to the insertOne() method does not contain the _id field:",
                                    EXAMPLE,
                                    "try {\n" +
                                    "  db.products.insertOne( { item: \"card\", qty: 15 } );\n" +
                                    "} catch (e) {\n" +
                                    "  print (e);\n" +
                                    "};"
                                    )
                            ),
                            new Keyword("insertMany", "function","insertMany(documents, { writeConcern?, ordered? }?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.insertMany/",
                                    DESCRIPTION,
                                    "Inserts multiple documents into a collection.",
                                    DESCRIPTION,
                                    "The following example uses db.collection.insertMany() to insert documents that do not contain the _id field:",
                                    EXAMPLE,
                                    "try {\n" +
                                    "  db.products.insertMany([\n" +
                                    "    { item: \"card\", qty: 15 },\n" +
                                    "    { item: \"envelope\", qty: 20 },\n" +
                                    "    { item: \"stamps\" , qty: 30 }\n" +
                                    "  ]);\n" +
                                    "} catch (e) {\n" +
                                    "  print (e);\n" +
                                    "}"
                                    )
                            ),
                            new Keyword("isCapped", "function","isCapped()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.isCapped/",
                                    DESCRIPTION,
                                    "Returns true if the collection is a capped collection, otherwise returns false."
                                    )
                            ),
                            new Keyword("latencyStats", "function","latencyStats({ histograms? }?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.latencyStats/",
                                    DESCRIPTION,
                                    "Returns latency statistics for a given collection. It is a wrapper around $collStats."
                                    )
                            ).since(ServerVersion.of(3,4,0), null),

                            new Keyword("mapReduce", "function","mapReduce(map, reduce, options)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.mapReduce/",
                                    DESCRIPTION,
                                    "The db.collection.mapReduce() method allows you to run map-reduce aggregation operations over a collection.",
                                    DESCRIPTION,
                                    "Perform the map-reduce operation on the orders collection to group by the cust_id, and calculate the sum of the price for each cust_id:",
                                    EXAMPLE,
                                    "var mapFunction1 = function() {\n" +
                                    "  emit(this.cust_id, this.price);\n" +
                                    "};\n" +
                                    "var reduceFunction1 = function(keyCustId, valuesPrices) {\n" +
                                    " return Array.sum(valuesPrices);\n" +
                                    "};\n" +
                                    "db.orders.mapReduce(\n" +
                                    "  mapFunction1,\n" +
                                    "  reduceFunction1,\n" +
                                    "  { out: \"map_reduce_example\" }\n" +
                                    ")",
                                    DESCRIPTION,
                                    "This operation outputs the results to a collection named map_reduce_example."
                                    )
                            ).since(null, ServerVersion.of(0, 4, 0)),
                            new Keyword("reIndex", "function","reIndex()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.reIndex/",
                                    DESCRIPTION,
                                    "The db.collection.reIndex() drops all indexes on a collection and recreates them. This operation may be expensive for collections that have a large amount of data and/or a large number of indexes.",
                                    DESCRIPTION,
                                    "Call this method, which takes no arguments, on a collection object. For example:",
                                    EXAMPLE,
                                    "db.collection.reIndex()"
                                    )
                            ),
                            new Keyword("replaceOne", "function","replaceOne(filter, replacement, options?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.replaceOne/",
                                    DESCRIPTION,
                                    "Replaces a single document within the collection based on the filter.",
                                    DESCRIPTION,
                                    "The following operation replaces a single document where name: \"Central Perk Cafe\":",
                                    EXAMPLE,
                                    "try {\n" +
                                    "  db.restaurant.replaceOne(\n" +
                                    "    { \"name\" : \"Central Perk Cafe\" },\n" +
                                    "    { \"name\" : \"Central Pork Cafe\", \"Borough\" : \"Manhattan\" }\n" +
                                    "  );\n" +
                                    "} catch (e){\n" +
                                    "  print(e);\n" +
                                    "}",
                                    DESCRIPTION,
                                    "The following operation attempts to replace the document with name : \"Pizza Rat's Pizzaria\", with upsert : true:",
                                    EXAMPLE,
                                    "try {\n" +
                                    "  db.restaurant.replaceOne(\n" +
                                    "    { \"name\" : \"Pizza Rat's Pizzaria\" },\n" +
                                    "    { \"_id\": 4, \"name\" : \"Pizza Rat's Pizzaria\", \"Borough\" : \"Manhattan\", \"violations\" : 8 },\n" +
                                    "    { upsert: true }\n" +
                                    "  );\n" +
                                    "} catch (e){\n" +
                                    "  print(e);\n" +
                                    "}"
                                    )
                            ),
                            new Keyword("remove", "function","remove(query, { justOne?, writeConcern?, collation? }?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.remove/",
                                    DESCRIPTION,
                                    "Removes documents from a collection.",
                                    DESCRIPTION,
                                    "To remove all documents in a collection, call the remove method with an empty query document {}. The following operation deletes all documents from the bios collection:",
                                    EXAMPLE,
                                    "db.bios.remove( { } )",
                                    DESCRIPTION,
                                    "The following operation removes all the documents from the collection products where qty is greater than 20:",
                                    EXAMPLE,
                                    "db.products.remove( { qty: { $gt: 20 } } )"
                                    )
                            ),
                            new Keyword("renameCollection", "function","renameCollection(target, dropTarget?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.renameCollection/",
                                    DESCRIPTION,
                                    "Renames a collection.",
                                    DESCRIPTION,
                                    "Call the db.collection.renameCollection() method on a collection object. For example:",
                                    EXAMPLE,
                                    "db.rrecord.renameCollection(\"record\")",
                                    DESCRIPTION,
                                    "This operation will rename the rrecord collection to record. If the target name (i.e. record) is the name of an existing collection, then the operation will fail."
                                    )
                            ),
                            new Keyword("save", "function","save(document, { writeConcern? }?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.save/",
                                    DESCRIPTION,
                                    "Updates an existing document or inserts a new document, depending on its document parameter.",
                                    DESCRIPTION,
                                    "In the following example, save() method performs an insert since the document passed to the method does not contain the _id field:",
                                    EXAMPLE,
                                    "db.products.save( { item: \"book\", qty: 40 } )",
                                    DESCRIPTION,
                                    "In the following example, save() performs an update with upsert:true since the document contains an _id field:",
                                    EXAMPLE,
                                    "db.products.save( { _id: 100, item: \"water\", qty: 30 } )"
                                    )
                            ).onlyFor(new ProductTag[]{ProductTag.MONGO}),
                            new Keyword("stats", "function","stats(scale?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.stats/",
                                    DESCRIPTION,
                                    "Returns statistics about the collection.",
                                    DESCRIPTION,
                                    "The following operation returns stats on the restaurants collection:",
                                    EXAMPLE,
                                    "db.restaurants.stats()",
                                    DESCRIPTION,
                                    "The following operation changes the scale of data from bytes to kilobytes by specifying a scale of 1024:",
                                    EXAMPLE,
                                    "db.restaurants.stats( { scale : 1024 } )"
                                    )
                            ),
                            new Keyword("storageSize", "function","storageSize()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.storageSize/",
                                    DESCRIPTION,
                                    "The total amount of storage allocated to this collection for document storage."
                                    )
                            ),
                            new Keyword("totalSize", "function","totalSize()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.totalSize/",
                                    DESCRIPTION,
                                    "The total size in bytes of the data in the collection plus the size of every indexes on the collection."
                                    )
                            ),
                            new Keyword("totalIndexSize", "function","totalIndexSize()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.totalIndexSize/",
                                    DESCRIPTION,
                                    "The total size of all indexes for the collection. "
                                    )
                            ),
                            new Keyword("update", "function","update(query, update, options?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.update/",
                                    DESCRIPTION,
                                    "Modifies an existing document or documents in a collection.",
                                    DESCRIPTION,
                                    "The following operation uses the $inc operator to increment the stock field; and the $set operator to replace the value of the item field, the publisher field in the info embedded document, the tags field, and the second element in the ratings array.",
                                    EXAMPLE,
                                    "db.books.update(\n" +
                                    "  { _id: 1 },\n" +
                                    "  {\n" +
                                    "    $inc: { stock: 5 },\n" +
                                    "    $set: {\n" +
                                    "      item: \"ABC123\",\n" +
                                    "      \"info.publisher\": \"2222\",\n" +
                                    "      tags: [ \"software\" ],\n" +
                                    "      \"ratings.1\": { by: \"xyz\", rating: 3 }\n" +
                                    "    }\n" +
                                    "  }\n" +
                                    ")",
                                    DESCRIPTION,
                                    "The following operation uses the $unset operator to remove the tags field:",
                                    EXAMPLE,
                                    "db.books.update( { _id: 1 }, { $unset: { tags: 1 } } )"
                                    )
                            ),
                            new Keyword("updateOne", "function","updateOne(filter, update, options?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.updateOne/",
                                    DESCRIPTION,
                                    "Updates a single document within the collection based on the filter.",
                                    DESCRIPTION,
                                    "The following operation updates a single document where name: \"Central Perk Cafe\" with the violations field:",
                                    EXAMPLE,
                                    "try {\n" +
                                    "  db.restaurant.updateOne(\n" +
                                    "    { \"name\" : \"Central Perk Cafe\" },\n" +
                                    "    { $set: { \"violations\" : 3 } }\n" +
                                    "  );\n" +
                                    "} catch (e) {\n" +
                                    "  print(e);\n" +
                                    "}",
                                    DESCRIPTION,
                                    "The following operation attempts to update the document with name : \"Pizza Rat's Pizzaria\", while upsert: true :",
                                    EXAMPLE,
                                    "try {\n" +
                                    "  db.restaurant.updateOne(\n" +
                                    "    { \"name\" : \"Pizza Rat's Pizzaria\" },\n" +
                                    "    { $set: {\"_id\" : 4, \"violations\" : 7, \"borough\" : \"Manhattan\" } },\n" +
                                    "    { upsert: true }\n" +
                                    "  );\n" +
                                    "} catch (e) {\n" +
                                    "  print(e);\n" +
                                    "}"
                                    )
                            ),
                            new Keyword("updateMany", "function","updateMany(filter, update, options?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.updateMany/",
                                    DESCRIPTION,
                                    "Updates multiple documents within the collection based on the filter.",
                                    DESCRIPTION,
                                    "The following operation updates all documents where violations are greater than 4 and $set a flag for review:",
                                    EXAMPLE,
                                    "try {\n" +
                                    "  db.restaurant.updateMany(\n" +
                                    "    { violations: { $gt: 4 } },\n" +
                                    "    { $set: { \"Review\" : true } }\n" +
                                    "  );\n" +
                                    "} catch (e) {\n" +
                                    "  print(e);\n" +
                                    "}"
                                    )
                            ),
                            new Keyword("validate", "function","validate(documents?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.validate/",
                                    DESCRIPTION,
                                    "Validates a collection.",
                                    DESCRIPTION,
                                    "The method scans a collection’s data structures for correctness and returns a single document that describes the relationship between the logical collection and the physical representation of the data.",
                                    DESCRIPTION,
                                    "The db.collection.validate() method has the following syntax:",
                                    DESCRIPTION,
                                    "db.collection.validate({\n" +
                                    "   full: <boolean>,    // Optional\n" +
                                    "   repair: <boolean>    // Optional, added in MongoDB 5.0\n" +
                                    "})"
                                    )
                            ).since(null, ServerVersion.of(0, 4, 0)),
                            new Keyword("getPlanCache", "function","getPlanCache()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.getPlanCache/",
                                    DESCRIPTION,
                                    "Returns an interface to access the query plan cache for a collection. The interface provides methods to view and clear the query plan cache."                                    )
                            ).since(null, ServerVersion.of(0, 3, 1)),
                            new Keyword("initializeOrderedBulkOp", "function","initializeOrderedBulkOp()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "db.collection.initializeOrderedBulkOp/",
                                    DESCRIPTION,
                                    "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an ordered list of write operations that MongoDB executes in bulk.",
                                    DESCRIPTION,
                                    "The following initializes a Bulk() operations builder on the users collection, adds a series of write operations, and executes the operations:",
                                    EXAMPLE,
                                    "var bulk = db.users.initializeOrderedBulkOp();\n" +
                                    "bulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\n" +
                                    "bulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\n" +
                                    "bulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\n" +
                                    "bulk.find( { status: \"D\" } ).remove();\n" +
                                    "bulk.find( { status: \"P\" } ).update( { $set: { comment: \"Pending\" } } );\n" +
                                    "bulk.execute();"                                    )
                            ).since(null, ServerVersion.of(0, 2, 2)),
                            new Keyword("initializeUnorderedBulkOp", "function","initializeUnorderedBulkOp()",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "db.collection.initializeUnorderedBulkOp/",
                                            DESCRIPTION,
                                            "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an unordered list of write operations that MongoDB executes in bulk.",
                                            DESCRIPTION,
                                            "The following initializes a Bulk() operations builder and adds a series of insert operations to add multiple documents:",
                                            EXAMPLE,
                                            "var bulk = db.users.initializeUnorderedBulkOp();\n" +
                                                    "bulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\n" +
                                                    "bulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\n" +
                                                    "bulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\n" +
                                                    "bulk.execute();"                                    )
                            ).since(null, ServerVersion.of(0, 2, 2)),
                            new Keyword("watch", "function","watch(pipeline?, options?)",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "db.collection.watch/",
                                            DESCRIPTION,
                                            "For replica sets and sharded clusters only\n" +
                                                    "Opens a change stream cursor on the collection.\n" )
                            ))
                    )
                    .put("query-cursor",ImmutableList.of(
                            new Keyword("_addSpecial", "function", "_addSpecial(name, value)"),
                            new Keyword("addOption", "function", "addOption(flag)"),
                            new Keyword("batchSize", "function", "batchSize(size)",
                                buildDocument(
                                    DocLinks.METHODS.url() + "cursor.batchSize/",
                                    DESCRIPTION,
                                    "Specifies the number of documents to return in each batch of the response from the MongoDB instance. In most cases, modifying the batch size will not affect the user or the application, as the MongoDB Shell and most drivers return results as if MongoDB returned a single batch.",
                                    DESCRIPTION,
                                    "The following example sets the batch size for the results of a query (i.e. find()) to 10. The batchSize() method does not change the output in the MongoDB Shell, which, by default, iterates over the first 20 documents.",
                                    EXAMPLE,"db.inventory.find().batchSize(10)"
                                    )
                                    ).since(null,ServerVersion.of(0, 7, 7)),
                            new Keyword("close", "function", "close()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.close/",
                                    DESCRIPTION,
                                    "Instructs the server to close a cursor and free associated server resources.",
                                    DESCRIPTION,
                                    "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option."
                                    )
                            ),
                            new Keyword("collation", "function", "collation(<collation document>)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.collation/",
                                    DESCRIPTION,
                                    "Specifies the collation for the cursor returned by the db.collection.find(). To use, append to the db.collection.find().",
                                    DESCRIPTION,
                                    "The following operation specifies a query filter of 'x: \"a\"'. The operation also includes a collation option with 'locale: \"en_US\"' (US English locale) and 'strength: 1' (compare base characters only; i.e. ignore case and diacritics):",
                                    EXAMPLE,
                                    "db.foo.find( { x: \"a\" } ).collation( {\n" +
                                    "  locale: \"en_US\",\n" +
                                    "  strength: 1\n" +
                                    "} )"
                                    )
                            ).since(ServerVersion.of(3, 4, 0), null),
                            new Keyword("comment", "function", "comment(comment)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.comment/",
                                    DESCRIPTION,
                                    "Adds a comment field to the query.",
                                    DESCRIPTION,
                                    "The following operation attaches a comment to a query on the restaurants collection:",
                                    EXAMPLE,
                                    "db.restaurants.find(\n" +
                                    "  { \"borough\" : \"Manhattan\" }\n" +
                                    ").comment( \"Find all Manhattan restaurants\" )"
                                    )
                            ),
                            new Keyword("count", "function", "count(applySkipLimit?)",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "cursor.count/",
                                            DESCRIPTION,
                                            "Counts the number of documents referenced by a cursor.",
                                            DESCRIPTION,
                                            "The following operation counts the number of all documents in the orders collection:",
                                            EXAMPLE,
                                            "db.orders.find().count()",
                                            DESCRIPTION,
                                            "The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') taking into account the effect of the limit(5):",
                                            EXAMPLE,
                                            "db.orders.find({\n" +
                                            "  ord_dt: { $gt: new Date('01/01/2012') }\n" +
                                            "}).limit(5).count(true)"
                                    )
                            ),
                            new Keyword("explain", "function", "explain(verbosity?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.explain/",
                                    DESCRIPTION,
                                    "Provides information on the query plan for the db.collection.find() method.",
                                    DESCRIPTION,
                                    "The following example runs cursor.explain() in “executionStats” verbosity mode to return the query planning and execution information for the specified db.collection.find() operation:",
                                    EXAMPLE,
                                    "db.products.find(\n" +
                                    "  { quantity: { $gt: 50 }, category: \"apparel\" }\n" +
                                    ").explain(\"executionStats\")"
                                    )
                            ),
                            new Keyword("forEach", "function", "forEach(function)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.forEach/",
                                    DESCRIPTION,
                                    "Iterates the cursor to apply a JavaScript function to each document from the cursor.",
                                    DESCRIPTION,
                                    "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",
                                    EXAMPLE,
                                    "db.users.find().forEach(function(myDoc) {\n" +
                                    "print( \"user: \" + myDoc.name );\n" +
                                    "});"
                                    )
                            ),
                            new Keyword("hasNext", "function", "hasNext()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.hasNext/",
                                    DESCRIPTION,
                                    "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents."
                                    )
                            ),
                            new Keyword("hint", "function", "hint(index)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.hint/",
                                    DESCRIPTION,
                                    "Call this method on a query to override MongoDB’s default index selection and query optimization process.",
                                    DESCRIPTION,
                                    "The following example returns all documents in the collection named users using the index on the age field.",
                                    EXAMPLE,
                                    "db.users.find().hint( { age: 1 } )",
                                    DESCRIPTION,
                                    "You can also specify the index using the index name:",
                                    EXAMPLE,
                                    "db.users.find().hint( \"age_1\" )"
                                    )
                            ),
                            new Keyword("itcount", "function", "itcount()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.itcount/",
                                    DESCRIPTION,
                                    "Counts the number of documents remaining in a cursor."
                                    )
                            ),
                            new Keyword("limit", "function", "limit(maxNumDocuments)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.limit/",
                                    DESCRIPTION,
                                    "Use the limit() method on a cursor to specify the maximum number of documents the cursor will return.",
                                    DESCRIPTION,
                                    "Use limit() to maximize performance and prevent MongoDB from returning more results than required for processing."
                                    )
                            ),
                            new Keyword("map", "function", "map(function)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.map/",
                                    DESCRIPTION,
                                    "Applies function to each document visited by the cursor and collects the return values from successive application into an array.",
                                    EXAMPLE,
                                    "db.users.find().map(function(u) {\n" +
                                    "  return u.name;\n" +
                                    "});"
                                    )
                            ),
                            new Keyword("maxScan", "function", "maxScan(maxScan)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.maxScan/",
                                    DESCRIPTION,
                                    "Removed in MongoDB 4.2",
                                    DESCRIPTION,
                                    "Specifies a maximum number of documents or index keys the query plan will scan. Once the limit is reached, the query terminates execution and returns the current batch of results.",
                                    DESCRIPTION,
                                    "Assuming this query were answered with a collection scan, the following limits the number of documents to scan to 5:",
                                    EXAMPLE,
                                    "db.collection.find({\n" +
                                    "  \"status\" : \"OK\"\n" +
                                    "}).maxScan(5)"
                                    )
                            ).onlyFor(new ProductTag[]{ProductTag.MONGO}).removedIn(ServerVersion.of(4,2,0), null),
                            new Keyword("maxTimeMS", "function", "maxTimeMS(timeLimit)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.maxTimeMS/",
                                    DESCRIPTION,
                                    "Specifies a cumulative time limit in milliseconds for processing operations on a cursor.",
                                    DESCRIPTION,
                                    "The following query specifies a time limit of 50 milliseconds:",
                                    EXAMPLE,
                                    "db.collection.find({\n" +
                                    "  description: /August [0-9]+, 1969/\n" +
                                    "}).maxTimeMS(50)"
                                    )
                            ),
                            new Keyword("maxAwaitTimeMS", "function", "maxAwaitTimeMS(timeLimit)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.maxAwaitTimeMS/",
                                    DESCRIPTION,
                                    "Specifies the maximum time for the server to wait for new documents that match a tailable cursor query on a capped collection.",
                                    DESCRIPTION,
                                    "The following example Queries the capped sales collection to find agent Mary Kay's weekly sales totals::",
                                    EXAMPLE,
                                    "db.sales.find(\n" +
                                    "   { agent: \"Mary Kay\" },\n" +
                                    "   { _id: 0, agent: 1, weeklyTotal: 1}\n" +
                                    ").tailable({ \n" +
                                    "awaitData: true \n" +
                                    "}).maxAwaitTimeMS(1000)"
                                    )
                            ).since(null, ServerVersion.of(0, 4, 0)),
                            new Keyword("max", "function", "max(<index bounds>)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.max/",
                                    DESCRIPTION,
                                    "Specifies the exclusive upper bound for a specific index in order to constrain the results of find(). max() provides a way to specify an upper bound on compound key indexes.",
                                    DESCRIPTION,
                                    "Using the ordering of { item: 1, type: 1 } index, max() limits the query to the documents that are below the bound of item equal to apple and type equal to jonagold:",
                                    EXAMPLE,
                                    "db.products.find().max({\n" +
                                    "  item: 'apple', type: 'jonagold'\n" +
                                    "}).hint({\n" +
                                    "  item: 1, type: 1\n" +
                                    "})"                                    )
                            ),
                            new Keyword("min", "function", "min(<index bounds>)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.min/",
                                    DESCRIPTION,
                                    "Specifies the inclusive lower bound for a specific index in order to constrain the results of find(). min() provides a way to specify lower bounds on compound key indexes.",
                                    DESCRIPTION,
                                    "Using the ordering of the { item: 1, type: 1 } index, min() limits the query to the documents that are at or above the index key bound of item equal to apple and type equal to jonagold, as in the following:",
                                    EXAMPLE,
                                    "db.products.find().min({\n" +
                                    "  item: 'apple', type: 'jonagold'\n" +
                                    "}).hint({\n" +
                                    "  item: 1, type: 1\n" +
                                    "})"
                                    )
                            ),
                            new Keyword("next", "function", "next()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.next/",
                                    DESCRIPTION,
                                    "The next document in the cursor returned by the db.collection.find() method."
                                    )
                            ),
                            new Keyword("noCursorTimeout", "function", "noCursorTimeout()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.noCursorTimeout/",
                                    DESCRIPTION,
                                    "Instructs the server to avoid closing a cursor automatically after a period of inactivity."
                                    )
                            ),
                            new Keyword("objsLeftInBatch", "function", "objsLeftInBatch()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.objsLeftInBatch/",
                                    DESCRIPTION,
                                    "cursor.objsLeftInBatch() returns the number of documents remaining in the current batch."
                                    )
                            ),
                            new Keyword("readConcern", "function", "readConcern(level)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.readConcern/",
                                    DESCRIPTION,
                                    "Specify a read concern for the db.collection.find() method."
                                    )
                            ),
                            new Keyword("readPref", "function", "readPref(mode, tagSet?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.readPref/",
                                    DESCRIPTION,
                                    "Append readPref() to a cursor to control how the client routes the query to members of the replica set.",
                                    DESCRIPTION,
                                    "NOTE\n" +
                                    "  You must apply readPref() to the cursor before retrieving any documents from the database."
                                    )
                            ),
                            new Keyword("returnKey", "function", "returnKey()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.returnKey/",
                                    DESCRIPTION,
                                    "Modifies the cursor to return index keys rather than the documents."                                    )
                            ),
                            new Keyword("showDiskLoc", "function", "showDiskLoc()"),
                            new Keyword("showRecordId", "function", "showRecordId()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.showRecordId/",
                                    DESCRIPTION,
                                    "Modifies the output of a query by adding a field $recordId to matching documents. $recordId is the internal key which uniquely identifies a document in a collection.",
                                    DESCRIPTION,
                                    "The following operation appends the showRecordId() method to the db.collection.find() method in order to include storage engine record information in the matching documents:",
                                    EXAMPLE,
                                    "db.collection.find(\n" +
                                    "  { a: 1 }\n" +
                                    ").showRecordId()"
                                    )
                            ),
                            new Keyword("size", "function", "size()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.size/",
                                    DESCRIPTION,
                                    "A count of the number of documents that match the db.collection.find() query after applying any cursor.skip() and cursor.limit() methods."                                    )
                            ),
                            new Keyword("skip", "function", "skip(numDocumentsToSkip)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.skip/",
                                    DESCRIPTION,
                                    "Call the cursor.skip() method on a cursor to control where MongoDB begins returning results.",
                                    DESCRIPTION,
                                    "NOTE\n" +
                                    "  You must apply cursor.skip() to the cursor before retrieving any documents from the database."                                    )
                            ),
                            new Keyword("snapshot", "function", "snapshot()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.snapshot/",
                                    DESCRIPTION,
                                    "Append the snapshot() method to a cursor to toggle the “snapshot” mode.",
                                    DESCRIPTION,
                                    "This ensures that the query will not return a document multiple times, even if intervening write operations result in a move of the document  due to the growth in document size."
                                    )
                            ),
                            new Keyword("sort", "function", "sort(sort)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.sort/",
                                    DESCRIPTION,
                                    "Specifies the order in which the query returns matching documents.",
                                    DESCRIPTION,
                                    "The following query specifies a sort on the amount field in descending order.",
                                    EXAMPLE,
                                    "db.orders.find().sort({ amount: -1 })",
                                    DESCRIPTION,
                                    "The following query specifies the sort order using the fields from an embedded document item. The query sorts first by the category field in ascending order, and then within each category, by the type field in ascending order.",
                                    EXAMPLE,
                                    "db.orders.find().sort(\n" +
                                    "  { \"item.category\": 1, \"item.type\": 1 }\n" +
                                    ")"
                                    )

                            ),
                            new Keyword("tailable", "function", "tailable(isAwaitData)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.tailable/",
                                    DESCRIPTION,
                                    "Marks the cursor as tailable. A tailable cursor performs a collection scan over a capped collection. It remains open even after reaching the end of the collection. Applications can continue to iterate the tailable cursor as new data is inserted into the collection.",
                                    DESCRIPTION,
                                    "For use against a capped collection only. Using tailable against a non-capped collection will return an error."                                    )
                            ),
                            new Keyword("toArray", "function", "toArray()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.toArray/",
                                    DESCRIPTION,
                                    "The toArray() method returns an array that contains all the documents from a cursor.",
                                    DESCRIPTION,
                                    "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor."
                                    )
                            ),
                            new Keyword("allowPartialResults", "function", "allowPartialResults()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.allowPartialResults/",
                                    DESCRIPTION,
                                    "When used with db.collection.find() operations against a sharded collection, returns partial results, rather than an error, if one or more queried shards are unavailable."
                                    )
                            ),
                            new Keyword("allowDiskUse", "function", "allowDiskUse()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "cursor.allowDiskUse/",
                                    DESCRIPTION,
                                    "allowDiskUse() is used to either allow or prohibit writing temporary files on disk when a pipeline stage exceeds the 100 megabyte limit.",
                                    DESCRIPTION,
                                    "Starting in MongoDB 6.0, operations that require greater than 100 megabytes of memory automatically write data to temporary files by default.",
                                    DESCRIPTION,
                                    "allowDiskUse() has the following form:",
                                    EXAMPLE,
                                    "db.collection.find(<match>)\n" +
                                    "     .sort(<sort>)\n" +
                                    "     .allowDiskUse()"
                                    )
                            ).onlyFor(new ProductTag[]{ProductTag.MONGOSH})
                    ))
                    .put("command-cursor", ImmutableList.of(
                            new Keyword("close", "function", "close()",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "cursor.close/",
                                            DESCRIPTION,
                                            "Instructs the server to close a cursor and free associated server resources.",
                                            DESCRIPTION,
                                            "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option."
                                    )
                            ),
                            new Keyword("forEach", "function", "forEach(function)",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "cursor.forEach/",
                                            DESCRIPTION,
                                            "Iterates the cursor to apply a JavaScript function to each document from the cursor.",
                                            DESCRIPTION,
                                            "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",
                                            EXAMPLE,
                                            "db.users.find().forEach(function(myDoc) {\n" +
                                                    "print( \"user: \" + myDoc.name );\n" +
                                                    "});"
                                    )
                            ),
                            new Keyword("hasNext", "function", "hasNext()",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "cursor.hasNext/",
                                            DESCRIPTION,
                                            "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents."
                                    )
                            ),
                            new Keyword("itcount", "function", "itcount()",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "cursor.itcount/",
                                            DESCRIPTION,
                                            "Counts the number of documents remaining in a cursor."
                                    )
                            ),
                            new Keyword("next", "function", "next()",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "cursor.next/",
                                            DESCRIPTION,
                                            "The next document in the cursor returned by the db.collection.find() method."
                                    )
                            ),
                            new Keyword("objsLeftInBatch", "function", "objsLeftInBatch()",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "cursor.objsLeftInBatch/",
                                            DESCRIPTION,
                                            "cursor.objsLeftInBatch() returns the number of documents remaining in the current batch."
                                    )
                            ),
                            new Keyword("toArray", "function", "toArray()",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "cursor.toArray/",
                                            DESCRIPTION,
                                            "The toArray() method returns an array that contains all the documents from a cursor.",
                                            DESCRIPTION,
                                            "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor."
                                    )
                            )
                    ))
                    .put("prettyable", ImmutableList.of(
                            new Keyword("pretty", "function", "pretty()",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "cursor.pretty/",
                                            DESCRIPTION,
                                            "Configures the cursor to display results in an easy-to-read format."
                                    )
                            )
                    ))
                    .put("database", methodDocs)
                    .put("planCache", ImmutableList.of(
                            new Keyword("help","function","help()").since(null, ServerVersion.of(0,3,1)),
                            new Keyword("listQueryShapes","function","listQueryShapes()").onlyFor(new ProductTag[]{ProductTag.MONGO}).removedIn(ServerVersion.of(4, 4, 0), null),
                            new Keyword("getPlansByQuery","function","getPlansByQuery(query, projection?, sort?)").onlyFor(new ProductTag[]{ProductTag.MONGO}).removedIn(ServerVersion.of(4, 4, 0), null),
                            new Keyword("clearPlansByQuery","function","clearPlansByQuery(query, projection?, sort?)").since(null,ServerVersion.of(0,3,1)),
                            new Keyword("clear","function","clear()").since(null,ServerVersion.of(0,3,1)),
                            new Keyword("list","function","list(<pipeline>)").since(ServerVersion.of(4, 4, 0),ServerVersion.of(0,3,1))
                    ))
                    .put("bulk", ImmutableList.of(
                            new Keyword("insert", "function", "insert(document)").since(null, ServerVersion.of(0, 2, 2)),
                            new Keyword("find", "function", "find(query)").since(null, ServerVersion.of(0, 2, 2)),
                            new Keyword("execute", "function", "execute(writeConcern?)").since(null, ServerVersion.of(0, 2, 2)),
                            new Keyword("getOperations", "function", "getOperations()").since(null, ServerVersion.of(0, 2, 2)),
                            new Keyword("tojson", "function", "tojson()").since(null, ServerVersion.of(0,2,2)),
                            new Keyword("toString", "function", "toString()").since(null, ServerVersion.of(0, 2, 2))
                    ))
                    .put("bulk_find", ImmutableList.of(
                            new Keyword("collation", "function", "collation(document)")
                                    .since(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 2, 2)),
                            new Keyword("removeOne", "function", "removeOne()").since(null, ServerVersion.of(0, 2, 2)),
                            new Keyword("remove", "function", "remove()").since(null, ServerVersion.of(0, 2, 2)),
                            new Keyword("replaceOne", "function", "replaceOne(document)").since(null, ServerVersion.of(0, 2, 2)),
                            new Keyword("updateOne", "function", "updateOne(update)").since(null, ServerVersion.of(0, 2, 2)),
                            new Keyword("update", "function", "update(update)").since(null, ServerVersion.of(0, 2, 2)),
                            new Keyword("upsert", "function", "upsert()").since(null, ServerVersion.of(0, 2, 2))
                    ))
                    .put("bulk_find_upsert", ImmutableList.of(
                            new Keyword("update", "function", "update(update)"),
                            new Keyword("updateOne", "function", "updateOne(update)"),
                            new Keyword("replaceOne", "function", "replaceOne(document)")
                    ))
                    .put("root.rs", ImmutableList.of(
                            new Keyword("add", "function", "add(host, arbiterOnly?)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("addArb", "function", "addArb(host)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("conf", "function", "conf()").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("freeze", "function", "freeze(seconds)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("help", "function", "help()"),
                            new Keyword("initiate", "function", "initiate(configuration?)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("printReplicationInfo", "function", "printReplicationInfo()").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("printSlaveReplicationInfo", "function", "printSlaveReplicationInfo()")
                                    .since(ServerVersion.of(0, 5, 0), null)
                                    .removedIn(ServerVersion.of(4, 4, 1), null)
                                    .onlyFor(new ProductTag[]{ProductTag.MONGO}),
                            new Keyword("printSecondaryReplicationInfo", "function", "printSecondaryReplicationInfo()").since(ServerVersion.of(4, 4, 1), null),
                            new Keyword("reconfig", "function", "reconfig(configuration, force?)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("reconfigForPSASet", "function", "reconfigForPSASet( memberIndex, config, options?)").since(ServerVersion.of(5, 0, 0), null),
                            new Keyword("remove", "function", "remove(hostname)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("slaveOk", "function", "slaveOk()"),
                            new Keyword("status", "function", "status()").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("stepDown",  "function", "stepDown(stepDownSecs?, secondaryCatchUpPeriodSecs?)")
                                    .since(null, ServerVersion.of(0, 5, 0)),

                            new Keyword("syncFrom", "function", "syncFrom(host)").since(null, ServerVersion.of(0, 5, 0))
                    ))
                    .put("root.sh", ImmutableList.of(
                            new Keyword("_adminCommand","function","_adminCommand(command, checkMongos)"),
                            new Keyword("balancerCollectionStatus","function","balancerCollectionStatus(namespace)").since(ServerVersion.of(4, 4, 0), ServerVersion.of(0, 5, 0)),
                            new Keyword("getBalancerLockDetails","function","getBalancerLockDetails()"),
                            new Keyword("getShardedDataDistribution","function", "getShardedDataDistribution()",
                                    buildDocument(
                                    DocLinks.AGGREGATION_STAGES.url()+ "shardedDataDistribution/",
                                    DESCRIPTION,
                                            "Runs the $shardedDataDistribution aggregation stage and returns a cursor for the result"
                                    )
                            ).onlyFor(new ProductTag[]{ProductTag.MONGOSH}).since(null,ServerVersion.of(1,6,0)),
                            new Keyword("_checkFullName","function","_checkFullName(namespace)"),
                            new Keyword("_checkMongos","function","_checkMongos()"),
                            new Keyword("_lastMigration","function","_lastMigration(namespace)"),
                            new Keyword("addShard","function","addShard(host)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("addShardTag","function","addShardTag(shard, tag)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("addShardToZone","function","addShardToZone(shard, zone)").since(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
                            new Keyword("addTagRange","function","addTagRange(namespace, min, max, tag)").since(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
                            new Keyword("enableAutoSplit","function","enableAutoSplit()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "ensableAutoSplit/",
                                    DESCRIPTION,
                                    "Enables the autosplit flag in the config.settings collection. When auto-splitting is enabled for a sharded cluster, MongoDB automatically splits chunks based on the shard key values the chunk represents to keep the chunks from growing too large.",
                                    DESCRIPTION,
                                    "You can only run sh.enableAutoSplit() from a mongosh session that is connected to a mongos instance."
                                    )
                            ).onlyFor(new ProductTag[]{ProductTag.MONGOSH}).since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("disableAutoSplit","function","disableAutoSplit()",
                                    buildDocument(
                                    DocLinks.METHODS.url()+ "disableAutoSplit/",
                                    DESCRIPTION,
                                    "Disables the autosplit flag in the config.settings collection. When auto-splitting is enabled for a sharded cluster, MongoDB automatically splits chunks based on the shard key values the chunk represents to keep the chunks from growing too large.",
                                    DESCRIPTION,
                                    "You can only run sh.disableAutoSplit() from a mongosh session that is connected to a mongos instance."
                                    )
                            ).onlyFor(new ProductTag[]{ProductTag.MONGOSH}).since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("updateZoneKeyRange","function","updateZoneKeyRange(namespace, min, max, zone)").since(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
                            new Keyword("removeTagRange","function","removeTagRange(namespace, min, max, tag)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("removeRangeFromZone","function","removeRangeFromZone(namespace, min, max)").since(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
                            new Keyword("disableBalancing","function","disableBalancing(namespace)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("reshardCollection","function","reshardCollection(namespace, key, unique?, options?)",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "reshardCollection/",
                                    DESCRIPTION,
                                    "This method changes the shard key for a collection and changes the distribution of your data."
                                    )
                            ).since(ServerVersion.of(5, 0, 0), ServerVersion.of(0, 14, 0)),
                            new Keyword("enableBalancing","function","enableBalancing(namespace)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("enableSharding","function","enableSharding(database)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("getBalancerHost","function","getBalancerHost()"),
                            new Keyword("getBalancerState","function","getBalancerState()").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("help","function","help()"),
                            new Keyword("isBalancerRunning","function","isBalancerRunning()").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("moveChunk","function","moveChunk(namespace, query, destination)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("removeShardTag","function","removeShardTag(shard, tag)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("removeShardFromZone","function","removeShardFromZone(shard, zone)").since(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
                            new Keyword("setBalancerState","function","setBalancerState(state)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("shardCollection","function","shardCollection(namespace, key, unique?, options?)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("splitAt","function","splitAt(namespace, query)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("splitFind","function","splitFind(namespace, query)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("startBalancer","function","startBalancer(timeout?, interval?)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("status","function","status(verbose?)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("stopBalancer","function","stopBalancer(timeout, interval)").since(null, ServerVersion.of(0, 5, 0)),
                            new Keyword("waitForBalancer","function","waitForBalancer(wait?, timeout, interval)"),
                            new Keyword("waitForBalancerOff","function","waitForBalancerOff(timeout, interval)"),
                            new Keyword("waitForDLock","function","waitForDLock(lockname, wait?, timeout, interval)"),
                            new Keyword("waitForPingChange","function","waitForPingChange(activePings, timeout, interval)")
                    ))
                    .put("connection", ImmutableList.of(
                            new Keyword("getDB", "function", "getDB(database)"),
                            new Keyword("getDBNames", "function", "getDBNames()").since(null, ServerVersion.of(0, 13, 1)),
                            new Keyword("getDBs", "function", "getDBs()").since(null, ServerVersion.of(0, 13, 1)),
                            new Keyword("getReadPrefMode", "function", "getReadPrefMode()"),
                            new Keyword("getReadPrefTagSet", "function", "getReadPrefTagSet()"),
                            new Keyword("setReadPref", "function", "setReadPref(mode, tagSet?)").since(null, ServerVersion.of(0, 3, 1)),
                            new Keyword("setReadConcern", "function", "setReadConcern(level)").since(null, ServerVersion.of(0, 3, 1)),
                            new Keyword("getReadConcern", "function", "getReadConcern()").since(null, ServerVersion.of(0, 3, 1)),
                            new Keyword("setWriteConcern", "function", "setWriteConcern()",
                                    buildDocument(
                                            DocLinks.METHODS.url() + "Mongo.setWriteConcern/",
                                            DESCRIPTION,
                                            "Sets the write concern for the Mongo() connection object.",
                                            DESCRIPTION,
                                            "The command takes the following form:",
                                            EXAMPLE,
                                            "db.getMongo().setWriteConcern({" +
                                                    "   w: <value>,\n" +
                                                    "   j: <boolean>,\n" +
                                                    "   wtimeout: <number>\n" +
                                                    "})"
                                    )
                                    ).since(null, ServerVersion.of(0, 14, 0)),
                            new Keyword("getWriteConcern", "function", "getWriteConcern()",
                                    buildDocument(
                                    DocLinks.METHODS.url() + "Mongo.getWriteConcern/",
                                    DESCRIPTION,
                                    "Returns the current write concern for the Mongo() connection object.\n"
                                    )
                            ).since(null, ServerVersion.of(0, 14, 0)),
                            new Keyword("setSlaveOk", "function", "setSlaveOk()")
                    ))
                    .put("operators", operators)
                    .put("hashtags", HASHTAGS)
                    .build();
}
