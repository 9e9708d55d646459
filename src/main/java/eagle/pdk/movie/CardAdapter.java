/*
 * Turns each UpcomingMovies of the list it is given into a card showing title, rating with its
 * icon, year, id, genre and IMDb link. The cover image is loaded by BitMapWorkerTask while a
 * placeholder is shown. The list is kept by reference, so changes CardListFragment makes to it
 * show only after one of the adapter's notify calls.
 */
package eagle.pdk.movie;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.MovieViewHolder> {

    private ArrayList<UpcomingMovies> movieList;

    public CardAdapter(ArrayList<UpcomingMovies> m){
        this.movieList = m;
    }




    @Override
    public int getItemCount() {
        return movieList.size();
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the card itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.upcoming, viewGroup, false);
        MovieViewHolder cvh = new MovieViewHolder(itemView);

        return cvh;
    }

    @Override
    public void onBindViewHolder(MovieViewHolder movieViewHolder, int i) {
        UpcomingMovies movieinfo = movieList.get(i);

        movieViewHolder.moviename.setText(movieinfo.getMovieTitle());
        // An empty rating hides img instead of setting the rating text. A recycled card shows it
        // again.
        if(!movieinfo.getRating().equals("")) {
        movieViewHolder.rating.setText(movieinfo.getRating());
        movieViewHolder.img.setVisibility(View.VISIBLE);
        }
        else
            movieViewHolder.img.setVisibility(View.INVISIBLE);
        movieViewHolder.year.setText(movieinfo.getYear());
        // CardListFragment reads this movieid text when a card is tapped.
        if(!movieinfo.getMovieId().equals(""))
        movieViewHolder.movieid.setText(movieinfo.getMovieId());
        if(!movieinfo.getGenre().equals(""))
        movieViewHolder.genre.setText(movieinfo.getGenre().replaceAll("\"",""));
        movieViewHolder.imdblink.setText(Html.fromHtml( "" +movieinfo.getImdbLink().replace("http://","")));
        movieViewHolder.imdblink.setLinkTextColor(Color.RED);
        movieViewHolder.imdblink.setLinksClickable(true);
        movieViewHolder.imdblink.setAutoLinkMask(Linkify.ALL);
        try{
            // A cover string that is not a valid URL throws here, so this card gets neither the
            // download nor the placeholder.
            URL newurl = new URL(movieinfo.getMovieCover());
            BitMapWorkerTask task = new BitMapWorkerTask(movieViewHolder.movieScreen,newurl,movieinfo.getImdbCode());
            // execute only queues the task. Its result is posted to the UI thread after this
            // method returns, so the placeholder set below cannot overwrite the finished cover.
            task.execute(movieViewHolder.movieScreen.getId());
            // placeholder image until the cover has been downloaded
            movieViewHolder.movieScreen.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(MainActivity.res,R.drawable.loading),200,300));



        }catch (Exception e){
           e.printStackTrace();
        }


    }

    /**
     * position must lie within the list, or ArrayList throws. Only that one row is reported as
     * removed, so the rows after it move up one place.
     */
    public void removeItemFromList(int position){
        movieList.remove(position);
        notifyItemRemoved(position);

    }

    /**
     * Looks up each view of a card once, when the card is inflated, so binding does not search the
     * layout again.
     */
    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        protected TextView moviename;
        protected ImageView movieScreen = null;
        protected TextView year;
        protected TextView genre;
        protected TextView rating;
        protected TextView imdblink ;
        protected TextView movieid;
        protected ImageView img;

        public MovieViewHolder(View v) {
            super(v);
            moviename = (TextView) v.findViewById(R.id.movie_name);
            movieScreen = (ImageView) v.findViewById(R.id.imageView_upcoming);
            imdblink = (TextView) v.findViewById(R.id.imdb_link);
            rating = (TextView) v.findViewById(R.id.text_rating);
            genre = (TextView)v.findViewById(R.id.genre);
            year = (TextView)v.findViewById(R.id.year);
            movieid = (TextView)v.findViewById(R.id.movieid);
            img = (ImageView)v.findViewById(R.id.imageView2);

        }
    }
}
