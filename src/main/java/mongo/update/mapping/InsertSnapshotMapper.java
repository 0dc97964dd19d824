/*
 * Converts each inserted document into a snapshot holding its full JSON form as bytes, together
 * with the record id and time from the context and the document's _id as text. The codec and
 * writer settings are built once and reused for every document.
 */
package mongo.update.mapping;

import com.mongodb.MongoClientSettings;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.core.model.RecordId;
import t3.mongo.context.TransactionContext;
import t3.mongo.storage.entry.ByteEncoder;
import t3.mongo.storage.entry.snapshot.DocumentSnapshot;

/**
 * Maps inserted documents to snapshots, one snapshot per document
 */
public class InsertSnapshotMapper extends UpdateMapper{

    public InsertSnapshotMapper(TransactionContext context) {
        super(context);
    }

    @Override
    public List<DocumentSnapshot> mapUpdates(List<Document> mongoUpdate) {

        // mongo to json
        CodecRegistry codec=  MongoClientSettings.getDefaultCodecRegistry();
        DocumentCodec dc = new DocumentCodec (codec, new BsonTypeClassMap() );
        // Shell mode writes BSON types such as ObjectId and dates in mongo shell syntax rather
        // than strict JSON.
        JsonWriterSettings settings = JsonWriterSettings.builder()
                .outputMode(JsonMode.SHELL).build();
        RecordId recordId = context.getRecordId();
        LocalDateTime timestamp = context.getTime();

        /// convert bson documents to snapshots
        List<DocumentSnapshot> toSave = new ArrayList<>();
        for (Document mongo : mongoUpdate) {
            // A document without _id makes get return null, and toString then throws
            // NullPointerException.
            String documentId =mongo.get("_id").toString();
            byte[] ovBytes = ByteEncoder.encode(mongo.toJson(settings,dc));

            DocumentSnapshot blobEntry = new DocumentSnapshot(recordId, documentId, timestamp, ovBytes);
            toSave.add(blobEntry);
        }

        return toSave;
    }
}
