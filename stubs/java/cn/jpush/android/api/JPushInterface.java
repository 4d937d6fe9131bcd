// Stand-in for the JPush push service (cn.jpush.android.api): only the members this app calls.
// No push server here: it keeps a random registration id and the tags in SharedPreferences
// "jpush"; no message ever arrives.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /** Makes the registration id (20 hex digits) the first time, then keeps it. */
    public static void init(Context context) {
        if (getRegistrationID(context).isEmpty()) {
            String id = String.format("%020x", new BigInteger(80, new SecureRandom()));
            prefs(context).edit().putString("registration_id", id).commit();
        }
    }

    /** "" until init has run. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    /** Stores the tags (null and empty ones dropped) and reports code 0 on the main thread. */
    public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
        final Set<String> kept = new HashSet<>();
        for (String tag : tags) {
            if (tag != null && !tag.isEmpty()) {
                kept.add(tag);
            }
        }
        prefs(context).edit().putStringSet("tags", kept).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.gotResult(0, null, kept);
                }
            }
        });
    }
}
