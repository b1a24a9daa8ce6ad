/* Stand-in for the futures account-opening module's screen (com.cfmmc.app.sjkh, not served): a plain activity the
   app starts with the extras brokerId, channel and packName. It must be declared in the manifest. */
package com.cfmmc.app.sjkh;

import android.app.Activity;

public class MainActivity extends Activity {
}
