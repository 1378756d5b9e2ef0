// Stand-in for Facebook Audience Network's Ad (com.facebook.ads): its 5.1.0 AAR does not run under
// Robolectric (its bytecode has no stack maps), and ad services are not rebuilt.
package com.facebook.ads;

public interface Ad {

    void destroy();
}
