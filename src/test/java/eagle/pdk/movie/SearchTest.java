/*
 * Exercises the search screen, reached from drawer entry 2 or from the search menu item. Keys
 * typed into the R.id.autocomplete field feed suggestions into its adapter and into the
 * AutoComplete fragment's movieslist. Enter or the R.id.search button opens a RecyclerView under
 * the fragment tag searchresults, whose cards come from MainActivity.upcoming_movieslist. The
 * field, type and results helpers are shared by all the tests. A search that matches nothing only
 * shows a toast, and a failed request ends in WentWrong.
 */
package eagle.pdk.movie;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The search screen: suggestions while typing, and a search by Enter or by the search button.
 */
public class SearchTest extends AppTestCase {
    AutoCompleteTextView field() {
        return (AutoCompleteTextView) activity.findViewById(R.id.autocomplete);
    }

    /**
     * Types text a key at a time, letting each key's suggestions arrive.
     */
    void type(String text) throws InterruptedException {
        for (char c : text.toCharArray()) {
            // Only lowercase letters and space map correctly. A letter becomes its offset from
            // KEYCODE_A, so 'p' gives KEYCODE_A + 15; any other character yields an unrelated key
            // code.
            int code = c == ' ' ? KeyEvent.KEYCODE_SPACE : KeyEvent.KEYCODE_A + (c - 'a');
            field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            // Settling after each key lets that key's suggestion request finish before the next
            // key is typed.
            settle();
        }
    }

    RecyclerView results() throws InterruptedException {
        // The results fragment does not appear at once after a search, so it is polled for by its
        // tag.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("searchresults") != null);
        return (RecyclerView) activity.getFragmentManager().findFragmentByTag("searchresults").getView();
    }

    @Test
    public void typingSuggestsMatchingTitles() throws InterruptedException {
        launch();
        chooseEntry(2);
        assertEquals(activity.getString(R.string.title_section2), activity.getActionBar().getTitle());
        // It is an array so the observer can set it; the |= keeps it true once any change has been
        // reported off the main looper.
        boolean[] offMain = {false};
        field().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                offMain[0] |= Looper.myLooper() != getMainLooper();
            }
        });
        type("paper");
        ListAdapter suggestions = field().getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < suggestions.getCount(); i++) {
            shown.append(suggestions.getItem(i)).append(';');
        }
        // The joined suggestions serve as the failure message, so a miss shows what was offered.
        assertTrue(shown.toString(), shown.toString().contains("The Paper Garden;"));
        assertTrue(shown.toString(), shown.toString().contains("Paper Moons;"));
        assertFalse(offMain[0]);
        type(" moons");
        // After the whole two-word title is typed, the fragment's map must hold that single title
        // and nothing else.
        assertEquals(Collections.singleton("Paper Moons"), ((AutoComplete) shown()).movieslist.keySet());
    }

    @Test
    public void enterSearchesOneWordOrTwo() throws InterruptedException {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        idle();
        type("straight");
        // Only the key-down of Enter is sent, and it alone must start the search.
        field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView cards = results();
        assertEquals("The World Made Straight", MainActivity.upcoming_movieslist.get(0).getMovieTitle());
        assertEquals("Straight Line Home", MainActivity.upcoming_movieslist.get(1).getMovieTitle());
        waitFor(() -> cards.getChildCount() > 0 && text(cards.getChildAt(1), R.id.movie_name).equals("Straight Line Home"));

        // This goes back to the search screen. setText then places both words at once, with no
        // per-key suggestions.
        activity.getFragmentManager().popBackStackImmediate();
        field().setText("made straight");
        field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView two = results();
        waitFor(() -> two.getChildCount() > 0 && text(two.getChildAt(0), R.id.movie_name).equals("The World Made Straight"));
    }

    @Test
    public void detailsOpenedFromASearchShowTheSmallCover() throws InterruptedException {
        MainActivity.res = null;
        launch();
        chooseEntry(2);
        field().setText("straight");
        activity.findViewById(R.id.search).performClick();
        RecyclerView cards = results();
        waitFor(() -> cards.getChildCount() > 0);
        // Opening the first card's details must show, in the detail fragment's small cover, the
        // bitmap cached under tt0000100.
        CardsTest.touch(cards, 0);
        ImageView small = (ImageView) activity.getFragmentManager().findFragmentByTag("detail").getView().findViewById(R.id.smallcover);
        waitFor(() -> small.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) small.getDrawable()).getBitmap() == MainActivity.mMemoryCache.get("tt0000100"));
    }

    @Test
    public void leavingTheSearchWhileItRunsKeepsTheScreenLeftTo() throws InterruptedException {
        launch();
        chooseEntry(2);
        field().setText("straight");
        settle();
        activity.findViewById(R.id.search).performClick();
        // The search is left before its answer arrives. When the answer comes, it must neither
        // bring the results over the placeholder screen nor leave the progress dialog open.
        activity.getFragmentManager().popBackStackImmediate();
        settle();
        assertTrue(shown() instanceof MainActivity.PlaceholderFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchButtonSendsTwoWordsAndTellsWhenNothingMatchesOrTheRequestFails() throws Exception {
        launch();
        chooseEntry(2);
        type("made straight");
        activity.findViewById(R.id.search).performClick();
        RecyclerView cards = results();
        waitFor(() -> cards.getChildCount() > 0 && text(cards.getChildAt(0), R.id.movie_name).equals("The World Made Straight"));
        assertEquals("3675", MainActivity.upcoming_movieslist.get(0).getMovieId());
        activity.getFragmentManager().popBackStackImmediate();

        field().setText("zzzz");
        activity.findViewById(R.id.search).performClick();
        waitFor(() -> "No Results found!".equals(ShadowToast.getTextOfLatestToast()));
        // A search that matches nothing shows a toast and stays on the search screen without
        // adding results.
        assertNull(activity.getFragmentManager().findFragmentByTag("searchresults"));
        assertTrue(shown() instanceof AutoComplete);

        // Clearing the toast makes the later assertion depend on a toast raised by the failing
        // search rather than the one above.
        ShadowToast.reset();
        // The search request also goes to Constants.upcoming_url, so pointing it where nothing
        // listens makes the search fail into WentWrong.
        Constants.upcoming_url = notListening("/api/v2/list_movies.json?limit=10");
        activity.findViewById(R.id.search).performClick();
        waitFor(() -> shown() instanceof WentWrong);
        assertEquals("No Results found!", ShadowToast.getTextOfLatestToast());
    }
}
