/*
 * Shows comments in a RecyclerView, each in a row inflated from comment_list_item. A row holds the
 * commenter's name as plain text and the comment body rendered from HTML. The list passed to the
 * constructor is used directly as the data, so its size is the row count.
 */
package com.garletor.android.Adapter;

import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Entities.CommentsTable;
import com.garletor.android.R;

import java.util.List;

public class CommentsRecylcerAdapter extends RecyclerView.Adapter<CommentsRecylcerAdapter.ViewHolder> {

    public List<CommentsTable> comments;

    public CommentsRecylcerAdapter(List<CommentsTable> commentsTables) {
        comments = commentsTables;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The name is set as it is, with no HTML parsing.
        holder.title.setText(comments.get(position).name);

        // The two-argument Html.fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24
        // (Nougat); older devices fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.comment.setText(Html.fromHtml(comments.get(position).comment , Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.comment.setText(Html.fromHtml(comments.get(position).comment));
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_item, parent, false);
        return new ViewHolder(view);
    }

    public  static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title , comment;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            comment = itemView.findViewById(R.id.comment);
        }
    }

}
