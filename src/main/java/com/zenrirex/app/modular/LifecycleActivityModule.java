package com.zenrirex.app.modular;

/**
 * A module whose work follows the activity's lifecycle callbacks, such as onPause and onDestroy.
 */
public abstract class LifecycleActivityModule extends ActivityModule
{
    protected LifecycleActivityModule(ModularActivity activity)
    {
        super(activity);
    }
}
