package t3.datamasking;

import com.google.common.base.Strings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.licensing.dialogs.MaskDataDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CommandBar;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMapping;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSettings;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildFieldAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingFieldAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeSourceCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeTargetAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditMaskingCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskInPlaceAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownMaskingCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMaskingAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ResetConfigCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.UndoableAction;
import t3.eldanex.gui.datamasking.datamaskinggui.model.TargetMode;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.TargetCollection;
import t3.eldanex.gui.widgets.FieldEditorPanel;
import t3.eldanex.gui.widgets.WidgetUtils;
import t3.utils.AppInfo;
import t3.utils.ByteFormatter;
import t3.utils.DocLinks;
import t3.utils.connman.Connection;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;
import app.utils.document.FieldType;
import t3.utils.export.units.ExportableUnit;
import t3.utils.export.units.ImportableUnit;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.swt.DisplayUtils;
import t3.utils.sqlexport.schema.ArrayType;
import t3.utils.sqlexport.schema.ObjectType;
import t3.utils.sqlexport.schema.ScalarType;
import t3.utils.sqlexport.schema.SchemaField;
import t3.utils.sqlexport.schema.SchemaType;

/**
 * This class returns information about Data Masking and may handle GUI/dialog
 * presentation in the form of static methods.
 * Additionally, it acts as a central registry or "map" for command label
 * translations.
 */
public class MaskingLimitGuard {

  /** Number of documents per collection/view allowed under the limited license */
  public static int documentLimit = 1000;

  private static final Map<Class<?>, String> commandLabels;

  static {
    // Map.of accepts at most ten key/value pairs, and this map holds exactly ten, so another label
    // needs Map.ofEntries. A duplicate key makes Map.of throw during class initialization. The
    // resulting map is immutable.
    commandLabels = Map.of(
        // Command bar
        ResetConfigCommand.class, "Reset Configuration",
        EditMaskingCommand.class, "Edit Masking",
        MoveUpAction.class, "Move Up Masking",
        MoveDownMaskingCommand.class, "Move Down Masking",
        RemoveMaskingAction.class, "Remove Masking",
        ChangeSourceCommand.class, "Change Source",
        ChangeTargetAction.class, "Change Target",
        AddChildFieldAction.class, "Add Child",
        AddSiblingFieldAction.class, "Add Sibling",
        MaskInPlaceAction.class, "In-Place Masking"
    );

  }

  /* ***************************************************************************************
   * License enforcing methods
   *****************************************************************************************/

  public static boolean isUltimateLicensed() {
    return MaskDataDialog.isUltimateLicensed();
  }

  public static void showMaskingLimitDialog(Shell parent) {
    // Locale.US fixes the grouping separator, so the default 1000 reads "1,000" whatever the user
    // locale. documentLimit is read at call time, so changing it alters later messages.
    MaskDataDialog.showLimitDialog(parent, "This data masking is limited to "
        + NumberFormat.getNumberInstance(Locale.US).format(documentLimit)
        + " documents per collection/view", (String product) -> "Your " + product
            + " grants you access to all Ultimate features, including Data Masking with a limit of "
            + NumberFormat.getNumberInstance(Locale.US).format(documentLimit)
            + " documents per collection/view.\n\n"
            + "To mask collections of unlimited size or to learn more about our Ultimate license, "
            + "get in touch with our Sales team at " + DocLinks.SALES.getUrl() + ".",
        "data_masking_documents_limit");
  }

  /**
   * Checks the export limits and shows dialog, if needed
   * 
   * @param parent parent shell
   * @param units  export units to check
   */
  public static void checkExportLimit(Shell parent, List<ExportableUnit> units) {
    showUnitLimitDialog(
        parent,
        isUltimateLicensed() && isInPlaceAllowed(),
        units.stream().anyMatch(u -> {
          MaskingSettings settings = u.getMaskingUnit().getSettings();
          // Null settings count as not masked.
          return settings != null && settings.getMaskedFieldCount() > 0;
        }),
        units.stream().anyMatch(e -> e.isMaskingEnabled()),
        "Export is limited to ",
        "To export masked collections of unlimited size or to learn more about our Ultimate license",
        "export_job_documents_limit");
  }

