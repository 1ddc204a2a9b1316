// Stand-in for Fabric (not served): keeps and starts the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        for (Kit kit : kits) {
            if (!singleton.kits.contains(kit)) {
                singleton.kits.add(kit);
                kit.onStart(context.getApplicationContext());
            }
        }
        return singleton;
    }
}
