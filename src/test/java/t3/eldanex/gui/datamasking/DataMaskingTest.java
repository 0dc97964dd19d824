/*
 * Drives the Data Masking tab against a Mongo server seeded with two crm.people documents,
 * checking a masking run's output and log along with the undo and redo of the tab's commands. Each
 * test builds a panel over one source collection and sets rules on its mapping tree, either
 * directly or through the panel's rule box. It then invokes an action's private step by
 * reflection, answering any dialog the step opens with a handler given to onDialog. user.home
 * points at a per-test temporary directory, so task logs land there, and the real home is put back
 * afterwards.
 */
package t3.eldanex.gui.datamasking;

import static eldanex.gui.DialogPolls.controls;
import static eldanex.gui.DialogPolls.onDialog;
import static eldanex.gui.DialogPolls.press;
import static eldanex.gui.DialogPolls.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.document.FieldType;
import stubs.mongo.MongoStandIn;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingExecutor;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMapping;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingPanel;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSettings;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildFieldAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeTargetAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditMaskingCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskInPlaceAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMaskingAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ResetConfigCommand;
import t3.tasks.TaskRecord;
import t3.tasks.ui.TasksPanel;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.sqlexport.schema.ScalarType;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The Data Masking tab's run and commands, below the licence gate of their entry points: a run
 * writes the masked documents to the target (a Mixed field's too) and leaves its task's log file, a
 * change of target is undone, a declined in-place masking changes nothing, a redone added field
 * keeps its place, an undone removal puts back only the mappings it took out and undo goes on
 * through a reset.
 */
class DataMaskingTest {

    /**
     * JUnit gives each test a fresh directory, used as the home for every file the code writes
     * under user.home.
     */
    @TempDir
    Path home;
    /**
     * The home before setUp, restored in tearDown so later code sees the real one again.
     */
    private String savedHome;
    private MongoStandIn standIn;
    private Connection connection;
    private Shell shell;
    private MaskingPanel panel;
    private final Display display = Display.getDefault();

    @BeforeEach
    void setUp() throws Exception {
        savedHome = System.getProperty("user.home");
        // Redirected before connecting and building the panel, so anything they read or write
        // under the home uses the temporary directory.
        System.setProperty("user.home", home.toString());
        standIn = new MongoStandIn(0);
        ConnectionInfo info = new ConnectionInfo();
        info.setUri(standIn.getUri());
        connection = ConnectionManager.getInstance().connect(info);
        var people = connection.getDatabase("crm").getCollection("people");
        // The two documents differ in types: zip is an int in the first and a long in the second,
        // and tag is a string in one and an int in the other, which makes tag a MIXED field and
        // gives zip a config per number type.
        people.insertOne(new Document("_id", 1).append("name", "Ann").append("email", "ann@example.com")
                .append("address", new Document("zip", 1000).append("city", "Oslo")).append("tag", "vip"));
        people.insertOne(new Document("_id", 2).append("name", "Bob").append("email", "bob@example.org")
                .append("address", new Document("zip", 2000L).append("city", "Bergen")).append("tag", 7));
        shell = new Shell(display);
        // The panel covers one source, given as a database and collection pair, and getItem
        // returns its single unit.
        panel = MaskingPanel.create(new ImageLoader(shell, SWT.NONE), null, connection, List.of(Pair.create("crm", "people")));
    }

    @AfterEach
    void tearDown() throws Exception {
        shell.dispose();
        ConnectionManager.getInstance().disconnect(connection);
        standIn.close();
        System.setProperty("user.home", savedHome);
    }

    @Test
    void runWritesTheDocumentsMaskedByTheirFieldsRules() throws Exception {
        MaskingUnit unit = panel.getItem();
        // Configs are set straight on the mappings; zip gets both NUMBER_INT and NUMBER_LONG so
        // that both documents' values are masked.
        mapping(unit, "name").setConfig(FieldType.STRING, new MaskingConfig(MaskingRule.REDACTION, ScalarType.STRING));
        mapping(unit, "email").setConfig(FieldType.STRING, new MaskingConfig(MaskingRule.EMAIL_MASKING, ScalarType.STRING));
        MaskingMapping zip = mapping(unit, "zip");
        zip.setConfig(FieldType.NUMBER_INT, new MaskingConfig(MaskingRule.NUMBER_VARIANCE, ScalarType.NUMBER_INT));
        zip.setConfig(FieldType.NUMBER_LONG, new MaskingConfig(MaskingRule.NUMBER_VARIANCE, ScalarType.NUMBER_LONG));
        MaskingMapping tag = mapping(unit, "tag");
        // Shuffling goes through the UI path instead: select the mapping, choose the rule in the
        // box, then run the edit step, which returns true when it applied the change.
        panel.select(tag);
        chooseRule("Shuffling");
        assertTrue((boolean) call(EditMaskingCommand.create(panel), "edit"));
        assertEquals(MaskingRule.SHUFFLING, tag.getConfig(FieldType.MIXED).orElseThrow().getRule());
        // Counted before the run, so the run's task is the entry at this index of
        // TaskRecord.all().
        int tasks = TaskRecord.all().size();

        new DataMaskingExecutor(() -> shell).startMasking(new MaskingJob("people", connection.getId(), connection.getId()),
                List.of(unit), false);

        TaskRecord task = TaskRecord.all().get(tasks);
        // The run goes on in the background; waitFor polls until the task leaves RUNNING, and the
        // task's message is shown if it ends in any state but DONE.
        waitFor(() -> task.getState() != TaskRecord.State.RUNNING);
        assertEquals(TaskRecord.State.DONE, task.getState(), task.getMessage());
        List<Document> masked = connection.getDatabase("crm").getCollection("people_masked").find()
                .sort(new Document("_id", 1)).into(new ArrayList<>());
        // Redaction turns each three-letter name into ***, and e-mail masking keeps the first
        // letter and the domain while starring the other two letters; city has no rule, so it is
        // copied unchanged.
        assertEquals(List.of("***", "a**@example.com", "Oslo"), List.of(masked.get(0).getString("name"),
                masked.get(0).getString("email"), masked.get(0).get("address", Document.class).getString("city")));
        assertEquals(List.of("***", "b**@example.org", "Bergen"), List.of(masked.get(1).getString("name"),
                masked.get(1).getString("email"), masked.get(1).get("address", Document.class).getString("city")));
        // getInteger and getLong also check that each masked zip kept its own number type.
        int zip1 = masked.get(0).get("address", Document.class).getInteger("zip");
        long zip2 = masked.get(1).get("address", Document.class).getLong("zip");
        // Variance must move the value, within 10 percent either side: 1000 may land anywhere from
        // 900 to 1100 but not on 1000, and 2000 anywhere from 1800 to 2200.
        assertTrue(zip1 >= 900 && zip1 <= 1100 && zip1 != 1000, "zip " + zip1);
        assertTrue(zip2 >= 1800 && zip2 <= 2200 && zip2 != 2000, "zip " + zip2);
        // Shuffling only moves values between documents, so together the two tags are still vip
        // and 7; if both documents got the same tag, Set.of would throw on the duplicate and the
        // test would fail.
        assertEquals(Set.of("vip", 7), Set.of(masked.get(0).get("tag"), masked.get(1).get("tag")));
        // Made as the run started, the task's; empty, as every value was masked (an unmasked one is noted).
        Path log = home.resolve(".eldanex").resolve("DM_people_unit_1.log");
        assertEquals(log, task.getLogFile());
        assertEquals("", Files.readString(log));
        // A new tasks panel lists every task in the table that is its first child, with the log
        // path in column 5 of the task's row.
        Table shown = (Table) TasksPanel.create(new ImageLoader(shell, SWT.NONE)).getChildren()[0];
        assertEquals(log.toString(), shown.getItem(tasks).getText(5));
    }

    @Test
    void undoAfterAChangeOfTargetRestoresThePreviousTarget() throws Exception {
        MaskingUnit unit = panel.getItem();
        ChangeTargetAction action = ChangeTargetAction.create(panel);
        // The array lets the lambda keep the step's result for the assertion after the dialog
        // closes.
        boolean[] changed = new boolean[1];
        onDialog("Change Target Collection", dialog -> {
            ((Text) controls(dialog).stream().filter(Text.class::isInstance).toList().get(1)).setText("people_copy");
            press(dialog, "OK");
        }, () -> changed[0] = (boolean) call(action, "changeTarget"));
        assertTrue(changed[0]);
        // Before the change the target was the default, the source name plus _masked.
        assertEquals("crm.people_copy", unit.getTargetCollection().toString());

        // The undo must restore both the target's name and the connection it belongs to.
        call(action, "undoChangeTarget");

        assertEquals("crm.people_masked", unit.getTargetCollection().toString());
        assertEquals(connection, unit.getTargetCollection().getConfig());
    }

    @Test
    void maskInPlaceNotConfirmedChangesNothing() {
        MaskingUnit unit = panel.getItem();
        MaskInPlaceAction action = MaskInPlaceAction.create(panel);
        // Starts at true, so the assertion proves that the step returned false and did not simply
        // leave the value alone.
        boolean[] masked = {true};

        onDialog("Warning: Overwriting Source Collection", dialog -> press(dialog, "No"),
                () -> masked[0] = (boolean) call(action, "maskInPlace"));

        assertFalse(masked[0]);
        assertEquals("crm.people_masked", unit.getTargetCollection().toString());
        assertNotEquals(unit.getSourceCollection().toString(), unit.getTargetCollection().toString());
        // Only the source collection exists, so nothing was written anywhere, not even to the
        // default target.
        assertEquals(List.of("people"), connection.getDatabase("crm").listCollectionNames().into(new ArrayList<>()));
    }

    @Test
    void redoOfAnAddedFieldPutsItBackInItsPlace() {
        MaskingUnit unit = panel.getItem();
        MaskingMapping address = mapping(unit, "address");
        panel.select(address);
        AddChildFieldAction action = AddChildFieldAction.create(panel);
        onDialog("Add Child Field", dialog -> {
            ((Text) controls(dialog).stream().filter(Text.class::isInstance).findFirst().orElseThrow()).setText("phone");
            press(dialog, "OK");
        }, () -> assertTrue((boolean) call(action, "addChildField")));

        call(action, "undoAddChildField");
        // Undo takes out only the added field and leaves the original children in their order.
        assertEquals(List.of("zip", "city"), names(address));
        call(action, "redoAddChildField");

        // Redo puts phone back after city, where it was added.
        assertEquals(List.of("zip", "city", "phone"), names(address));
    }

    @Test
    void undoThroughAResetUndoesTheEditBeforeIt() {
        MaskingUnit unit = panel.getItem();
        // The starting rule is set directly, so the only edit on the undo stack is the change to
        // Redaction below.
        mapping(unit, "name").setConfig(FieldType.STRING, new MaskingConfig(MaskingRule.EMAIL_MASKING, ScalarType.STRING));
        panel.select(mapping(unit, "name"));
        chooseRule("Redaction");
        EditMaskingCommand edit = EditMaskingCommand.create(panel);
        ResetConfigCommand reset = ResetConfigCommand.create(panel);
        // Edit first, then reset, so undo has to step back through the reset before it can reach
        // the edit.
        call(edit, "edit");
        call(reset, "reset");

        call(reset, "undoReset");
        // Undoing the reset brings back the state just before it, which holds the edited Redaction
        // rule.
        assertEquals(MaskingRule.REDACTION, mapping(unit, "name").getConfig(FieldType.STRING).orElseThrow().getRule());
        call(edit, "undoEdit");

        // The edit's own undo still works after the reset was undone, so the rule goes back to
        // what it was before the edit.
        assertEquals(MaskingRule.EMAIL_MASKING, mapping(unit, "name").getConfig(FieldType.STRING).orElseThrow().getRule());
    }

    @Test
    void undoOfARemovalPutsBackOnlyTheMappingsRemoved() {
        // One top-level scalar and an array of subdocuments give the mappings _id, note, items and
        // items.sku.
        connection.getDatabase("crm").getCollection("orders").insertOne(new Document("_id", 1).append("note", "x")
                .append("items", List.of(new Document("sku", "a"))));
        MaskingPanel orders = MaskingPanel.create(new ImageLoader(shell, SWT.NONE), null, connection, List.of(Pair.create("crm", "orders")));
        MaskingMapping items = mapping(orders.getItem(), "items");
        // note and items.sku; an array element's field stays, as it cannot be taken out.
        TreeItem unit = ((Tree) orders.getChildren()[1]).getItem(0);
        // Under the unit, row 0 is _id, row 1 note and row 2 items, whose first child is sku; note
        // and sku are selected.
        unit.getParent().setSelection(new TreeItem[] {unit.getItem(1), unit.getItem(2).getItem(0)});
        RemoveMaskingAction action = RemoveMaskingAction.create(orders);
        // Proceed confirms the removal, and the step returns true once it has removed something.
        onDialog("Remove Mask", dialog -> press(dialog, "Proceed"), () -> assertTrue((boolean) call(action, "removeMappings")));
        assertEquals(List.of("_id", "items"), names(orders.getItem().getSettings().getMapping()));

        call(action, "undoRemove");

        // note goes back between _id and items, its place before the removal.
        assertEquals(List.of("_id", "note", "items"), names(orders.getItem().getSettings().getMapping()));
        // sku was never removed, so the undo must not add a second copy of it.
        assertEquals(List.of("sku"), names(items));
    }

    @Test
    void aCopyOfTheSettingsKeepsItsOwnRuleOptions() {
        MaskingUnit unit = panel.getItem();
        mapping(unit, "zip").setConfig(FieldType.NUMBER_INT, new MaskingConfig(MaskingRule.NUMBER_VARIANCE, ScalarType.NUMBER_INT));
        MaskingSettings copy = unit.getSettings().copy();

        copy.getMapping().flatten().stream().filter(m -> m.getField().getName().equals("zip")).findFirst().orElseThrow()
                .getConfig(FieldType.NUMBER_INT).orElseThrow().getRuleOptions().put("variance", 0.5);

        // The original's options map is still empty after 0.5 was put into the copy's, so copy
        // gave the copy its own option maps.
        assertEquals(Map.of(), mapping(unit, "zip").getConfig(FieldType.NUMBER_INT).orElseThrow().getRuleOptions());
    }

    private static List<String> names(MaskingMapping parent) {
        // Only direct children, in their order; deeper fields are left out.
        return parent.getChildren().stream().map(m -> m.getField().getName()).toList();
    }

    /** Chooses the rule in the tab's masking rule box. */
    private void chooseRule(String rule) {
        // The rule box is told apart from the tab's other combos by its first entry, (not masked).
        Combo rules = (Combo) controls(panel).stream().filter(c -> c instanceof Combo combo && combo.indexOf("(not masked)") == 0)
                .findFirst().orElseThrow();
        // An unknown rule gives index -1, which SWT's select ignores, so the box stays unchanged.
        rules.select(rules.indexOf(rule));
    }

    private static MaskingMapping mapping(MaskingUnit unit, String name) {
        // Searches the whole flattened tree and takes the first field with that name, so the names
        // used must be unique in the test data; a missing name throws NoSuchElementException.
        return unit.getSettings().getMapping().flatten().stream().filter(m -> m.getField().getName().equals(name))
                .findFirst().orElseThrow();
    }

    /** Calls the action's own (private) step below its licence gate. */
    private static Object call(Object action, String name) {
        try {
            // getDeclaredMethod finds only a no-argument method declared on the action's own
            // class, not an inherited one.
            Method method = action.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(action);
        } catch (ReflectiveOperationException e) {
            // Any failure, including an exception thrown inside the step and wrapped by invoke,
            // fails the test with its cause kept.
            throw new AssertionError(e);
        }
    }
}
