/*
 * Plain stand-in for the streaming SDK's video surface (org.libsdl.app.SDLSurface); the renderer
 * is not rebuilt. A blank view that leaves every touch to the activity.
 */
package org.libsdl.app;

import android.content.Context;
import android.view.View;

public class SDLSurface extends View {

    public SDLSurface(Context context) {
        super(context);
    }
}
