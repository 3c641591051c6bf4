/*
 * Shows photo paths as fixed-size thumbnails loaded with Glide from HOST plus each path. It
 * forwards taps to one optional listener together with both the adapter and the layout position of
 * the tapped item.
 */
package com.cymezo.IDPhotoVerify.recyclerview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The made ID photos (paths on https://backend.example/) as a row of pictures; a tap reports the
 * photo and its position.
 */
public class UrlAdapter extends RecyclerView.Adapter<UrlAdapter.Holder> {
    private static final String HOST = "http://backend.example/";

    public interface OnItemClickListener {
        void onItemClick(String url, int position, int layoutPosition);
    }

    private final Context context;
    private final List<String> urls;
    private OnItemClickListener listener;

    public UrlAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        ImageView image = new ImageView(context);
        // The size is 150×210 dp converted to pixels; for example, a density of 3 gives 450×630
        // px.
        image.setLayoutParams(new RecyclerView.LayoutParams((int) (150 * density), (int) (210 * density)));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final String url = urls.get(position);
        Glide.with(context).load(HOST + url).into(holder.image);
        // The listener is read at tap time, so one set after binding still gets taps, and with
        // none set taps do nothing.
        holder.image.setOnClickListener(v -> {
            if (listener != null) {
                // The adapter position can be -1 (NO_POSITION) while the item is being removed;
                // the layout position is passed alongside.
                listener.onItemClick(url, holder.getAdapterPosition(), holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return urls == null ? 0 : urls.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