  /**
   * Checks the import limits and shows dialog if needed
   * 
   * @param parent parent shell
   * @param units  import units to check
   */
  public static void checkImportLimit(Shell parent, List<ImportableUnit> units) {
    showUnitLimitDialog(
        parent,
        isInPlaceAllowed() && isUltimateLicensed(),
        units.stream().anyMatch(u -> {
          MaskingSettings settings = u.getUnit().getMaskingUnit().getSettings();
          return settings != null && settings.getMaskedFieldCount() > 0;
        }),
        true,
        "Import is limited to ",
        "To import masked collections of unlimited size or to learn more about our Ultimate license",
        "import_job_documents_limit");
  }

  private static void showUnitLimitDialog(Shell parent,
      boolean isUltimateLicensed, boolean anyUnitMasked, boolean isLimitApplicable,
      String limit, String upgradeHint, String checkboxId) {
    // All three flags must hold. Import always passes true for applicability. Export requires at
    // least one unit with masking enabled, and that unit need not be the one with masked fields.
    if (anyUnitMasked && isUltimateLicensed && isLimitApplicable) {
      MaskDataDialog.showLimitDialog(parent, limit
          + NumberFormat.getNumberInstance(Locale.US).format(documentLimit)
          + " documents per collection/view", (String product) -> "Your " + product
              + " grants you access to all Ultimate features, including exporting masked collections with a "
              + "limit of " + NumberFormat.getNumberInstance(Locale.US).format(documentLimit)
              + " documents per collection/view.\n\n" + upgradeHint + ", get in touch with our Sales team at "
              + DocLinks.SALES.getUrl() + ".", checkboxId);
    }
  }

  /**
   * Keeps only the units configured to mask in place. This does not
   * consider the source of the unit, so pertains for both export and import.
   * 
   * @param units list of units to check
   * @return list of the units that will be masked in place after execution
   */
  public static List<MaskingUnit> getInPlaceUnits(Collection<MaskingUnit> units) {
    // Keeps the input order and returns a list that cannot be modified.
    return units.stream()
        .filter(u -> u.isInPlace())
        .collect(Collectors.toUnmodifiableList());
  }

  /**
   * Builds the confirmation dialog message for the run execution.
   * 
   * @param units list of units to be executed
   * @return pair message & style to be used by the MessageBox
   */
  public static Pair<String, Integer> buildRunConfirmation(List<MaskingUnit> units, boolean onTask) {
    StringBuilder message = new StringBuilder();
    List<MaskingUnit> inPlaceUnits = getInPlaceUnits(units);
    final int nrUnits = units.size();
    message.append("In total, ").append(ByteFormatter.formatCount(nrUnits, "data masking unit"))
        .append(" will be run");
    if (onTask)
      message.append(" when this task is executed");
    // The verb follows the count: one in-place unit reads "1 of which is set", two read "2 of
    // which are set".
    if (inPlaceUnits.size() > 0)
      message.append(String.format(", %d of which %s set to overwrite their original source. This operation could be destructive",
          inPlaceUnits.size(),
          inPlaceUnits.size() > 1 ? "are" : "is"));
    message.append(". Would you like to continue?")
        .append(Strings.repeat(System.lineSeparator(), 2))
        .append("Available units can be managed from the Overview tab.");

    // Any in-place unit switches the icon to WARNING, matching the destructive wording above.
    return Pair.create(message.toString(), inPlaceUnits.size() > 0 ? MessageType.WARNING.imageID : MessageType.INFORMATION.imageID);
  }

  /* ***************************************************************************************
   * Data Masking GUI
   *****************************************************************************************/

  public static List<SchemaType> allSqlExportTypes() {
    // A new mutable list is built on each call, with fresh array and object types. Scalar types
    // come first, then array, then object.
    List<SchemaType> list = new ArrayList<SchemaType>();
    list.add(ScalarType.STRING);
    list.add(ScalarType.NUMBER_INT);
    list.add(ScalarType.NUMBER_LONG);
    list.add(ScalarType.NUMBER);
    list.add(ScalarType.NUMBER_DECIMAL);
    list.add(ScalarType.BOOLEAN);
    list.add(ScalarType.DATE);
    list.add(ScalarType.TIMESTAMP);
    list.add(ScalarType.OBJECT_ID);
    list.add(ScalarType.BINARY);
    list.add(ScalarType.REGEX);
    list.add(ScalarType.CODE);
    list.add(ScalarType.CODE_WITH_SCOPE);
    list.add(ScalarType.MIN_KEY);
    list.add(ScalarType.MAX_KEY);
    list.add(ScalarType.SYMBOL);
    list.add(ScalarType.DBREF);
    list.add(ScalarType.NULL);
    list.add(ScalarType.UNDEFINED);
    list.add(ScalarType.MIXED);
    list.add(ArrayType.create());
    list.add(ObjectType.create());
    return list;
  }

