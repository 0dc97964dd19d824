/*
 * Wraps a JFace source viewer in a margin-free composite that sizes itself to a given number of
 * text lines and colours its text through a rule-based presentation reconciler. All text lives in
 * one document owned by this editor, so reads, writes and change listeners go through that
 * document rather than the widget. Modify listeners are document listeners that turn each change
 * into an SWT modify event, and they are muted while setInitialText runs. The context menu is
 * filled lazily by configureMenu, which subclasses extend.
 */
package t3.utils.editor.widgets;

import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.editor.EditorLang;

/**
 * A code editor: a source viewer in monospace font with the syntax colouring of its language, a
 * given number of lines high.
 */
public class ViewerSettings extends Composite {

    /**
     * The one viewer returned by getViewer, getTextViewer, getFocusTarget and getSourceViewer
     * alike.
     */
    private final SourceViewer viewer;
    /**
     * Set on the viewer in the constructor; every text change passes through it and reaches the
     * listeners added by addTextModifyListener.
     */
    private final IDocument document = new Document();
    /** While set, text modify listeners are not told of the change. */
    private boolean settingInitialText;

    /**
     * @param style    Style of the viewer, e.g. SWT.BORDER
     * @param language Language of the text, for the syntax colouring
     * @param rows     Lines of text the editor is high by default
     */
    public ViewerSettings(Composite parent, int style, EditorLang language, int rows) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        // The caller's style is kept, and multi-line editing with both scroll bars is always
        // added.
        viewer = new SourceViewer(this, null, style | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.configure(configuration(language));
        viewer.setDocument(document);
        viewer.getTextWidget().setFont(JFaceResources.getTextFont());
        // Built at its first showing, when a subclass's fields are set.
        Menu menu = new Menu(viewer.getTextWidget());
        viewer.getTextWidget().setMenu(menu);
        menu.addListener(SWT.Show, e -> {
            // The item count makes the menu fill only once; if configureMenu adds no items, it is
            // called again at every showing.
            if (menu.getItemCount() == 0) {
                configureMenu(menu);
            }
        });

        // Measured after the text font is set, so the height is that of the font the text is drawn
        // in; the GC is disposed at once because it holds a system resource.
        GC gc = new GC(viewer.getTextWidget());
        int lineHeight = gc.getFontMetrics().getHeight();
        gc.dispose();
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // For example, 10 rows at a line height of 15 pixels give a preferred height of 150
        // pixels; FILL and grab still let the viewer grow past it.
        data.heightHint = rows * lineHeight;
        viewer.getControl().setLayoutData(data);
    }

