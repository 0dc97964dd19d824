package app.diff;

import com.mongodb.MongoQueryException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.ComparisonMode;
import app.comparison.ComparisonResult;
import app.comparison.FieldFilter;
import app.comparison.FieldFilterList;
import app.comparison.FieldOccurrence;
import app.comparison.MismatchGroup;
import t3.diff.comparison.difference.DifferenceCollector;
import t3.utils.CollationUtils;
import t3.utils.transfer.DocumentConverter;
import t3.utils.document.compare.DocumentComparator;
import t3.utils.document.json.parser.JsonParser;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.json.JsonParseException2;

public class DocumentComparison extends BaseComparator {

	/**
	 * Written by cancel() and read inside the scan loops; volatile makes a write from another
	 * thread visible to the running comparison.
	 */
	private volatile boolean cancelled;

	private Shell shell;

	public DocumentComparison(Shell shell) {
		this.shell = shell;
	}

    /**
     * Builds the projection used when reading documents for comparison.
     *
     * - Inclusive projection (or no projection):
     *   - All key field filters are added, so the fields needed for matching are always retrieved
     *   - putIfAbsent preserves any field inclusions of the base projection
     *
     * - Unless includeId is set, _id is excluded, except when an inclusive projection
     *   already lists it as a key field.
     */
	private Document buildProjection(FieldFilterList fieldFilters, Document projection, boolean includeId) {
        Document combinedProjection = DocumentConverter.toDocument(DocumentConverter.fromDocument(projection));
        boolean isInclusivePro = isInclusionProjection(projection);
        boolean isIdIncluded = false;
        if (isInclusivePro) {
            for (FieldFilter fieldFilter : fieldFilters) {
                combinedProjection.putIfAbsent(fieldFilter.fieldName, 1);
                if (fieldFilter.fieldName.equals("_id")) {
                    isIdIncluded = true;
                }
            }
        }
        // _id: 0 is valid in both inclusive and exclusive projections. The target scan passes
        // includeId true because it records target _id values.
        if (!includeId && !isIdIncluded) {
            combinedProjection.put("_id", 0);
        }
        return combinedProjection;
	}

    /**
     * An empty projection counts as inclusive. buildProjection then yields a projection of only
     * the key fields plus _id.
     */
    private boolean isInclusionProjection(Document projection) {
        if (projection.isEmpty()) {
            return true;
        }
        for (Map.Entry<String, Object> entry : projection.entrySet()) {
            String key = entry.getKey();
            Double value;
            try {
                // Only Double values are checked. A value of any other type is skipped and never
                // makes the projection exclusive.
                value = ((Double) entry.getValue()).doubleValue();
            } catch (Exception e) {
                continue;
            }
            // _id: 0 is allowed inside an inclusive projection, so it does not count as an
            // exclusion.
            if (value.equals(0D) && !key.equals("_id")) {
                return false;
            }
        }
        return true;
    }

    private MongoCollection getCollection2(MongoClient mongoClient, String databaseName, String collectionName) {
        MongoDatabase database = mongoClient.getDatabase(databaseName);
        return database.getCollection(collectionName);
    }

