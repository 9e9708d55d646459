/*
 * Shows an about box with no title bar: the popup layout's text view gets credits and contact
 * lines, which Html.fromHtml renders as styled text.
 */
package eagle.pdk.movie;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

public class PopUpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which would otherwise make this call throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup);
        TextView txt = (TextView)findViewById(R.id.mytxt);
        txt.setText(Html.fromHtml("<br/><b>Developed By: </b> Sample Apps.<br/><b><i>Powered By Sample Apps</i></b><br/>contact@sample-apps.example<br/>sample-apps.example<br/><br/><font color=\"red\">Have a Great Day!.</font><br/><br/><br/>"));
    }
}
