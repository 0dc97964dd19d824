/*
 * Builds an SWT panel with two buttons, a status label and a Visual/Text tab pair, and fills it
 * from explain runs. show starts a background explain and hands the result to the display thread,
 * where render updates the viewer, the text and the status. A generation counter lets only the
 * latest run reach the screen. reload repeats the last query and verbosity, and refresh does so
 * only after activate and while no plan is shown.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.plan.ExplainVerbosity;
import t3.utils.plan.QueryPlan;
import t3.utils.plan.ui.views.DefaultView;
import t3.utils.query.command.CollectionAccess;

/**
 * The plan tab of a query: asks the server to explain the query, in the background, and shows
 * the plan drawn (Visual) and as text (Text). Execution Stats explains it again with the
 * counters the server measured running it; Refresh explains it again as before. Put in a tab
 * folder, it explains its query when its tab is first selected.
 */
public class ItemType extends Composite {

    /**
     * Null until the first render, and null again after a render with a null plan; refresh treats
     * null as nothing shown yet.
     */
    QueryPlan plan;

    private final PlanTab type;
    private final PlanViewer viewer;
    private final Text text;
    private final Label status;
    /**
     * The last query passed to show; while it is null, reload and render's re-explain branch do
     * nothing.
     */
    private CollectionAccess query;
    private ExplainVerbosity verbosity = ExplainVerbosity.QUERY_PLANNER;
    private boolean active;
    /**
     * Incremented by each show; a finished run applies its result only if its number is still the
     * latest, so if runs 1 and 2 are started and run 1 ends last, it is dropped because 1 != 2.
     */
    private int generation;

    public ItemType(Composite parent, PlanTab type) {
        super(parent, SWT.NONE);
        this.type = type;
        // Three columns: the two buttons and the status label share the top row, and the view
        // folder spans all three below it.
        setLayout(new GridLayout(3, false));
        Button stats = new Button(this, SWT.PUSH);
        stats.setText("Execution Stats");
        stats.addSelectionListener(new ExecutionStatsListener(this));
        Button refresh = new Button(this, SWT.PUSH);
        refresh.setText("Refresh");
        refresh.addSelectionListener(new RefreshListener(this));
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        CTabFolder views = new CTabFolder(this, SWT.BORDER | SWT.BOTTOM);
        views.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        Composite visual = new Composite(views, SWT.NONE);
        visual.setLayout(new FillLayout());
        viewer = new PlanViewer(visual);
        CTabItem visualItem = new CTabItem(views, SWT.NONE);
        visualItem.setText("Visual");
        visualItem.setControl(visual);
        text = new Text(views, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        CTabItem textItem = new CTabItem(views, SWT.NONE);
        textItem.setText("Text");
        textItem.setControl(text);
        views.setSelection(visualItem);
        // Only a direct CTabFolder parent gets the selection handler; nothing else in this class
        // calls activate or refresh.
        if (parent instanceof CTabFolder) {
            ((CTabFolder) parent).addSelectionListener(new TabSelectionHandler(this));
        }
    }

    /** Explains the query with the verbosity, in the background, then shows its plan. */
    public void show(CollectionAccess query, ExplainVerbosity verbosity) {
        this.query = query;
        this.verbosity = verbosity;
        int run = ++generation;
        // This touches a widget, so show must be called on the display thread.
        status.setText("Explaining...");
        // The explain call runs off the display thread so that the window keeps responding while
        // the server answers.
        new NamedThread(() -> {
            QueryPlan explained = null;
            String error = null;
            try {
                explained = query.explain(verbosity);
            } catch (RuntimeException e) {
                Logger.warn(e, "Explain failed in the {}", type.getTabName());
                error = e.getMessage();
            }
            // Copied into final locals because the lambda below cannot capture variables that were
            // reassigned.
            QueryPlan shown = explained;
            String failure = error;
            // getDisplay fails on a disposed widget, so a panel closed during the explain gets no
            // callback.
            if (!isDisposed()) {
                getDisplay().asyncExec(() -> {
                    // Checked again on the display thread, because the panel may have been
                    // disposed, or a newer show started, while the task waited.
                    if (isDisposed() || run != generation) {
                        return;
                    }
                    if (failure != null) {
                        status.setText("Explain failed: " + failure);
                    } else {
                        // With a matching generation this verbosity equals the field, so render
                        // shows the plan rather than explaining again.
                        render(shown, verbosity);
                    }
                });
            }
        }, "explain").start();
    }

    /** Shows the plan; with another verbosity than the plan's, explains the query again with it. */
    public void render(QueryPlan plan, ExplainVerbosity verbosity) {
        // With the field at QUERY_PLANNER and the argument EXECUTION_STATS, the query is explained
        // again and the passed plan is not shown; with no query yet, the plan is shown under the
        // given verbosity.
        if (verbosity != this.verbosity && query != null) {
            show(query, verbosity);
            return;
        }
        this.plan = plan;
        viewer.setPlan(plan);
        // The root is read from the viewer after setPlan, so the Text tab matches what the viewer
        // built; with no root the text is left empty.
        DefaultView top = viewer.getMultiStage().getRoot();
        text.setText(top == null ? "" : PlanViewer.stageToText(top));
        status.setText(verbosity == ExplainVerbosity.EXECUTION_STATS ? "Plan with execution statistics" : "Plan of the query planner");
        layout(true, true);
    }

    /** Explains the query again, as last time. */
    public void reload() {
        if (query != null) {
            show(query, verbosity);
        }
    }

    public void activate() {
        active = true;
    }

    /** Once active, explains the query if no plan is shown yet. */
    public void refresh() {
        // A failed explain leaves the plan null, so the next refresh tries again; once a plan is
        // shown, only reload explains again.
        if (active && plan == null) {
            reload();
        }
    }

    /** The plan as the Text tab shows it. */
    public String getPlanText() {
        return text.getText();
    }
}
