package t3.utils.mongo.operators;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import java.util.Set;
import t3.utils.Keyword;

/**
 * Static completion data: date hashtags and, for each shell object type, the types a method call
 * may yield. Every map here is built with ImmutableMap.Builder, which throws on a duplicate key at
 * build(), so a key repeated inside any nested builder makes loading this class fail. Result types
 * link back to outer keys: "query-cursor" methods return "query-cursor" and "getSiblingDB" returns
 * "database", so chains are cyclic and any walk over them must not rely on reaching an end. Types
 * such as "prettyable", "command-cursor", "planCache" and "bulk_find_upsert" have no outer entry,
 * so a lookup of their methods finds nothing and completion stops there.
 */
public class CompletionHints {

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

}
