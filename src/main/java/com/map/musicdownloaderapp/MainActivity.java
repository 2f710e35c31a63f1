/*
 * Hosts every screen in one container. On first creation it adds MainHome under a tag, and menu
 * items later replace what the container shows. The tag lets the download-by-URL item reach that
 * same MainHome instance and call its searchByURL. The other items build a new fragment and push
 * it on the back stack, so back returns to whatever was showing before.
 */
package com.map.musicdownloaderapp;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import net.lidev.music.MP3LyricsFinder.R;

/**
 * The launcher: shows MainHome in mainContainer, and its menu opens the screens that MainHome's
 * icons do not.
 */
public class MainActivity extends Activity {
    private static final String HOME_TAG = "home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start. After recreation the fragment manager restores MainHome itself,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.mainContainer, new MainHome(), HOME_TAG).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Looks up MainHome by the tag given in onCreate. A fragment replaced with a back
            // stack entry stays known to the manager, so this also works while another screen is
            // showing.
            case R.id.menuDownloadByURL:
                ((MainHome) getFragmentManager().findFragmentByTag(HOME_TAG)).searchByURL();
                return true;
            case R.id.menuBrowser:
                openFragment(new Browser());
                return true;
            case R.id.menuMyDownloads:
                openFragment(new FragMyDownloads());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each screen opened here is recorded on the back stack, so back pops it and shows the
     * previous one.
     */
    private void openFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.mainContainer, fragment).addToBackStack(null).commit();
    }
}
