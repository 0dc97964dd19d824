/*
 * Adapts a SearchQuery to NodeFilter. The search text is the query's text in lower case, or empty
 * when there is none, and the filter is active only when that text is non-empty.
 */
package app.explorer.tree;

import t3.utils.gui.SearchQuery;

class SearchTextFilter implements NodeFilter {
    final SearchQuery search;

    final FilteringContentProvider provider;

    SearchTextFilter(FilteringContentProvider provider, SearchQuery query) {
        this.provider = provider;
        this.search = query;
    }

    @Override
    public boolean isActive() {
        return !getSearchText().isEmpty();
    }

    @Override
    public String getSearchText() {
        return this.search.getText().map(String::toLowerCase).orElse("");
    }
}
