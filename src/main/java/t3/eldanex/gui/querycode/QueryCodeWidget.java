/*
 * Shows code generated from a CollectionAccess source in a language picked from a combo, inside a
 * composite that holds a language bar (label, combo, toolbar) above a code viewer. setSource and
 * combo changes both run generateCode, which looks up the language entry in ScriptHost, renders
 * its output and switches the viewer's syntax language. A successful change is saved to the
 * CodeGeneration store, and that saved choice is restored when the bar is built. Optional tool
 * items open the source elsewhere and are enabled only for MongoDB Shell with a matching source
 * type. The listeners all call activate, which is an empty hook here.
 */
package t3.eldanex.gui.querycode;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.AppWindow;
import eldanex.gui.IntelliShellOpener;
import eldanex.gui.ShellRequestBuilder;
import t3.utils.codegen.LanguageEntry;
import t3.utils.codegen.ScriptHost;
import t3.utils.codegen.csharp.CSharpLanguage;
import t3.utils.codegen.php.PhpLanguage;
import t3.utils.codegen.python.PythonLanguage;
import t3.utils.codegen.ruby.RubyLanguage;
import t3.utils.editor.EditorLang;
import t3.utils.editor.widgets.ViewerSettings;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.prefs.PreferenceManager;
import t3.utils.prefs.PreferenceStore;
import t3.utils.settings.view.ThemeProvider;
import t3.utils.query.command.AggregateQuery;
import t3.utils.query.command.CollectionAccess;
import t3.utils.query.command.CollectionRef;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetFactory;
import t3.utils.tree.CollectionTarget;
import t3.utils.editor.tabs.EditorTabFolder;
import t3.utils.analytics.UsageTracker;

/**
 * Reusable SWT component that displays generated code for a given query command
 * in a selectable language.
 *
 */
public class QueryCodeWidget extends Composite {


    protected ViewerSettings editor ;
    protected Combo languageCombo ;
    /**
     * Field initialisers run before the constructor body, so the store already exists when
     * createLanguageBar calls restoreLanguage.
     */
    protected PreferenceStore propertyStore = PreferenceManager.getInstance().getStore("CodeGeneration") ;
	/**
	 * Package-private so the listeners can test its type. It stays null until setSource is called.
	 */
	CollectionAccess source ;
	private ToolBar toolBar;
	private ToolItem aggregationItem;
    private ToolItem collectionItem;
	private ToolItem intelliShellItem;
	
	/**
	 * Set to the combo text by each generateCode call, and reported as the new language when a
	 * switch is tracked.
	 */
	private String language;
	private final TabType tabType ;
    private final String widgetKey = "queryCodeWidget" ;

    /**
     * Creates a new QueryCode widget.
     * @param tabType tab owner. Must be explicitly supplied.
     */
    public QueryCodeWidget(Composite parent, int style, TabType tabType) {
        super(parent, style);
        // Runs while editor is still null, so the restored language is selected and saved but not
        // shown until setSource runs.
        createLanguageBar(this);

        DisplayUtils.applyDefaults(this);
        // Assigned after the bar is built, so nothing called from createLanguageBar may use
        // tabType.
        this.tabType = Objects.requireNonNull(tabType) ;
        // Unlike the other constructor, this one adds no focus listener to the editor.
        editor = new ViewerSettings(this, SWT.NONE, EditorLang.JAVA_JSON, 5);
    }

	/*-----------------------------------------------------------------------*/
    
    public QueryCodeWidget(Composite parent, int style, SelectionAdapter refreshCodeWidgetListener
    		, TabType tabType) {
        super(parent, style);
	    createLanguageBar(this);
        DisplayUtils.applyDefaults(this);
        this.tabType = Objects.requireNonNull(tabType) ;
        // Uses CodeEditorWithMenu so the viewer's context menu gets a Refresh View item wired to
        // the given listener.
        editor = new CodeEditorWithMenu(this, this, SWT.NONE, EditorLang.JAVA_JSON
        		, 5, refreshCodeWidgetListener);
        // With this listener, focusing the editor calls activate.
        editor.addEditorFocusListener(new CodeFocusListener(this));
    }

