package eldanex.gui;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.ui.NavigationHandler;
import t3.utils.navigator.NavigatorPart;

/**
 * Builds the connection-tree context menu one item at a time. Each add method appends its item to
 * the given menu, so the call order sets the menu order. Each create method returns the item it
 * built, or null when its feature is hidden. Every listener gets this builder, so it can act on
 * the current tree selection.
 */
public final class ConnectionTreeMenuBuilder extends NavigatorPart implements NavigationHandler {

    /**
     * The runnable is only handed to the listener. It is not run while the menu is being built.
     */
    private void addQueryProfilerItem(Menu parent, Runnable obtainCollector)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.QUERY_PROFILER))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("Query Profiler");
        mi.setImage(IconLoader.getImage(ButtonKind.QueryProfiler));
        mi.addSelectionListener(new QueryProfilerListener(this, obtainCollector));
    }

    private void addDatabaseStatisticsItem(Menu parent, boolean enabled)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.DATABASE_STATISTICS))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        // The ampersand marks the next letter as the SWT mnemonic, so B is the access key and the
        // label shows "DB Statistics".
        mi.setText("D&B Statistics");
        mi.markSelectionDependent();
        mi.setEnabled(enabled);
        mi.addSelectionListener(new DatabaseStatisticsListener(this));
    }

    /**
     * Not gated by any feature flag, so it is always added. Its enabled state comes only from the
     * caller.
     */
    private void addStoredFunctionsItem(Menu parent, boolean enabled)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.markSelectionDependent();
        mi.setText("Add / Edit Stored Functions");
        mi.addSelectionListener(new StoredFunctionsListener(this));
        mi.setEnabled(enabled);
    }

    private void addRolesItem(Menu parent, String text, boolean enabled)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.ROLES_TAB))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.markSelectionDependent();
        mi.setText(text);
        mi.setEnabled(enabled);
        mi.addSelectionListener(new RolesListener(this));
    }

    /**
     * There is no enabled parameter, so once visible the item always starts enabled.
     */
    private void addManageUsersItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.USERS_TAB))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.markSelectionDependent();
        mi.setText("Manage &Users");
        mi.addSelectionListener(new WindowSelectionListener(this));
    }

    private void addGridFsBucketItem(Menu parent, boolean enabled)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.GRIDFS_BUCKET_MANAGEMENT))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.markSelectionDependent();
        mi.setText("Add GridFS &Bucket...");
        mi.setEnabled(enabled);
        mi.addSelectionListener(new GridFsBucketListener(this));
    }

    /**
     * Gated by the aggregation-editor feature rather than a view-specific one.
     */
    private void addNewViewItem(Menu parent, String text, boolean enabled)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.AGGREGATION_EDITOR))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setImage(IconLoader.getImage(ButtonKind.ViewAdd));
        mi.setText(text);
        mi.setEnabled(enabled);
        mi.addSelectionListener(new NewViewListener(this));
    }

    private void addDropDatabaseItem(Menu parent, MenuState menuState)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.markSelectionDependent();
        // The second argument is true for the singular form. A multi-item selection therefore gets
        // the plural label.
        mi.setText("&Drop " + t3.utils.TextUtils.singularOrPlural("Database", !menuState.multiple));
        // Only the lock state decides whether this item is enabled. The selection count changes
        // the label, never the enabled state.
        mi.setEnabled(!menuState.locked);
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_DATABASE_DROP);
        mi.addSelectionListener(new DropDatabaseListener(this));
    }

    /**
     * Caller-supplied label, together with an explicit enabled state.
     */
    private void addCustomLabeledItem(Menu parent, String text, boolean enabled)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText(text);
        mi.setEnabled(enabled);
        mi.addSelectionListener(new CustomLabeledItemListener(this));
    }

    /**
     * Read once when the builder is constructed, so a later change to this preference is not seen
     * by this instance. The same value drives every edition check in the builder.
     */
    private final String edition = t3.utils.prefs.Preferences.getInstance().get(t3.utils.preferences.keys.PreferenceKey.GlobalToolbar);

    private void addTextItem(Menu parent, String text)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText(text);
        mi.addSelectionListener(new TextItemListener(this));
    }

    /**
     * One buffer per builder. Both paste items read it while the menu is being built, so their
     * labels and enabled state show what it holds at that moment.
     */
    private CopyBuffer copyBuffer = new CopyBuffer();

    private void addPasteCollectionsItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        // The label is built from the buffer's own text, so it changes with what was copied.
        mi.setText("&Paste " + copyBuffer.toString());
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
        // Disabled while the buffer is empty, so there is nothing to paste.
        mi.setEnabled(!copyBuffer.isEmpty());
        mi.addSelectionListener(new PasteCollectionsListener(this));
    }

    /**
     * Unlike the collection paste item, this one is never disabled here, whatever the buffer
     * holds.
     */
    private void addPasteDatabasesItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        // Singular only when the buffer holds exactly one item. For example, 1 item shows "Paste
        // Database", while 0 or 2 items take the plural form.
        mi.setText("&Paste " + t3.utils.TextUtils.singularOrPlural("Database",
                copyBuffer.items.size() == 1));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_DATABASE_PASTE_DATABASES);
        mi.addSelectionListener(new PasteDatabasesListener(this));
    }

    private void addCopyNameItem(Menu parent, MenuState menuState)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("Cop&y " + t3.utils.TextUtils.singularOrPlural("Name", !menuState.multiple));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.CONNECTION_TREE_COPY_NAME);
        mi.addSelectionListener(new CopyNameListener(this));

    }

    private void addExportUriItem(Menu parent)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("Export URI...");
        mi.addSelectionListener(new ExportUriListener(this));
    }

    /**
     * The action is passed to the listener and runs on selection, never during building.
     */
    private void addActionItem(Menu parent, String text, final Runnable action)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText(text);
        mi.addSelectionListener(new ActionItemListener(this, action));
    }

    private ActionMenuItem createOpenSqlItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.SQL_QUERY))
        {
            // Callers must handle null here, because nothing is added to the menu when the feature
            // is hidden.
            return null;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText("Open SQL");
        mi.setImage(IconLoader.getImage(ButtonKind.SQLQuery));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_FILE_OPEN_SQL);
        mi.addSelectionListener(new OpenSqlListener(this));
        // Two gates work together. A hidden feature never reaches this point and gets no item at
        // all. When the edition is "B" and the feature is not owned, the item is still shown but
        // disabled, and the tooltip names the lowest edition that enables it. Any other edition
        // value keeps the item enabled.
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.SQL_QUERY))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from Studio 3T " + t3.utils.Feature.SQL_QUERY.minimumEnablingEdition().displayString());
        }
        return mi;
    }

    private void addRefreshSelectedItem2(Menu parent)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText("Refres&h Selected Item");
        mi.markSelectionDependent();
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        mi.addSelectionListener(new RefreshSelectedListener(this));
    }

    /**
     * Same label and accelerator as the selected-item refresh, but it uses a different listener.
     */
    private void addRefreshConnectionItem(Menu parent)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText("Refres&h Selected Item");
        mi.markSelectionDependent();
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        mi.addSelectionListener(new RefreshConnectionListener(this));
    }

    private void addCopyCollectionItem(Menu parent, boolean enabled)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS))
        {
            return;
        }
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        // Singular when the flag is false and plural when it is true, the opposite of how the
        // enabled flag is read elsewhere.
        mi.setText("&Copy " + t3.utils.TextUtils.singularOrPlural("Collection", !enabled));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_COLLECTION_COPY);
        mi.addSelectionListener(new RefreshSelectionListener(this));
    }

    private void addCollectionStatisticsItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COLLECTION_STATISTICS))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("Collection S&tatistics");
        mi.markSelectionDependent();
        mi.addSelectionListener(new AppWindowSelectionListener(this));
    }

    private void addClearCollectionItem(Menu parent, MenuState menuState)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("C&lear " + t3.utils.TextUtils.singularOrPlural("Collection", !menuState.multiple));
        mi.markSelectionDependent();
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_COLLECTION_CLEAR);
        mi.addSelectionListener(new ClearCollectionListener(this));
    }

    private void addDropCollectionItem(Menu parent, MenuState menuState)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("D&rop " + t3.utils.TextUtils.singularOrPlural("Collection", !menuState.multiple));
        mi.markSelectionDependent();
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_COLLECTION_DROP);
        mi.addSelectionListener(new DropCollectionListener(this));
    }

    private void addRenameCollectionItem(Menu parent)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("Rena&me Collection...");
        mi.markSelectionDependent();
        mi.addSelectionListener(new RenameCollectionListener(this));
    }

    private void addOpenMapReduceItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.MAP_REDUCE))
        {
            return;
        }
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("Open &Map-Reduce");
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);
        mi.setImage(IconLoader.getImage(ButtonKind.MapReduceColor));
        mi.addSelectionListener(new MapReduceListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.MAP_REDUCE))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from Studio 3T " + t3.utils.Feature.MAP_REDUCE.minimumEnablingEdition().displayString());
        }
    }

    /**
     * Returns null when the aggregation editor is hidden. The returned item may still be disabled
     * by the edition check.
     */
    private ActionMenuItem createOpenAggregationEditorItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.AGGREGATION_EDITOR))
        {
            return null;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText("Open &Aggregation Editor");
        mi.setImage(IconLoader.getImage(ButtonKind.Aggregation));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);
        mi.addSelectionListener(new OpenAggregationEditorListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.AGGREGATION_EDITOR))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from Studio 3T " + t3.utils.Feature.AGGREGATION_EDITOR.minimumEnablingEdition().displayString());
        }
        return mi;
    }

    private void addOpenCollectionPageSizeItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COLLECTION_TAB))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("Open Collection With Custom &Page Size...");
        mi.addSelectionListener(new OpenCollectionPageSizeListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.COLLECTION_TAB))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from Studio 3T " + t3.utils.Feature.COLLECTION_TAB.minimumEnablingEdition().displayString());
        }
    }

    /**
     * Returns null when the collection tab feature is hidden.
     */
    private ActionMenuItem createOpenCollectionTabItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COLLECTION_TAB))
        {
            return null;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setImage(IconLoader.getImage(ButtonKind.Collection));
        mi.setText("&Open Collection Tab");
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
        mi.addSelectionListener(new OpenCollectionTabListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.COLLECTION_TAB))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from Studio 3T " + t3.utils.Feature.COLLECTION_TAB.minimumEnablingEdition().displayString());
        }
        return mi;
    }

    /**
     * Returns null when the GridFS tab feature is hidden. It has no accelerator and no edition
     * check.
     */
    private ActionMenuItem createOpenGridFsViewItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.GRIDFS_TAB))
        {
            return null;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText("&Open GridFS View");
        mi.markSelectionDependent();
        mi.addSelectionListener(new OpenGridFsViewListener(this));
        return mi;
    }

    /**
     * Shown under the collection tab feature, the same flag as the collection page-size item.
     */
    private void addOpenViewPageSizeItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COLLECTION_TAB))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("Open &View With Custom Page Size...");
        mi.addSelectionListener(new OpenViewPageSizeListener(this));
    }

    /**
     * Shown under the collection tab feature, and never disabled by the edition check.
     */
    private ActionMenuItem createOpenViewTabItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COLLECTION_TAB))
        {
            return null;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setImage(IconLoader.getImage(ButtonKind.Collection));
        mi.setText("&Open View Tab");
        // Uses the same shortcut action as Open Collection Tab, so both items show the same
        // accelerator.
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
        mi.addSelectionListener(new OpenViewTabListener(this));
        return mi;
    }

    private void addCopyViewItem(Menu parent, MenuState menuState)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS))
        {
            return;
        }
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("&Copy " + t3.utils.TextUtils.singularOrPlural("View", !menuState.multiple));
        // Shares the collection copy shortcut action.
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_COLLECTION_COPY);
        mi.addSelectionListener(new CopyViewListener(this));
    }

    private void addEditViewItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.AGGREGATION_EDITOR))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("&Edit View");
        mi.addSelectionListener(new EditViewListener(this));
    }

    private void addRenameViewItem(Menu parent)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("Rena&me View...");
        mi.markSelectionDependent();
        mi.addSelectionListener(new RenameViewListener(this));
    }

    private void addDropViewItem(Menu parent, MenuState menuState) {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("D&rop " + t3.utils.TextUtils.singularOrPlural("View", !menuState.multiple));
        mi.markSelectionDependent();
        // Shares the collection drop shortcut action.
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_COLLECTION_DROP);
        mi.addSelectionListener(new DropViewListener(this));
    }

    private void addReschemaItem(Menu parent) {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.RESCHEMA))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("Reschema...");
        mi.setImage(IconLoader.getImage(ButtonKind.Reschema));
        mi.addSelectionListener(new ReschemaListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.RESCHEMA))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from Studio 3T " + t3.utils.Feature.RESCHEMA.minimumEnablingEdition().displayString());
        }
    }

    /**
     * The caller supplies the noun, and it gets the same singular or plural treatment as the fixed
     * labels. For example, "Collection" with a multi-item selection gives the plural form.
     */
    private void addMaskItem(Menu parent, MenuState menuState, String text)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.DATA_MASKING))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText("Mask " + t3.utils.TextUtils.singularOrPlural(text, !menuState.multiple));
        mi.setImage(IconLoader.getImage(ButtonKind.DataMasking));
        mi.addSelectionListener(new DataMaskingSelectionListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.DATA_MASKING))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from Studio 3T " + t3.utils.Feature.DATA_MASKING.minimumEnablingEdition().displayString());
        }

    }

    private void addCopyBucketItem(Menu parent, MenuState menuState)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("&Copy " + t3.utils.TextUtils.singularOrPlural("Bucket", !menuState.multiple));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_GRIDFS_COPY);
        mi.addSelectionListener(new CopyBucketListener(this));
    }

    /**
     * Gated by the bucket management feature, while copying a bucket is gated by the copy feature.
     */
    private void addDropBucketItem(Menu parent, MenuState menuState)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.GRIDFS_BUCKET_MANAGEMENT))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("D&rop " + t3.utils.TextUtils.singularOrPlural("Bucket", !menuState.multiple));
        mi.markSelectionDependent();
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_GRIDFS_DROP);
        mi.addSelectionListener(new DropBucketListener(this));
    }

    /**
     * Always returns a non-null item, because there is no feature gate.
     */
    private ActionMenuItem createLabeledItem(Menu parent, String text)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText(text);
        mi.markSelectionDependent();
        mi.addSelectionListener(new LabeledItemListener(this));
        return mi;
    }

    private void addCopyCollectionMenuItem(Menu parent, MenuState menuState)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("&Copy " + t3.utils.TextUtils.singularOrPlural("Collection", !menuState.multiple));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_COLLECTION_COPY);
        mi.addSelectionListener(new CopyCollectionMenuListener(this));
    }

    private void addAnalyzeSchemaItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.SCHEMA_EXPLORER))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("&Analyze Schema...");
        mi.setImage(IconLoader.getImage(ButtonKind.SchemaExplorer));
        mi.addSelectionListener(new AnalyzeSchemaListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.SCHEMA_EXPLORER))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from Studio 3T " + t3.utils.Feature.SCHEMA_EXPLORER.minimumEnablingEdition().displayString());
        }
    }

    /**
     * The return type is the plain SWT item, but the object built is still an action item. Returns
     * null when IntelliShell is hidden.
     */
    private MenuItem createIntelliShellItem(Menu parent, String text)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.INTELLISHELL))
        {
            return null;
        }

        MenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText(text);
        mi.setImage(IconLoader.getImage(ButtonKind.IntelliShell));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_FILE_OPEN_INTELLISHELL);
        // Unlike most items here, it is not marked as selection dependent.
        mi.addSelectionListener(new ConnectionTreeSelectionListener(this));
        return mi;
    }

    /**
     * Same gate pattern as the other tool items. It is hidden if the feature is not visible, and
     * disabled with an edition tooltip when the edition is "B" and the feature is not owned.
     */
    private void addSearchInItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.VALUE_SEARCH))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setImage(IconLoader.getImage(ButtonKind.Search));
        mi.setText("Search in...");
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, t3.utils.shortcut.ShortcutAction.MAIN_MENU_FILE_OPEN_VALUESEARCH);
        mi.addSelectionListener(new SearchInListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.VALUE_SEARCH))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from Studio 3T " + t3.utils.Feature.VALUE_SEARCH.minimumEnablingEdition().displayString());
        }
    }

}
