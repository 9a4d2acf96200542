/*
 * Binds a list of DownloadTable rows to recycled list items, each showing either a "downloading"
 * layout (status badge, progress, size, speed, retry/pause button) or a "downloaded" layout (title
 * and a more button), chosen by the row's status code. Every tap is forwarded by position to an
 * optional MyDownloadListListener. The more button gets a MoreButtonClickListener, which opens a
 * popup handled by MenuItemClickListener. Those helpers read this adapter's public context, items
 * and listener fields. The context is held weakly and dereferenced during construction and
 * binding, so it must still be alive then.
 */
package com.garletor.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.garletor.android.Entities.DownloadTable;
import com.garletor.android.Interfaces.MyDownloadListListener;
import com.garletor.android.R;

import java.lang.ref.WeakReference;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Reads each row by index on every bind and in every click handler. The list is not copied, so
 * changes to it need the usual RecyclerView notify calls.
 */
public class DownloadRecyclerAdapter extends RecyclerView.Adapter<DownloadRecyclerAdapter.ViewHolder> {

    /**
     * Weak so the adapter and its menu and copy helpers do not keep the screen alive. Binding
     * calls get() without a null check for icons and colours.
     */
    public WeakReference<Context> contextRef;
    public List<DownloadTable> items;
    public LayoutInflater inflater;
    /**
     * May be null; every click handler checks it before calling.
     */
    public MyDownloadListListener listener;


    public DownloadRecyclerAdapter(WeakReference<Context> contextRef, List<DownloadTable> items,MyDownloadListListener listener) {
        this.contextRef = contextRef;
        this.items = items;
        this.listener = listener;
        // Built once from the context as it is at construction time and reused by every
        // onCreateViewHolder call.
        inflater = LayoutInflater.from(this.contextRef.get());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up all child views once per inflated item. The two layouts each have their own title,
     * subtitle and quality views, which is why those fields come in pairs.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public AutofitTextView title, subtitle,title2,subtitle2;
        public TextView status_txt, quality_txt,quality_txt2;
        public ImageView retry_btn, cancel_btn, more_btn,play_icon;
        public TextView percent_txt, size_txt, speed_txt;
        public ImageView clicker;
        public RoundCornerProgressBar progressBar;
        public RelativeLayout downloaded_layout,downloadinglayout;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            status_txt = itemView.findViewById(R.id.status_txt);
            progressBar=itemView.findViewById(R.id.progress);
            quality_txt = itemView.findViewById(R.id.quality_txt);
            speed_txt = itemView.findViewById(R.id.speed_txt);
            size_txt = itemView.findViewById(R.id.size_txt);
            retry_btn = itemView.findViewById(R.id.retry_btn);
            cancel_btn = itemView.findViewById(R.id.cancel_btn);
            percent_txt = itemView.findViewById(R.id.percent_txt);
            clicker=itemView.findViewById(R.id.clicker);

            downloaded_layout=itemView.findViewById(R.id.downloaded_layout);
            downloadinglayout=itemView.findViewById(R.id.downloading_layout);
            more_btn=itemView.findViewById(R.id.more_btn);
            title2 = itemView.findViewById(R.id.title2);
            subtitle2 = itemView.findViewById(R.id.subtitle2);
            quality_txt2 = itemView.findViewById(R.id.quality_txt2);
            play_icon = itemView.findViewById(R.id.play_icon);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Both layouts are filled on every bind because the status switch decides which one is
        // visible.
        holder.title.setText(items.get(position).title);
        holder.title2.setText(items.get(position).title);

        // For "tv" rows a season of 2 and an episode of 5 give "Season 2, Episode 5". Other types
        // hide both subtitles.
        if (items.get(position).post_type.equals("tv")) {
            holder.subtitle.setText("Season " + items.get(position).season + ", Episode " + items.get(position).episode);
            holder.subtitle2.setText("Season " + items.get(position).season + ", Episode " + items.get(position).episode);
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle2.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
            holder.subtitle2.setVisibility(View.GONE);
        }

        // An empty quality uses INVISIBLE rather than GONE, so the badge keeps its space in the
        // layout.
        if (items.get(position).quality.equals("")) {
            holder.quality_txt.setVisibility(View.INVISIBLE);
            holder.quality_txt2.setVisibility(View.INVISIBLE);
        } else {
            holder.quality_txt.setVisibility(View.VISIBLE);
            holder.quality_txt2.setVisibility(View.VISIBLE);
            holder.quality_txt.setText(items.get(position).quality);
            holder.quality_txt2.setText(items.get(position).quality);
        }

        // Holders are recycled, so every handled status sets both layout visibilities again. A
        // status outside 1 to 6 matches no case and leaves whatever the previous row set.
        switch (items.get(position).status) {
            // Status 1 shows the downloading layout with no badge and no action button.
            case 1:
                holder.downloadinglayout.setVisibility(View.VISIBLE);
                holder.downloaded_layout.setVisibility(View.GONE);

                holder.status_txt.setVisibility(View.INVISIBLE);
                holder.retry_btn.setVisibility(View.INVISIBLE);
                break;

            case 2:  //downloading
                holder.downloadinglayout.setVisibility(View.VISIBLE);
                holder.downloaded_layout.setVisibility(View.GONE);
                holder.status_txt.setText("در حال دانلود");
                holder.status_txt.setVisibility(View.VISIBLE);
                holder.status_txt.setBackgroundResource(R.drawable.downloading_bg);
                holder.retry_btn.setVisibility(View.VISIBLE);
                // Statuses 2 and 4 show a grey pause icon. The retry handler below sends these
                // statuses to onRedBtnClick.
                holder.retry_btn.setImageDrawable(VectorDrawableCompat.create(
                        contextRef.get().getResources(), R.drawable.yek_pause_simple_icon, null));

                holder.retry_btn.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.grey_500));
                break;

