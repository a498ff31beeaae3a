package callbacks;

/**
 * The dashboard's menu search section.
 */
public final class SearchSection {

    /**
     * Told when the search section is closed, so the host can hide it and show its toolbar again.
     */
    public interface SectionCallback {
        void onSearchClosed();
    }

    private SearchSection() {
    }
}
