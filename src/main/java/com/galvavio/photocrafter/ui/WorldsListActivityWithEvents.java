package com.galvavio.photocrafter.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.talderex.isometricviewer.WorldsListActivity;
import com.talderex.isometricviewer.w;
import com.galvavio.photocrafter.AppSingleton;

/**
 * Worlds list that forwards its callbacks to analytics and supplies AndroidLauncherWithEvents as
 * its launcher class.
 */
public class WorldsListActivityWithEvents extends WorldsListActivity
{
    @Override
    protected void d()
    {
        AppSingleton.analyticsLog( "noWorldsAreFound" );
    }

    @Override
    protected void e()
    {
        AppSingleton.analyticsLog( "worldsAreFound" );
    }

    @Override
    public Class a()
    {
        return AndroidLauncherWithEvents.class;
    }

    @Override
    public void f( String eventCode )
    {
        AppSingleton.analyticsLog( eventCode );
    }

    @Override
    protected void a(w data) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The event is logged after super, once the activity has already started finishing.
        AppSingleton.analyticsLog( "exitFromWorldsList" );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        showBackBtn();
    }

    public void showBackBtn() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Shows only the up arrow, without the app icon.
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the list like back, but does not log the exitFromWorldsList event.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return false;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
