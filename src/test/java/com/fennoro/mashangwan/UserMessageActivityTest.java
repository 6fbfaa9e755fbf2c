/*
 * Robolectric tests for the two bottom buttons of the message screen. Each tap must finish the
 * activity. The home button starts nothing. The author button starts the login screen for a guest
 * and the main screen for a logged-in user. Login state lives in UserData statics, so the test
 * logs out at the end and later tests start as guests.
 */
package com.fennoro.mashangwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fennoro.mashangwan.utils.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserMessageActivityTest {

    /**
     * Builds a new activity for every tap, so each case starts from a freshly created screen. The
     * isFinishing check holds every button to closing the screen.
     */
    private static UserMessageActivity click(int id) {
        UserMessageActivity uma = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        uma.findViewById(id).performClick();
        assertTrue(uma.isFinishing());
        return uma;
    }

    private static String next(UserMessageActivity uma) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call
        // returns the next one or null.
        return shadowOf(uma).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeClosesAndMeLeadsToLoginOrUserPage() {
        assertEquals(null, shadowOf(click(R.id.imgbtn_msg_home)).getNextStartedActivity());
        UserData.Logout();
        assertEquals(AuthorActivity.class.getName(), next(click(R.id.imgbtn_msg_author)));
        UserData.Login(10001, 1);
        assertEquals(MainActivity.class.getName(), next(click(R.id.imgbtn_msg_author)));
        // Besides starting the main screen, the author tap leaves UserData's radio button flag at
        // 4.
        assertEquals(4, UserData.getRadioButtonFlag());
        UserData.Logout();
    }
}
