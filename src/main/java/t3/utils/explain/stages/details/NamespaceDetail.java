/*
 * Shows "Documents of " followed by the stage's namespace, read through CollectionStage rather
 * than from explain fields.
 */
package t3.utils.explain.stages.details;

import t3.utils.explain.stages.CollectionStage;
import t3.utils.plan.AbstractStageSample;

/**
 * The collection whose documents a stage read.
 */
public class NamespaceDetail extends AbstractStageSample {

    public NamespaceDetail(CollectionStage stage) {
        super(stage, "Documents of " + stage.getNamespace());
    }
}
