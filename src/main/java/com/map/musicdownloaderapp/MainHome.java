/*
 * Home screen fragment that shows a Mobile Ads banner, prepares an interstitial ad, and wires four
 * image buttons. Each tap first calls show on the interstitial and then opens keyword search, the
 * gallery, the developer page or a share sheet. Keyword search and gallery replace the content of
 * mainContainer in the host activity and go on the back stack, so Back returns to this screen.
 * searchByURL does the same for FragVideoInstructions, but no button in this view calls it.
 */
package com.map.musicdownloaderapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import net.lidev.music.MP3LyricsFinder.R;

public class MainHome extends Fragment {
    private InterstitialAd mInterstitial;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.main_home, container, false);

        //AdMob Code
        AdView mAdView = (AdView) rootView.findViewById(R.id.adMob1);

        // On the emulator this banner request is marked as coming from a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mAdView.loadAd(adRequest);

        //AdMob Interstitial View
        mInterstitial = new InterstitialAd(rootView.getContext());
        mInterstitial.setAdUnitId(getString(R.string.InterstitialUnitId));
        // The interstitial loads in the background, so a tap before loading completes navigates
        // without showing an ad.
        mInterstitial.loadAd(new AdRequest.Builder().build());
        mInterstitial.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        //END AdMob Code

        ImageView keywordSearch = (ImageView) rootView.findViewById(R.id.searchByKeyword);
        ImageView galleryOpen = (ImageView) rootView.findViewById(R.id.openGallery);
        ImageView developerLink = (ImageView) rootView.findViewById(R.id.otherApps);
        ImageView shareApp = (ImageView) rootView.findViewById(R.id.shareMyApp);

        keywordSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show comes before navigation, so a loaded ad opens over the activity while the
                // fragment swap still happens beneath it.
                mInterstitial.show();
                searchByKeyword();
            }
        });

        galleryOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInterstitial.show();
                openGallery();
            }
        });

        developerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInterstitial.show();
                otherApps();
            }
        });

        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInterstitial.show();
                shareMyApp();
            }
        });

        return rootView;
    }
    public void searchByKeyword(){
        FragUseKeyword useKeywordFrag = new FragUseKeyword();
        FragmentManager fragMgr = getActivity().getFragmentManager();
        FragmentTransaction transcn = fragMgr.beginTransaction();
        // addToBackStack(null) lets Back undo this replace and bring the home fragment back;
        // commit is applied asynchronously by the FragmentManager.
        transcn.replace(R.id.mainContainer, useKeywordFrag).addToBackStack(null).commit();
    }

    public void searchByURL(){
        FragVideoInstructions fragVideoInstructions = new FragVideoInstructions();
        FragmentManager fragMgr = getActivity().getFragmentManager();
        FragmentTransaction ft = fragMgr.beginTransaction();
        ft.replace(R.id.mainContainer, fragVideoInstructions).addToBackStack(null).commit();
    }

    public void openGallery(){
        FragGallery fragGallery = new FragGallery();
        FragmentManager fragMgr = getActivity().getFragmentManager();
        FragmentTransaction ft = fragMgr.beginTransaction();
        ft.replace(R.id.mainContainer, fragGallery).addToBackStack(null).commit();
    }

    public void otherApps() {
        // The page address comes from a string resource, and ACTION_VIEW lets the system choose an
        // app to open it.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getResources().getString(R.string.Developer_Page))));
    }

    public void shareMyApp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The store link is built from the running package name, so it follows the app id without
        // any code change.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "I found this useful app. Check it out. Try it. This is awesome app!\n\nhttps://play.google.com/store/apps/details?id="+getActivity().getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
}