  public static List<MaskingRule> allMaskingMethods() {
    // EnumSet iterates in declaration order, so the list follows the order of the MaskingRule
    // constants and cannot be modified.
    return EnumSet.allOf(MaskingRule.class).stream().collect(Collectors.toUnmodifiableList());
  }

  public static void createEditorPanel(Composite parent, Connection connection,
      String schemaImpl, String docOverride, BiConsumer<String, String> callback) {
    // Uses 50 samples by default.
    MaskingLimitGuard.createEditorPanel(50, parent, connection, schemaImpl, docOverride, callback);
  }

  public static void createEditorPanel(int samples, Composite parent, Connection connection,
      String schemaImpl, String docOverride, BiConsumer<String, String> callback) {
    new FieldEditorPanel(parent).initHeader().initBody()
        .open(connection, schemaImpl, docOverride, samples, callback);
  }

  /**
   * Creates a CommandBar and populates it with all available commands.
   * 
   * @param parent to be set for the CommandBar
   * @return new instance of the CommandBar
   */
  public static CommandBar createFullCommandBar(Composite parent) {
    CommandBar commandBar = new CommandBar();
    // @formatter:off
    commandBar.addCommand(EditMaskingCommand.create(parent), EditMaskingCommand.instanceId);
    commandBar.addCommand(MoveUpAction.create(parent), MoveUpAction.instanceId);
    commandBar.addCommand(MoveDownMaskingCommand.create(parent), MoveDownMaskingCommand.instanceId);
    commandBar.addCommand(RemoveMaskingAction.create(parent), RemoveMaskingAction.instanceId);
    commandBar.addCommand(AddChildFieldAction.create(parent), AddChildFieldAction.instanceId);
    commandBar.addCommand(AddSiblingFieldAction.create(parent), AddSiblingFieldAction.instanceId);
    commandBar.addCommand(ResetConfigCommand.create(parent), ResetConfigCommand.instanceId);
    commandBar.addCommand(ChangeSourceCommand.create(parent), ChangeSourceCommand.instanceId);
    commandBar.addCommand(ChangeTargetAction.create(parent), ChangeTargetAction.instanceId);
    commandBar.addCommand(MaskInPlaceAction.create(parent), MaskInPlaceAction.instanceId);
    
    // @formatter:on
    return commandBar;
  }

  /**
   * Creates a CommandBar and populates it with the field editing commands.
   * 
   * @param parent to be set for the CommandBar
   * @return new instance of the CommandBar
   */
  public static CommandBar createCommandBar(Composite parent) {
    // Holds the same first six commands as createFullCommandBar, in the same order, without the
    // reset, source, target and in-place commands.
    CommandBar commandBar = new CommandBar();
    // @formatter:off
    commandBar.addCommand(EditMaskingCommand.create(parent), EditMaskingCommand.instanceId);
    commandBar.addCommand(MoveUpAction.create(parent), MoveUpAction.instanceId);
    commandBar.addCommand(MoveDownMaskingCommand.create(parent), MoveDownMaskingCommand.instanceId);
    commandBar.addCommand(RemoveMaskingAction.create(parent), RemoveMaskingAction.instanceId);
    commandBar.addCommand(AddChildFieldAction.create(parent), AddChildFieldAction.instanceId);
    commandBar.addCommand(AddSiblingFieldAction.create(parent), AddSiblingFieldAction.instanceId);
    
    // @formatter:on
    return commandBar;
  }

