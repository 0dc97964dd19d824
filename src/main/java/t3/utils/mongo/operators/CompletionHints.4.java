package t3.utils.mongo.operators;

import com.google.common.collect.ImmutableList;
import t3.utils.DocLinks;
import t3.utils.Keyword;
import t3.utils.ProductTag;
import t3.utils.connman.server.ServerVersion;
import t3.utils.help.content.SectionType;

public class CompletionHints {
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

}
