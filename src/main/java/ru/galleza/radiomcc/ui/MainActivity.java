package ru.galleza.radiomcc.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ru.galleza.radiomcc.R;
import ru.galleza.radiomcc.ui.fragment.FeedbackFragment;
import ru.galleza.radiomcc.ui.fragment.InformationFragment;
import ru.galleza.radiomcc.ui.fragment.PlayFragment;

/**
 * The program's start: three tabs that show the play, feedback and information screens in one
 * container, opening on the play screen.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Whether the play screen shows the current program instead of the text about the radio.
     */
    public static boolean IS_CURRENT_SONG_INFO_SHOWS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.tab_play).setOnClickListener(this);
        findViewById(R.id.tab_feedback).setOnClickListener(this);
        findViewById(R.id.tab_information).setOnClickListener(this);

        // Only on a fresh start. After recreation the fragment manager restores the tab that was
        // shown, and showing the play screen here would replace it.
        if (savedInstanceState == null) {
            show(PlayFragment.newInstance());
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the three tabs are ignored.
        switch (view.getId()) {
            case R.id.tab_play:
                show(PlayFragment.newInstance());
                break;
            case R.id.tab_feedback:
                show(FeedbackFragment.newInstance());
                break;
            case R.id.tab_information:
                show(InformationFragment.newInstance());
                break;
        }
    }

    private void show(Fragment fragment) {
        // replace, not add, keeps one screen in the container. commit() is asynchronous, so the
        // new fragment is found only after the main looper runs, as the tests do.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
