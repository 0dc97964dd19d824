/*
 * VerbosityRenderer.end calls show with every top-level stage once all of them are laid out.
 */
package t3.utils.plan.ui.factory;

import java.util.List;

import t3.utils.plan.ui.StageLayoutNode;

/**
 * A root stage that shows the stage trees of a rendering, once they are laid out.
 */
public interface StageWidget {

    void show(List<StageLayoutNode> stages);
}
