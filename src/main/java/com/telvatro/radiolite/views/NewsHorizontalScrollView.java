/*
 * Builds a news page row from the shared horizontal-scroll layout and fills its horizontal
 * RecyclerView with an inner adapter over the given sources. With a category, the header shows its
 * display name and description and hides "see all". With a null category, the whole header is
 * hidden. Each cell shows a source's name and a Glide-loaded image, and a tap reports that source
 * with the isVideo flag given at construction, so one Listener can tell the two kinds of row
 * apart. The adapter and holders read the list, flag and listener straight from this view's
 * fields.
 */
package com.telvatro.radiolite.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.NewsSource;

import java.util.List;

/**
 * A news page row of papers or live TV sources: a header from the category (none when the
 * category is null) over a horizontal list of the sources.
 */
public class NewsHorizontalScrollView extends LinearLayout {

    /**
     * The adapter reads this list directly for its count, binding and taps; nothing here notifies
     * it of later changes to the list.
     */
    private List<NewsSource> mList;
    /**
     * Set once per row and sent with every tap, so all sources of one row are reported with the
     * same flag.
     */
    private boolean mIsVideo;
    private Listener mListener;

    public NewsHorizontalScrollView(Context context, Category category, List<NewsSource> list,
                                    boolean isVideo, Listener listener) {
        super(context);
        mList = list;
        mIsVideo = isVideo;
        mListener = listener;
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_horizontal_scroll, this);

        // Hiding horizontal_ll_header removes title, subtitle and "see all" together, leaving only
        // the list.
        if (category == null) {
            findViewById(R.id.horizontal_ll_header).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.horizontal_tv_title)).setText(category.getDisplay());
            TextView subtitle = findViewById(R.id.horizontal_tv_subtitle);
            subtitle.setText(category.getDescription());
            subtitle.setVisibility(View.VISIBLE);
            // "See all" is hidden because this row's Listener has no callback for it.
            findViewById(R.id.horizontal_tv_see_all).setVisibility(View.GONE);
        }

        RecyclerView recyclerView = findViewById(R.id.horizontal_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new SourceAdapter());
    }

    /**
     * Image and name cells of the sources, in the same cell layout as the station rows.
     */
    private class SourceAdapter extends RecyclerView.Adapter<SourceViewHolder> {

        @NonNull
        @Override
        public SourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reuses the station cell layout; with attachToRoot false the RecyclerView itself adds
            // the cell to the list.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_selectable, parent, false);
            return new SourceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SourceViewHolder holder, int position) {
            NewsSource source = mList.get(position);
            holder.mNameTV.setText(source.getName());
            // Glide ties the load to this view's context, and DiskCacheStrategy.DATA keeps the
            // fetched image data on disk rather than the resized result.
            Glide.with(getContext())
                    .load(source.getImageURL())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(holder.mImageIV);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    private class SourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageIV;
        private TextView mNameTV;

        SourceViewHolder(View itemView) {
            super(itemView);
            mImageIV = itemView.findViewById(R.id.selectable_iv);
            mNameTV = itemView.findViewById(R.id.selectable_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION comes back while the holder has no valid place in the adapter; such a
            // tap is dropped instead of indexing the list with -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mListener.onHorizontalViewItemSelected(mList.get(position), mIsVideo);
        }
    }

    public interface Listener {
        void onHorizontalViewItemSelected(NewsSource source, boolean isVideo);
    }
}
