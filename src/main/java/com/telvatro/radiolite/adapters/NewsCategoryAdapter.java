/*
 * Binds Category items to item_news_category cells whose root view is the text itself, showing
 * each category's display name. A tap passes that cell's Category to the Listener.
 * notifyDataSetChanged(List) swaps the whole list and redraws every cell.
 */
package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.Category;

import java.util.List;

/**
 * Grid cells with the display names of news categories.
 */
public class NewsCategoryAdapter extends RecyclerView.Adapter<NewsCategoryAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Kept by reference and replaced as a whole; it must not be null, since getItemCount reads its
     * size.
     */
    private List<Category> mList;
    private Listener mListener;

    public NewsCategoryAdapter(Context context, List<Category> list, Listener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    /**
     * Replaces the shown categories, when the language tab changes.
     */
    public void notifyDataSetChanged(List<Category> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_news_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the display name is shown; the listener receives the full Category.
        holder.mNameTV.setText(mList.get(position).getDisplay());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mNameTV;

        ViewHolder(View itemView) {
            super(itemView);
            // The layout's root view is cast directly, so item_news_category must have a TextView
            // as its root or creation fails with a ClassCastException.
            mNameTV = (TextView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A holder being removed or laid out has no position; such taps are dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mListener.onNewsCategorySelected(mList.get(position));
        }
    }

    public interface Listener {
        void onNewsCategorySelected(Category category);
    }
}
