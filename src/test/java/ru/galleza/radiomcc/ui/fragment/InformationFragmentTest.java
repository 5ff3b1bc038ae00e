/*
 * Walks the information screen's two tabs. The body text must use the light Roboto font. Choosing
 * the donation tab shows its text, hides the information text and swaps the tab backgrounds.
 * Clicking the donation text opens a page with a VIEW intent. Choosing the first tab again
 * restores the starting state.
 */
package ru.galleza.radiomcc.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ru.galleza.radiomcc.R;
import ru.galleza.radiomcc.service.StreamHost;
import ru.galleza.radiomcc.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class InformationFragmentTest {

    @Test
    public void tabsSwitchTextsAndDonationOpensThePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.tab_information).performClick();
        ShadowLooper.idleMainLooper();
        TextView title = activity.findViewById(R.id.title_text);
        TextView titleDonation = activity.findViewById(R.id.title_donation);
        TextView text = activity.findViewById(R.id.text_info);
        TextView donation = activity.findViewById(R.id.text_donation);
        // The shadow typeface reports as its family name the asset path it was created from.
        assertEquals("fonts/Roboto_Light.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());

        titleDonation.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, donation.getVisibility());
        assertEquals(View.GONE, text.getVisibility());
        // The inactive tab's background has a left and a right variant depending on which side it
        // sits on, so each inactive state is checked against its own drawable.
        assertEquals(R.drawable.tab_passive_left, StreamHost.imageOf(title));
        assertEquals(R.drawable.tab_active, StreamHost.imageOf(titleDonation));

        donation.performClick();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes the intent that the click on the donation text recorded.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.aurora-fm.example/donations-m/", browser.getDataString());

        title.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.GONE, donation.getVisibility());
        assertEquals(R.drawable.tab_active, StreamHost.imageOf(title));
        assertEquals(R.drawable.tab_passive_right, StreamHost.imageOf(titleDonation));
    }
}