    /**
     * Compares documents between source and target collections, matched by the configured key fields.
     * The comparison is performed in two phases:
     *
     * 1. Target scan:
     *    - Looks up the source documents for each batch of target keys
     *    - Identifies target-only documents
     *    - Detects keys with multiple matching source documents
     *
     * 2. Source to target comparison:
     *    - Looks up the target documents for each batch of source keys
     *    - Identifies source-only documents and keys with multiple matching target documents
     *    - Compares uniquely matched documents according to the comparison mode
     *
     * Documents missing a key field are skipped when key fields are configured.
     *
     * The method supports different comparison modes:
     *
     * - SPECIFIC_FIELDS: Compares only configured fields
     *
     * - IGNORE_FIELDS: Removes configured fields from both documents, then compares the remaining content
     *   - A filter with any occurrence (wildcard *) removes all occurrences of the field
     *
     * - Any other mode: Compares the complete documents
     *
     * Progress is reported via ComparisonListener. The comparison can be terminated by setting the cancelled
     * flag to true; the returned ComparisonResult then contains the documents processed up to that point.
     *
     * If an exception occurs, it is logged, shown in a dialog when a shell is available, and the comparison
     * is marked as cancelled. The result collected so far is still returned.
     */
	@Override
	public ComparisonResult compare(ComparisonConfig config, MongoClient sourceClient, MongoClient targetClient) {
		// Reset at every start, so a cancel() issued before this call has no effect on the new
		// run.
		this.cancelled = false;
		ComparisonResult result = new ComparisonResult(config);
		result.setStartTime(Instant.now());
		Set<Object> sourceDocumentsWithNoMatch = new HashSet<>();
		// Both phases share this map, keyed by key-value list, so a key seen from either side ends
		// up in one group. Insertion order is kept for the result.
		Map<Collection, MismatchGroup> sourceDocumentsWithMultipleMatches = new LinkedHashMap<>();
		Set<Object> targetDocumentsWithNoMatch = new HashSet<>();
		List<Pair<Object, Object>> mismatchingDocuments = new ArrayList<>();
		long skippedSourceDocument = 0;
		long skippedTargetDocument = 0;
		long sourceDocumentScanned = 0;
		long targetDocumentScanned = 0;
		long matched = 0;
		DifferenceCollector differenceCollector = new DifferenceCollector();
		// A set, so a difference reported twice is kept once. Insertion order is kept.
		Set differences = new LinkedHashSet<>();
		try {
			CollectionConfig sourceCollection = config.getSourceCollection();
			CollectionConfig targetCollection = config.getTargetCollection();
			onStart();
			long numOfDocumentToProcess = 0;
			long totalNumOfDocument = 0;
			// get source collection info
			MongoCollection sourceDoc = getCollection2(sourceClient, sourceCollection.getDatabaseName(), sourceCollection.getCollectionName());
			Document sourceFilterQuery = parseJson(sourceCollection.getFilterQuery(), "filter query");
			Document sourceProjection = parseJson(sourceCollection.getProjectionFields(), "projection");
			// get target collection info
			MongoCollection targetDoc = getCollection2(targetClient, targetCollection.getDatabaseName(), targetCollection.getCollectionName());
			Document targetFilterQuery = parseJson(targetCollection.getFilterQuery(), "filter query");
			Document targetProjection = parseJson(targetCollection.getProjectionFields(), "projection");
			long sourceCnt = sourceDoc.countDocuments(sourceFilterQuery);
			numOfDocumentToProcess += sourceCnt;
			long targetCnt = targetDoc.countDocuments(targetFilterQuery);
			// The sum of both counts is the progress total, because phase 1 reads every target
			// document and phase 2 every source document.
			numOfDocumentToProcess += targetCnt;
			onCounts(sourceCnt, targetCnt);
			onStage("(1/2) Scanning target collection for target-only documents and multiple matches");
			FindIterable targetIterable = targetDoc.find(targetFilterQuery).projection(buildProjection(config.getKeyFilters(), targetProjection, true));
			MongoCursor targetDocIt;
			try {
				targetDocIt = targetIterable.noCursorTimeout(true).iterator();
				targetDocIt.hasNext(); // runs the query so that a rejected option fails inside this try
			} catch (MongoQueryException e) {
				// noCursorTimeout() failed, fallback to disabling
				Logger.info("'noCursorTimeout' has been automatically disabled for the following reason: %s", e.getMessage());
				targetDocIt = targetIterable.noCursorTimeout(false).iterator();
			}
			// getBatchSize() must be at least 1. With 0 the inner loop reads nothing, hasNext
			// stays true and this loop never ends.
			boolean hasNext = true;
			targetScan:
			while (hasNext) {
				List<Document> targetKeyList = new ArrayList<>();
				for (int i = 0; i < config.getBatchSize(); i++) {
					if (cancelled) {// Abort processing if cancellation is requested
						break targetScan;
					}
					if (targetDocIt.hasNext()) {
						Document document = (Document) targetDocIt.next();
						Collection targetKeyValueList = extractKeyList(document, config.getKeyFilters(), config.useCollation());
						// An empty key list means a key field is missing. With no key filters
						// every list is empty, so every document is kept and all share the same
						// empty key.
						if (!targetKeyValueList.isEmpty() || config.getKeyFilters().isEmpty()) {
							targetKeyList.add(document);
						} else {
							//Document will not be added if it is missing any key field and field filters is specified
							skippedTargetDocument++;
						}
						targetDocumentScanned++;
					} else {
						hasNext = false; // end of iterator
						break;
					}
				}
				// Happens when every document of the batch was skipped or the cursor is exhausted;
				// the loop then re-checks hasNext.
				if (targetKeyList.isEmpty()) {
					continue;
				}
				Map<Collection, Collection> keysToSourceIds = new HashMap<>();
				MongoCursor<Document> sourceDocsByKey = sourceDoc.find(buildMatchFilter(targetKeyList, sourceFilterQuery, config.getKeyFilters(), config.useCollation())).projection(sourceProjection).iterator();
				while (sourceDocsByKey.hasNext()) {
					if (cancelled) {// Abort processing if cancellation is requested
						break targetScan;
					}
					Document sourceDocument = sourceDocsByKey.next();
					Collection sourceKeyValue = extractKeyList(sourceDocument, config.getKeyFilters(), config.useCollation());

					// Key lists compare equal because every document yields its values from a
					// HashMap of the same key names, so the order matches.
					keysToSourceIds.computeIfAbsent(sourceKeyValue, k -> new ArrayList<>()).add(sourceDocument.get("_id"));
				}
				sourceDocsByKey.close();

				for (Document targetDocument : targetKeyList) {
					if (cancelled) {// Abort processing if cancellation is requested
						break targetScan;
					}
					Collection targetKeyValues = extractKeyList(targetDocument, config.getKeyFilters(), config.useCollation());
					Map targetKeyMap = extractKeyValues(targetDocument, config.getKeyFilters(), config.useCollation());
					
					Collection sourceIds = keysToSourceIds.get(targetKeyValues);
					// Case 1: No matching source docs found
					if (sourceIds == null) {
						targetDocumentsWithNoMatch.add(targetDocument.get("_id"));
						differences.addAll(differenceCollector.collect(null, targetDocument));
						continue;
					}	
					// Case 2: Multiple matching source docs found
					if (sourceIds.size() > 1) {
						MismatchGroup mismatchGroup = sourceDocumentsWithMultipleMatches.get(targetKeyValues);
						if(mismatchGroup == null) {
							mismatchGroup = new MismatchGroup(targetKeyMap);
							sourceDocumentsWithMultipleMatches.put(targetKeyValues, mismatchGroup);
						}
						mismatchGroup.getTargetIds().add(targetDocument.get("_id"));
						for(Object objId : sourceIds) {
							// Prevents adding the same source _id again when several target
							// documents share this key.
							if(!mismatchGroup.getSourceIds().contains(objId)) {
								mismatchGroup.getSourceIds().add(objId);
							}
						}
					}
				}
				// During phase 1 progress counts target documents only; phase 2 adds the scanned
				// source documents on top.
				totalNumOfDocument = targetDocumentScanned;
				onProgress(totalNumOfDocument, numOfDocumentToProcess);
			}
			targetDocIt.close();
			onStage("(2/2) Comparing source and target documents");
			// Source documents are read with the configured projection as is, without added key
			// fields or _id changes.
			FindIterable sourceIterable = sourceDoc.find(sourceFilterQuery).projection(sourceProjection);
			MongoCursor sourceDocIt;
			try {
				sourceDocIt = sourceIterable.noCursorTimeout(true).iterator();
				sourceDocIt.hasNext(); // runs the query so that a rejected option fails inside this try
			} catch (MongoQueryException e) {
				// noCursorTimeout() failed, fallback to disabling
				Logger.info("'noCursorTimeout' has been automatically disabled for the following reason: %s", e.getMessage());
				sourceDocIt = sourceIterable.noCursorTimeout(false).iterator();
			}
			hasNext = true;
			sourceScan:
			while (hasNext) {
				List<Document> sourceKeyList = new ArrayList<>();
				for (int i = 0; i < config.getBatchSize(); i++) {
					if (cancelled) {// Abort processing if cancellation is requested
						break sourceScan;
					}
					if (sourceDocIt.hasNext()) {
						Document document = (Document) sourceDocIt.next();
						Collection sourceKeyValueList = extractKeyList(document, config.getKeyFilters(), config.useCollation());
						if (!sourceKeyValueList.isEmpty() || config.getKeyFilters().isEmpty()) {
							sourceKeyList.add(document);
						} else {
							// Document will not be added if it is missing any key field and field filters is specified
							skippedSourceDocument++;
						}
						sourceDocumentScanned++;
					} else {
						hasNext = false; // end of iterator
						break;
					}
				}
				if(sourceKeyList.isEmpty()) {
					continue;
				}
				Map<Collection, List<Document>> keysToTargetDocs = new HashMap<>();
				MongoCursor<Document> targetDocsByKey = targetDoc.find(buildMatchFilter(sourceKeyList, targetFilterQuery, config.getKeyFilters(), config.useCollation())).projection(targetProjection).iterator();
				while(targetDocsByKey.hasNext()) {
					if (cancelled) {// Abort processing if cancellation is requested
						break sourceScan;
					}
					Document targetDocument = targetDocsByKey.next();
					Collection targetKeyValue = extractKeyList(targetDocument, config.getKeyFilters(), config.useCollation());
					keysToTargetDocs.computeIfAbsent(targetKeyValue, k -> new ArrayList<>()).add(targetDocument);
				}
				targetDocsByKey.close();

				for (Document sourceDocument : sourceKeyList) {
					if (cancelled) {// Abort processing if cancellation is requested
						break sourceScan;
					}
					Collection sourceKeyValues = extractKeyList(sourceDocument, config.getKeyFilters(), config.useCollation());
					Map sourceKeyMap = extractKeyValues(sourceDocument, config.getKeyFilters(), config.useCollation());
					List<Document> targetDocuments = keysToTargetDocs.get(sourceKeyValues);
					// Case 3: No matching target docs found
					if (targetDocuments == null || targetDocuments.isEmpty()) {
						sourceDocumentsWithNoMatch.add(sourceDocument.get("_id"));
						differences.addAll(differenceCollector.collect(sourceDocument, null));
						continue;
					}
					// Case 4: Multiple matching target docs found
					if (targetDocuments.size() > 1) {
						// The same group may already exist from phase 1, so source and target
						// duplicates for one key are merged.
						MismatchGroup mismatchGroup = sourceDocumentsWithMultipleMatches.get(sourceKeyValues);
						if(mismatchGroup == null) {
							mismatchGroup = new MismatchGroup(sourceKeyMap);
							sourceDocumentsWithMultipleMatches.put(sourceKeyValues, mismatchGroup);
						}
						mismatchGroup.getSourceIds().add(sourceDocument.get("_id"));
						for(Document targetDocument : targetDocuments) {
							if (cancelled) {// Abort processing if cancellation is requested
								break sourceScan;
							}
							if(!mismatchGroup.getTargetIds().contains(targetDocument.get("_id"))) {
								mismatchGroup.getTargetIds().add(targetDocument.get("_id"));
							}
						}
						// Documents with several matches are never compared field by field.
						continue;
					}									
					// Case 5: Matching source doc - perform comparison based on mode
					if (config.getComparisonMode() == ComparisonMode.SPECIFIC_FIELDS) {
						// Exactly one target document matches at this point.
						Document targetDocument = targetDocuments.get(0);
						// Compare only specified fields
						if (matchesSpecificFields(sourceDocument, targetDocument, config)) {
							matched++;
						} else {
							mismatchingDocuments.add(new Pair(sourceDocument.get("_id"), targetDocument.get("_id")));
							differences.addAll(differenceCollector.collect(sourceDocument, targetDocument));
						}
					} else {
						// FULL_CONTENT or IGNORE_FIELDS mode
						Document targetDocument = targetDocuments.get(0);
						// The _id values are read before any fields are removed, since an ignored
						// field may be _id itself.
						Object targetDocId = targetDocument.get("_id");
						Object sourceDocId = sourceDocument.get("_id");

						// Fields are removed from the fetched documents in place, so the collected
						// differences also leave out the ignored fields.
						if (config.getComparisonMode() == ComparisonMode.IGNORE_FIELDS) {
							// Remove all fields specified in field filters at all levels
							for (FieldFilter fieldFilter : config.getIgnoredFields()) {
								if(fieldFilter.matchType == FieldOccurrence.ANY_OCCURRENCE) { // Using wildcard occurrence(*) to ignore ALL occurrences of this field 
									CollationUtils.removeAllOccurrences(sourceDocument, fieldFilter.fieldName);
									CollationUtils.removeAllOccurrences(targetDocument, fieldFilter.fieldName);
								}else {// For cumulative occurrences, directly ignore the specified occurrence
									CollationUtils.removeField(sourceDocument, fieldFilter.fieldName);
									CollationUtils.removeField(targetDocument, fieldFilter.fieldName);
								}
							}
						}
						// Compare cleaned documents
						if (DocumentComparator.isMatch(sourceDocument, targetDocument, config)) {
							matched++;
						} else {
							mismatchingDocuments.add(new Pair(sourceDocId, targetDocId));
							differences.addAll(differenceCollector.collect(sourceDocument, targetDocument));
						}
					}
				}
				onProgress(totalNumOfDocument + sourceDocumentScanned, numOfDocumentToProcess);
			}
			sourceDocIt.close();
		} catch (Exception e) {
			// Marks the run as incomplete so onComplete reports it as cancelled.
			cancelled = true;
			// report comparison error
			Logger.error(e, "Comparison failed");
			if (shell != null && !shell.isDisposed() && !shell.getDisplay().isDisposed()) {
				// SWT widgets must be used on the display thread. The shell is checked again
				// because it may be disposed before the runnable runs.
				shell.getDisplay().asyncExec(() -> {
					if (!shell.isDisposed()) {
						ErrorDialogs.showError(shell, "Comparison", "Comparison failed", e);
					}
				});
			}
		} finally {
			// Always ensure results are captured and comparison is properly closed
			result.setMismatchingDocuments(mismatchingDocuments); // Capture mismatching docs found so far
			result.setSourceOnlyDocuments(sourceDocumentsWithNoMatch); // Include all source documents with no match found
			result.setTargetOnlyDocuments(targetDocumentsWithNoMatch);
			// Groups are listed in the order their key was first seen.
			result.setMultipleMatches(sourceDocumentsWithMultipleMatches.values()); // Include all multiple matches found
			result.setSkippedSourceDocuments(skippedSourceDocument);
			result.setSkippedTargetDocuments(skippedTargetDocument);
			result.setSourceDocumentsScanned(sourceDocumentScanned);
			result.setTargetDocumentsScanned(targetDocumentScanned);
			result.setMatchedDocuments(matched);
			result.setDifferences(new LinkedList(differences));
			// Signal completion with the result and cancellation status
			onComplete(result, cancelled);
		}
		return result;
	}

