/*
 * Layout failure; StageLayoutNode hit testing catches it and reports no hit.
 */
package t3.utils.plan.ui;

public class LayoutException extends IllegalArgumentException {
    public LayoutException(String s) {
        super(s);
    }
}
