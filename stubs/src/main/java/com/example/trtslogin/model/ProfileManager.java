package com.example.trtslogin.model;

/**
 * Stand-in for the Tencent IM/TRTC login module's ProfileManager (the sign-in service, not
 * available here). login succeeds for a non-empty user signature and fails with a code for an
 * empty one; isLogin tells the result of the last login.
 */
public class ProfileManager {

    private static final ProfileManager INSTANCE = new ProfileManager();

    private boolean login = false;

    public static ProfileManager getInstance() {
        return INSTANCE;
    }

    public void login(String userId, String userSig, String token, ActionCallback callback) {
        login = userId != null && !userId.isEmpty() && userSig != null && !userSig.isEmpty();
        if (login) {
            callback.onSuccess();
        } else {
            callback.onFailed(-1, "userId or userSig is empty");
        }
    }

    public boolean isLogin() {
        return login;
    }

    public interface ActionCallback {
        void onSuccess();

        void onFailed(int code, String msg);
    }
}
