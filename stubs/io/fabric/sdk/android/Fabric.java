// Stand-in for Fabric: the SDK is not served here; the kits need no set-up.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
