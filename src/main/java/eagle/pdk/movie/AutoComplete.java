/*
 * Lets the user pick movie titles from suggestions or search for movies by title. Each edit of the
 * text box clears movieslist and starts a DownloadWebpageTask. On the UI thread, that task merges
 * the parsed titles and ids into movieslist and the suggestion adapter. The search button or the
 * Enter key shows a progress dialog and starts a SearchTask, which refills
 * MainActivity.upcoming_movieslist in the background. Its onPostExecute hides the dialog and then
 * adds a CardListFragment listing those movies, shows a toast, or swaps in WentWrong; the progress
 * field links the handlers to that step.
 */
package eagle.pdk.movie;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoComplete extends Fragment {
    /**
     * Suggestion list of the text box. It is created in onCreateView, before any task can finish,
     * and afterwards changed only in DownloadWebpageTask.onPostExecute.
     */
    ArrayAdapter adapter;
    /**
     * Title to id map. It is cleared on each edit and refilled from the responses that arrive
     * after that.
     */
    HashMap<String,String> movieslist = new HashMap<String,String>();
    /**
     * Replaced on each search. SearchTask.onPostExecute hides whichever dialog this holds when it
     * runs.
     */
    private ProgressDialog progress;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //dummy movie to start with...
        movieslist.put("The World Made Straight","3675");
        View view =  inflater.inflate(R.layout.autocomplete,container,false);
        final AutoCompleteTextView autoCompView = (AutoCompleteTextView) view.findViewById(R.id.autocomplete);
        // The adapter starts from the map's keys, in a list that can grow. Later changes go through
        // adapter.remove/add, not through a rebuild from the map.
        adapter = new ArrayAdapter(getActivity().getApplicationContext(),R.layout.list_items,new ArrayList<String>(Arrays.asList(getStringarray(movieslist))));
        autoCompView.setAdapter(adapter);
        autoCompView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires onTextChanged, which then asks for suggestions with
                // an empty query_term.
                autoCompView.setText("");
            }
        });
        autoCompView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                 // Only the map is cleared here. Titles already in the adapter stay, so earlier
                 // suggestions are still offered. Each keystroke starts its own request, and
                 // responses merge in the order they arrive.
                 movieslist.clear();
                // upcoming_url already ends in "?limit=10", so typing "a b" requests
                // "...list_movies.json?limit=10&query_term=a%20b".
                new DownloadWebpageTask().execute(Constants.upcoming_url+"&query_term="+Uri.encode(charSequence.toString()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ImageView searchBtn = (ImageView)view.findViewById(R.id.search);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // A new dialog is made for each press and shown before the task starts, so it
                    // stays up while the request runs.
                    progress = new ProgressDialog(view.getContext());
                    progress.setMessage("Searching Movies... ");
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.setIndeterminate(true);
                    progress.show();
                    // Spaces become %20 and CRLF pairs are dropped: "star wars" is sent as
                    // query_term=star%20wars. The Enter path encodes the whole text.
                    new SearchTask().execute(Constants.upcoming_url+"&query_term="+autoCompView.getText().toString().replaceAll(" ","%20").replaceAll("\\r\\n",""));
                }catch (Exception e){}
            }
        });
        autoCompView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down event of Enter starts a search, so one press sends one request
                // and not a second one on key up.
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    progress = new ProgressDialog(view.getContext());
                    progress.setMessage("Searching Movies... ");
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.setIndeterminate(true);
                    progress.show();
                    new SearchTask().execute(Constants.upcoming_url+"&query_term="+Uri.encode(autoCompView.getText().toString()));

                }else if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK){
                    // Back only hides the keyboard here.
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                // Returning false leaves the event unconsumed, so the text box and the activity
                // still handle Enter and Back as usual.
                return false;
            }
        });
         return view;
    }




    /**
     * Returns the map's keys in keySet order, which a HashMap does not define. keySet().toArray()
     * is rebuilt on each pass, so the work grows with the square of the size. With only the dummy
     * entry the result is {"The World Made Straight"}; an empty map gives an empty array.
     */
    public String[] getStringarray(HashMap<String,String> map){
        String[] str = new String[map.size()];
        for(int i = 0;i< map.size();i++) {
            str[i] = map.keySet().toArray()[i].toString();
        }
        return str;
    }


    /**
     * Runs the full search. The background step clears MainActivity.upcoming_movieslist and fills
     * it straight from the response; CardListFragment shows that same list. onPostExecute then
     * decides which screen follows.
     */
    public class SearchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            JSONParser jp = new JSONParser();
            MainActivity.upcoming_movieslist.clear();
            String s = "failure";
            try {
                 JSONObject ja = jp.getJSONFromUrl(urls[0]);
                // The response must hold data.movies as an array. A missing key or a different
                // type throws, which is caught below and reported as failure.
                JSONArray jaa = ja.getJSONObject("data").getJSONArray("movies");
                    for (int i = 0; i < jaa.length(); i++) {
                        UpcomingMovies um= new UpcomingMovies();
                        um.setImdbCode(jaa.getJSONObject(i).getString("imdb_code"));
                        um.setImdbLink("http://www.imdb.com/title/"+jaa.getJSONObject(i).getString("imdb_code"));
                        um.setMovieCover(jaa.getJSONObject(i).getString("medium_cover_image"));
                        um.setMovieTitle(jaa.getJSONObject(i).getString("title"));
                        um.setMovieId(jaa.getJSONObject(i).getString("id"));
                        um.setRating(jaa.getJSONObject(i).getString("rating"));
                        um.setYear(jaa.getJSONObject(i).getString("year"));
                        // JSONArray.join writes each string with its quotes, so ["Action","Drama"]
                        // becomes "Action"/"Drama" with the quotes kept; CardAdapter strips them
                        // when it shows the genre.
                        um.setGenre(jaa.getJSONObject(i).getJSONArray("genres").join("/"));
                        MainActivity.upcoming_movieslist.add(um);
                    }

                // Reached only when every entry parsed. If one entry throws, the movies added
                // before it stay in the list, but the result is "failure".
                s = "success";
            } catch (Exception e) {
            }
            return s;
        }
        @Override
        protected void onPostExecute(String result) {
            // Every branch hides the progress dialog. Results are added above this fragment under
            // back-stack name "searchresults". A failure replaces the container with WentWrong.
            // When the user has left this screen, only the dialog is hidden.
            if(!isAdded()){
                progress.hide();
            }
            else if(result.equals("success")){
                // A search that succeeds with no movies shows a toast and stays on this screen.
                if(MainActivity.upcoming_movieslist.size()>0) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    CardListFragment clf = new CardListFragment();
                    ft.add(R.id.container, clf, "searchresults");
                    ft.addToBackStack("searchresults");
                    // commitAllowingStateLoss lets the transaction run even when the activity has
                    // already saved its state. That can happen because the task ends at an unknown
                    // time.
                    ft.commitAllowingStateLoss();
                    progress.hide();
                }
                else{
                    progress.hide();
                    Toast.makeText(getActivity().getApplicationContext(),"No Results found!",Toast.LENGTH_LONG).show();}

            }
            else{
            progress.hide();
                Toast.makeText(getActivity().getApplicationContext(),"No Results found!",Toast.LENGTH_LONG).show();
                FragmentTransaction ftt = getFragmentManager().beginTransaction();
                WentWrong wwfragment = new WentWrong();
                // replace removes what the container holds, and addToBackStack(null) lets Back
                // bring it back.
                ftt.replace(R.id.container, wwfragment);
                ftt.addToBackStack(null);
                ftt.commitAllowingStateLoss();
            }


        }
    }

    /**
     * Fetches suggestions for one query. All changes to the adapter and map wait for
     * onPostExecute, because an ArrayAdapter bound to a view is changed on the UI thread.
     */
    public class DownloadWebpageTask extends AsyncTask<String, Void, String> {
        /**
         * Titles and ids of one response. They reach the adapter and map on the UI thread.
         */
        HashMap<String,String> found = new LinkedHashMap<String,String>();

        @Override
        protected String doInBackground(String... urls) {
            JSONParser jp = new JSONParser();
            String s = "failure";
            try {
                JSONObject ja = jp.getJSONFromUrl(urls[0]);
                JSONArray jaa = ja.getJSONObject("data").getJSONArray("movies");
                for (int i = 0; i < jaa.length(); i++) {

                    // Titles are the keys. A title repeated within one response keeps its first
                    // place in the LinkedHashMap but takes the id of its last occurrence.
                    String key = jaa.getJSONObject(i).getString("title");
                    String value = jaa.getJSONObject(i).getString("id");
                    found.put(key,value);
                }

                 s = "success";
            } catch (Exception e) {
            }
            return s;
        }
        @Override
        protected void onPostExecute(String result) {
            // On failure nothing changes: the adapter and map keep what they had.
            if(result.equals("success")){
              // The adapter is changed only when the whole response was parsed. Removing before
              // adding keeps each title only once in the suggestions, even when it appears in
              // consecutive responses.
              for(String key : found.keySet()) {
                  adapter.remove(key);
                  adapter.add(key);
              }
              // After this, the map holds the titles and ids of every response merged since the
              // last edit cleared it.
              movieslist.putAll(found);
              adapter.notifyDataSetChanged();
            }
        }
    }
}
