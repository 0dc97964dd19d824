/*
 * Fluent holder for the parent and three renderer callbacks, which build passes whole to the
 * MarkdownRenderer constructor. The fields are package-private so that constructor can read them,
 * and any setter never called leaves its field null. Only code in this package can create one.
 */
package t3.eldanex.gui.chatGPT.response.rendering;

import org.eclipse.swt.widgets.Composite;

public class RendererBuilder {

    final Composite parent;
    CompositeRenderer listRenderer;
    StyledTextRenderer listType;
    CompositeRenderer textStyle;

    RendererBuilder(final Composite parent) {
        this.parent = parent;
    }

    public RendererBuilder setListRenderer(final CompositeRenderer listRenderer) {
        this.listRenderer = listRenderer;
        return this;
    }

    public RendererBuilder setListType(final StyledTextRenderer listType) {
        this.listType = listType;
        return this;
    }

    public RendererBuilder setTextStyle(final CompositeRenderer textStyle) {
        this.textStyle = textStyle;
        return this;
    }

    public MarkdownRenderer build() {
		return new MarkdownRenderer(this);
	}
}
