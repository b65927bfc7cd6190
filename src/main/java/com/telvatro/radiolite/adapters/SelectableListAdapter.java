/*
 * Binds a list of any Selectable subtype to cells showing a name and a remotely loaded image, and
 * reports the tapped item through Listener. The notifyDataSetChanged overload swaps the list
 * reference and redraws every cell. Clicks read the item from whichever list is current at tap
 * time.
 */
package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.Selectable;

import java.util.List;

/**
 * Image and name cells of stations or podcasts, for the grid screens and the home page rows.
 */
public class SelectableListAdapter extends RecyclerView.Adapter<SelectableListAdapter.ViewHolder> {

    private Context mContext;
    private List<? extends Selectable> mList;
    private Listener mListener;

    public SelectableListAdapter(Context context, List<? extends Selectable> list, Listener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    /**
     * Replaces the shown list.
     */
    public void notifyDataSetChanged(List<? extends Selectable> list) {
        // Only the reference is kept, so later changes to the passed list show only after another
        // notify call.
        mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_selectable, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Selectable selectable = mList.get(position);
        holder.mNameTV.setText(selectable.getName());
        // DiskCacheStrategy.DATA caches the downloaded image data itself, not the resized result.
        // Loading into the ImageView also replaces any earlier request for a recycled cell, so an
        // old image does not land in a reused row.
        Glide.with(mContext)
                .load(selectable.getImageURL())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(holder.mImageIV);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageIV;
        private TextView mNameTV;

        ViewHolder(View itemView) {
            super(itemView);
            mImageIV = itemView.findViewById(R.id.selectable_iv);
            mNameTV = itemView.findViewById(R.id.selectable_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A tap on a cell that is being removed or waiting for a rebind has no index and is
            // dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mListener.onSelectableListItemSelected(mList.get(position));
        }
    }

    public interface Listener {
        void onSelectableListItemSelected(Selectable selectable);
    }
}
