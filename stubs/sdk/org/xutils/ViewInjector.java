/*
 * Stand-in for xUtils3's view injector (org.xutils.ViewInjector; xUtils3 is not served). The app
 * has no injection annotations, so injecting does nothing.
 */
package org.xutils;

import android.app.Activity;

public class ViewInjector {

    public void inject(Activity activity) {
    }
}
