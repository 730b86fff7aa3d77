/*
 * Binds each row item's two drawable ids to a gallery row layout and forwards taps to the hosting
 * context. The context passed in must implement ImageClickListener, because each tap casts it. A
 * tap reports the row's current adapter position together with 0 for the left image or 1 for the
 * right one.
 */
package com.renlavex.huskydogwallpapers.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlavex.huskydogwallpapers.R;
import com.renlavex.huskydogwallpapers.screens.ImageClickListener;

import java.util.List;

/**
 * Gallery rows of two images. A tap reports the row and the side (0 left, 1 right) to the
 * activity, which must implement ImageClickListener.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private final Context context;
    /**
     * Rows in display order, held as passed in.
     */
    private final List<ImageItem> list;

    public ImageAdapter(Context context, List<ImageItem> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ImageItem item = list.get(position);
        holder.imgLeft.setImageResource(item.getLeftImgSRC());
        holder.imgRight.setImageResource(item.getRightImgSRC());
        // Listeners are set on every bind because recycled holders show other rows. The position
        // is read when the tap happens, not captured at bind time.
        holder.imgLeft.setOnClickListener(v -> onImageClick(holder, 0));
        holder.imgRight.setOnClickListener(v -> onImageClick(holder, 1));
    }

    private void onImageClick(ViewHolder holder, int side) {
        ((ImageClickListener) context).imageClickListener(holder.getBindingAdapterPosition(), side);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgLeft;
        final ImageView imgRight;

        ViewHolder(View view) {
            super(view);
            // Looked up once per holder and reused on every bind.
            imgLeft = view.findViewById(R.id.imgLeft);
            imgRight = view.findViewById(R.id.imgRight);
        }
    }
}