    /**
     * Empty hook called at the start of each listener's handling; subclasses may override it.
     */
    public void activate() {
    }

    /**
     * Regenerates in the current language without keeping the scroll position. The tool items'
     * enabled state is not updated here.
     */
    public void setSource(CollectionAccess source) {
        setSourceAndRefresh(source, false) ;
    }
    
    /**
     * If the language entry isn't ready, generateCode's false result is ignored and the editor
     * keeps its old text.
     */
    public void setSourceAndRefresh(CollectionAccess source, boolean keepScrollPosition) {
        this.source = source;
        generateCode(keepScrollPosition) ;
    }

    public void setEditorLayoutData(GridData gridData) {
        editor.setLayoutData(gridData);
    }

    /**
     * Sets the left and right margins of the underlying ViewerSettings instance.
     * @param left - left margin
     * @param right - right margin
     */
    public void setEditorMargins(int left, int right) {
        editor.setMargins(left, right) ;
    }

    /**
     * Builds the label, the combo and the toolbar in one row. Both constructors call it with this
     * widget as the parent.
     */
    public Composite createLanguageBar(Composite parent) {
        Composite langBar = new Composite(parent, SWT.None);
        // 2 columns (for label + dropdown)
        langBar.setLayout(GridLayoutBuilder.create()
                .columns(2)
                .equalWidth(false)
                .margins(5, 0)
                .spacing(0, 5)
                .build());
        langBar.setLayoutData(GridDataBuilder.create()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(true, false)
                .build());

        Label langLabel = new Label(langBar, SWT.None);
        langLabel.setText("Language:");
        langLabel.setLayoutData(GridDataBuilder.createSimple()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());

        languageCombo = (Combo)WidgetFactory.COMBO.create(langBar);
        // Items follow ScriptHost.getLanguages order, and restoreLanguage later selects one of
        // them by name with indexOf.
        for(LanguageEntry e : ScriptHost.getLanguages()) {
            languageCombo.add(e.getName());
        }

        languageCombo.setLayoutData(
                GridDataBuilder.createSimple()
                        .align(SWT.FILL, SWT.CENTER)
                        .build());

        // Called before the listeners are attached.
        restoreLanguage();
        languageCombo.addSelectionListener(new LanguageSelectionListener(this));
        languageCombo.addFocusListener(new LanguageFocusListener(this));
	    ((GridLayout)langBar.getLayout()).numColumns++;
        
        // The column count was raised from 2 to 3 just above, so the toolbar sits on the same row
        // as the label and combo.
        createToolBar(langBar);

        return langBar;
    }

    public void createToolBar(Composite parent) {
        // Starts with only the copy item. The add*Item methods append to this toolbar, so they
        // only work after construction.
        toolBar = (ToolBar)WidgetFactory.TOOL_BAR.create(parent);
        toolBar.setLayoutData(
                GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .build());

        ToolItem copyCodeToolItem = new ToolItem(toolBar, SWT.PUSH);
        copyCodeToolItem.setImage(IconLoader.load(ButtonKind.Copy));
        copyCodeToolItem.setText("Copy code") ;
        copyCodeToolItem.setToolTipText("Copy code to clipboard");
        copyCodeToolItem.addSelectionListener(new CopyCodeListener(this));
    }

	/**
	 * Invoked by LanguageSelectionListener. If the new language isn't ready, the saved language is
	 * put back in the combo and nothing is saved.
	 */
	final void onLanguageChanged() {
        activate() ;
        // Read before generateCode overwrites the field, so tracking gets both names. After a
        // failure, language still holds the rejected name, because restoreLanguage does not set
        // the field.
        String oldLanguage = this.language ;
        if (generateCode(false)) {
            saveLanguage() ;
            UsageTracker.INSTANCE.markQueryCodeGenerated() ;
        } else {
            restoreLanguage() ;
        }
		// The aggregation and collection items exist only after their add methods have run.
		// updateCollectionItem has no null check of its own, so the check here is required.
		if (aggregationItem != null)
			updateAggregationItem();
        if(collectionItem != null)
            updateCollectionItem();
        updateIntelliShellItem();

        // track language switch
        UsageTracker.INSTANCE.logQueryCodeSwitchComboLanguage(tabType.getTabName(), oldLanguage, this.language);
	}
    
