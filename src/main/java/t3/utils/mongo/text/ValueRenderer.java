/*
 * One method turning a value into display text; ValueRenderers.defaultRenderer returns it as a
 * lambda.
 */
package t3.utils.mongo.text;

/**
 * Renders a value as text.
 */
public interface ValueRenderer {

    String render(Object value);
}
