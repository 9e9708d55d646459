/*
 * Hosts one content container and swaps fragments into it in response to the navigation drawer,
 * the action bar menu and background loads. A drawer pick becomes a PlaceholderFragment, and its
 * onAttach calls back into onSectionAttached. That method either shows the search screen, starts a
 * DownloadWebpageTask or opens a feedback mail. The task parses a movie list off the UI thread.
 * Then, on the UI thread, it fills the shared static upcoming_movieslist and shows
 * CardListFragment, or shows WentWrong on failure. Most static fields are set in onCreate and read
 * by other screens, so they stay null until this activity has been created.
 */
package eagle.pdk.movie;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.widget.DrawerLayout;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Holds the most recent list task, assigned only when section 2 is opened, and stays null
     * until then.
     */
    public static DownloadWebpageTask dwt;
    /**
     * Shown while section 2 loads; the task's onPostExecute hides it on every outcome, so it must
     * be created before the task runs.
     */
    private ProgressDialog progress;
    /**
     * Shared list filled by DownloadWebpageTask and read by other screens. Most loads replace it,
     * but a "list_movies" URL that contains "page" appends to it.
     */
    static ArrayList<UpcomingMovies> upcoming_movieslist = new ArrayList<UpcomingMovies>();
    /**
     * Assigned in onCreate and again when section 2 is opened. CardAdapter and MoviedetailFragment
     * decode their loading drawable through it.
     */
    static Resources res;
    /**
     * Captured in onCreate from getActionBar.
     */
    static ActionBar ab;
    /**
     * Created and loaded once in onCreate; displayInterstitial shows it only after its load has
     * finished.
     */
    static InterstitialAd interstitialAd;
    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in
     * {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    /**
     * Bitmap cache keyed by string and bounded by total kilobytes, not by entry count; built in
     * onCreate, so it is null before then.
     */
    static LruCache<String, Bitmap> mMemoryCache;
    static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Above Gingerbread, permitAll lifts the thread policy, so disk or network work on the UI
        // thread is neither flagged nor blocked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The ad is requested at startup so it has time to load before the detail screen first
        // calls displayInterstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        ab = getActionBar();
        res = getResources();
        setContentView(R.layout.activity_main);

        // A null active network counts as offline, as does one that is neither connected nor
        // connecting.
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        // Offline start shows WentWrong over the container, but onCreate keeps going, so the cache
        // and the drawer are still set up.
        if(isConnected == false) {
            Toast.makeText(this,"No Internet Connection Found!",Toast.LENGTH_LONG).show();
            FragmentTransaction ftt = getFragmentManager().beginTransaction();
            Fragment wentWrong = new WentWrong();
            ftt.replace(R.id.container, wentWrong);
            ftt.addToBackStack(null);
            ftt.commit();
        }

        // maxMemory is converted to kilobytes to match sizeOf; with a 64 MB heap this gives 65536
        // KB and a cache of 8192 KB, one eighth.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            // Example: a 500x750 ARGB_8888 bitmap is 1,500,000 bytes and counts as 1464; integer
            // division makes any bitmap under 1024 bytes count as 0.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        // The drawer fragment is looked up in the inflated layout, so this must follow
        // setContentView.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Kept as the activity title until a section replaces it.
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }




    /**
     * position is zero-based; adding 1 gives the section numbers 1 to 4 that onSectionAttached
     * switches on. Attaching the new fragment is what triggers that call.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
                .commit();
    }

    /**
     * Reached from PlaceholderFragment.onAttach with the section number. Section 1 keeps the
     * placeholder. Section 2 replaces it once the task finishes. Section 3 replaces it at once,
     * and section 4 leaves for a mail app. Numbers outside 1 to 4 change nothing but the title
     * call.
     */
    public void onSectionAttached(int number) {
        FragmentManager fm = getFragmentManager();
        // Only section 3 commits this transaction.
        FragmentTransaction ft = fm.beginTransaction();
        AutoComplete ac;
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        // When offline, the title is left unchanged and no section work runs.
        if(isConnected == false) {
            Toast.makeText(this,"No Internet Connection Found!",Toast.LENGTH_LONG).show();
            FragmentTransaction ftt = getFragmentManager().beginTransaction();
            Fragment wentWrong = new WentWrong();
            ftt.replace(R.id.container, wentWrong);
            ftt.addToBackStack(null);
            ftt.commit();
        }
        else {
            switch (number) {
                case 1:
                    mTitle = getString(R.string.title_section1);
                    break;
                // Section 2 takes its title from title_section3, and section 3 takes its title
                // from title_section2. The list itself reaches the screen only through
                // DownloadWebpageTask.onPostExecute.
                case 2:
                    mTitle = getString(R.string.title_section3);
                    res = getResources();
                    progress = new ProgressDialog(this);
                    progress.setMessage("Loading Movies List... ");
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.setIndeterminate(true);
                    progress.show();
                    // An AsyncTask can be executed only once, so each visit builds a new task.
                    dwt = new DownloadWebpageTask();
                    dwt.execute(Constants.upcoming_url );
                    break;
                case 3:
                    mTitle = getString(R.string.title_section2);
                    ac = new AutoComplete();
                    ft.replace(R.id.container, ac);
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case 4:
                    // Prefills the feedback address and subject as extras; startActivity throws
                    // ActivityNotFoundException if no app handles ACTION_SEND.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setData(Uri.parse("mailto:"));
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@sample-apps.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "FeedBack/Suggestions");
                    startActivity(i);
                    break;
                default:
                    break;
            }
            // Runs for every section when online; the default case keeps the previous mTitle.
            getActionBar().setTitle(mTitle);
        }
    }

    /**
     * Called from onCreateOptionsMenu, so the section title comes back whenever the menu is
     * rebuilt with the drawer closed.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, no menu is inflated and the title is left to the drawer.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Inner, not static, so onPostExecute can use the activity's fragment manager and progress
     * dialog. doInBackground returns "success", "nothing" or "failure", and onPostExecute branches
     * on that string.
     */
    public class DownloadWebpageTask extends AsyncTask<String, Void, String> {
        /**
         * The movies of this answer, and whether they follow the listed ones. They reach
         * upcoming_movieslist on the UI thread, in onPostExecute.
         */
        ArrayList<UpcomingMovies> movies = new ArrayList<UpcomingMovies>();
        /**
         * Set only for list_movies URLs; for any other URL it keeps its default false, so the list
         * is replaced.
         */
        boolean append;
        /**
         * Two response shapes. A URL containing "list_movies" reads data.movies, including id,
         * rating and genres. Any other URL reads data.upcoming_movies with fewer fields. Example:
         * a list_movies URL with "page=2" sets append to true.
         */
        protected String doInBackground(String... urls) {
            JSONParser jp = new JSONParser();
            if(urls[0].contains("list_movies")){
                append = urls[0].contains("page");
                try
                {
                    JSONObject ja = jp.getJSONFromUrl(urls[0]);
                    JSONArray jaa = ja.getJSONObject("data").getJSONArray("movies");
                    // A missing key in any item throws and makes the whole load "failure".
                    for(int i = 0;i<jaa.length();i++){
                        UpcomingMovies um = new UpcomingMovies();
                        um.setImdbCode(jaa.getJSONObject(i).getString("imdb_code"));
                        um.setImdbLink("http://www.imdb.com/title/"+jaa.getJSONObject(i).getString("imdb_code"));
                        um.setMovieCover(jaa.getJSONObject(i).getString("medium_cover_image"));
                        um.setMovieTitle(jaa.getJSONObject(i).getString("title"));
                        um.setMovieId(jaa.getJSONObject(i).getString("id"));
                        um.setRating(jaa.getJSONObject(i).getString("rating"));
                        um.setYear(jaa.getJSONObject(i).getString("year"));
                        // org.json join quotes each string, so ["Drama","Crime"] becomes
                        // "Drama"/"Crime"; the detail screen strips the quotes for display.
                        um.setGenre(jaa.getJSONObject(i).getJSONArray("genres").join("/"));
                        movies.add(um);
                    }
                }catch(Exception e){
                    return  "failure";
                }

            }
            else {
                try {
                    JSONObject ja = jp.getJSONFromUrl(urls[0]);
                    // This path has no rating, id or genre, so those getters stay at their
                    // defaults for upcoming movies.
                    JSONArray jaa = ja.getJSONObject("data").getJSONArray("upcoming_movies");
                    for (int i = 0; i < jaa.length(); i++) {
                        UpcomingMovies um = new UpcomingMovies();
                        um.setImdbCode(jaa.getJSONObject(i).getString("imdb_code"));
                        um.setImdbLink("http://www.imdb.com/title/" + jaa.getJSONObject(i).getString("imdb_code"));
                        um.setMovieCover(jaa.getJSONObject(i).getString("medium_cover_image"));
                        um.setMovieTitle(jaa.getJSONObject(i).getString("title"));
                        um.setYear(jaa.getJSONObject(i).getString("year"));
                        movies.add(um);
                    }
                    // Only this branch reports "nothing"; an empty list_movies answer returns
                    // "success", and without append it clears the shared list.
                    if (movies.size() == 0) {
                        return "nothing";
                    }
                } catch (Exception e) {
                    return "failure";
                }
            }

            return "success";
        }
        @Override
        protected void onPostExecute(String result) {
            if(result.equals("success")){
                // Only a successful load changes the list, so a failed or empty one keeps the
                // previous list.
                if(!append)
                upcoming_movieslist.clear();
                upcoming_movieslist.addAll(movies);
                // The card list goes on the back stack, so Back returns to the placeholder
                // underneath.
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment clf = new CardListFragment();
                ft.replace(R.id.container, clf);
                ft.addToBackStack(null);
                // The load may end after the user left or turned the screen: the list is then
                // shown on return, or loaded again by the new screen.
                ft.commitAllowingStateLoss();
                progress.hide();
            }
            else if(result.equals("nothing")){
                // An empty upcoming answer keeps the current screen and only shows a toast.
                progress.hide();
                Toast.makeText(MainActivity.this,"No up coming movies as of now ...",Toast.LENGTH_LONG).show();
            }
            else{
                // Every parse or network exception lands here and pushes WentWrong onto the back
                // stack.
                progress.hide();
                Toast.makeText(MainActivity.this,"Oops Something broken!",Toast.LENGTH_LONG).show();
                FragmentTransaction ftt = getFragmentManager().beginTransaction();
                Fragment wentWrong = new WentWrong();
                ftt.replace(R.id.container, wentWrong);
                ftt.addToBackStack(null);
                ftt.commitAllowingStateLoss();
            }
        }
    }


    /**
     * The connectivity check gates every item, including settings and share; when offline it shows
     * WentWrong and returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        Intent i;
        AutoComplete ac;

        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if(isConnected == false) {
            Toast.makeText(this,"No Internet Connection Found!",Toast.LENGTH_LONG).show();
            FragmentTransaction ftt = getFragmentManager().beginTransaction();
            Fragment wentWrong = new WentWrong();
            ftt.replace(R.id.container, wentWrong);
            ftt.addToBackStack(null);
            ftt.commit();
            return false;
        }

        if (id == R.id.action_settings) {
            i = new Intent(this, PopUpActivity.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.action_example) {
            // CLEAR_TOP starts MainActivity again, finishing any activities above an existing
            // instance in the task.
            i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return true;
        }
        // Same screen as section 3, but the title is left unchanged.
        if (id == R.id.action_search) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ac = new AutoComplete();
                ft.replace(R.id.container, ac);
                ft.addToBackStack(null);
                ft.commit();
                return true;
            }
        // Share does not return true, so after starting the chooser it falls through to the
        // superclass.
        if (id == R.id.action_share) {
            Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
            txtIntent .setType("text/plain");
            txtIntent .putExtra(Intent.EXTRA_SUBJECT,"Check out New movie APP");
            txtIntent .putExtra(Intent.EXTRA_TEXT,"Check out New movie APP: https://play.google.com/store/apps/details?id=eagle.pdk.movie");
            startActivity(Intent.createChooser(txtIntent ,"Share"));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";


        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the arguments Bundle, which the framework keeps when
            // it recreates the fragment; onAttach reads it back.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }



        /**
         * The framework recreates fragments through this public no-argument constructor.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Inflated without attaching; the container attaches it.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);

            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            // The cast means this fragment works only inside MainActivity. The section work starts
            // when the fragment attaches, before its view exists.
            super.onAttach(activity);
            ((MainActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));

        }
    }

    /**
     * Static, so the detail screen can call it without an activity reference. It does nothing if
     * the ad is not yet loaded and throws if onCreate has not run.
     */
    public static void displayInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }
}
