/*
 * Shows two tabbed panels, an information text and a donation note. Tapping a tab header swaps the
 * header backgrounds and shows one panel while hiding the other. onCreateView binds the views,
 * sets typefaces and fills the donation note with styled HTML. Tapping the note opens a web page
 * in a browser.
 */
package ru.galleza.radiomcc.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import ru.galleza.radiomcc.R;
import ru.galleza.radiomcc.utils.Typefaces;

public class InformationFragment extends Fragment {

    @InjectView(R.id.text_info) TextView text;
    @InjectView(R.id.title_text) TextView title;
    @InjectView(R.id.text_donation) TextView donation;
    @InjectView(R.id.title_donation) TextView titleDonation;


    public static InformationFragment newInstance() {
        InformationFragment fragment = new InformationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        ButterKnife.inject(this, view);

        text.setTypeface(Typefaces.Light(getActivity()));
        title.setTypeface(Typefaces.Light(getActivity()));
        donation.setTypeface(Typefaces.Light(getActivity()));
        // Html.fromHtml turns the font and u tags into spans: grey plain text followed by a red,
        // underlined phrase. The whole view takes the tap, not only that phrase.
        donation.setText( Html.fromHtml("<font color=\"#939393\">Пожертвование для Aurora FM можно совершить на </font><font color=\"#F44336\"><u>сайте радио</u></font>" ));

        return view;
    }

    @OnClick(R.id.text_donation)
    void onDonationClick() {
        // ACTION_VIEW with an http URI lets the system choose an app that can show web pages.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("http://www.aurora-fm.example/donations-m/"));
        startActivity(browserIntent);
    }


    @OnClick({R.id.title_text, R.id.title_donation})
    void onTabClick(View view) {
        // Each case sets both headers and both panels, so after any tab tap exactly one panel is
        // visible. The active header gets tab_active, and the other gets tab_passive_left or
        // tab_passive_right depending on which header it is. Any other id changes nothing.
        switch (view.getId()) {
            case R.id.title_text:
                title.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_active));
                titleDonation.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_passive_right));
                text.setVisibility(View.VISIBLE);
                donation.setVisibility(View.GONE);
                break;


            case R.id.title_donation:
                title.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_passive_left));
                titleDonation.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_active));
                donation.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
                break;
        }
    }
}
