/*
 * Checks that the activity opens on the play screen and that each tab click puts that tab's screen
 * in the container, including going back to play.
 */
package ru.galleza.radiomcc.ui;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ru.galleza.radiomcc.R;
import ru.galleza.radiomcc.ui.fragment.FeedbackFragment;
import ru.galleza.radiomcc.ui.fragment.InformationFragment;
import ru.galleza.radiomcc.ui.fragment.PlayFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnPlayScreenAndSwitchesTabs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof PlayFragment);

        activity.findViewById(R.id.tab_feedback).performClick();
        assertTrue(shown(activity) instanceof FeedbackFragment);

        activity.findViewById(R.id.tab_information).performClick();
        assertTrue(shown(activity) instanceof InformationFragment);

        activity.findViewById(R.id.tab_play).performClick();
        assertTrue(shown(activity) instanceof PlayFragment);
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment transaction is committed asynchronously, so the main looper is run first;
        // otherwise the container could still hold the previous fragment.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
