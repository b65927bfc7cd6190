/*
 * Shows SecondaryTab items as clickable cells and keeps one selected index that decides which cell
 * gets the highlight colors. The constructor picks the first non-button tab as the starting
 * selection, and binding compares each position with that index. A tap on a non-button tab moves
 * the index, rebinds every cell and then reports the tab. A tap on a button tab only reports it
 * and leaves the selection alone.
 */
package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.SecondaryTab;

import java.util.List;

/**
 * Horizontal strip of tabs at the top of the home pages. A button tab shows its icon and reports
 * taps; the other tabs are selectable, and the selected one is highlighted. The first selectable
 * tab starts selected.
 */
public class SecondaryTabAdapter extends RecyclerView.Adapter<SecondaryTabAdapter.ViewHolder> {

    private Context mContext;
    private List<SecondaryTab> mList;
    private Listener mListener;
    /**
     * -1 means no cell is highlighted, which stays so when the list is empty or holds only button
     * tabs. For example [button, Language, Category] starts at 1.
     */
    private int mSelectedPosition = -1;

    public SecondaryTabAdapter(Context context, List<SecondaryTab> list, Listener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isButton()) {
                mSelectedPosition = i;
                break;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_secondary_tab, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SecondaryTab tab = mList.get(position);
        holder.mNameTV.setText(tab.getName());

        // Language and category tabs carry no icon (-1 or 0).
        if (tab.getIcon() > 0) {
            holder.mIconIV.setImageResource(tab.getIcon());
            holder.mIconIV.setVisibility(View.VISIBLE);
        } else {
            holder.mIconIV.setVisibility(View.GONE);
        }

        // Both colors are set for every bind, selected or not, because a recycled holder keeps the
        // colors of the cell it showed before.
        boolean selected = position == mSelectedPosition;
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,
                selected ? R.color.list_tab_selected_bg : R.color.list_tab_bg));
        holder.mNameTV.setTextColor(ContextCompat.getColor(mContext,
                selected ? R.color.list_tab_selected_text : R.color.list_tab_text));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mIconIV;
        private TextView mNameTV;

        ViewHolder(View itemView) {
            super(itemView);
            mIconIV = itemView.findViewById(R.id.secondary_tab_iv);
            mNameTV = itemView.findViewById(R.id.secondary_tab_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION comes back for a removed item or while a data change waits for the next
            // layout, so such a tap is ignored rather than used as a list index.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            SecondaryTab tab = mList.get(position);
            if (tab.isButton()) {
                mListener.onSecTabButtonClicked(tab);
                return;
            }
            // Every cell is rebound because both the old and the new selected cell change color. A
            // tap on the tab that is already selected still rebinds and reports it again.
            mSelectedPosition = position;
            notifyDataSetChanged();
            mListener.onSecTabSelected(tab);
        }
    }

    public interface Listener {
        void onSecTabButtonClicked(SecondaryTab tab);

        void onSecTabSelected(SecondaryTab tab);
    }
}
