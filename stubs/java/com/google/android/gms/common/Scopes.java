// Stand-in for Google Play services (common): the OAuth scopes of the clients.
package com.google.android.gms.common;

public final class Scopes {
    public static final String GAMES = "https://www.googleapis.com/auth/games";
    public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final String APP_STATE = "https://www.googleapis.com/auth/appstate";

    private Scopes() {
    }
}
