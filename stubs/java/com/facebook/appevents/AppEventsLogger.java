// Stand-in for the Facebook SDK's AppEventsLogger (facebook-core), which is not served here in a
// version that works with support library 25. Called members only; it logs nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}
