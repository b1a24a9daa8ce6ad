package cn.priderex.authsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.priderex.authsdk.http.RequestManager;

/**
 * Base of the check's screens: the title bar of the screen's layout, a progress dialog for
 * requests, and the request manager the screen sets up.
 */
public class TemplatedActivity extends Activity {
    protected View titleBar;
    protected TextView titleText;
    protected ProgressDialog processDialog;
    protected RequestManager requestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processDialog = new ProgressDialog(this);
        processDialog.setCancelable(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        titleBar = findViewById(R.id.title_bar);
        titleText = (TextView) findViewById(R.id.title_text);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
