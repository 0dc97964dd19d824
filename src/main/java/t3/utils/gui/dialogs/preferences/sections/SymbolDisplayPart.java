/*
 * Builds the preferences dialog's category tree and returns a searchable CategoryIndex over it.
 * Top-level CategoryNodes are created in a fixed order, some only when a feature flag is on, and
 * several are sections whose LinkSectionPanel page lists child nodes that are also created here.
 * Every LinkSectionPanel built here gets the collapse handler, and only the external tools one
 * also gets the open handler. The index is returned at once, while a task queued on the UI thread
 * later walks every node to record its lowercase name as a search keyword and load its page.
 */
package t3.utils.gui.dialogs.preferences.sections;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.FeatureFlags;
import t3.utils.prefs.Preferences;
import t3.utils.gui.preferences.sections.CategoryIndex;
import t3.utils.gui.preferences.sections.CategoryNode;
import t3.utils.gui.preferences.sections.LinkSectionPanel;
import t3.utils.gui.preferences.sections.SettingsSection;
import t3.utils.settings.view.ThemeProvider;
import t3.utils.settings.view.ViewSettings;
import app.utils.document.FieldType;
import t3.utils.gui.preferences.widgets.ContextItem;
import t3.utils.gui.dialogs.preferences.widgets.TeamSharingPanel;
import t3.utils.gui.preferences.widgets.CollectionHistoryPanel;
import t3.utils.gui.dialogs.preferences.widgets.BackgroundOperationsPanel;
import t3.utils.gui.preferences.widgets.KeymapPanel;
import t3.utils.gui.dialogs.preferences.widgets.OnlinePanel;
import t3.utils.gui.preferences.widgets.MongoToolsPanel;
import t3.utils.gui.dialogs.preferences.widgets.AiHelperPanel;
import t3.utils.gui.dialogs.preferences.widgets.IntelliShellPanel;
import t3.utils.gui.dialogs.preferences.widgets.McpServerPanel;
import t3.utils.gui.dialogs.preferences.widgets.NotificationsPanel;
import t3.utils.gui.dialogs.preferences.widgets.NetworkPanel;
import t3.utils.gui.dialogs.preferences.widgets.BehaviorPanel;
import t3.utils.gui.dialogs.preferences.widgets.colors.ViewSyncLink;
import t3.utils.gui.dialogs.preferences.widgets.colors.SyntaxColorKey;
import t3.utils.gui.preferences.widgets.PreferenceNode;
import t3.utils.gui.dialogs.preferences.widgets.colors.ViewDataType;
import t3.utils.gui.preferences.widgets.SecurityPanel;
import t3.utils.gui.preferences.widgets.JdbcDriversPanel;
import t3.utils.gui.preferences.widgets.LegacyUuidPanel;
import t3.utils.gui.dialogs.preferences.widgets.ViewEditorPanel;

public class SymbolDisplayPart {

    /**
     * Returns the index before any page is loaded or any keyword is added, since both happen only
     * when the queued task runs. The LinkedHashSet keeps the insertion order below and holds only
     * top-level nodes; children are reached through getChildren.
     */
    public static CategoryIndex createPreferenceTree(Composite parent, Consumer<CategoryNode> collapseHandler,
            Consumer<Runnable> openHandler) {

        var categories = new LinkedHashSet<CategoryNode>();
        categories.add(createAppearanceSection(parent, collapseHandler));
        categories.add(createToolsSection(parent, collapseHandler));
        categories.add(createExternalToolsSection(parent, collapseHandler, openHandler));
        // These two sections join the tree only when their feature flag reports enabled; otherwise
        // they are neither indexed nor loaded.
        if (FeatureFlags.ACCESS_MANAGER.isEnabled()) {
            categories.add(new CategoryNode(SettingsSection.AUTHENTICATION_MANAGER, new ContextItem(parent)));
        }
        if (FeatureFlags.TEAM_SHARING.isEnabled(true)) {
            categories.add(new CategoryNode(SettingsSection.TEAM_SHARING, new TeamSharingPanel(parent)));
        }
        categories.add(new CategoryNode(SettingsSection.COLLECTION_HISTORY, new CollectionHistoryPanel(parent)));
        categories.add(new CategoryNode(SettingsSection.BACKGROUND_OPERATIONS, new BackgroundOperationsPanel(parent)));
        categories.add(new CategoryNode(SettingsSection.KEYMAP, new KeymapPanel(parent)));
        categories.add(new CategoryNode(SettingsSection.ONLINE, new OnlinePanel(parent)));
        categories.add(createAdvancedSection(parent, collapseHandler));

        var index = new CategoryIndex(categories);
        // walk all categories depth-first, indexing their names and loading their pages
        parent.getShell().getDisplay().asyncExec(() -> {
            // Stack order: pop takes the head and push puts children on the head, so a node's
            // children are visited before its later siblings, last child first. With categories
            // [A, B] and A's children [a1, a2]: pop A, push a1 then a2, leaving [a2, a1, B], so
            // the visit order is A, a2, a1, B.
            var deque = new ArrayDeque<>(categories);
            for (; !deque.isEmpty(); ) {
                var category = deque.pop();
                // In a restricted session names are not indexed, yet every page is still loaded.
                if (!AppInfo.getSession().isRestricted()) {
                    index.addKeywords(category, category.getName().toLowerCase());
                }
                category.getPage().load();
                for (var child : category.getChildren()) {
                    deque.push(child);
                }
            }
        });

        return index;
    }

