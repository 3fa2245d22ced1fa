/*
 * Makes the integer resource named by s_kEnabled read 1 under Robolectric, so a test can run the
 * app as if built with that platform on. Tests set s_kEnabled before launch, and every other
 * getInteger call goes to the real Resources code.
 */
package com.xl.platform;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/** Test only: the integer resource named by s_kEnabled (zcore_enable / nutaku_enable) reads 1, as in a build with that platform on. */
@Implements(Resources.class)
public class ShadowPlatformResources extends ShadowResources {
    public static String s_kEnabled = "";

    @RealObject Resources m_kReal;

    @Implementation
    protected int getInteger(int id) {
        // The name is resolved to an id in the app's package on each call. An empty s_kEnabled
        // skips the lookup, so no resource is overridden.
        if (!s_kEnabled.isEmpty() && id == m_kReal.getIdentifier(s_kEnabled, "integer", RuntimeEnvironment.getApplication().getPackageName()))
            return 1;
        // @Direct calls the original getInteger and not this shadow, so the call does not loop
        // back here.
        return reflector(ResourcesReflector.class, m_kReal).getInteger(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getInteger(int id);
    }
}
