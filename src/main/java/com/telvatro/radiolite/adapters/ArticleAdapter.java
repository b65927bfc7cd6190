/*
 * RecyclerView adapter that binds NewsArticle items to item_article rows and forwards a tap on a
 * row to its Listener with that row's article. The list is kept by reference and can be swapped as
 * a whole with notifyDataSetChanged(List), which redraws every row. Images are loaded with Glide,
 * and NewsArticleAdapter reuses the binding and reads the package-visible source view.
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
import com.telvatro.radiolite.models.NewsArticle;

import java.util.List;

/**
 * Article rows of the articles tab: image, title and source.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, not copied. getItemCount reads its size, so the list must not be null.
     */
    private List<NewsArticle> mList;
    private Listener mListener;

    public ArticleAdapter(Context context, List<NewsArticle> list, Listener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    /**
     * Replaces the shown articles.
     */
    public void notifyDataSetChanged(List<NewsArticle> list) {
        // The list is swapped and every row is redrawn, with no per-item change events.
        mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_article, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NewsArticle article = mList.get(position);
        holder.mTitleTV.setText(article.getTitle());
        holder.mSourceTV.setText(article.getSource());
        // DiskCacheStrategy.DATA keeps the fetched image data on disk. Loading into the view
        // replaces any earlier request on a recycled row.
        Glide.with(mContext)
                .load(article.getImageURL())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(holder.mImageIV);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageIV;
        private TextView mTitleTV;
        /**
         * Not private, so the subclass can change its visibility after the base bind.
         */
        TextView mSourceTV;

        ViewHolder(View itemView) {
            super(itemView);
            mImageIV = itemView.findViewById(R.id.article_item_iv);
            mTitleTV = itemView.findViewById(R.id.article_item_tv_title);
            mSourceTV = itemView.findViewById(R.id.article_item_tv_source);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A holder whose row is being removed or laid out has no position; such taps are
            // dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The article is looked up in the current list at tap time, so a swapped list is
            // respected.
            mListener.onArticleAdapterItemClicked(mList.get(position));
        }
    }

    public interface Listener {
        void onArticleAdapterItemClicked(NewsArticle newsArticle);
    }
}
