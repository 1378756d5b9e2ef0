// Stand-in for Fabric's Kit (io.fabric.sdk.android), which is not served: a part that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
