// Stand-in for EasyRefreshLayout (com.ajguan.library): only the members this app calls.
package com.ajguan.library;

public enum LoadModel {
    COMMON_MODEL, ADVANCE_MODEL, NONE
}
