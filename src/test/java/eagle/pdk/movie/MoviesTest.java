/*
 * Drives the movies entry of MainActivity through the AppTestCase helpers and checks what reaches
 * the screen: a progress dialog, then a CardListFragment filled from the static
 * MainActivity.upcoming_movieslist, with covers from the static MainActivity.mMemoryCache.
 * Scrolling appends further pages, and a failed list request leads to WentWrong with a toast. Some
 * tests reassign the static Constants.upcoming_url, either to a wrong path or to an address
 * nothing listens on, so that URL, the list and the cache are state shared between tests.
 */
package eagle.pdk.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The movies section: its cards, its pages, its covers, its errors, and the upcoming list.
 */
public class MoviesTest extends AppTestCase {
    @Test
    public void moviesEntryShowsCardsWithCovers() throws InterruptedException {
        launch();
        chooseEntry(1);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The dialog must be up while the list loads and gone once the card list replaces it.
        waitFor(() -> shown() instanceof CardListFragment);
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.title_section3), activity.getActionBar().getTitle());

        View card = ((RecyclerView) shown().getView()).getChildAt(0);
        assertEquals("The World Made Straight", text(card, R.id.movie_name));
        assertEquals("2015", text(card, R.id.year));
        assertEquals("6.1", text(card, R.id.text_rating));
        assertEquals("Drama/Crime", text(card, R.id.genre));
        assertEquals("www.imdb.com/title/tt0000100", text(card, R.id.imdb_link));
        assertEquals("3675", text(card, R.id.movieid));
        ImageView cover = (ImageView) card.findViewById(R.id.imageView_upcoming);
        // The cover key is the IMDb id at the end of the card's link. The first wait lets the
        // bitmap land in the cache; the second checks, by identity, that the ImageView shows that
        // very bitmap.
        waitFor(() -> MainActivity.mMemoryCache.get("tt0000100") != null);
        waitFor(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap() == MainActivity.mMemoryCache.get("tt0000100"));
    }

    @Test
    public void scrollingAppendsTheNextPageOnTheMainThread() throws InterruptedException {
        launch();
        chooseEntry(1);
        awaitTasks();
        // Taken after the first page has loaded, so the next page's work cannot finish before the
        // observer below is registered.
        CountDownLatch held = holdTasks();
        waitFor(() -> shown() instanceof CardListFragment);
        RecyclerView cards = (RecyclerView) shown().getView();
        List<String> inserted = new ArrayList<>();
        cards.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count + " of " + MainActivity.upcoming_movieslist.size());
            }
        });
        assertEquals("3675", MainActivity.upcoming_movieslist.get(0).getMovieId());
        cards.scrollBy(0, 10000);
        held.countDown();
        awaitTasks();
        // Right after the tasks finish, the list still holds only the first page's 10 items. It
        // reaches 13 only later, which shows that the append runs afterwards on the main thread.
        assertEquals(10, MainActivity.upcoming_movieslist.size());
        waitFor(() -> MainActivity.upcoming_movieslist.size() == 13);
        // "10+3 of 13" means three rows were inserted from position 10, and the list was already
        // 13 long when the adapter was told, so the list grows before the notification.
        assertEquals("10+3 of 13", inserted.get(0));
        assertEquals("3675", MainActivity.upcoming_movieslist.get(0).getMovieId());
        assertEquals("3010", MainActivity.upcoming_movieslist.get(10).getMovieId());
        cards.scrollBy(0, 10000);
        idle();
        assertEquals("Straight Line Home", text(cards.getChildAt(cards.getChildCount() - 1), R.id.movie_name));
    }

    @Test
    public void aPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        launch();
        chooseEntry(1);
        String movies = Constants.upcoming_url;
        // From here on, page requests go to an address nothing listens on. The failed page must
        // add nothing, so the list keeps the first 10.
        Constants.upcoming_url = notListening("/api/v2/list_movies.json?limit=10");
        waitFor(() -> shown() instanceof CardListFragment);
        settle();
        assertEquals(10, MainActivity.upcoming_movieslist.size());
        Constants.upcoming_url = movies;
        ((RecyclerView) shown().getView()).scrollBy(0, 10000);
        // With the URL restored, the next scroll asks for the same page again, and the list
        // reaches 10 + 3 = 13.
        waitFor(() -> MainActivity.upcoming_movieslist.size() == 13);
    }

    @Test
    public void aListThatArrivesWhileTheAppIsAwayShowsOnReturn() throws InterruptedException {
        launch();
        CountDownLatch held = holdTasks();
        chooseEntry(1);
        // The list is released only after onSaveInstanceState and stop, yet the card list must
        // still be shown once the activity comes back.
        controller.pause().saveInstanceState(new Bundle()).stop();
        held.countDown();
        settle();
        controller.restart().resume();
        assertTrue(shown() instanceof CardListFragment);
    }

    @Test
    public void anErrorAnswerOrNoAnswerShowsWentWrong() throws Exception {
        // One URL asks the API host for a path with a wrong extension, giving an error answer; the
        // other reaches no server. Each case needs a fresh launch.
        for (String url : new String[]{Start.api() + "/api/v2/list_movies.jsonx?limit=10",
                notListening("/api/v2/list_movies.json?limit=10")}) {
            Constants.upcoming_url = url;
            launch();
            chooseEntry(1);
            waitFor(() -> shown() instanceof WentWrong);
            assertEquals("Oops Something broken!", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void upcomingMoviesShowWithoutRatingOrAMessageWhenNone() throws InterruptedException {
        openMovies();
        activity.new DownloadWebpageTask().execute(Constants.real_upcoming_url);
        awaitTasks();
        assertEquals("3675", MainActivity.upcoming_movieslist.get(0).getMovieId());
        waitFor(() -> shown() instanceof CardListFragment && ((RecyclerView) shown().getView()).getChildCount() > 0
                && text(((RecyclerView) shown().getView()).getChildAt(0), R.id.movie_name).equals("Harbour Lights II"));
        View card = ((RecyclerView) shown().getView()).getChildAt(0);
        assertEquals("2016", text(card, R.id.year));
        // This upcoming movie has no rating, so its rating text is empty and imageView2 is hidden.
        assertEquals("", text(card, R.id.text_rating));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.imageView2).getVisibility());
        waitFor(() -> MainActivity.mMemoryCache.get("tt0000201") != null);

        // A limit of 0 yields no movies, which must give the toast instead of cards.
        activity.new DownloadWebpageTask().execute(Constants.real_upcoming_url + "?limit=0");
        waitFor(() -> "No up coming movies as of now ...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCoverIsTakenFromTheCacheUnderItsKey() throws Exception {
        launch();
        Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        MainActivity.mMemoryCache.put("tt0000100", cached);
        ImageView cover = new ImageView(activity);
        // The download URL reaches no server, so the cover can only come from the 4x4 bitmap put
        // in the cache under the key passed as the third argument.
        new BitMapWorkerTask(cover, new URL(notListening("/img/tt0000100.png")), "tt0000100").execute(cover.getId());
        waitFor(() -> cover.getDrawable() != null);
        assertSame(cached, ((BitmapDrawable) cover.getDrawable()).getBitmap());
    }
}
