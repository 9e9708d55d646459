package eagle.pdk.movie;

/**
 * API endpoints. upcoming_url and movie_url already carry a query string, so further parameters
 * are joined with "&". Their scheme and host come from the system property movie.api when it is
 * set (such as http://127.0.0.1:8080, where the API stand-in in stubs/ listens).
 */
public class Constants {

    static final String api = System.getProperty("movie.api", "https://yts.ag");
    static public String upcoming_url = api + "/api/v2/list_movies.json?limit=10";
    static public String movie_url = api + "/api/v2/movie_details.json?with_images=true";
    static public String movie_review = api + "/api/v2/movie_reviews.json";
    static public String real_upcoming_url = api + "/api/v2/list_upcoming.json";
    static public String application_key = "YOUR_APPLICATION_KEY";


}
