/*
 * Reuses ArticleAdapter's rows for a news category. It wraps its own Listener into the base
 * listener, so row taps reach onNewsArticleAdapterItemClicked, and it sets the source text's
 * visibility after each base bind.
 */
package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.telvatro.radiolite.models.NewsArticle;

import java.util.List;

/**
 * Article rows of a news category: the rows of {@link ArticleAdapter}, with the source shown only
 * when showSource is set.
 */
public class NewsArticleAdapter extends ArticleAdapter {

    private boolean mShowSource;

    public NewsArticleAdapter(Context context, List<NewsArticle> list, final Listener listener, boolean showSource) {
        // The given listener is captured and called through the base adapter's interface, so
        // callers implement only this class's Listener.
        super(context, list, new ArticleAdapter.Listener() {
            @Override
            public void onArticleAdapterItemClicked(NewsArticle newsArticle) {
                listener.onNewsArticleAdapterItemClicked(newsArticle);
            }
        });
        mShowSource = showSource;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Set after the base bind on every row, because recycled holders keep their last
        // visibility; the choice is fixed for the adapter's life.
        holder.mSourceTV.setVisibility(mShowSource ? View.VISIBLE : View.GONE);
    }

    public interface Listener {
        void onNewsArticleAdapterItemClicked(NewsArticle newsArticle);
    }
}
