/*
 * Callbacks for a loading indicator, for page load success or error with a status, and for
 * two-string card and item choices.
 */
package unnamed;

public interface StatusCallback2 {

    void setLoadingVisible(final boolean visible);

    void onPageLoaded(final String status, final String title);

    void onPageError(final String status, final String message);

    void onCardSelected(final String first, final String second);

    void onItemChosen(final String first, final String second);

}
