package com.valvanex.cczhushou.util;

/**
 * Whether the app went through its start screen (1) or was restored without it (0).
 */
public class AppStatusManager {
    private static final AppStatusManager instance = new AppStatusManager();
    private int appStatus;

    public static AppStatusManager getInstance() {
        return instance;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
