package t3.utils.mongo.operators;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import t3.utils.DocLinks;
import t3.utils.Keyword;
import t3.utils.ProductTag;
import t3.utils.connman.version.ServerVersion;

import static t3.utils.help.format.SectionType.DESCRIPTION;
import static t3.utils.help.format.SectionType.EXAMPLE;

public class CompletionHints {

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
