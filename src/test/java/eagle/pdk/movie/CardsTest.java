package eagle.pdk.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Touches on the movie cards: a tap opens a movie's details, a sideways drag swipes a card away.
 */
public class CardsTest extends AppTestCase {

    /**
     * Puts a finger on the middle of the first card, moves it sideways by dx in five moves of
     * 100 ms (none for a tap) and lifts it.
     */
    static void touch(RecyclerView cards, float dx) {
        View card = cards.getChildAt(0);
        float x = card.getLeft() + card.getWidth() / 2f;
        float y = card.getTop() + card.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int moves = dx == 0 ? 0 : 5;
        cards.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            cards.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * i, MotionEvent.ACTION_MOVE, x + dx * i / moves, y, 0));
        }
        cards.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * moves + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    RecyclerView openAllMovies() throws Exception {
        RecyclerView cards = openMovies();
        waitFor(() -> MainActivity.upcoming_movieslist.size() == 13);
        return cards;
    }

    @Test
    public void aDragPastHalfACardSwipesItAwayEitherWay() throws Exception {
        RecyclerView cards = openAllMovies();
        int width = cards.getChildAt(0).getWidth();
        touch(cards, -width / 5f);
        assertEquals("3675", MainActivity.upcoming_movieslist.get(0).getMovieId());
        assertEquals(0f, cards.getChildAt(0).getTranslationX(), 0f);

        touch(cards, -width * 0.7f);
        assertEquals("3001", MainActivity.upcoming_movieslist.get(0).getMovieId());
        touch(cards, width * 0.7f);
        assertEquals("3002", MainActivity.upcoming_movieslist.get(0).getMovieId());
        assertEquals(11, MainActivity.upcoming_movieslist.size());
        waitFor(() -> text(cards.getChildAt(0), R.id.movieid).equals("3002"));
    }

    @Test
    public void tappingACardShowsItsDetails() throws Exception {
        RecyclerView cards = openAllMovies();
        touch(cards, 0);
        Fragment detail = activity.getFragmentManager().findFragmentByTag("detail");
        waitFor(() -> text(detail.getView(), R.id.movietitle).equals("\n The World Made Straight"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(detail.getView(), R.id.detailgenere).contains("Crime"));
        assertEquals("2015", text(detail.getView(), R.id.yeardetail));
        assertEquals("802.13 MB", text(detail.getView(), R.id.size));
        assertEquals("720p", text(detail.getView(), R.id.quality));
        assertEquals("12 Peers", text(detail.getView(), R.id.peers));
        assertEquals("85 Seeds", text(detail.getView(), R.id.seeds));
        assertEquals("isLoaded: false", ShadowLog.getLogsForTag("Ads").get(1).msg);
        waitFor(() -> MainActivity.mMemoryCache.get("3675") != null);

        detail.getView().findViewById(R.id.download).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Start.api() + "/torrent/tt0000100", view.getDataString());
    }

    @Test
    public void leavingTheDetailsBeforeTheyArriveKeepsTheList() throws Exception {
        RecyclerView cards = openAllMovies();
        CountDownLatch held = holdTasks();
        touch(cards, 0);
        activity.getFragmentManager().popBackStackImmediate();
        held.countDown();
        settle();
        assertNull(activity.getFragmentManager().findFragmentByTag("detail"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown() instanceof CardListFragment);
    }

    @Test
    public void aMovieTheApiDoesNotKnowOnlyHidesTheDialog() throws Exception {
        RecyclerView cards = openAllMovies();
        ((TextView) cards.getChildAt(0).findViewById(R.id.movieid)).setText("1");
        touch(cards, 0);
        Fragment detail = activity.getFragmentManager().findFragmentByTag("detail");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(detail.getView(), R.id.movietitle));
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
