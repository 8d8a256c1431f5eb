/*
 * Shows a place's photos, one per page. It takes the LieuGay passed as the serializable "lieu"
 * extra, uses its name as the screen title and gives its image list to a ViewPager through
 * ViewPagerAdapter.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.model.LieuGay;
import com.caldelin.communication.lieuxgay.util.adapter.ViewPagerAdapter;

/**
 * Galerie des photos d'un lieu, une photo par page.
 */
public class GallerieActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallerie);

        // The "lieu" extra must be present and hold a LieuGay, because the next lines call methods
        // on it without a check.
        LieuGay lieu = (LieuGay) getIntent().getSerializableExtra("lieu");

        // Le nom du lieu sert de titre
        setTitle(lieu.getNom());

        ViewPager viewPager = findViewById(R.id.gallerie_viewPager);
        viewPager.setAdapter(new ViewPagerAdapter(this, lieu.getDetailsImages()));
    }
}
