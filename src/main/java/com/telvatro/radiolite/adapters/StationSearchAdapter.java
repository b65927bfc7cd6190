/*
 * Shows search results as rows of image and name, in one of two modes fixed at construction. In
 * normal mode a tap is forwarded to the Listener. In favorite selection mode each row asks
 * RadioManager for the station's favorite state when bound, and a tap flips that state in
 * RadioManager and rebinds just that row so the icon shows the new state. updateList swaps in a
 * new result list and redraws all rows.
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
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;

import java.util.List;

/**
 * Rows of search results: image and name. In favorite selection mode the items are stations, each
 * row shows whether it is a favorite, and a tap toggles it instead of reporting the item.
 */
public class StationSearchAdapter extends RecyclerView.Adapter<StationSearchAdapter.ViewHolder> {

    private Context mContext;
    private List<? extends Selectable> mList;
    private Listener mListener;
    /**
     * When true, every item of any list given to this adapter must be a Station, since both
     * binding and tapping cast to it.
     */
    private boolean mIsFavoriteSelection;

    public StationSearchAdapter(Context context, List<? extends Selectable> list, Listener listener,
                                boolean isFavoriteSelection) {
        mContext = context;
        mList = list;
        mListener = listener;
        mIsFavoriteSelection = isFavoriteSelection;
    }

    /**
     * Replaces the shown list with the current search results.
     */
    public void updateList(List<? extends Selectable> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Selectable selectable = mList.get(position);
        holder.mNameTV.setText(selectable.getName());
        Glide.with(mContext)
                .load(selectable.getImageURL())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(holder.mImageIV);

        // Visibility is set in both branches, so the row does not depend on the icon's default
        // visibility in the layout.
        if (mIsFavoriteSelection) {
            boolean favorite = RadioManager.getInstance().isRadioSetAsFavorite(mContext, (Station) selectable);
            holder.mFavoriteIV.setImageResource(
                    favorite ? R.drawable.ic_list_favorite_on : R.drawable.ic_list_favorite_off);
            holder.mFavoriteIV.setVisibility(View.VISIBLE);
        } else {
            holder.mFavoriteIV.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageIV;
        private TextView mNameTV;
        private ImageView mFavoriteIV;

        ViewHolder(View itemView) {
            super(itemView);
            mImageIV = itemView.findViewById(R.id.search_item_iv);
            mNameTV = itemView.findViewById(R.id.search_item_tv);
            mFavoriteIV = itemView.findViewById(R.id.search_item_iv_favorite);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Positions are resolved at tap time, so a row tapped while a change from updateList
            // waits for layout is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Selectable selectable = mList.get(position);
            if (mIsFavoriteSelection) {
                Station station = (Station) selectable;
                RadioManager radioManager = RadioManager.getInstance();
                // The new value is the negation of the stored one, so two taps bring a station
                // back to where it started. For example, a favorite becomes a non-favorite and
                // shows ic_list_favorite_off after the rebind.
                radioManager.setRadioAsFavorite(mContext, station,
                        !radioManager.isRadioSetAsFavorite(mContext, station));
                // Only this row is rebound, and it reads the state back from RadioManager rather
                // than from a local flag.
                notifyItemChanged(position);
            } else {
                mListener.onSearchItemClicked(selectable);
            }
        }
    }

    public interface Listener {
        void onSearchItemClicked(Selectable selectable);
    }
}
