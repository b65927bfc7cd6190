/*
 * Stand-in for the Google Cast framework: one local cast device; no network.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Makes a menu item the cast button: a click connects the one device, or disconnects it while a
 * session is connected.
 */
public final class CastButtonFactory {

    private static final String TITLE_CAST = "Cast";
    private static final String TITLE_STOP_CASTING = "Stop casting";

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem menuItem = menu.findItem(menuResourceId);
        final SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        menuItem.setTitle(sessionManager.getCurrentCastSession() != null ? TITLE_STOP_CASTING : TITLE_CAST);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (sessionManager.getCurrentCastSession() != null) {
                    sessionManager.endCurrentSession(true);
                    item.setTitle(TITLE_CAST);
                } else {
                    sessionManager.startSession();
                    item.setTitle(TITLE_STOP_CASTING);
                }
                return true;
            }
        });
        return menuItem;
    }
}
