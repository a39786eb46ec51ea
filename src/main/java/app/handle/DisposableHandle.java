package app.handle;

/**
 * A resource held until dispose is called, such as a subscription tied to a lifecycle.
 */
public interface DisposableHandle
{
    void dispose();
}
