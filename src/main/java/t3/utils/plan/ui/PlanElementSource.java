/*
 * Supplies a PlanElement; StageLayoutNode answers with its own or an ancestor's.
 */
package t3.utils.plan.ui;

public interface PlanElementSource {
    PlanElement getPlanElement();
}
