// Stand-in for the shopping-trade SDK's AlibcLogin. The sign-in service is not rebuilt:
// showLogin answers onFailure unless a session was set with setSession (for tests, to act as a
// signed-in shop user); then it answers onSuccess(0), and getSession() reads "userId=<id>&".
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {

    /** The code given to onFailure: the sign-in service is not available. */
    public static final int CODE_UNAVAILABLE = -1;

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    private Session session;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    /** Acts as if the user with this id has signed in; null signs out. */
    public void setSession(String userId) {
        session = userId == null ? null : new Session(userId);
    }

    /** The signed-in session, or null. */
    public Session getSession() {
        return session;
    }

    public void showLogin(AlibcLoginCallback callback) {
        if (session != null) {
            callback.onSuccess(0);
        } else {
            callback.onFailure(CODE_UNAVAILABLE, "登录服务不可用");
        }
    }

    /** A signed-in user. */
    public static class Session {

        public final String userId;

        Session(String userId) {
            this.userId = userId;
        }

        @Override
        public String toString() {
            return "userId=" + userId + "&";
        }
    }
}
