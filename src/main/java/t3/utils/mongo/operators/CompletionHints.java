package t3.utils.mongo.operators;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.eldanex.gui.query.operators.QueryOperator;
import t3.utils.Keyword;
import t3.utils.connman.version.ServerVersion;
import t3.utils.docs.sections.SectionType;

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
	private static Keyword toOperatorCompletion(QueryOperator operator) {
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

}
