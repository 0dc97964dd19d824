/*
 * Checks DocumentTreeBuilder, which turns a flat list of dot-named DocumentNode entries into a
 * nested DocumentNode2 tree and validates sets of field names beforehand. With the default
 * options, a dotted name makes a sub-document and a numeric segment makes an array. Invalid names
 * are gathered into one InvalidFieldNamesException whose errors are keyed by field name. One
 * builder made from MatchOptionsImpl.create() serves the tests that need the defaults.
 */
package app.utils.document;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DocumentTreeBuilderTest {

    private final DocumentTreeBuilder builder = new DocumentTreeBuilder(MatchOptionsImpl.create());

    @Test
    void dottedNamesBecomeSubDocumentsAndNumericOnesArrays() {
        List<DocumentNode> flat = new ArrayList<>(List.of(
                new DocumentNode("_id", FieldType.NUMBER_INT, 1),
                new DocumentNode("address.city", FieldType.STRING, "Oslo"),
                new DocumentNode("tags.0", FieldType.STRING, "a"),
                new DocumentNode("tags.2", FieldType.STRING, "c")));

        DocumentNode2 doc = builder.buildDocument(flat);

        // Top-level children keep their order of first appearance: _id first, then address and
        // tags, which are made from the dotted names.
        assertEquals(List.of("_id", "address", "tags"), doc.listChildren().stream().map(DocumentNode::getName).toList());
        assertEquals(FieldType.OBJECT, doc.getChild("address").getFieldType());
        assertEquals("Oslo", doc.getValueByPath("address.city"));
        // A node found by path refers back to the root document, not to the address sub-document
        // that holds it.
        assertSame(doc, doc.findByPath("address.city").getDocumentRef());

        // EXACT keeps the indices and fills the gap with a null element
        DocumentNode tags = doc.getChild("tags");
        assertEquals(FieldType.ARRAY, tags.getFieldType());
        // Size 3 follows from the highest index given, 2, plus one.
        assertEquals(3, tags.getSize());
        assertEquals(FieldType.NULL, doc.findByPath("tags.1").getFieldType());
        assertEquals("c", doc.getValueByPath("tags.2"));
    }

    @Test
    void invalidNamesAreAllReportedInOneException() {
        assertDoesNotThrow(() -> builder.validateNames(List.of("a", "b.c", "tags.0")));

        // a.c collides with the plain field a, and the error is filed under a. $b and x..y are
        // rejected too, and all three come back in one exception, while the first call shows that
        // dotted names on their own pass.
        InvalidFieldNamesException e = assertThrows(InvalidFieldNamesException.class,
                () -> builder.validateNames(List.of("a", "a.c", "$b", "x..y")));
        assertEquals(Set.of("a", "$b", "x..y"), e.getErrors().keySet());
        assertTrue(e.getErrors().get("a").startsWith("field name collision"));
    }

    @Test
    void aFieldBesideItsArrayIsRefusedAndAnIndexPastIntStaysFlat() {
        // with arrays and no sub-documents "tags.0" would replace the field tags
        InvalidFieldNamesException e = assertThrows(InvalidFieldNamesException.class,
                () -> new DocumentTreeBuilder(MatchOptionsImpl.create().setSubDocuments(false)).validateNames(List.of("tags", "tags.0")));
        // The error is filed under the plain field tags, not under the indexed name.
        assertEquals(Set.of("tags"), e.getErrors().keySet());

        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so it is not taken as an
        // array index, and the whole dotted name stays one top-level field.
        DocumentNode2 doc = builder.buildDocument(new ArrayList<>(List.of(new DocumentNode("n.99999999999", FieldType.STRING, "x"))));
        assertEquals("x", doc.getChild("n.99999999999").getValue());
    }
}