    /**
     * Sets only the field; the combo selection and the editor text are left as they are.
     */
    public void setLanguage(String language) {
    	this.language = language;
    }

    /**
     * Each add method creates its item and immediately sets its enabled state from the current
     * language and source.
     */
    public void addIntelliShellItem() {
        intelliShellItem = new ToolItem(toolBar, SWT.PUSH);
        intelliShellItem.setImage(IconLoader.load(ButtonKind.IntelliShell));
        intelliShellItem.setText("Open in IntelliShell") ;
        intelliShellItem.setToolTipText("Open in IntelliShell");
        intelliShellItem.addSelectionListener(new IntelliShellSelectionListener(this));
        updateIntelliShellItem();
	}

    public void addAggregationItem() {
        aggregationItem = new ToolItem(toolBar, SWT.PUSH);
        aggregationItem.setImage(IconLoader.load(ButtonKind.Aggregation));
        aggregationItem.setText("Open in Aggregation Editor") ;
        aggregationItem.setToolTipText("Open in Aggregation Editor");
        aggregationItem.addSelectionListener(new AggregationSelectionListener(this));
        updateAggregationItem();
    }

    public void addCollectionItem() {
        collectionItem = new ToolItem(toolBar, SWT.PUSH);
        collectionItem.setImage(IconLoader.load(ButtonKind.Collection));
        collectionItem.setText("Open in Collection Tab") ;
        collectionItem.setToolTipText("Open in Collection Tab");
        collectionItem.addSelectionListener(new CollectionSelectionListener(this));
        updateCollectionItem();
    }

    public void updateIntelliShellItem() {
        if (intelliShellItem == null || intelliShellItem.isDisposed())
            return;
    	
        // Enabled for MongoDB Shell whatever the source type.
        intelliShellItem.setEnabled(isMongoShell());
	}
    
    public void updateCollectionItem() {
        // No null or disposed check is made here, so call this only after addCollectionItem.
        collectionItem.setEnabled(isMongoShell() && source instanceof CollectionRef);
    }

    public void updateAggregationItem() {
        if (DisplayUtils.isNullOrDisposed(aggregationItem))
            return;
        aggregationItem.setEnabled(isMongoShell() && source instanceof AggregateQuery);
    }

    public void openInIntelliShell() {
        // Looked up now, before the callback runs, so the script opens in the tab folder of this
        // widget's shell.
        EditorTabFolder type = EditorTabFolder.forShell(getShell()) ;
        AppWindow appWindow = AppWindow.getInstance();
        // Errors passed to this consumer are discarded.
        Consumer errCon = (Consumer<Exception>) c -> {} ;
        // The script is opened in the tab once IntelliShell opens on the source's connection;
        // widgetKey identifies this widget as the caller.
        IntelliShellOpener.openIntelliShell(appWindow.getActiveTab(), ShellRequestBuilder.create(
                c -> IntelliShellOpener.openScriptInTab(type, c, source), errCon)
                .forDatabase(source.getConnection().getConnectionInfo().getId(), source.getDatabaseName()), widgetKey);
    }

    public void openInAggregationEditor() {
        // The cast holds because AggregationSelectionListener checks for AggregateQuery before
        // calling this.
        AppWindow.getInstance().getConnectionTree().getMenuBuilder().copyQueryToAggregation((AggregateQuery) source, widgetKey);
    }
    
    public void openInCollectionTab() {
        AppWindow.getInstance().openTargetInTab(target(), widgetKey);
    }

    /** The collection the source queries. */
    private CollectionTarget target() {
        return new CollectionTarget(source.getConnection(), source.getDatabaseName(), source.getCollectionName(), null);
    }

    public void removeIntelliShellItem() {
    	// Needs addIntelliShellItem to have run, because the field is null until then. After
    	// disposal, updateIntelliShellItem skips the item through its isDisposed check.
    	intelliShellItem.dispose();
	}
    
