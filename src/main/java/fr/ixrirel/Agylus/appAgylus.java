package fr.ixrirel.Agylus;

import android.app.Application;
import android.content.Context;

/**
 * Application de l'Agylus : donne le contexte de l'application aux classes qui n'en ont pas.
 */
public class appAgylus extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
