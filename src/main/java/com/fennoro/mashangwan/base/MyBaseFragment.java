package com.fennoro.mashangwan.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the tab fragments that MainActivity adds, shows and hides. Each subclass inflates its
 * own root view into {@link #layout} in onCreateView and looks its children up from it.
 */
public class MyBaseFragment extends Fragment {
    protected View layout;
}
