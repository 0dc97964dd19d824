/*
 * Creates the target collection for a collection-to-collection copy so that it matches the source
 * collection's settings before any documents are written. prepareCollection reads the source's
 * collation and collStats. It gathers capped limits, time-series settings with expiry, and
 * clustered-index options into one CreateCollectionOptions, then creates the collection. After
 * that it may copy indexes and apply the source validator to the target through collMod. The
 * source location comes from source.collection cast to CollectionRef, while the time-series lookup
 * uses sourceConnection and sourceDatabase, so both must point at the same database for the
 * settings to match.
 */
package t3.utils.transfer;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.TimeSeriesGranularity;
import com.mongodb.client.model.TimeSeriesOptions;
import com.mongodb.client.model.ValidationOptions;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.support.SafeGuiCalls;
import t3.utils.CollationUtils;
import t3.utils.connman.Connection;
import t3.utils.connman.info.CollectionInfo;
import t3.utils.connman.metadata.DataAccess;
import t3.utils.export.ExportOptions;
import t3.utils.docsource.DatabaseDocumentSource;
import t3.utils.importexport.pipeline.target.TransferTaskBase;
import t3.utils.results.CommandResults;
import t3.utils.query.command.CollectionRef;

/**
 * Target task which copies data to another collection
 */
class CollectionCopyTask extends TransferTaskBase {

  /**
   * When true, the target is dropped first, so the copy starts from a new collection instead of
   * adding to an existing one.
   */
  final boolean dropExisting;
  /**
   * Supplies the source client and collection; its collection is cast to CollectionRef, so a
   * source backed by anything else fails with ClassCastException here.
   */
  final DatabaseDocumentSource source;

  final Connection sourceConnection;
  final String sourceDatabase;
  /**
   * Also decides whether clustered-index options are carried over at creation time, not only
   * whether ordinary indexes are copied.
   */
  final boolean copyIndexes;

  final boolean copyValidator;
  /**
   * Used only for the validator step; the base class keeps its own target connection from the
   * first constructor argument.
   */
  final Connection targetConnection;
  final String targetDatabase;
  final String targetCollection;

  CollectionCopyTask(
      Connection targetConn,
      String targetDb,
      String collectionName,
      ExportOptions exportOptions,
      boolean dropExisting,
      DatabaseDocumentSource source,
      Connection sourceConnection,
      String sourceDatabase,
      boolean copyIndexesAndKeys,
      boolean copyValidator,
      Connection targetConnection,
      String targetDatabase,
      String targetCollection) {
    // The factory passes the same target connection, database and collection both here and to the
    // last three parameters, so base-class operations and the validator step act on one
    // collection.
    super(targetConn, targetDb, collectionName, exportOptions);
    this.dropExisting = dropExisting;
    this.source = source;
    this.sourceConnection = sourceConnection;
    this.sourceDatabase = sourceDatabase;
    this.copyIndexes = copyIndexesAndKeys;
    this.copyValidator = copyValidator;
    this.targetConnection = targetConnection;
    this.targetDatabase = targetDatabase;
    this.targetCollection = targetCollection;
  }