    public boolean isMongoShell() {
    	// Compares the combo's visible text exactly, so the result follows the selection even
    	// before any code is generated.
    	return languageCombo.getText().equals("MongoDB Shell");
    }

    public boolean generateCode(boolean keepScrollPosition) {
        String sel = languageCombo.getText();
        // Records the combo text before generation, even if generation then fails.
        language = sel ;
        return this.generateForLanguage(sel, keepScrollPosition) ;
    }

    private void renderCodeText(LanguageEntry selection, boolean keepScrollPosition) {
        // Generation runs before the null check. During construction, when restoreLanguage calls
        // this with editor still null, the code is produced and then dropped.
        String code = selection.generate(source);
        if (editor == null)
            return;
        // The top line is read before setText replaces the text, and put back only when
        // keepScrollPosition is true.
        int topLine = editor.getSourceViewer().getTextWidget().getTopIndex();
        editor.setText(code);
        if (keepScrollPosition)
            editor.setTopIndex(topLine);
    }

    public boolean generateForLanguage(String sel, boolean keepScrollPosition) {
        // Find the selected language entry
        LanguageEntry selection = ScriptHost.findLanguage(sel) ;
        // When the entry isn't ready, nothing is rendered, and false tells onLanguageChanged to
        // restore the saved language.
        if (! selection.isReady(this.getShell())) {
            return false ;
        }

        renderCodeText(selection, keepScrollPosition) ;
        // The syntax language is set after the text. Every entry other than C#, Python, PHP or
        // Ruby, MongoDB Shell included, falls back to JAVA_JSON.
        if (selection instanceof CSharpLanguage) {
            editor.setLanguage(EditorLang.CSHARP) ;
        } else if (selection instanceof PythonLanguage) {
            editor.setLanguage(EditorLang.PYTHON) ;
        } else if (selection instanceof PhpLanguage) {
            editor.setLanguage(EditorLang.PHP) ;
        } else if (selection instanceof RubyLanguage) {
            editor.setLanguage(EditorLang.RUBY) ;
        } else {
            editor.setLanguage(EditorLang.JAVA_JSON) ;
        }
        // The tab width is read from the theme on each generation, so a changed theme width
        // applies at the next regeneration.
        int tabWidth = ThemeProvider.getInstance().getTabWidth();
        editor.refresh();
        editor.setTabWidth(tabWidth);
        return true ;
    }

    private void saveLanguage() {
        String sel = languageCombo.getText();
        storeLanguage(sel) ;
    }

    private void storeLanguage(String lang){
        // Saving is skipped when there is no store, and each put is written out at once.
        if(propertyStore != null) {
            propertyStore.putString("lastSelectedLanguage", lang);
            propertyStore.save();
        }
    }

    /*-----------------------------------------------------------------------*/

	public void restoreLanguage() {
        // If the saved name is unknown or unavailable, the first available entry in ScriptHost
        // order is used instead. For example, with the saved language unavailable and the second
        // listed language the first available one, that second language is selected and saved. If
        // no entry is available, nothing changes.
        String lastSelected = propertyStore.getString("lastSelectedLanguage") ;
        LanguageEntry langEntry = ScriptHost.findLanguage(lastSelected) ;

        if (langEntry == null || ! langEntry.isAvailable()) {
            langEntry = null ;
            for(LanguageEntry le : ScriptHost.getLanguages()) {
                if (le.isAvailable()) {
                    langEntry = le ;
                    lastSelected = langEntry.getName();
                    break ;
                }
            }
        }

        if (langEntry != null) {
            int index = languageCombo.indexOf(langEntry.getName()) ;
            languageCombo.select(index);
            // Writes back the chosen name, so a fallback replaces the stale saved value.
            storeLanguage(lastSelected);
            // After a failed switch in onLanguageChanged, this renders the saved language's code
            // again for the current source, keeping the scroll position.
            renderCodeText(langEntry, true) ;
            // Only the IntelliShell item is refreshed here; onLanguageChanged updates the
            // aggregation and collection items after this returns.
            updateIntelliShellItem();
        } 
    }

}
