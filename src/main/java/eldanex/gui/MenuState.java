/*
 * A plain holder of public boolean flags that extends SelectionState with context menu settings.
 * The state methods write them directly, and the menu builder reads them to choose which items to
 * add and enable. No method guards or links the fields, so any combination can be stored.
 */
package eldanex.gui;

/**
 * The flags a connection tree context menu is built from, computed from the current selection. A
 * new state has every flag cleared, so a state method that finds no matching selection returns an
 * empty menu.
 */
public class MenuState extends SelectionState {

    /**
     * Independent of singleSelected; nothing here stops both from being true at once.
     */
    public boolean multipleSelected;
    /** Exactly one item of the menu's kind is selected. */
    public boolean singleSelected;
    /** The selection is locked against dropping. */
    public boolean locked;

    /** What the refresh shortcut refreshes for the selection. */
    public boolean refreshConnection;
    /**
     * refreshDatabase, refreshCollection and refreshGroup are separate fields beside
     * refreshConnection, and this class does not make them exclusive.
     */
    public boolean refreshDatabase;
    public boolean refreshCollection;
    public boolean refreshGroup;

    /** Copying is allowed for the selection and enabled in this edition. */
    public boolean copyEnabled;
    /**
     * defaultOpen and canOpenDefault are separate fields, so setting one leaves the other as it
     * was.
     */
    public boolean defaultOpen;

    /**
     * The can flags are kept apart from the show flags below, even where names pair up, such as
     * canCopy with showCopy or canRename with showRename. Writing one flag of a pair never changes
     * the other.
     */
    public boolean canAdd;
    public boolean canAddIndex;
    public boolean canAddView;
    public boolean canAnalyze;
    public boolean canCompare;
    public boolean canCopy;
    public boolean canCopyDatabases;
    public boolean canCopyName;
    public boolean canCopyPlaceholder;
    public boolean canDrop;
    public boolean canEdit;
    public boolean canEditFunctions;
    public boolean canExport;
    public boolean canImport;
    public boolean canItemActions;
    public boolean canManage;
    public boolean canManageRoles;
    public boolean canOpenAggregation;
    public boolean canOpenDefault;
    public boolean canOpenIntelliShell;
    public boolean canOpenMapReduce;
    public boolean canOpenSql;
    public boolean canPaste;
    public boolean canPasteDatabases;
    public boolean canRefreshConnection;
    public boolean canRefreshSelected;
    public boolean canRemove;
    public boolean canRename;
    public boolean canSearch;
    public boolean canShowCollectionTools;
    public boolean canShowDatabaseTools;
    public boolean canShowOperations;
    public boolean canShowServerInfo;
    public boolean canShowStatistics;

    /**
     * The show flags are stored independently of the can flags, so a show flag can be set while
     * its matching can flag stays clear.
     */
    public boolean showAddCollection;
    public boolean showAddIndex;
    public boolean showAddView;
    public boolean showAggregationEditor;
    public boolean showAlternateView;
    public boolean showClear;
    public boolean showCodeGeneration;
    public boolean showCompare;
    public boolean showCopy;
    public boolean showCopyName;
    public boolean showCurrentOps;
    public boolean showCut;
    public boolean showDatabaseAdmin;
    public boolean showDatabaseTools;
    public boolean showDuplicate;
    public boolean showExport;
    public boolean showHistory;
    public boolean showImport;
    public boolean showIntelliShell;
    public boolean showManageRoles;
    public boolean showManageUsers;
    public boolean showOpen;
    public boolean showProperties;
    public boolean showQueryBuilder;
    public boolean showQueryProfiler;
    public boolean showRefresh;
    public boolean showRename;
    public boolean showSchema;
    public boolean showServerStatus;
    public boolean showSqlQuery;
    public boolean showStats;
    public boolean showTasks;
    public boolean showValidator;
    public boolean showViewSource;
}
