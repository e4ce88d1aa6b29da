/*
 * Hosts a ViewPager of six titled tabs with a linked TabLayout, and builds the pager adapter only
 * once storage permission is held. When permission is missing, it asks with request code 120 and
 * builds the same tabs in onPermissionsGranted, while a permanent denial opens the app-settings
 * dialog. The host context must implement OnFragmentInteractionListener, and activity results are
 * forwarded to every child fragment.
 */
package com.ixrovel.music.fragments2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.adapter.TabsPagerAdapter;
import com.ixrovel.music.R;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.AnalyticsUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class TabsFragment extends Fragment implements EasyPermissions.PermissionCallbacks{

  private TabsPagerAdapter pagerAdapter;
  private ViewPager viewPager;
  private TabLayout tabLayout;
  private OnFragmentInteractionListener listener;
  private View rootView;
  public TabsFragment() {}


  /**
   * Returns a fragment with an empty argument bundle.
   */
  public static TabsFragment newInstance() {
    TabsFragment fragment = new TabsFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout)rootView.findViewById(R.id.viewpagertab);
        return rootView;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAndReadPermissions))
        {
            // Tab titles in page order are tracks, artists, albums, genres, playlists and the
            // fixed "Folders". onPermissionsGranted builds the same list, so the two must stay in
            // step.
            String[] tabs = {getResources().getString(R.string.tracks_menu),
                    getResources().getString(R.string.artists_title),
                    getResources().getString(R.string.albums_title),
                    getResources().getString(R.string.genres),
                    getResources().getString(R.string.playlists_title),
                    "Folders"};

            // The child fragment manager keeps the pages nested inside this fragment.
            pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabs);
            viewPager.setCurrentItem(0,false);
            viewPager.setAdapter(pagerAdapter);
            // The tabs are created from the pager and stay in sync with page swipes.
            tabLayout.setupWithViewPager(viewPager);
        }else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAndReadPermissions);
        }
        // The screen view is logged on every activity creation, whether or not permission is held.
        AnalyticsUtils.logScreenView(getActivity(),"MUSIC");
    }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host that does not implement the interface fails at attach time with a RuntimeException.
    if (context instanceof OnFragmentInteractionListener) {
      listener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  /**
   * Declares no methods, so it only marks the host type required in onAttach.
   */
  public interface OnFragmentInteractionListener {}

    public void onPermissionsGranted(int requestCode, List<String> perms) {
        String[] tabs = {getResources().getString(R.string.tracks_menu),
                getResources().getString(R.string.artists_title),
                getResources().getString(R.string.albums_title),
                getResources().getString(R.string.genres),
                getResources().getString(R.string.playlists_title),
                "Folders"};

        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabs);

        viewPager.setCurrentItem(0,false);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Opens the app-settings dialog so the user can grant permission there.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Passes each result to every child fragment before the superclass handles it. A null fragment
    // list skips the forwarding.
    List<Fragment> frags = getChildFragmentManager().getFragments();
    if (frags != null) {
      for (Fragment f : frags) {
        f.onActivityResult(requestCode, resultCode, data);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions routes the result to onPermissionsGranted or onPermissionsDenied above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
