/*
 * Declares one rendering method per SqlType, each returning whatever the dialect produces;
 * SqlType.accept decides which one runs. VARCHAR values reach formatLiteralValue and BINARY values
 * reach formatRawBytesValue. Primitives arrive boxed.
 */
package t3.veltavio.tosql;

import java.util.Date;

/**
 * Renders a {@link SqlValue} by its SQL type; each dialect writes the literals its way.
 */
public interface ValueVisitor {

    Object formatTextValue(String value);

    Object formatLiteralValue(String value);

    Object formatBooleanValue(Boolean value);

    Object formatBlobValue(byte[] value);

    Object formatRawBytesValue(byte[] value);

    Object formatDateValue(Date value);

    Object formatDoubleValue(Double value);

    Object formatIntegerValue(Integer value);

    Object formatLongValue(Long value);
}
