/*
 * Adapts a TextFilter to NodeFilter. isActive and getSearchText are passed straight to the wrapped
 * filter.
 */
package app.explorer.tree;

import t3.utils.gui.TextFilter;

class PlainTextFilter implements NodeFilter {
    final TextFilter filter;
    final FilteringContentProvider provider;

    PlainTextFilter(FilteringContentProvider provider, TextFilter filter) {
        this.provider = provider;
        this.filter = filter;
    }

    @Override
    public boolean isActive() {
        return filter.isActive();
    }

    @Override
    public String getSearchText() {
        return filter.getSearchText();
    }

}