	/**
	 * A field missing in both documents counts as equal, and a field present in only one is a
	 * mismatch. With no specific fields every pair matches.
	 */
	private boolean matchesSpecificFields(Document source, Document target, ComparisonConfig config) {
		boolean useCollation = config.useCollation();
		// The fields' paths in either document, so that a wildcard (*) field is compared at any depth
		Set<String> paths = new LinkedHashSet<>();
		collectPaths("", source, config.getSpecificFields(), paths);
		collectPaths("", target, config.getSpecificFields(), paths);
		for (String path : paths) {
			Optional sourceValueOpt = CollationUtils.getFieldValue(source, path, useCollation);
			Optional targetValueOpt = CollationUtils.getFieldValue(target, path, useCollation);
			if(sourceValueOpt.isEmpty() && targetValueOpt.isEmpty()) {// Missing in both documents: nothing to compare for this field
				continue;
			}
			if(sourceValueOpt.isEmpty() || targetValueOpt.isEmpty()) {
				return false;
			}	
			if (!Objects.equals(sourceValueOpt.get(), targetValueOpt.get())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds the path when a filter matches it, else the matched paths under its value; an array's
	 * elements go by their index.
	 */
	private static void collectPaths(String path, Object value, FieldFilterList filters, Set<String> paths) {
		if (!path.isEmpty() && filters.matchesPath(path)) {
			paths.add(path);
			return;
		}
		String prefix = path.isEmpty() ? "" : path + ".";
		if (value instanceof Map) {
			((Map<?, ?>) value).forEach((key, child) -> collectPaths(prefix + key, child, filters, paths));
		} else if (value instanceof List) {
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				collectPaths(prefix + i, list.get(i), filters, paths);
			}
		}
	}


	/**
	 * keys are documents whose key values are read again here. Callers pass a non-empty batch,
	 * since the server rejects an empty $or array.
	 */
	public static Document buildMatchFilter(Collection keys, Document filterQuery, FieldFilterList keyFilters, boolean useCollation) {
		Document keyMatchFilter = new Document();
		if (keyFilters.size() == 1) {
			/*
			 * A single key field is matched with an "$in" query over the key values.
			 */
			String keyName = keyFilters.get(0).fieldName;
			List arrayValues = new ArrayList();
			for (Document doc : (Collection<Document>) keys) {
				Optional keyValue = CollationUtils.getFieldValue(doc, keyName, useCollation);
				// Documents without the key field add no value. A batch without any such value
				// gives $in [], which matches nothing.
				if(keyValue.isEmpty()) {
					continue;
				}
				Object actualValue = keyValue.get();
				// The NULL_VALUE marker is turned back into null. In MongoDB a null condition
				// matches both null and missing fields.
				arrayValues.add(actualValue.equals(CollationUtils.NULL_VALUE)? null : actualValue);
			}
			keyMatchFilter.append(keyFilters.get(0).fieldName, new Document("$in", arrayValues));
		} else {
			/* 
			 * Multiple key fields are matched with an "$or" query holding one condition per document.
			 */
			List orArray = new ArrayList();
			for (Document doc : (Collection<Document>) keys) {
				Document orConditions = new Document();
				for (FieldFilter field : keyFilters) {
					Optional fieldValue = CollationUtils.getFieldValue(doc, field.fieldName, useCollation);
					// A missing key field is left out of the condition, which then matches any
					// value for that field.
					if(fieldValue.isEmpty()) {
						continue;
					}
					Object actualValue = fieldValue.get();
					orConditions.put(field.fieldName, actualValue.equals(CollationUtils.NULL_VALUE)? null : actualValue);
				}
				orArray.add(orConditions);
			}
			keyMatchFilter = new Document("$or", orArray);
		}

		// Combine the key conditions with the user-defined filter query, if any
		if (filterQuery.isEmpty()) {
			return keyMatchFilter;
		}
		// $and keeps the user filter and the key condition apart. Merging them into one document
		// would overwrite conditions on the same field names.
		List andArray = new ArrayList();
		andArray.add(filterQuery);
		andArray.add(keyMatchFilter);
		Document andQuery = new Document("$and", andArray);
		return andQuery;
	}

	/**
	 * A blank expression becomes an empty Document, meaning no filter or projection.
	 * An unparsable expression throws, so the comparison stops instead of using no filter.
	 */
	private Document parseJson(String json, String type) {
		if (StringUtils.isBlank(json)) {
			Logger.warn("Unexpected blank or null json expression in '" + type + ": " + json + "'.");
			return new Document();
		}
		try {
			JsonParser jsonParser = new JsonParser();
			return DocumentConverter.toDocument(jsonParser.parse(json, false));
		} catch (JsonParseException2 e) {
			Logger.warn(e, "Unable to parse json expression in '" + type + ": " + json + "'.");
			throw new IllegalArgumentException("Unable to parse json expression in '" + type + ": " + json + "'.", e);
		}
	}

	@Override
	public void cancel() {
		this.cancelled = true;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * All or nothing: if any key field is missing, the map is empty. With no key filters it is
	 * also empty, so callers check keyFilters.isEmpty() to tell the cases apart.
	 */
	private static Map extractKeyValues(Document document, FieldFilterList keyFilters, boolean useCollation) {
		Map keyElements = new HashMap();
		for (FieldFilter keyFilter : keyFilters) {
			Optional elementValue = CollationUtils.getFieldValue(document, keyFilter.fieldName, useCollation);
			if(elementValue.isEmpty()) {
				return new HashMap();
			}
			keyElements.put(keyFilter.fieldName, elementValue.get());
		}
		return keyElements;
	}

	/**
	 * The returned list serves as a hash key for matching, so its order must be the same for all
	 * documents.
	 */
	private static Collection extractKeyList(Document document, FieldFilterList keyFilters, boolean useCollation) {
		Map elementValues = extractKeyValues(document, keyFilters, useCollation);
		if(elementValues.isEmpty()) {
			return new ArrayList();
		}
		return new ArrayList<>(elementValues.values());
	}
}
