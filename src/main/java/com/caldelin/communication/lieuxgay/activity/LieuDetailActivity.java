/*
 * Shows one place per page in a swipeable pager. The places come from the serialized list in the
 * listeLieux extra, and the pager opens at the position extra. A floating button starts
 * turn-by-turn navigation to the place on the current page. The back and next callbacks from
 * DetailLieuFragment move the pager one page either way, with next checked against listSize, which
 * is captured once from the list.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.fragment.DetailLieuFragment;
import com.caldelin.communication.lieuxgay.activity.parent.MenuNotifProfilActivity;
import com.caldelin.communication.lieuxgay.model.LieuGay;
import com.caldelin.communication.lieuxgay.util.adapter.LieuGaySwipeAdapter;

import java.util.ArrayList;

public class LieuDetailActivity extends MenuNotifProfilActivity implements DetailLieuFragment.OnHeaderNavigateListener {

    private ViewPager viewPager;
    private int listSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lieu_detail);

        ActionBar actionBar = getSupportActionBar();
        // The flags show the home area and title; the up arrow it enables is handled in
        // onOptionsItemSelected.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.logo_header);
        actionBar.setElevation(0);


        viewPager = findViewById(R.id.viewPager);
        // The listeLieux extra must be present, since its size is read on the next line; the cast
        // is unchecked.
        final ArrayList<LieuGay> tableauLieuxGay = (ArrayList) getIntent().getSerializableExtra("listeLieux");
        listSize = tableauLieuxGay.size();
        // Falls back to the first page when the position extra is absent.
        Integer position = getIntent().getIntExtra("position", 0);


        LieuGaySwipeAdapter pagerAdapter = new LieuGaySwipeAdapter(getSupportFragmentManager(), tableauLieuxGay);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);




        FloatingActionButton myFab = findViewById(R.id.fab);
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The route goes to the place on the page shown.
                LieuGay lieu = tableauLieuxGay.get(viewPager.getCurrentItem());
                // A place at latitude 48.85 and longitude 2.35 gives
                // "google.navigation:q=48.85,2.35".
                String uri = "google.navigation:q=" + lieu.getLatitude() + "," + lieu.getLongitude();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));

                // Setting the package sends the intent to the maps app only, with no app chooser.
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            // Uses the reverse slide animations when leaving through the up arrow.
            overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void afterLocation() {}

    @Override
    public void changePositionBack() {
        // On the first page, index 0, the pager stays where it is.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
        }
    }

    @Override
    public void changePositionNext() {
        // Compares the current index with the place count read in onCreate before moving one page
        // forward.
        if (viewPager.getCurrentItem() < listSize) {
            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
        }
    }


}