    private static SourceViewerConfiguration configuration(EditorLang language) {
        return new SourceViewerConfiguration() {
            @Override
            public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
                return createReconciler(language);
            }
        };
    }

    private static PresentationReconciler createReconciler(EditorLang language) {
        // Display.getCurrent() is null off the UI thread, so the JAVA_JSON case needs the UI
        // thread to get its colours.
        Display display = Display.getCurrent();
        RuleBasedScanner scanner = new RuleBasedScanner();
        switch (language) {
            case JAVA_JSON:
                Token comment = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_DARK_GREEN)));
                Token string = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_DARK_BLUE)));
                // Colours line comments, block comments and strings in double or single quotes; a
                // backslash escapes the next character, so an escaped quote does not end a string.
                scanner.setRules(new IRule[] {
                        new EndOfLineRule("//", comment),
                        new MultiLineRule("/*", "*/", comment),
                        new SingleLineRule("\"", "\"", string, '\\'),
                        new SingleLineRule("'", "'", string, '\\') });
                break;
            // Any other language gets a scanner without rules, so its text stays uncoloured.
            default:
                break;
        }
        PresentationReconciler reconciler = new PresentationReconciler();
        DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
        // No partitioner is set on the document here, so all text is of the default content type
        // and this single damager and repairer handle it all.
        reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
        return reconciler;
    }

    public SourceViewer getViewer() {
        return viewer;
    }

    public SourceViewer getTextViewer() {
        return viewer;
    }

    /**
     * @return The viewer to focus for typing into this editor.
     */
    public SourceViewer getFocusTarget() {
        return viewer;
    }

    public IDocument getDocument() {
        return document;
    }

    public String getText() {
        return document.get();
    }

    /**
     * The supplier reads the text each time it is called, not the text at the moment it was
     * created.
     */
    public Supplier<String> getTextSupplier() {
        return this::getText;
    }

    public void setText(String text) {
        // Unlike setInitialText, this change is reported to the text modify listeners.
        document.set(text);
    }

    /**
     * Show text to start from; unlike {@link #setText(String)}, the text modify listeners are not
     * told, as the user changed nothing.
     */
    public void setInitialText(String text) {
        // Listeners run inside document.set, so they see the flag; the finally block clears it
        // even if set throws, so later changes are still reported.
        settingInitialText = true;
        try {
            document.set(text);
        } finally {
            settingInitialText = false;
        }
    }

    /**
     * Call listener after each change of the text, except by {@link #setInitialText(String)}.
     */
    public void addTextModifyListener(ModifyListener listener) {
        // The text widget reports typing only, the document every change.
        document.addDocumentListener(new IDocumentListener() {
            @Override
            public void documentAboutToBeChanged(DocumentEvent event) {
            }

            @Override
            public void documentChanged(DocumentEvent event) {
                // Each call adds a new document listener and none is ever removed, so a listener
                // added twice is called twice per change; changes after the widget is disposed are
                // not reported.
                if (!settingInitialText && !viewer.getTextWidget().isDisposed()) {
                    // ModifyEvent takes its source from e.widget, and EventObject rejects a null
                    // source, so the widget must be set.
                    Event e = new Event();
                    e.widget = viewer.getTextWidget();
                    e.display = e.widget.getDisplay();
                    listener.modifyText(new ModifyEvent(e));
                }
            }
        });
    }

    /**
     * Does the same as addTextModifyListener; it overloads Widget.addListener(int, Listener)
     * rather than replacing it.
     */
    public void addListener(ModifyListener listener) {
        addTextModifyListener(listener);
    }

    /** Also greys out the text and stops typing into it. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        viewer.getTextWidget().setEnabled(enabled);
    }

    /**
     * Fills the editor's context menu, at its first showing: Copy (the selected text).
     *
     * @return The menu, for subclasses to add to
     */
    protected Menu configureMenu(Menu menu) {
        // Items appear in the order they are added, so a subclass that calls this first gets Copy
        // at the top.
        MenuItem copy = new MenuItem(menu, SWT.PUSH);
        copy.setText("Copy");
        copy.addListener(SWT.Selection, e -> viewer.getTextWidget().copy());
        return menu;
    }

    public SourceViewer getSourceViewer() {
        return viewer;
    }

    public void addEditorFocusListener(FocusListener listener) {
        viewer.getTextWidget().addFocusListener(listener);
    }

    /** Sets the space left and right of the text, in pixels. */
    public void setMargins(int left, int right) {
        viewer.getTextWidget().setLeftMargin(left);
        viewer.getTextWidget().setRightMargin(right);
    }

    /** Scrolls the text so that the line is the first shown. */
    public void setTopIndex(int line) {
        viewer.setTopIndex(line);
    }

    /** Colours the text as the language's from the next {@link #refresh()}. */
    public void setLanguage(EditorLang language) {
        // Unconfiguring first removes the old reconciler, so only the new language's rules colour
        // the text.
        viewer.unconfigure();
        viewer.configure(configuration(language));
    }

    /** Colours the text again. */
    public void refresh() {
        viewer.invalidateTextPresentation();
    }

    /** Sets the width of a tab, in spaces. */
    public void setTabWidth(int width) {
        viewer.getTextWidget().setTabs(width);
    }
}
