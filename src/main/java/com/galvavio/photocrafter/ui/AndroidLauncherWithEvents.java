package com.galvavio.photocrafter.ui;

import android.util.Log;

import com.talderex.isometricviewer.AndroidLauncher;
import com.galvavio.photocrafter.AppSingleton;

/**
 * Routes the launcher's event and exception callbacks into the app's analytics and crash
 * reporting.
 */
public class AndroidLauncherWithEvents extends AndroidLauncher
{

    @Override
    public void a( String eventCode )
    {
        AppSingleton.analyticsLog( eventCode );
    }

    @Override
    public void a( Exception e )
    {
        Log.e("tester", "exception from cpp "+e.getMessage() );
        AppSingleton.setCrash(e);
    }
}
