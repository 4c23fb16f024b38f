// Stand-in for the Facebook SDK's FacebookSdk (facebook-core), which is not served here in a
// version that works with support library 25. Called members only; it initialises nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
    }
}
