/*
 * Adapter for recorded files. Each row shows the recording's name and has play and delete
 * controls, and taps go to LocalSourceInterface: delete reports the row's position, while the row
 * and the play icon report the recording. The recording set by setNowPlaying is styled by
 * comparing object identity, and each change redraws every row. The list is kept by reference and
 * exposed through getLocalSources, so the owner can edit it and then notify the adapter.
 */
package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.RadioRecord;

import java.util.List;

/**
 * Rows of recorded files: play, name and delete. The recording set by setNowPlaying is marked.
 */
public class LocalSourceAdapter extends RecyclerView.Adapter<LocalSourceAdapter.ViewHolder> {

    private List<RadioRecord> mList;
    private Context mContext;
    private LocalSourceInterface mListener;
    /**
     * Null means no row is marked. It is compared by reference, not with equals.
     */
    private RadioRecord mNowPlaying;

    public LocalSourceAdapter(List<RadioRecord> list, Context context, LocalSourceInterface listener) {
        mList = list;
        mContext = context;
        mListener = listener;
    }

    /**
     * The list shown; the screen removes deleted recordings from it.
     */
    public List<RadioRecord> getLocalSources() {
        // Returned by reference, so removals made by the caller show after the next notify call.
        return mList;
    }

    public void setNowPlaying(RadioRecord radioRecord) {
        mNowPlaying = radioRecord;
        // Every row is redrawn because the position of the previously marked row is not kept.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_local_source, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RadioRecord radioRecord = mList.get(position);
        holder.mNameTV.setText(radioRecord.getName());

        // Reference equality: an equal but distinct RadioRecord object is not marked.
        boolean nowPlaying = radioRecord == mNowPlaying;
        // Both color and typeface are set in each case because a recycled holder keeps the style
        // of its previous row.
        holder.mNameTV.setTextColor(ContextCompat.getColor(mContext,
                nowPlaying ? R.color.list_now_playing_text : R.color.list_title_text));
        holder.mNameTV.setTypeface(null, nowPlaying ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mNameTV;
        private View mDeleteView;

        ViewHolder(View itemView) {
            super(itemView);
            mNameTV = itemView.findViewById(R.id.local_source_tv_name);
            mDeleteView = itemView.findViewById(R.id.local_source_iv_delete);
            itemView.setOnClickListener(this);
            // The row and the play icon share one handler, so both start playback.
            itemView.findViewById(R.id.local_source_iv_play).setOnClickListener(this);
            mDeleteView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (view == mDeleteView) {
                // Only the position is passed; the listener resolves and removes the record
                // itself, which is why getLocalSources exposes the list.
                mListener.onLocalSourceDeleteSelected(position);
            } else {
                // Reached for the row itself and for the play icon.
                mListener.onLocalSourcePlaySelected(mList.get(position));
            }
        }
    }

    public interface LocalSourceInterface {
        void onLocalSourcePlaySelected(RadioRecord radioRecord);

        void onLocalSourceDeleteSelected(int position);
    }
}