  /**
   * Checks the list for the most frequent element, returning it as an optional.
   * In case query fails (e.g. all elements are unique), Optional.empty() will be
   * returned.
   * 
   * @param <T>  element type
   * @param list list to search for the most frequent element
   * @return optional which may contain the most frequent element
   */
  public static <T> Optional<T> mostFrequentElement(List<T> list) {
    Map<T, Integer> map = new HashMap<T, Integer>();
    for (T t : list) {
      Integer val = map.get(t);
      map.put(t, val == null ? 1 : val + 1);
    }

    // When the distinct count equals the list size, no element repeats, so an empty or all-unique
    // list returns empty. Example: [a, b, a] builds a map of size 2 against 3 elements, so the
    // search continues.
    if (map.size() == list.size()) {
      return Optional.empty();
    }

    Map.Entry<T, Integer> max = null;
    for (Map.Entry<T, Integer> e : map.entrySet()) {
      // A strictly greater count keeps the first maximum seen. HashMap order is unspecified, so a
      // tie such as [a, a, b, b] may return either a or b.
      if (max == null || e.getValue() > max.getValue())
        max = e;
    }

    if (max == null) {
      return Optional.empty();
    }

    return Optional.of(max.getKey());
  }

  public static List<String> getNamePath(MaskingMapping mapping) {
    List<String> path = new ArrayList<>();
    MaskingMapping current = mapping;
    // The loop stops at the mapping whose parent is null, so the root's own field name is never
    // included. A root mapping yields an empty path. Example: root > address > city gives
    // [address, city] after the reverse.
    while (current.getParent() != null) {
      path.add(current.getField().getName());
      current = current.getParent();
    }
    Collections.reverse(path);
    return Collections.unmodifiableList(path);
  }

  /**
   * Searches document for field matching the mapping, and returns its node.
   *
   * @param document DocumentNodeTree to search in
   * @param mapping  MaskingMapping to get name path from
   * @return node corresponding to the path
   */
  public static Optional<DocumentNode> findDocumentValue(DocumentNode2 document, MaskingMapping mapping) {

    Objects.requireNonNull(document);
    Objects.requireNonNull(mapping);
    // A missing path gives an empty Optional.
    return Optional.ofNullable(document.resolvePath(getNamePath(mapping)));
  }

  /**
   * Shows the warning dialog about overwriting the source collection.
   * 
   * @param parent from where the dialog will be shown
   * @return true to continue, false otherwise
   */
  public static boolean confirmInPlaceOverwrite(Shell parent) {
    // Returns true only when button index 0, "Yes", is chosen; "No" or closing the dialog yields
    // false.
    return ErrorDialogs.openDialog(parent, "Warning: Overwriting Source Collection",
        "Overwriting the source collection can be destructive. When proceeding, Data Masking will"
            + " be done in place and the original documents will be overwritten. Masking the \"_id\" "
            + "field will also be disabled.\n\n"
            + "Would you like to continue?",
        4, "DataMaskingUnitTab_inPlaceWarningDialog", new String[] { "Yes", "No" }, 0,
        1) == 0;
  }

  /**
   * Asks for confirmation when both overwrite options are equal.
   * 
   * @param parent Shell from where the dialog should be shown.
   * @param value  Old value
   * @param last   value to compare with
   * @return true if the user declined, false otherwise
   */
  public static boolean confirmInPlaceChange(Shell parent, TargetMode value, TargetMode last) {
    // The dialog appears only when both modes are equal; any other change returns false without
    // asking. True means the user declined.
    if (value.equals(last))
      return !confirmInPlaceOverwrite(parent);

    return false;
  }

  /**
   * Apply the required rule to the document if it does not meet it.
   * 
   * @param document  document to check
   * @param rule      requirement the document must meet
   * @param onFailure action applied when the requirement is not met
   */
  public static void enforceDocumentRequirement(DocumentNode2 document, Function<DocumentNode2, Boolean> rule,
      Consumer<DocumentNode2> onFailure) {
    Objects.requireNonNull(document, "document cannot be null");
    Objects.requireNonNull(rule, "requirement cannot be null");
    Objects.requireNonNull(onFailure, "enforcer cannot be null");

    if (!rule.apply(document)) {
      onFailure.accept(document);
    }
  }

  /**
   * Enforces a _id field in the document if one wasn't present
   * in the sample fetched from the database
   * 
   * @param document document to check
   */
  public static void ensureIdField(DocumentNode2 document) {
    MaskingLimitGuard.enforceDocumentRequirement(document,
        (doc -> doc.getChild("_id") != null),
        (doc -> {
          // Index 0 puts _id first. The ObjectId is newly generated on each call, so it is never a
          // value read from the database.
          doc.insertChild(0,
              new DocumentNode("_id", FieldType.OBJECT_ID, new ObjectId()));

        }));
  }