  @Override
  protected void prepareCollection() {
    // The drop happens before anything is read from the source, so a later failure, such as a
    // failed collStats, leaves the target already removed.
    if (this.dropExisting) dropCollection();

    Collation collation =
        CollationUtils.getCollation(
            source.getClient(),
            ((CollectionRef) source.collection).getDatabaseName(),
            ((CollectionRef) source.collection).getCollectionName());

    CreateCollectionOptions options = new CreateCollectionOptions();

    // A null or empty collation is not set, so the new collection keeps the server default.
    if (collation != null && !collation.asDocument().isEmpty()) {
      options.collation(collation);
    }

    String name = ((CollectionRef) source.collection).getCollectionName();
    MongoDatabase db = source.getClient().getDatabase(((CollectionRef) source.collection).getDatabaseName());
    MongoCollection<Document> mCollection = db.getCollection(name);

    // If collStats fails, preparation aborts with an exception before creating the target
    // collection or copying indexes or the validator.
    Document res = db.runCommand(new Document("collStats", name));
    if (!CommandResults.isOk(res)) {
      Logger.warn("Collection stats cannot be retrieved. Terminating operation");
      throw new RuntimeException("Collection stats cannot be retrieved. Terminating operation.\n" + res.toJson());
    }

    // Setting capped options if true
    boolean isCapped = res.getBoolean("capped");
    // collStats gives capped limits as maxSize in bytes and max in documents, and both are copied
    // so the target rolls over at the same limits.
    if (isCapped) {
      Number maxSize = res.get("maxSize", Number.class);
      Number maxDocuments = res.get("max", Number.class);
      options.capped(true).sizeInBytes(maxSize.longValue()).maxDocuments(maxDocuments.longValue());
    }

    // Configure time series capabilities if applicable.
    TimeSeriesOptions timeSeriesOptions = null;
    // The presence of a timeseries key in collStats marks a time-series collection; its full
    // definition is then read from the listCollections entry with the same name.
    boolean isTimeSeries = res.containsKey("timeseries");
    if (isTimeSeries) {
      long expireAfterSeconds = 0;

      // get() throws NoSuchElementException if sourceDatabase lists no collection with this name.
      CollectionInfo collInfos =
          DataAccess.getInstance().listCollections(sourceConnection, sourceDatabase).stream()
              .filter(coll -> coll.name.equals(name))
              .findFirst()
              .get();

      BsonDocument timeSeriesBSON = (BsonDocument) collInfos.options.get("timeseries");

      if (timeSeriesBSON.get("timeField") != null) {
        String timeField = timeSeriesBSON.get("timeField").asString().getValue();
        timeSeriesOptions = new TimeSeriesOptions(timeField);
      }

      // The stored granularity is upper-cased to match the enum constant names, so "hours" becomes
      // HOURS.
      if (timeSeriesBSON.get("granularity") != null)
        timeSeriesOptions.granularity(
            TimeSeriesGranularity.valueOf(
                timeSeriesBSON.get("granularity").asString().getValue().toUpperCase()));
      if (timeSeriesBSON.get("metaField") != null)
        timeSeriesOptions.metaField(timeSeriesBSON.get("metaField").asString().getValue());

      options.timeSeriesOptions(timeSeriesOptions);

      // The source TTL is copied in seconds, so a stored 3600 becomes expireAfter(3600, SECONDS).
      if (collInfos.options.get("expireAfterSeconds") != null) {
        expireAfterSeconds = collInfos.options.get("expireAfterSeconds").asNumber().longValue();
        options.expireAfter(expireAfterSeconds, TimeUnit.SECONDS);
      }
    }

    // Clustered-index options are looked up only when indexes are being copied, and never for
    // time-series collections.
    if (copyIndexes && !isTimeSeries) {
      ClusteredIndexOptions clusteredOptions = getClusteredIndexOptions(mCollection);
      if (clusteredOptions != null) {
        options.clusteredIndexOptions(clusteredOptions);
      }
    }

    // Every creation-time option is gathered before this single call, because capped, collation,
    // time-series and clustered settings are passed here when the collection is created.
    createCollection(options);

    // Indexes are copied only after the target exists.
    if (copyIndexes) {
      copyIndexesFrom(mCollection);
    }

    if (copyValidator) {
      // false is the fallback value, so the validator step is skipped when support cannot be
      // confirmed.
      if (SafeGuiCalls.callSafely(
          () -> SafeGuiCalls.isValidationSupported(targetConnection, targetDatabase, targetCollection),
          false)) {
        Optional<ValidationOptions> validation =
            SafeGuiCalls.callSafely(() -> SafeGuiCalls.getValidationOptions(db, name), Optional.empty());
        validation.ifPresent(
            v -> {
              Document cmd = new Document();

              // collMod sets the validator, level and action in one command. A non-ok reply throws
              // after the collection and its indexes have already been created.
              cmd.append("collMod", targetCollection);
              cmd.append("validator", v.getValidator().toBsonDocument());
              cmd.append("validationLevel", v.getValidationLevel().getValue());
              cmd.append("validationAction", v.getValidationAction().getValue());

              Document re = targetConnection.getDatabase(targetDatabase).runCommand(cmd);
              if (!CommandResults.isOk(re)) {
                Logger.error("Collection validator cannot be copyied. Terminating operation.\n" + re.toJson());
                throw new RuntimeException("Collection validator cannot be copyied. Terminating operation.\n" + re.toJson());
              }
            });
      }
    }
  }
}
