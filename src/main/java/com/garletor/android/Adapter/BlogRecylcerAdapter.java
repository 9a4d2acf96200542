/*
 * Binds a list of blog posts to rows of a RecyclerView. Each row shows the post's HTML-decoded
 * title, its date turned into a Persian calendar string, and a cover image loaded through Glide.
 * The constructor sets up one Glide RequestManager whose default options put a cover placeholder
 * into each load, and onBindViewHolder reuses it for every row. onCreateViewHolder inflates
 * blog_list_item, and the nested ViewHolder looks up the title, date and image views once per row
 * view.
 */
package com.garletor.android.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.garletor.android.Entities.BlogTable;
import com.garletor.android.R;
import com.garletor.android.helper.func;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class BlogRecylcerAdapter extends RecyclerView.Adapter<BlogRecylcerAdapter.ViewHolder> {

    public List<BlogTable> blogs;
    public RequestManager requestManager;

    /**
     * The context is read from the weak reference only here, to create the RequestManager that
     * gives the cover placeholder to all later loads.
     */
    public BlogRecylcerAdapter(List<BlogTable> blogList, WeakReference<Context> ctx) {
        blogs = blogList;

        requestManager = Glide.with(ctx.get()).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.cover_place_holder));
    }

    @Override
    public int getItemCount() {
        return blogs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.title.setText(Html.fromHtml(blogs.get(position).title));


        Date d = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // modified_gmt is in GMT
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        try {

            // The stored date has a T between date and time, so it is replaced with a space to fit
            // the pattern: 2021-03-04T10:15:00 becomes 2021-03-04 10:15:00, read as GMT.
            date = simpleDateFormat.parse(blogs.get(position).date.replace("T", " "));

            PersianDate pdate = new PersianDate(date);
            PersianDateFormat pdformater1 = new PersianDateFormat("j F y");
            // The formatted Persian date passes through func.FarsiNum before it is shown.
            holder.date.setText(func.FarsiNum(pdformater1.format(pdate)));


    } catch (ParseException ex) {

        // If parsing fails, the stack trace is printed and the date view is not set for this row.
        ex.printStackTrace();
    }

        // An empty image string skips loading and clears what a recycled row had before, leaving
        // the placeholder.
        if (!blogs.get(position).image.equals("")){
            requestManager.load(blogs.get(position).image).into(holder.image);
        } else {
            requestManager.clear(holder.image);
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_list_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title , date;
        public RoundedImageView image;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            image = itemView.findViewById(R.id.image);
        }
    }
}
