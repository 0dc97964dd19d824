/*
 * Turns a find or aggregate command document into shell script text. render picks the collection
 * call from whether a "find" key is present and appends each part through value. value serialises
 * one value with JSON writer settings in shell mode. jsonSettings decides how binary values are
 * written: 16-byte legacy UUIDs become the UUID function of the preference, and everything else
 * becomes BinData.
 */
package t3.utils.script;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.bson.BsonBinary;
import org.bson.BsonBinarySubType;
import org.bson.Document;
import org.bson.UuidRepresentation;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.prefs.Preferences;
import t3.utils.prefs.UuidType;

/**
 * Writes a find or aggregate command (as {@link t3.utils.convert.script.ScriptConverter} makes it)
 * as a MongoDB shell script, e.g. {@code db.getSiblingDB("db").getCollection("c").find({...}).limit(10)}.
 */
public final class ScriptRenderer {

    /**
     * The key must contain no colon, because value cuts the serialised text at the first ':'.
     */
    private static final String FIELD = "v";

    private ScriptRenderer() {
    }

    /**
     * @param settings Legacy UUIDs (binary subtype 3) are written as the shell function of their
     *                 UUID type, e.g. JUUID("..."); unspecified, as BinData.
     */
    public static String render(Document command, Preferences settings) {
        // The settings are built once per render and shared by every value in the script.
        JsonWriterSettings json = jsonSettings(settings.getUuidType());
        StringBuilder script = new StringBuilder("db.getSiblingDB(").append(value(command.get("$db"), json))
                .append(").getCollection(");
        // Any command without a "find" key is treated as an aggregate, so it must carry
        // "aggregate" and "pipeline".
        if (command.containsKey("find")) {
            // A missing filter is written as null, since Document.get returns null for an absent
            // key.
            script.append(value(command.get("find"), json)).append(").find(").append(value(command.get("filter"), json));
            if (command.containsKey("projection")) {
                script.append(", ").append(value(command.get("projection"), json));
            }
            script.append(")");
            // The modifiers come out in this fixed order whatever their order in the command, each
            // on its own indented line. Keys outside this list, such as batchSize, are not
            // written.
            for (String modifier : new String[] { "sort", "skip", "limit", "hint", "collation" }) {
                if (command.containsKey(modifier)) {
                    script.append("\n    .").append(modifier).append("(").append(value(command.get(modifier), json)).append(")");
                }
            }
        } else {
            script.append(value(command.get("aggregate"), json)).append(").aggregate([");
            // The pipeline must be present and must be a List for the cast and the size call.
            List<?> pipeline = (List<?>) command.get("pipeline");
            for (int i = 0; i < pipeline.size(); i++) {
                // Every stage starts on a new indented line, and every stage after the first is
                // preceded by a comma.
                script.append(i == 0 ? "\n    " : ",\n    ").append(value(pipeline.get(i), json));
            }
            // An empty pipeline is written as [], without a line break.
            script.append(pipeline.isEmpty() ? "]" : "\n]");
            Document options = new Document();
            // Every key other than aggregate, pipeline and $db, such as cursor or allowDiskUse,
            // goes into the options document in the command's order.
            for (Map.Entry<String, Object> field : command.entrySet()) {
                if (!field.getKey().equals("aggregate") && !field.getKey().equals("pipeline") && !field.getKey().equals("$db")) {
                    options.put(field.getKey(), field.getValue());
                }
            }
            // The options are written as the second argument of aggregate only when there are any.
            if (!options.isEmpty()) {
                script.append(", ").append(value(options, json));
            }
            script.append(")");
        }
        // Both forms end with a semicolon and a newline.
        return script.append(";\n").toString();
    }

    /** One value in shell syntax. */
    private static String value(Object value, JsonWriterSettings json) {
        // Wrapping the value lets Document.toJson, which writes whole documents, serialise a bare
        // value, including a list or null. Colons inside the value survive the cut, because only
        // the first colon is used.
        String text = new Document(FIELD, value).toJson(json);
        // {"v": <value>} -> <value>
        return text.substring(text.indexOf(':') + 1, text.lastIndexOf('}')).trim();
    }

    private static JsonWriterSettings jsonSettings(UuidType uuidType) {
        // The converter replaces the default writing of every binary value, not only UUIDs.
        return JsonWriterSettings.builder().outputMode(JsonMode.SHELL).binaryConverter((binary, writer) -> {
            UuidRepresentation representation = representation(uuidType);
            // Only subtype 3 with exactly 16 bytes and a chosen UUID type becomes a UUID call.
            // asUuid orders the bytes by the representation, for example JAVA_LEGACY for JUUID.
            if (binary.getType() == BsonBinarySubType.UUID_LEGACY.getValue() && representation != null && binary.getData().length == 16) {
                // toShortString supplies the shell function name, for example JUUID, which is
                // wrapped around the quoted UUID text.
                writer.writeRaw(uuidType.toShortString() + "(\"" + new BsonBinary(binary.getType(), binary.getData()).asUuid(representation) + "\")");
            } else {
                // The mask & 0xff turns the signed byte subtype into 0..255, so a user-defined
                // subtype stored as (byte) 0x80 prints 128 and not -128.
                writer.writeRaw("BinData(" + (binary.getType() & 0xff) + ", \"" + Base64.getEncoder().encodeToString(binary.getData()) + "\")");
            }
        }).build();
    }

    /** The byte order of the UUID type; null for unspecified. */
    private static UuidRepresentation representation(UuidType uuidType) {
        // Any other UUID type returns null, which sends legacy UUIDs to the BinData branch.
        switch (uuidType) {
            case JUUID:
                return UuidRepresentation.JAVA_LEGACY;
            case CSUUID:
                return UuidRepresentation.C_SHARP_LEGACY;
            case PYUUID:
                return UuidRepresentation.PYTHON_LEGACY;
            default:
                return null;
        }
    }
}
