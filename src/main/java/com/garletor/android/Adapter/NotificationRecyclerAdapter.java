/*
 * Shows notification texts in a list and styles each row by its status string. "payment", "gift"
 * and "timeout" each get their own gradient background and vector icon. The context passed to the
 * constructor is kept only to load those icons.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.garletor.android.Entities.NotificationTable;
import com.garletor.android.R;

import java.util.List;

public class NotificationRecyclerAdapter extends RecyclerView.Adapter<NotificationRecyclerAdapter.ViewHolder>{
    /**
     * The list is shared with the caller and indexed directly by position, so the caller must
     * notify the adapter after changing it.
     */
    public List<NotificationTable> notifications;
    public Context context;

    public NotificationRecyclerAdapter(List<NotificationTable> notificationTables, Context context) {
        notifications = notificationTables;
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public ImageView icon;
        public RelativeLayout mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            mainLayout = itemView.findViewById(R.id.main_layout);

        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(notifications.get(position).text);

        // Any other status sets neither background nor icon, so the row's views keep whatever they
        // already show.
        if (notifications.get(position).status.equals("payment")) {
            holder.mainLayout.setBackgroundResource(R.drawable.genre_gradient_blue);
            // VectorDrawableCompat inflates the vector icon through the support library, so it
            // also works on versions without native vector drawables.
            holder.icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.yek_crown_icon, null));
        } else if (notifications.get(position).status.equals("gift")) {
            holder.mainLayout.setBackgroundResource(R.drawable.genre_gradient_orange);
            holder.icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.yek_star_icon, null));
        } else if (notifications.get(position).status.equals("timeout")) {
            holder.mainLayout.setBackgroundResource(R.drawable.genre_gradient_red);
            holder.icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.yek_schedule_icon, null));
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated from the parent's context without attaching; RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new ViewHolder(view);
    }
}
