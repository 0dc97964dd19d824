/*
 * Holds one on/off flag per context-menu entry, for a document view to read when it fills its
 * menu. Every flag starts from the constructor's single value and is then changed on its own
 * through its setter. Nothing here links flags to each other, and no one is told when a flag
 * changes.
 */
package t3.utils.docsview;

/**
 * Which entries the context menu of a {@link DocsView} offers: for documents (copy, view, export,
 * find, refresh, expand, edit, delete, insert) and for the fields of the tree (name, date, size,
 * type, path, hash, tags, summary, extra, count, score).
 */
public class MenuOptions {

    /**
     * Entries that act on documents; their getters are named isShow....
     */
    private boolean showCopy, showCopyValue, showCopyDocument, showView, showExport, showFind, showRefresh, showExpand, showEdit, showDelete, showInsert;
    /**
     * Entries for the tree's fields; unlike the document flags, their getters are named
     * getShow..., not isShow....
     */
    private boolean showName, showDate, showSize, showType, showPath, showHash, showTags, showSummary, showExtra, showCount, showScore;

    /** @param shown Whether every entry is offered to begin with */
    public MenuOptions(boolean shown) {
        // Example: new MenuOptions(false) followed by setShowFind(true) offers only Find, while
        // new MenuOptions(true) offers everything until setters switch entries off.
        showCopy = shown;
        showCopyValue = shown;
        // Copy, copy value and copy document are three independent flags; turning one on or off
        // leaves the other two as they were.
        showCopyDocument = shown;
        showView = shown;
        showExport = shown;
        showFind = shown;
        showRefresh = shown;
        showExpand = shown;
        showEdit = shown;
        showDelete = shown;
        showInsert = shown;
        showName = shown;
        showDate = shown;
        showSize = shown;
        showType = shown;
        showPath = shown;
        showHash = shown;
        showTags = shown;
        showSummary = shown;
        showExtra = shown;
        showCount = shown;
        showScore = shown;
    }

    /**
     * The flags are plain fields with no synchronization or validation; a getter returns whatever
     * the constructor or the last setter call stored.
     */
    public boolean isShowCopy() {
        return showCopy;
    }

    public void setShowCopy(boolean show) {
        showCopy = show;
    }

    public boolean isShowCopyValue() {
        return showCopyValue;
    }

    public void setShowCopyValue(boolean show) {
        showCopyValue = show;
    }

    public boolean isShowCopyDocument() {
        return showCopyDocument;
    }

    public void setShowCopyDocument(boolean show) {
        showCopyDocument = show;
    }

    public boolean isShowView() {
        return showView;
    }

    public void setShowView(boolean show) {
        showView = show;
    }

    public boolean isShowExport() {
        return showExport;
    }

    public void setShowExport(boolean show) {
        showExport = show;
    }

    public boolean isShowFind() {
        return showFind;
    }

    public void setShowFind(boolean show) {
        showFind = show;
    }

    public boolean isShowRefresh() {
        return showRefresh;
    }

    public void setShowRefresh(boolean show) {
        showRefresh = show;
    }

    public boolean isShowExpand() {
        return showExpand;
    }

    public void setShowExpand(boolean show) {
        showExpand = show;
    }

    public boolean isShowEdit() {
        return showEdit;
    }

    public void setShowEdit(boolean show) {
        showEdit = show;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean show) {
        showDelete = show;
    }

    public boolean isShowInsert() {
        return showInsert;
    }

    public void setShowInsert(boolean show) {
        showInsert = show;
    }

    /**
     * From here on, the getters read the field-entry flags.
     */
    public boolean getShowName() {
        return showName;
    }

    public void setShowName(boolean show) {
        showName = show;
    }

    public boolean getShowDate() {
        return showDate;
    }

    public void setShowDate(boolean show) {
        showDate = show;
    }

    public boolean getShowSize() {
        return showSize;
    }

    public void setShowSize(boolean show) {
        showSize = show;
    }

    public boolean getShowType() {
        return showType;
    }

    public void setShowType(boolean show) {
        showType = show;
    }

    public boolean getShowPath() {
        return showPath;
    }

    public void setShowPath(boolean show) {
        showPath = show;
    }

    public boolean getShowHash() {
        return showHash;
    }

    public void setShowHash(boolean show) {
        showHash = show;
    }

    public boolean getShowTags() {
        return showTags;
    }

    public void setShowTags(boolean show) {
        showTags = show;
    }

    public boolean getShowSummary() {
        return showSummary;
    }

    public void setShowSummary(boolean show) {
        showSummary = show;
    }

    public boolean getShowExtra() {
        return showExtra;
    }

    public void setShowExtra(boolean show) {
        showExtra = show;
    }

    public boolean getShowCount() {
        return showCount;
    }

    public void setShowCount(boolean show) {
        showCount = show;
    }

    public boolean getShowScore() {
        return showScore;
    }

    public void setShowScore(boolean show) {
        showScore = show;
    }
}