            case 3:
                //canceled
                holder.downloadinglayout.setVisibility(View.VISIBLE);
                holder.downloaded_layout.setVisibility(View.GONE);

                holder.status_txt.setText("متوقف شده");
                holder.status_txt.setVisibility(View.VISIBLE);
                holder.status_txt.setBackgroundResource(R.drawable.canceled_bg);
                holder.retry_btn.setVisibility(View.VISIBLE);
                // Status 3 shows a blue retry icon, and a tap on it goes to onBlueBtnClick.
                holder.retry_btn.setImageDrawable(VectorDrawableCompat.create(
                        contextRef.get().getResources(), R.drawable.yek_retry_icon, null));

                holder.retry_btn.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.blue_400));
                break;
            case 4:
                //status, retrying
                holder.downloadinglayout.setVisibility(View.VISIBLE);
                holder.downloaded_layout.setVisibility(View.GONE);

                holder.status_txt.setText("در حال تلاش مجدد");
                holder.status_txt.setVisibility(View.VISIBLE);
                holder.status_txt.setBackgroundResource(R.drawable.canceled_bg);
                holder.retry_btn.setVisibility(View.VISIBLE);
                holder.retry_btn.setImageDrawable(VectorDrawableCompat.create(
                        contextRef.get().getResources(), R.drawable.yek_pause_simple_icon, null));

                holder.retry_btn.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.grey_500));
                break;
            case 5:
                //status pending
                holder.downloadinglayout.setVisibility(View.VISIBLE);
                holder.downloaded_layout.setVisibility(View.GONE);

                holder.status_txt.setText("در صف دانلود");
                holder.status_txt.setVisibility(View.VISIBLE);
                holder.status_txt.setBackgroundResource(R.drawable.pending_bg);
                // Pending rows hide the action button, so no tap on it is possible.
                holder.retry_btn.setVisibility(View.INVISIBLE);
                break;
            case 6: // completed
                holder.downloadinglayout.setVisibility(View.GONE);
                holder.downloaded_layout.setVisibility(View.VISIBLE);
                // The menu listener captures the adapter, the holder and this bind's position, and
                // the popup and copy helpers later use that position to index items.
                holder.more_btn.setOnClickListener(new MoreButtonClickListener(this,holder,position));
                holder.downloaded_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onShowFileBtnClick(position);
                    }
                });
                break;
        }
        // The clicker view sends a tap on the row itself to onSelfClick in every status.
        holder.clicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSelfClick(position);
            }
        });

        holder.retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the status at tap time. Statuses 2 and 4 (pause icon) go to
                    // onRedBtnClick; every other status, such as 3 (retry icon), goes to
                    // onBlueBtnClick.
                    if (items.get(position).status == 2 || items.get(position).status == 4) {
                        listener.onRedBtnClick(position);
                    }else {
                        listener.onBlueBtnClick(position);
                    }
                }

            }
        });

        holder.cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onGrayBtnClick(position);

            }
        });

        // The progress bar takes the raw percent value, cast to float.
        holder.progressBar.setProgress((float) items.get(position).percent);

        // Shortens the percent text to at most four characters. A value whose text is "45.678"
        // becomes "45.6%", while "7.5" stays whole and becomes "7.5%".
        try {
            String tmp = items.get(position).percent + "";
            String percent = "";
            if (tmp.length() > 3)
                percent = tmp.substring(0, 4) + "%";
            else
                percent = tmp + "%";

            // A result of just "%" (nothing before it) is not shown, and the old text stays.
            if (percent.length() > 1)
                holder.percent_txt.setText(percent);

            // Shows the downloaded and total sizes joined by a slash, with both values used as
            // they are stored.
            holder.size_txt.setText(items.get(position).dled_size + "/" + items.get(position).file_size);
            holder.speed_txt.setText(items.get(position).dl_speed);

        } catch (Exception e) {
            // A failure while formatting is only printed, and any text not yet set keeps the
            // recycled holder's old value.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the parent for layout params but passes false so that RecyclerView attaches the
        // view itself.
        View view = inflater.inflate(R.layout.download_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


}
