/*
 * Stand-in for ShareSDK's Platform (ShareSDK is a sign-in service that can't be had here). Asking
 * for the user's info answers as if the user cancelled, unless a test's own call to giveAccount
 * named an account for this platform: then it answers with that account.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private static final Map<String, String[]> accounts = new HashMap<String, String[]>();

    private PlatformActionListener listener;
    private PlatformDb db;

    /** For tests: the account that this platform signs in as, or null for none. */
    public static void giveAccount(String platformName, String userId, String userName) {
        if (userId == null) {
            accounts.remove(platformName);
        } else {
            accounts.put(platformName, new String[]{userId, userName});
        }
    }

    public abstract String getName();

    /** The user info as this platform words it. */
    protected abstract HashMap<String, Object> userInfo(String userId, String userName);

    public void removeAccount(boolean removeCookie) {
        db = null;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Null until showUser succeeds and again after removeAccount; ShareSDK's own getDb never gives
     * null.
     */
    public PlatformDb getDb() {
        return db;
    }

    public void showUser(String account) {
        String[] given = accounts.get(getName());
        if (given == null) {
            listener.onCancel(this, ACTION_USER_INFOR);
            return;
        }
        db = new PlatformDb(given[0], given[1]);
        listener.onComplete(this, ACTION_USER_INFOR, userInfo(given[0], given[1]));
    }
}
