package eagle.pdk.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start and home, the drawer, the menu, and what happens offline.
 */
public class AppTest extends AppTestCase {

    @Test
    public void startShowsHomeWithFourDrawerEntriesAndAsksForAnAd() {
        launch();
        assertEquals(activity.getString(R.string.title_section1), activity.getActionBar().getTitle());
        assertEquals(4, drawer().getCount());
        int[] titles = {R.string.title_section1, R.string.title_section3, R.string.title_section2, R.string.title_section4};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), drawer().getItemAtPosition(i));
        }
        assertTrue(shown() instanceof MainActivity.PlaceholderFragment);
        assertEquals(activity.getString(R.string.home_text), ((TextView) shown().getView()).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.startsWith("loadAd " + MainActivity.AD_UNIT_ID));
    }

    @Test
    public void feedbackEntrySendsAMail() {
        launch();
        chooseEntry(3);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("contact@sample-apps.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("FeedBack/Suggestions", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutOpensAnUntitledPopUp() {
        launch();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopUpActivity.class.getName(), started.getComponent().getClassName());
        PopUpActivity popUp = Robolectric.buildActivity(PopUpActivity.class, started).setup().get();
        assertTrue(popUp.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(((TextView) popUp.findViewById(R.id.mytxt)).getText().toString().contains("Developed By"));
    }

    @Test
    public void homeStartsMainActivityOnTop() {
        launch();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_example));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
    }

    @Test
    public void shareOffersAChooser() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("eagle.pdk.movie"));
    }

    @Test
    public void menuIsBuiltOnlyWhileTheDrawerIsClosed() {
        launch();
        RoboMenu closed = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(closed));
        assertEquals(4, closed.size());
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        RoboMenu open = new RoboMenu(activity);
        activity.onCreateOptionsMenu(open);
        assertEquals(0, open.size());
    }

    @Test
    public void offlineAtStartOnAnEntryAndOnAMenuItemShowsWentWrong() {
        goOffline();
        launch();
        assertEquals("No Internet Connection Found!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof WentWrong);

        activity.getFragmentManager().popBackStackImmediate();
        ShadowToast.reset();
        chooseEntry(1);
        assertEquals("No Internet Connection Found!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof WentWrong);

        activity.getFragmentManager().popBackStackImmediate();
        ShadowToast.reset();
        assertFalse(shadowOf(activity).clickMenuItem(R.id.action_share));
        idle();
        assertEquals("No Internet Connection Found!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof WentWrong);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