    /**
     * Tools section with IntelliShell as its single child; the same immutable list goes to both
     * the page and the node.
     */
    private static CategoryNode createToolsSection(Composite parent, Consumer<CategoryNode> collapseHandler) {
        var children = List.of(new CategoryNode(SettingsSection.INTELLISHELL, new IntelliShellPanel(parent)));
        return new CategoryNode(SettingsSection.TOOLS,
                new LinkSectionPanel(parent,
                        "Customize the main tools available in " + AppInfo.getProductName() +
                                ", and tailor their features to suit your workflow and needs.",
                        collapseHandler, children),
                children
        );
    }

    /**
     * External tools section. When the ROBO flag is off its children are AI helper, MongoDB tools
     * and JDBC drivers in that order; when it is on, only MongoDB tools is a child. All three
     * nodes are created either way.
     */
    private static CategoryNode createExternalToolsSection(Composite parent,
            Consumer<CategoryNode> collapseHandler, Consumer<Runnable> openHandler) {

        var mongoPanel = new CategoryNode(SettingsSection.MONGODB_TOOLS, new MongoToolsPanel(parent));
        var aiPanel = new CategoryNode(SettingsSection.AIHELPER, new AiHelperPanel(parent));
        var jdbcDriversPanel = new CategoryNode(SettingsSection.JDBC_DRIVERS, new JdbcDriversPanel(parent));
        List<CategoryNode> children;

        if (!FeatureFlags.ROBO.isEnabled()) {
            // Copied into an ArrayList because the MCP node may be appended below, and the
            // fixed-size list from Arrays.asList would throw UnsupportedOperationException on add.
            children = new ArrayList<>(Arrays.asList(aiPanel, mongoPanel, jdbcDriversPanel));
        } else {
            children = new ArrayList<>(Arrays.asList(mongoPanel));
        }
        // MCP needs both the flag and the MCP_SERVER feature, and when added it comes last.
        if (FeatureFlags.STUDIO3T_MCP_SERVER.isEnabled() && AppInfo.hasFeature(Feature.MCP_SERVER)) {
            children.add(new CategoryNode(SettingsSection.MCP, new McpServerPanel(parent)));
        }

        // Only this section page also receives the open handler.
        return new CategoryNode(SettingsSection.EXTERNAL_TOOLS,
                new LinkSectionPanel(parent,
                        "Integrate external applications and services to enhance functionality and leverage cutting-edge technologies.",
                        collapseHandler, children, openHandler),
                children
        );
    }

    /**
     * Advanced section: network, security and legacy UUID, followed by SSH only when findContext
     * yields a context to build its panel from.
     */
    private static CategoryNode createAdvancedSection(Composite parent, Consumer<CategoryNode> collapseHandler) {
        var networkPanel = new CategoryNode(SettingsSection.NETWORK, new NetworkPanel(parent));
        var securityPanel = new CategoryNode(SettingsSection.SECURITY, new SecurityPanel(parent));
        CategoryNode sshPanel = null;

        var item = t3.eldanex.gui.ssh.model.types.ItemType.findContext();
        if (item.isPresent()) {
            sshPanel = new CategoryNode(SettingsSection.SSH, new t3.eldanex.gui.ssh.prefs.SshPanel(parent, item.get()));
        }
        var legacyUuidPanel = new CategoryNode(SettingsSection.LEGACY_UUID, new LegacyUuidPanel(parent));
        List<CategoryNode> children;
        if (sshPanel != null) {
            children = Arrays.asList(networkPanel, securityPanel, legacyUuidPanel, sshPanel);
        } else {
            children = Arrays.asList(networkPanel, securityPanel, legacyUuidPanel);
        }

        return new CategoryNode(SettingsSection.ADVANCED_SETTINGS,
                new LinkSectionPanel(parent,
                        "Enhance data security through authentication protocols, encryption methods, and access controls, while " +
                                "enabling compatibility with older systems using legacy UUID support.",
                        collapseHandler, children),
                children
        );
    }

