/*
 * Shows the activity_usersetting layout and nothing more; it keeps no state and has no handlers.
 */
package com.fennoro.mashangwan;

import android.app.Activity;
import android.os.Bundle;

public class UserSettingActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usersetting);
    }
}