  /**
   * Constructs the execution statistics document.
   * 
   * @return Document containing the execution statistics.
   */
  public static Document buildExecutionStats(List<MaskingUnit> units) {
    Document data = new Document();
    data.put("nrUnitsExecuted", units.size());
    // count() yields a long, so this value is stored as a 64-bit integer while nrUnitsExecuted is
    // a 32-bit int.
    data.put("nrUnitsMaskedInPlaceExecuted", units.stream().filter(MaskingUnit::isInPlace).count());
    // The three lists below are index-aligned with units. Unlike anyUnitMasked, they expect every
    // unit to have settings; a null settings makes the map step throw NullPointerException.
    data.put("nrOfFieldsMaskedPerUnit", units.stream()
        .map(MaskingUnit::getSettings)
        .map(MaskingSettings::getMaskedFieldCount)
        .collect(Collectors.toUnmodifiableList()));
    data.put("mostCommonMaskedTypePerUnit", units.stream()
        .map(MaskingUnit::getSettings)
        .map(MaskingSettings::getMostCommonType)
        .map(SchemaType::getFieldType)
        .map(FieldType::getDescription)
        .collect(Collectors.toUnmodifiableList()));
    data.put("mostCommonMaskedMethodPerUnit", units.stream()
        .map(MaskingUnit::getSettings)
        .map(MaskingSettings::getMostCommonRule)
        .map(MaskingRule::getDescription)
        .collect(Collectors.toUnmodifiableList()));
    return data;
  }

