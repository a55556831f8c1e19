package zentetro.norvitix.calmeto.main.search.view;

/** Receives the words a search page submits, with where they came from (input, history, hot word). */
public interface SearchLayoutView {
    /**
     * fromSource tells which part of the page gave the word.
     */
    void onSearchSubmit(String input, String fromSource);
}
