/*
 * Shows an instructions screen whose only button swaps mainContainer over to FragUseURL. The swap
 * is pushed on the back stack, so the back key returns to these instructions rather than leaving
 * the activity.
 */
package com.map.musicdownloaderapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.lidev.music.MP3LyricsFinder.R;

/**
 * Tells how to download a video by its page URL, and opens FragUseURL to do it.
 */
public class FragVideoInstructions extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework itself attaches the returned view to
        // container.
        View rootView = inflater.inflate(R.layout.frag_video_instructions, container, false);
        Button openUseURL = (Button) rootView.findViewById(R.id.openUseURL);
        openUseURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragUseURL fragUseURL = new FragUseURL();
                // The transaction goes through the host activity's manager, so the new fragment
                // takes this one's place in mainContainer rather than nesting inside it.
                FragmentManager fragMgr = getActivity().getFragmentManager();
                FragmentTransaction ft = fragMgr.beginTransaction();
                ft.replace(R.id.mainContainer, fragUseURL).addToBackStack(null).commit();
            }
        });
        return rootView;
    }
}
