/*
 * Maps BSON binary subtype bytes to short display names and longer descriptions, and reads the
 * subtype from a document node. Subtypes 0 to 5 get fixed text, except 3, whose text follows the
 * UUID encoding chosen in the application preferences. Every other byte is shown as a hex code
 * labelled user or unknown.
 */
package app.utils.document;

import org.bson.types.Binary;

import t3.utils.prefs.Preferences;

public class BinarySubtypes {

    public static final byte BINARY = 0;
    public static final byte FUNCTION = 1;
    public static final byte OLD_BINARY = 2;
    public static final byte OLD_UUID = 3;
    public static final byte UUID = 4;
    public static final byte MD5 = 5;

    /**
     * The six known subtypes, in numeric order.
     */
    public static byte[] ALL_SUBTYPES = {BINARY, FUNCTION, OLD_BINARY, OLD_UUID, UUID, MD5};

    public static String getTypeName(byte subtype) {
        String name;
        switch (subtype) {
            case BINARY:
                name = "Binary";
                break;
            case FUNCTION:
                name = "Function";
                break;
            case OLD_BINARY:
                name = "LBinary";
                break;
            case OLD_UUID:
                // Subtype 3 has no fixed name; the short form of the configured UUID encoding is
                // shown instead, so the result changes when that preference changes.
                name = Preferences.getInstance().getUuidType().toShortString();
                break;
            case UUID:
                name = "UUID";
                break;
            case MD5:
                name = "MD5";
                break;
            default:
                // Masking turns the signed byte into 0 to 255, so bytes -128 to -1 read as 128 to
                // 255. For example, byte -127 gives 129 and the name "User 0x81", while byte 6
                // gives "Unknown 0x06".
                int subTypeInt=subtype & 0xFF;
                if (subTypeInt >= 128) name = String.format("User 0x%02X", subTypeInt);
                else name = String.format("Unknown 0x%02X", subTypeInt);
                break;
        }
        return name;
    }

    public static String getTypeDescription(byte subtype) {
        String description;
        switch (subtype) {
            // Byte -128 is 0x80, the first user-defined value. It gets this generic text, while
            // 0x81 to 0xFF fall to the default branch and get their own hex form.
            case -128:
                description = "User defined (any above 0x80)";
                break;
            case BINARY:
                description = "Binary - Default (0x00)";
                break;
            case FUNCTION:
                description = "Function (0x01)";
                break;
            case OLD_BINARY:
                description = "Binary - Legacy (0x02)";
                break;
            case OLD_UUID:
                switch (Preferences.getInstance().getUuidType()) {
                    case CSUUID:
                        description = "UUID - Legacy Encoding (0x03) for .NET";
                        break;

                    case JUUID:
                        description = "UUID - Legacy Encoding (0x03) for Java";
                        break;

                    case PYUUID:
                        description = "UUID - Legacy Encoding (0x03) for Python";
                        break;

                    default:
                        description = "UUID - Legacy Encoding (0x03)";
                }
                break;

            case UUID:
                description = "UUID (0x04)";
                break;
            case MD5:
                description = "MD5 (0x05)";
                break;
            default:
                int subTypeInt=subtype & 0xFF;
                if (subTypeInt >= 128) description = String.format("User defined (0x%02X)", subTypeInt);
                else description = String.format("Unknown (0x%02X)", subTypeInt);
                break;
        }
        return description;
    }

    /**
     * Returns subtype 0 when the node is not a binary field or its value is not a Binary, so the
     * caller cannot tell a real subtype 0 from a non-binary node.
     */
    public static byte getSubtype(DocumentNode element) {
        byte subtype = BINARY;
        if (element.getFieldType() == FieldType.BINARY) {
            if (element.getValue() instanceof Binary) {
                Binary eBin = (Binary) element.getValue();
                subtype = eBin.getType();
            }
        }
        return subtype;
    }
}
