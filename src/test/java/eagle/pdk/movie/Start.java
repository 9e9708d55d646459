/*
 * Everything this class learns is printed rather than asserted, and it needs python3 and
 * stubs/api.py to run. Its api() method is also called by the other tests to build their request
 * URLs.
 */
package eagle.pdk.movie;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's host (mvn -q test -Dtest=Start): starts the movie API stand-in in stubs/,
 * points Constants at it through the movie.api setting, launches MainActivity under Robolectric
 * and prints the action bar's title, the drawer's entries and the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Starts the API stand-in once for this JVM and returns the scheme and host it listens on.
     */
    static String api() throws IOException {
        // The movie.api system property marks the server as started, so every later call in the
        // JVM, including calls from other test classes, reuses the same process.
        if (System.getProperty("movie.api") == null) {
            // Stderr is merged into stdout, so the line read below is the first one printed on
            // either stream.
            Process stub = new ProcessBuilder("python3", "stubs/api.py", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            // Keeps the line from its first "http" onward. A line without "http" makes substring
            // throw, and a process that prints nothing gives a null line.
            System.setProperty("movie.api", line.substring(line.indexOf("http")));
        }
        return System.getProperty("movie.api");
    }

    @Test
    public void start() throws IOException {
        System.out.println("API stand-in: " + api());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Running the main looper's queued work first lets the title and the fragments set up
        // after launch show in the printout.
        shadowOf(getMainLooper()).idle();
        System.out.println("Action bar: " + activity.getActionBar().getTitle());
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("Drawer entry " + (i + 1) + ": " + drawer.getItemAtPosition(i));
        }
        printTexts(activity.findViewById(R.id.container));
    }

    private static void printTexts(View view) {
        // Walks depth-first: any TextView, including its subclasses, is printed and not descended
        // into, while other ViewGroups are walked child by child.
        if (view instanceof TextView) {
            System.out.println("Screen: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
