// Stand-in for the JPush push service (cn.jpush.android.api): only the members this app calls.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 means the tags were set. */
    void gotResult(int code, String alias, Set<String> tags);
}
