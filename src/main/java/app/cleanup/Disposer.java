package app.cleanup;

import androidx.annotation.Nullable;

import app.handle.DisposableHandle;

public final class Disposer
{
    private Disposer() { }

    /**
     * Disposes of the handle; a null handle is ignored.
     */
    public static void disposeOf(@Nullable DisposableHandle handle)
    {
        if (handle != null)
            handle.dispose();
    }
}
