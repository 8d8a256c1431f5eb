/*
 * Shows FAQ entries as an expandable list in which each question is a group header and its answer,
 * with like and dislike buttons, is that group's single child. Both view methods fetch the FAQ by
 * group position from the list given at construction, and reuse a recycled view when one is
 * passed. Presses on like or dislike are not handled here. They are forwarded, with the FAQ, to
 * the context, which the constructor requires to implement ClickListenerInterface.
 */
package com.caldelin.communication.lieuxgay.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.model.FAQ;
import com.caldelin.communication.lieuxgay.util.ClickListenerInterface;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<FAQ> faqs;
    private ClickListenerInterface mMyClickListener;

    public ExpandableListAdapter(Context context, List<FAQ> faqs) {
        this._context = context;
        this.faqs = faqs;
        // The cast throws ClassCastException at construction if the context does not implement
        // ClickListenerInterface, so the adapter can only be built from such a context.
        mMyClickListener = (ClickListenerInterface) context;
    }

    /**
     * Every group has exactly one child, so the child is the group's FAQ itself and childPosition
     * plays no part.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.faqs.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final FAQ faq = (FAQ) getChild(groupPosition, childPosition);
        final String reponse = faq.getReponse();

        // A recycled view already holds the inflated child layout, so inflation happens only for a
        // new row; everything below rebinds it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandablelistview_item, null);
        }

        TextView txtListChild = convertView.findViewById(R.id.lblListItem);

        TextView like = convertView.findViewById(R.id.like_button);
        like.setText(_context.getString(R.string.faq_like_button, faq.getLike()));
        // A value of 1 marks the FAQ as liked by the current user. Both branches set background,
        // text colour and icon, so a recycled row never keeps the previous FAQ's style.
        if (faq.getMonLike() == 1) {
            like.setBackgroundColor(_context.getResources().getColor(R.color.colorBlackFAQ));
            like.setTextColor(_context.getResources().getColor(R.color.colorWhite));
            like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_blanc, 0, 0, 0);
        } else {
            like.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.backgroud_faq_not_selected));
            like.setTextColor(_context.getResources().getColor(R.color.colorBlack));
            like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_noir, 0, 0, 0);
        }

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks a like; the dislike button below sends false with the same FAQ.
                mMyClickListener.onMyClickListener(faq, true);
            }
        });

        TextView dislike = convertView.findViewById(R.id.dislike_button);
        dislike.setText(_context.getString(R.string.faq_dislike_button, faq.getUnlike()));
        if (faq.getMonUnlike() == 1) {
            dislike.setBackgroundColor(_context.getResources().getColor(R.color.colorBlackFAQ));
            dislike.setTextColor(_context.getResources().getColor(R.color.colorWhite));
            dislike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dislike_blanc, 0, 0, 0);
        } else {
            dislike.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.backgroud_faq_not_selected));
            dislike.setTextColor(_context.getResources().getColor(R.color.colorBlack));
            dislike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dislike_noir, 0, 0, 0);
        }
        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyClickListener.onMyClickListener(faq, false);
            }
        });

        txtListChild.setText(reponse);
        return convertView;
    }

    /**
     * Fixed at 1 to match getChild, which returns the whole FAQ for its group.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.faqs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.faqs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String question = ((FAQ) getGroup(groupPosition)).getQuestion();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandablelistview_header, null);
        }
        TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
        ImageView image = convertView.findViewById(R.id.image);
        // The arrow points up while the group is expanded and down while it is collapsed, and is
        // reset on every bind because header views are recycled.
        if (isExpanded) {
            image.setImageResource(R.drawable.fleche_haut);
        } else {
            image.setImageResource(R.drawable.fleche_bas);
        }
        lblListHeader.setText(question);
        return convertView;
    }

    /**
     * Ids are plain positions, so they are not stable across changes to the list.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
