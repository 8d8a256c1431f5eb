/*
 * Shows Region objects in a spinner, drawing both the closed spinner and each drop-down entry
 * through getCustomView with the same spinner_item layout. Regions flagged as checked get a gray
 * background, which marks them in the list.
 */
package com.caldelin.communication.lieuxgay.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.model.Region;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<Region>
{
    private Context activity;
    private List<Region> objects;
    /**
     * Layout id handed to ArrayAdapter; getCustomView inflates spinner_item instead, so this value
     * does not shape the rows.
     */
    public int res;
    LayoutInflater inflater;

    public SpinnerAdapter(Context activity, int res, List<Region> objects) {
        super(activity, res, objects);

        this.activity = activity;
        this.objects = objects;
        this.res = res;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a new item against parent without attaching it, so the parent's layout params
     * apply. Because convertView is ignored, an unchecked region always starts from the layout's
     * own background.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent)
    {
        final View itemView = inflater.inflate(R.layout.spinner_item, parent, false);

        Region region = objects.get(position);
        TextView tv = itemView.findViewById(R.id.region);
        tv.setText(region.getNom());

        if (region.isChecked())
            tv.setBackgroundColor(activity.getResources().getColor(R.color.colorGray));

        return itemView;
    }
}
