package com.weltano.italian.kids.learn.game;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Android drops a leading '@' from the name given to getIdentifier ("@drawable/x" works on
 * devices); Robolectric's resource table does not. This makes the host behave as Android does.
 */
@Implements(Resources.class)
public class ShadowResourcesIdentifier {
    @RealObject
    private Resources realResources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // A null name is passed through unchanged. Only a leading '@' is removed.
        if (name != null && name.startsWith("@")) {
            name = name.substring(1);
        }
        // @Direct calls the real Resources method rather than this shadow, so the call does not
        // loop back here.
        return reflector(ResourcesReflector.class, realResources).getIdentifier(name, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
