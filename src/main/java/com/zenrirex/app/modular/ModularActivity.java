package com.zenrirex.app.modular;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * AppCompat activity that hands Back, Up, the options menu, post-create, saved state and
 * configuration changes to the ActivityModules that joined it, in the order they joined. The
 * modules hear the lifecycle callbacks through the activity's Lifecycle.
 */
public abstract class ModularActivity extends AppCompatActivity
{
    private final ArrayList<ActivityModule> modules = new ArrayList<>();

    void addModule(@NonNull ActivityModule module)
    {
        this.modules.add(module);
        getLifecycle().addObserver(module);
    }

    /**
     * Asked after the modules, before the default Back handling. Return true when handled.
     */
    protected boolean handleBackPressed()
    {
        return false;
    }

    /**
     * Asked before the default Up handling. Return true when handled.
     */
    protected boolean handleNavigateUp()
    {
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // The first module that consumes Back stops it there.
        for (ActivityModule module : this.modules)
        {
            if (module.onModuleBackPressed())
                return;
        }

        if (!handleBackPressed())
            super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        return handleNavigateUp() || super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean show = super.onCreateOptionsMenu(menu);

        for (ActivityModule module : this.modules)
            module.onModuleCreateOptionsMenu(menu);

        return show;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        for (ActivityModule module : this.modules)
        {
            if (module.onModuleOptionsItemSelected(item))
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        for (ActivityModule module : this.modules)
            module.onModulePostCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        for (ActivityModule module : this.modules)
            module.onModuleSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        for (ActivityModule module : this.modules)
            module.onModuleConfigurationChanged(newConfig);
    }
}
