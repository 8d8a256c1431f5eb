/*
 * Feeds a view pager with one DetailLieuFragment per place in the given list, in list order.
 */
package com.caldelin.communication.lieuxgay.util.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.caldelin.communication.lieuxgay.activity.fragment.DetailLieuFragment;
import com.caldelin.communication.lieuxgay.model.LieuGay;

import java.util.ArrayList;

public class LieuGaySwipeAdapter extends FragmentStatePagerAdapter {

    private ArrayList<LieuGay> liste;

    public LieuGaySwipeAdapter(FragmentManager fm, ArrayList<LieuGay> liste) {
        super(fm);
        this.liste = liste;
    }

    @Override
    public Fragment getItem(int position) {
        // The place, the total page count and this page's index go in the fragment's argument
        // bundle, which the framework restores when the state-saving pager recreates the page.
        Fragment fragment = new DetailLieuFragment();
        Bundle args = new Bundle();
        args.putSerializable("lieu", liste.get(position));
        args.putInt("count", getCount());
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return liste.size();
    }
}
