package eagle.pdk.movie;

/**
 * API endpoints. upcoming_url and movie_url already carry a query string, so further parameters
 * are joined with "&".
 */
public class Constants {

    static public String upcoming_url = "https://yts.ag/api/v2/list_movies.json?limit=10";
    static public String movie_url = "https://yts.ag/api/v2/movie_details.json?with_images=true";
    static public String movie_review = "https://yts.ag/api/v2/movie_reviews.json";
    static public String real_upcoming_url = "https://yts.ag/api/v2/list_upcoming.json";
    static public String application_key = "YOUR_APPLICATION_KEY";


}