  /**
   * Creates the top composite within the FieldEditorPanel
   * which can be changed to display custom controls.
   * Used to quickly switch between masking rules per field
   * without needing to reload complete UI for every value.
   * 
   * @param parent to contain the created top panel
   * @param value  technique represented by the text within Label
   * @param plugin function to get the control of the technique panel
   * @return technique panel
   */
  public static Composite createTechniquePanel(Composite parent, String value,
      Function<Composite, Control> plugin) {
    Objects.requireNonNull(plugin);

    Composite techniquePanel = new Composite(parent, SWT.NONE);
    techniquePanel.setLayout(t3.utils.swt.GridLayoutBuilder.create().numColumns(2)
        .equalWidth(false)
        .margins(0, 0)
        .spacing(10, 10)
        .build());

    techniquePanel.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, false)
        .build());

    // The topPanel control container
    StackLayout techniquePanelSL = new StackLayout();
    Composite topPanel = new Composite(techniquePanel, SWT.NONE);
    topPanel.setLayout(techniquePanelSL);

    // Caption label within the topPanel
    Label techniquePanelDefault = new Label(topPanel, SWT.LEFT);
    techniquePanelDefault.setText("Data Masking Technique:");
    WidgetUtils.layoutLabel(techniquePanelDefault);

    // Below Label shows current technique rule name
    Label ruleLabel = new Label(topPanel, SWT.NONE);
    ruleLabel.setText(value);
    WidgetUtils.layoutLabel(ruleLabel);

    // Get the default component provided by the plugin
    // and set as the default technique panel
    Control defaultPlugin = plugin.apply(techniquePanel);
    // The plugin control is parented to techniquePanel, not topPanel, so it takes the second of
    // the two columns beside the stacked labels.
    WidgetUtils.layoutControl(defaultPlugin);

    // Show the rule label in topPanel
    techniquePanelSL.topControl = ruleLabel;

    return techniquePanel;
  }

  /**
   * Truncates/shortens given text to maxlength and appends elipsis to its end
   * 
   * @param text      to be formatted
   * @param maxLength of the new string
   * @return formatted string
   */
  public static String truncateWithEllipsis(String text, int maxLength) {
    // Null and empty text come back unchanged, as does text that already fits. maxLength is
    // expected to be zero or more.
    if (Strings.isNullOrEmpty(text) || Strings.nullToEmpty(text).length() <= maxLength)
      return text;
    // With no room left, the result is the ellipsis alone, one character longer than maxLength.
    if (maxLength == 0)
      return "\u2026";

    // One character is reserved for the ellipsis, so the result is exactly maxLength long.
    // Example: "abcdef" with 4 gives "abc…".
    return text.substring(0, maxLength - 1) + "\u2026";
  }

  public static String getCommandLabel(UndoableAction command) {
    Objects.requireNonNull(command, "command to be translated cannot be null");

    // The lookup uses the exact runtime class, so a subclass of a registered command gets no label
    // and falls through to the empty string.
    String label = commandLabels.get(command.getClass());
    if (label == null) {
      Logger.warn("No string translation for the requested command was registered.");
      return "";
    }

    return label;
  }

  /* ***************************************************************************************
   * Persistence
   *****************************************************************************************/

  /**
   * Transforms a MongoField into a map which can be stored in the MongoDB.
   * 
   * @param field field to transform
   * @return Map holding the field's name, type and flag
   */
  public static Map serializeField(SchemaField field) {
    Map map = new HashMap();
    // Key names must match those read in deserializeField. fieldType is written with toString and
    // read back through FieldType.fromString, so the two must round-trip.
    map.put("fieldName", field.getName());
    map.put("fieldType", field.getType().getFieldType().toString());
    // The stored flag is named fieldVirtual but holds isMultiType.
    map.put("fieldVirtual", field.isMultiType());

    return map;
  }

  /**
   * Parses the map into a MongoField type, when a field was
   * previously stored in the MongoDatabase.
   * 
   * @param map previously stored MongoField
   * @return the MongoField reference, or null if it could not be parsed
   */
  public static SchemaField deserializeField(Map map) {
    // Any failure is logged and turned into null, so callers must check for null. Examples are a
    // missing fieldVirtual key, which fails when unboxed, or a value of the wrong type.
    try {
      String fieldName = (String) map.get("fieldName");
      FieldType fieldType = FieldType.fromString((String) map.get("fieldType"));
      boolean virtual = (boolean) map.get("fieldVirtual");

      SchemaType mongoType = SchemaField
          .toSchemaTypeFlagged(new DocumentNode(fieldName, fieldType), false, true);
      // The rebuilt field has no parent.
      return new SchemaField(null, fieldName, mongoType, virtual);
    } catch (Exception e) {
      Logger.error("MongoField could not be deserialized, returning null", e);
      return null;
    }
  }

  /**
   * Updates the label displaying a text containing a count of masked fields.
   * 
   * @param maskedLabel   label to update
   * @param maskedCount   number of masked fields
   */
  public static void updateMaskedFieldLabel(Label maskedLabel, int maskedCount) {
    // A disposed label is skipped, so the call never touches a dead widget.
    if (DisplayUtils.isDisposed(maskedLabel)) {
      return;
    }
    if (maskedCount == 0) {
      maskedLabel.setText("There are currently no masked fields");
    } else {
      maskedLabel.setText(maskedCount + " " + ByteFormatter.pluralize("field", maskedCount) + " masked");
      // Modify listeners are notified only for a non-zero count; the empty-state text is set
      // without notification.
      maskedLabel.notifyListeners(SWT.Modify, null);
    }
  }

  /**
   * Checks the license state used by the limit checks.
   * 
   * @return true if either license check passes, false otherwise
   */
  public static boolean isInPlaceAllowed() {
    License license = AppInfo.getCurrentLicense();
    // Either an unlimited session or an Ultimate license is enough. Only license state is
    // consulted, not any unit setting.
    return !AppInfo.getSession().isLimited() || license.isUltimate();
  }

  /**
   * Checks whether any of the units has at least one masked field.
   * 
   * @param units  units to check
   * @return true if a unit has masked fields, false otherwise
   */
  public static boolean anyUnitMasked(List<MaskingUnit> units) {
    return units.stream().anyMatch(u -> {
      MaskingSettings settings = u.getSettings();
      return settings != null && settings.getMaskedFieldCount() > 0;
    });
  }

  public static boolean isUnitMasked(MaskingUnit unit) {
    MaskingSettings settings = unit.getSettings();
    return settings != null && settings.getMaskedFieldCount() > 0;
  }

  /**
   * Whether a unit may not take the target: a target that is the unit's source is masked in place,
   * which the user must confirm.
   *
   * @param parent shell of the confirmation
   * @param source the unit's source collection
   * @param target the target to take
   * @return true when the target is refused
   */
  public static boolean isBlocked(Shell parent, TargetCollection source, TargetCollection target) {
    return source.equals(target) && !confirmInPlaceOverwrite(parent);
  }
}
