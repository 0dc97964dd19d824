/*
 * Adapts a plan expression to the export's column spec: the name is the output field, the label is
 * the source column it reads, and the type comes from the expression. For example, a field
 * customer over column CUST_NAME gives name customer and label CUST_NAME.
 */
package t3.utils.al.exec;

import app.utils.document.FieldType;
import t3.utils.al.ExpressionNode;
import t3.veltavio.options.ColumnSpec;

/**
 * A field, under the given name, read from the column an expression takes, with the type the
 * expression chooses for it.
 */
class ExpressionColumnSpec implements ColumnSpec {

    private final ExpressionNode expression;
    private final String name;

    ExpressionColumnSpec(ExpressionNode expression, String name) {
        this.expression = expression;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The column read. */
    @Override
    public String getLabel() {
        return expression.getSourceColumn().getColumnName();
    }

    @Override
    public FieldType getType() {
        return expression.type();
    }
}
