// Stand-in for the JPush push service's JPushInterface (cn.jpush.android.api), which the registry
// doesn't serve: there is no push service here, so setAlias only logs the alias the app would
// register.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static void setAlias(Context context, int sequence, String alias) {
        Log.i("JPushInterface", "setAlias #" + sequence + ": " + alias + " (no push service in this build)");
    }
}