    /**
     * Appearance and behavior section; its last child is the colors section, which has children of
     * its own, so the tree is three levels deep here.
     */
    private static CategoryNode createAppearanceSection(Composite parent, Consumer<CategoryNode> collapseHandler) {
        var preferencesPanel = new CategoryNode(SettingsSection.APPEARANCE, new PreferenceNode(parent));
        var behaviorPanel = new CategoryNode(SettingsSection.BEHAVIOR, new BehaviorPanel(parent));
        var notificationsPanel = new CategoryNode(SettingsSection.NOTIFICATIONS, new NotificationsPanel(parent));
        var colorsPanel = createColorsSection(parent, collapseHandler);
        List<CategoryNode> children = Arrays.asList(preferencesPanel, behaviorPanel, notificationsPanel, colorsPanel);

        return new CategoryNode(SettingsSection.APPEARANCE_AND_BEHAVIOR,
                new LinkSectionPanel(parent,
                        "Customize " + AppInfo.getProductName() +
                                " appearance and behavior to fit your needs: " +
                                "change themes, colors and notifications.",
                        collapseHandler, children),
                children
        );
    }

    /**
     * Colors section with three editor pages. The table and tree editors offer the selectable
     * field types against ViewDataType.defaultTypes(), and the JSON editor offers the
     * SyntaxColorKey values against jsonTypes(). Each editor gets a supplier for the current type
     * and a consumer that stores a new one.
     */
    private static CategoryNode createColorsSection(Composite parent, Consumer<CategoryNode> collapseHandler) {
        List<FieldType> types = List.of(FieldType.getSelectableTypes());
        List<SyntaxColorKey> keys = List.of(SyntaxColorKey.values());

        // table view
        var tableNodeLabel = SettingsSection.TABLE_VIEW;
        // The table editor both reads and writes its type through Preferences alone.
        var tableEditor = new ViewEditorPanel(parent, tableNodeLabel.getCategoryName(), ViewDataType.defaultTypes(),
                types, () -> Preferences.getInstance().getTableType(), type -> Preferences.getInstance().setTableType(type), true
        );
        var tableNode = new CategoryNode(tableNodeLabel, tableEditor);

        // tree view
        var treeNodeLabel = SettingsSection.TREE_VIEW;
        var viewSettings = ViewSettings.getInstance();
        // The tree editor reads from ViewSettings but writes to Preferences and ViewSettings
        // together, so the stored value and the live view setting stay equal.
        var treeEditor = new ViewEditorPanel(parent, treeNodeLabel.getCategoryName(), ViewDataType.defaultTypes(),
                types, () -> viewSettings.getTreeType(), type -> {
            Preferences.getInstance().setTreeType(type);
            viewSettings.setTreeType(type);
        }, true);
        var treeNode = new CategoryNode(treeNodeLabel, treeEditor);

        // json view
        var jsonViewNodeLabel = SettingsSection.JSON_VIEW_EDITORS;
        // Same split for JSON: read from ThemeProvider, written to Preferences and ThemeProvider.
        var jsonViewEditor = new ViewEditorPanel(parent, jsonViewNodeLabel.getCategoryName(), ViewDataType.jsonTypes(),
                keys, () -> ThemeProvider.getInstance().getJsonType(), type -> {
            Preferences.getInstance().setJsonType(type);
            ThemeProvider.getInstance().setJsonType(type);
        }, false);
        var jsonViewNode = new CategoryNode(jsonViewNodeLabel, jsonViewEditor);

        // Links are added only after both editors exist, since each names the other. The method
        // references bind the editor now but call getSelectedTypes only when the link is used, so
        // they see the selection at that moment.
        tableEditor.addSyncLinks(List.of(new ViewSyncLink(treeNodeLabel.getCategoryName(), treeEditor::getSelectedTypes)));
        treeEditor.addSyncLinks(List.of(new ViewSyncLink(tableNodeLabel.getCategoryName(), tableEditor::getSelectedTypes)));

        List<CategoryNode> children = Arrays.asList(jsonViewNode, tableNode, treeNode);

        return new CategoryNode(SettingsSection.COLORS,
                new LinkSectionPanel(parent,
                        "Customize the color scheme of selected data types in " + AppInfo.getProductName() + ".\n",
                        collapseHandler, children),
                children
        );
    }
}
