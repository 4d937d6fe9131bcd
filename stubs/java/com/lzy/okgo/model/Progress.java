// Stand-in for OkGo 3.x (com.lzy.okgo): only the members this app calls. The state of one
// download, shared with its listeners.
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String filePath;
    /** Downloaded share, 0 to 1 (0 while the total size is unknown). */
    public float fraction;
    /** -1 while unknown. */
    public long totalSize = -1;
    public long currentSize;
    public int status = NONE;
    public Throwable exception;
    public Serializable extra1;
}
