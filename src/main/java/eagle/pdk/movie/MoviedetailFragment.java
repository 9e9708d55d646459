/*
 * Shows one movie's details. onCreateView reads a "movie_id" argument, shows a spinner and starts
 * a task that fetches the movie JSON and fills the shared um object off the UI thread.
 * onPostExecute then copies um's fields into the views, binds the download button to the first
 * torrent URL, starts two BitMapWorkerTask image loads and asks MainActivity for an interstitial.
 * It relies on MainActivity.res having been set before it is shown.
 */
package eagle.pdk.movie;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviedetailFragment extends Fragment {
    WebView reviews;
    String html;
    /**
     * Written in doInBackground and read in onPostExecute and the click listener; AsyncTask makes
     * the background writes visible to onPostExecute.
     */
    UpcomingMovies um = new UpcomingMovies();
    private ProgressDialog progress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.movie_details, container, false);
        // The caller must supply arguments containing movie_id; without them, getArguments returns
        // null and this throws.
        String movie_id = getArguments().getString("movie_id");
        progress = new ProgressDialog(v.getContext());
        progress.setMessage("Loading Movie Details... ");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        DownloadWebpageTask dwt = new DownloadWebpageTask();
        // The URL is built from Constants.movie_url, so doInBackground always takes its parsing
        // branch for this call.
        dwt.execute(Constants.movie_url+"&movie_id="+movie_id);
        return v;
    }

    public class DownloadWebpageTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            // Any other URL is fetched, its result discarded, and "success" still returned.
            if (urls[0].contains(Constants.movie_url)) {
                JSONParser jp = new JSONParser();
                try {
                    JSONObject ja = jp.getJSONFromUrl(urls[0]);
                    JSONObject jaa = ja.getJSONObject("data").getJSONObject("movie");
                    um.setMovieId(jaa.getString("id"));
                    um.setMovieTitle(jaa.getString("title"));
                    um.setYear(jaa.getString("year"));
                    um.setRating(jaa.getString("rating"));
                    um.setRuntime(jaa.getString("runtime"));
                    um.setImdbCode(jaa.getString("imdb_code"));
                    JSONArray jarr = jaa.getJSONArray("genres");
                    um.setGenre(jarr.join("/"));
                    um.setLanguage(jaa.getString("language"));
                    um.setMovieCover(jaa.getString("background_image"));
                    um.setIcon(jaa.getString("medium_cover_image"));
                    // Only the first torrent entry is used; an empty array throws and the result
                    // is "failure".
                    JSONArray marr = jaa.getJSONArray("torrents");
                    um.setUrl(marr.getJSONObject(0).getString("url"));
                    um.setSize(marr.getJSONObject(0).getString("size"));
                    um.setQuality(marr.getJSONObject(0).getString("quality"));
                    um.setPeers(marr.getJSONObject(0).getString("peers"));
                    um.setSeeds(marr.getJSONObject(0).getString("seeds"));

                } catch (Exception e) {
                    return "failure";
                }
            }
            else{
                JSONParser jp = new JSONParser();
                jp.getJSONFromUrl(urls[0]);

            }
            return "success";
        }
        @Override
        protected void onPostExecute(String result) {
            // Views are found through getView(). When the user has left the screen before the
            // task finishes, the view is gone and only the dialog is hidden.
            if(result.equals("success") && getView() != null){
                progress.hide();
                TextView movietitle = (TextView)getView().findViewById(R.id.movietitle);
                movietitle.setText("\n "+um.getMovieTitle());
                ImageView moviecover = (ImageView)getView().findViewById(R.id.moviecover);
                ImageView movieicon = (ImageView)getView().findViewById(R.id.smallcover);
                TextView genres = (TextView)getView().findViewById(R.id.detailgenere);
                // Removes the quotes that join added, turning "Drama"/"Crime" into Drama/Crime.
                genres.setText(um.getGenre().replaceAll("\"",""));
                TextView year = (TextView)getView().findViewById(R.id.yeardetail);
                year.setText(um.getYear());
                TextView size = (TextView)getView().findViewById(R.id.size);
                size.setText(um.getSize());
                TextView quality = (TextView)getView().findViewById(R.id.quality);
                quality.setText(um.getQuality());
                TextView peers = (TextView)getView().findViewById(R.id.peers);
                peers.setText(um.getPeers()+" Peers");
                TextView seeds = (TextView)getView().findViewById(R.id.seeds);
                seeds.setText(um.getSeeds() + " Seeds");
                ImageView download = (ImageView)getView().findViewById(R.id.download);
                // The URL is read when the button is clicked, not when the listener is bound.
                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(um.getUrl()));
                        startActivity(i);
                    }
                });
                // The loading image is shown while both image tasks run. The backdrop is keyed by
                // movie id and the icon by IMDb code. A malformed URL throws, is printed, and
                // skips the remaining image steps.
                try {
                    BitMapWorkerTask task = new BitMapWorkerTask(moviecover,new URL(um.getMovieCover()),um.getMovieId());
                    task.execute(moviecover.getId());
                    moviecover.setImageBitmap(BitmapFactory.decodeResource(MainActivity.res,R.drawable.loading));
                    moviecover.setScaleType(ImageView.ScaleType.MATRIX);
                    moviecover.setAlpha(0.5f);
                    BitMapWorkerTask task2 = new BitMapWorkerTask(movieicon,new URL(um.getIcon()),um.getImdbCode());
                    task2.execute(movieicon.getId());
                    movieicon.setImageBitmap(BitmapFactory.decodeResource(MainActivity.res,R.drawable.loading));
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                // Shown only after a successful detail load, and only if the ad has finished
                // loading.
                MainActivity.displayInterstitial();
            }
            else{
                progress.hide();
            }
        }
    }
}
