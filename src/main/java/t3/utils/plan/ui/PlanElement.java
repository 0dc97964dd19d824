/*
 * Empty base for elements that layout nodes attach and pass to descendants.
 */
package t3.utils.plan.ui;

public abstract class PlanElement {
}
