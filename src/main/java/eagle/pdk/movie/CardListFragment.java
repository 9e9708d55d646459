/*
 * Shows MainActivity.upcoming_movieslist as a vertical list of cards through CardAdapter. Tapping
 * a card opens a MoviedetailFragment for the id printed on that card, and swiping a card either
 * way removes it from the list. Scrolling near the end requests the next page. current_page,
 * loading and previousTotal let a new request start only after the item count has grown past its
 * last value or the previous request failed. DownloadWebpageTask appends each page's movies and
 * notifies the adapter on the UI thread.
 */
package eagle.pdk.movie;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardListFragment extends Fragment {
    /**
     * Starts at 1, so the first page request asks for page 2.
     */
    int current_page = 1;
    /**
     * Starts true, so no page is requested until the list first reports more items than
     * previousTotal, that is, any items at all.
     */
    boolean loading = true;
    int previousTotal = 0;
    /**
     * A page is requested when the items after the visible ones (total minus visible minus first)
     * number at most this many. For example, 10 items, 4 visible and first 0 give 6 <= 10, so the
     * first scroll already loads page 2.
     */
    int visibleThreshold = 10;
    int firstVisibleItem , visibleItemCount, totalItemCount;
    CardAdapter ca;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cardlayout,container,false);
        final RecyclerView recList = (RecyclerView) view.findViewById(R.id.cardList);
        // Tells RecyclerView that its own size does not depend on its items, so item changes do
        // not force a new layout of the view itself.
        recList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        // The adapter holds the static list itself, so items added by SearchTask or by this
        // fragment's task appear after a notify call.
        ca = new CardAdapter(MainActivity.upcoming_movieslist);
        recList.setAdapter(ca);

        recList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recList , new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // The id is read from the tapped card's text, not from the list. A card whose
                // movieid text is empty opens nothing.
                if(!((TextView)view.findViewById(R.id.movieid)).getText().toString().equals("") && ((TextView)view.findViewById(R.id.movieid)).getText() != null && ((TextView)view.findViewById(R.id.movieid)).getText().toString()!=null) {

                    Bundle b = new Bundle();
                    b.putString("movie_id", ((TextView) view.findViewById(R.id.movieid)).getText().toString());
                    MoviedetailFragment mdf = new MoviedetailFragment();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    mdf.setArguments(b);
                    // add keeps the list under the detail screen, and the "detail" back stack
                    // entry lets Back return to it.
                    ft.add(R.id.container, mdf, "detail");
                    ft.addToBackStack("detail");
                    ft.commit();
                }

            }

            @Override public void onItemLongClick(View view, int position) {
            }
        }));

        SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(recList,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
                            @Override
                            public boolean canSwipe(int position) {
                                // Every card can be swiped away.
                                return true;
                            }

                            @Override
                            public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                // Positions come largest first, so each removal leaves the smaller
                                // positions still to be removed unshifted. For [5, 2], 5 is
                                // removed and then 2; removing 2 first would move the item at 5 to
                                // 4.
                                for (int position : reverseSortedPositions) {
                                    MainActivity.upcoming_movieslist.remove(position);
                                    ca.notifyItemRemoved(position);
                                }
                                // After the per-item notices, the whole list is rebound.
                                ca.notifyDataSetChanged();
                            }

                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                for (int position : reverseSortedPositions) {
                                    MainActivity.upcoming_movieslist.remove(position);
                                    ca.notifyItemRemoved(position);
                                }
                                ca.notifyDataSetChanged();

                            }
                        });
        recList.addOnItemTouchListener(swipeTouchListener);


        recList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView,dx,dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = llm.getItemCount();
                firstVisibleItem = llm.findFirstVisibleItemPosition();

                // loading clears once the item count grows past the count recorded at the last
                // page. With previousTotal 10, a page of 10 makes totalItemCount 20, so loading
                // turns false and previousTotal becomes 20.
                if(loading){
                    if(totalItemCount > previousTotal){
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // load the next page when the end of the list comes near
                if(!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)){
                    current_page = current_page + 1;
                    // upcoming_url already holds "?limit=10", so this gives "...?limit=10&page=2".
                    // Because it contains "page", the task appends instead of clearing. The adapter
                    // is told of the new items once they have arrived.
                    new DownloadWebpageTask().execute(Constants.upcoming_url + "&page="+current_page);
                    // Set right after the request starts, so later scroll events start no other
                    // request until the count grows or the task fails.
                    loading = true;
                }

            }
        });
        return view;
    }
    /**
     * Loads one page. Its movies join the shared list on the UI thread, in onPostExecute.
     */
    public class DownloadWebpageTask extends AsyncTask<String, Void, String> {
        /**
         * Movies of this response. They are filled off the UI thread and handed to the list only
         * in onPostExecute.
         */
        ArrayList<UpcomingMovies> page = new ArrayList<UpcomingMovies>();

        @Override
        protected String doInBackground(String... urls) {
            JSONParser jp = new JSONParser();
            JSONObject ja = jp.getJSONFromUrl(urls[0]);
            // Every request started in this file carries "&page=", so for those this clearing step
            // is skipped.
            if(!urls[0].contains("page"))
            MainActivity.upcoming_movieslist.clear();
            String s = "failure";
            try {
                JSONArray jaa = ja.getJSONObject("data").getJSONArray("movies");
                for (int i = 0; i < jaa.length(); i++) {
                    UpcomingMovies um= new UpcomingMovies();
                    um.setImdbCode(jaa.getJSONObject(i).getString("imdb_code"));
                    um.setImdbLink("http://www.imdb.com/title/"+jaa.getJSONObject(i).getString("imdb_code"));
                    um.setMovieCover(jaa.getJSONObject(i).getString("medium_cover_image"));
                    um.setMovieTitle(jaa.getJSONObject(i).getString("title"));
                    um.setRating(jaa.getJSONObject(i).getString("rating"));
                    um.setMovieId(jaa.getJSONObject(i).getString("id"));
                    um.setYear(jaa.getJSONObject(i).getString("year"));
                    um.setGenre(jaa.getJSONObject(i).getJSONArray("genres").join("/"));
                    page.add(um);

                }
                // Set only when all entries parsed. An error midway leaves the page unused.
                s = "success";
            } catch (Exception e) {
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // Once this list has left the screen, the shared list may hold another one, so the
            // page is not added there.
            if(result.equals("success") && isAdded()){
                MainActivity.upcoming_movieslist.addAll(page);
                // The new rows start where the old list ended: 10 items plus a page of 10 gives
                // notifyItemRangeInserted(10, 10).
                ca.notifyItemRangeInserted(MainActivity.upcoming_movieslist.size() - page.size(), page.size());
            }
            else{
                // The page was not added: the next scroll near the end asks for it again.
                current_page = current_page - 1;
                // previousTotal stays as it was. Once loading is false, the next scroll near the
                // end retries at once.
                loading = false;
            }
        }
    }

}
