/*
 * Binds Podcast episodes to item_podcast rows. On each bind, the download icon's state is worked
 * out from DownloadHelper and CacheUtil, not stored in the adapter. A tap on the row or the play
 * icon reaches onPodcastSelected and the delete icon reaches onDeleteDownloadSelected. The
 * download icon reaches onDownloadSelected only when its row was bound in the "not yet downloaded"
 * state. notifyDataSetChanged(Podcast) redraws a single row after that episode's download state
 * changes.
 */
package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.DownloadHelper;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.player.CacheUtil;

import java.util.List;

/**
 * Episode rows of a podcast: play, description and, unless the episode cannot be downloaded, its
 * download state: a download button, a downloading mark, or a downloaded mark with delete.
 */
public class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.ViewHolder> {

    private Context mContext;
    private List<Podcast> mList;
    private Listener mListener;

    public PodcastAdapter(Context context, List<Podcast> list, Listener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    /**
     * Refreshes the row of the given episode, after its download state changed.
     */
    public void notifyDataSetChanged(Podcast podcast) {
        // indexOf matches with equals. An episode not in the list gives -1 and nothing happens,
        // and with duplicates only the first matching row is redrawn.
        int position = mList.indexOf(podcast);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_podcast, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Podcast podcast = mList.get(position);
        holder.mDescriptionTV.setText(podcast.getDescription());

        // Reset on every bind because a recycled holder may still show the delete icon of a
        // downloaded episode.
        holder.mDeleteIV.setVisibility(View.GONE);
        // Only the download button takes taps; the downloading and downloaded marks do not.
        holder.mDownloadIV.setOnClickListener(null);
        // Any non-empty value hides the download icon and ends the bind with delete hidden; null
        // or "" falls through to the download states.
        if (!TextUtils.isEmpty(podcast.getDownloadNotSupport())) {
            holder.mDownloadIV.setVisibility(View.GONE);
            return;
        }
        holder.mDownloadIV.setVisibility(View.VISIBLE);
        // The active download is checked first, so an episode being downloaded shows as
        // downloading even if a local file already exists.
        if (DownloadHelper.getInstance().isCurrentlyDownloading(podcast)) {
            holder.mDownloadIV.setImageResource(R.drawable.ic_list_downloading);
        } else if (CacheUtil.getPodcastLocalSourceIfExists(mContext, podcast) != null) {
            holder.mDownloadIV.setImageResource(R.drawable.ic_list_downloaded);
            holder.mDeleteIV.setVisibility(View.VISIBLE);
        } else {
            holder.mDownloadIV.setImageResource(R.drawable.ic_list_download);
            // The holder becomes the icon's listener only in this state, and its onClick tells the
            // icons apart by comparing views.
            holder.mDownloadIV.setOnClickListener(holder);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mDescriptionTV;
        private ImageView mDownloadIV;
        private ImageView mDeleteIV;

        ViewHolder(View itemView) {
            super(itemView);
            mDescriptionTV = itemView.findViewById(R.id.podcast_item_tv_description);
            mDownloadIV = itemView.findViewById(R.id.podcast_item_iv_download);
            mDeleteIV = itemView.findViewById(R.id.podcast_item_iv_delete);
            // The row, play and delete listeners are set once here; the download listener is set
            // or cleared on each bind.
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.podcast_item_iv_play).setOnClickListener(this);
            mDeleteIV.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Podcast podcast = mList.get(position);
            // This branch can only be reached for a row bound in the download state, since the
            // other states clear the icon's listener.
            if (view == mDownloadIV) {
                mListener.onDownloadSelected(podcast);
            } else if (view == mDeleteIV) {
                mListener.onDeleteDownloadSelected(podcast);
            } else {
                mListener.onPodcastSelected(podcast);
            }
        }
    }

    public interface Listener {
        void onPodcastSelected(Podcast podcast);

        void onDownloadSelected(Podcast podcast);

        void onDeleteDownloadSelected(Podcast podcast);
    }
}
