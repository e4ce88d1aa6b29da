// Stand-in for Fabric 1.4.x (io.fabric.sdk.android), not served: a component that Fabric starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    /** Called once by Fabric.with with the application context. */
    protected abstract void onInitialize(Context context);
}
