/*
 * Shows each I18nRegion as a RecyclerView row with its code (snippet gl) and its name, and passes
 * a tapped row's region to the fragment's interaction listener. Rows are inflated from
 * yregion_fragment_item. getSectionName supplies the fast-scroll bubble text from the region name.
 * The adapter keeps the list it is given by reference.
 */
package com.ixrovel.music.ytube.region;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ggmxp.media.videoplayer.R;
import com.google.api.services.youtube.model.I18nRegion;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class RegionRecyclerViewAdapter extends RecyclerView.Adapter<RegionRecyclerViewAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private final List< I18nRegion> mValues;
    private final YTubeRegionItemFragment.OnListFragmentInteractionListener mListener;

    public RegionRecyclerViewAdapter(List< I18nRegion> items, YTubeRegionItemFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public RegionRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.yregion_fragment_item, parent, false);
        return new RegionRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RegionRecyclerViewAdapter.ViewHolder holder, int position) {
        // The holder keeps its bound region. The click listener reads holder.mItem when tapped, so
        // it reports whatever region the recycled holder was last bound to.
        holder.mItem = mValues.get(position);
        holder.mIdView.setText(mValues.get(position).getSnippet().getGl());
        holder.mContentView.setText(mValues.get(position).getSnippet().getName());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap is ignored.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onRegionListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
        public int getItemCount() {
            return mValues.size();
        }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // The bubble shows the first character of the name, so a name starting with S gives "S". A
        // null name yields null.
        String name=mValues.get(position).getSnippet().getName();
        return name!=null?name.substring(0,1):null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mIdView;
            public final TextView mContentView;
            public I18nRegion mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                // item_number receives the region code and content receives the region name in
                // onBindViewHolder.
                mIdView = (TextView) view.findViewById(R.id.item_number);
                mContentView = (TextView) view.findViewById(R.id.content);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mContentView.getText() + "'";
            }
        }
}
