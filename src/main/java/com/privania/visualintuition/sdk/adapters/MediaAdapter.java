/*
 * Shows media items as image rows in a RecyclerView. Each bind decodes the item's local file into
 * a bitmap and displays it, and tapping the image opens the item's URL with an ACTION_VIEW intent.
 * The adapter keeps the list passed to its constructor and reads it again on each click.
 */
package com.privania.visualintuition.sdk.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privania.visualintuition.sdk.R;
import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.apis.infocard.MediaItem;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    private final VICameraActivity activity;
    private final List<MediaItem> data;

    public MediaAdapter(VICameraActivity activity, List<MediaItem> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false keeps the layout params from the XML root without
        // attaching the view yet.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_media_list, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // decodeFile returns null when the file can't be decoded, which leaves the image empty;
        // the whole file is decoded at full size on the calling thread.
        Bitmap bitmap = BitmapFactory.decodeFile(data.get(position).getFile().getPath());
        holder.containerIv.setImageBitmap(bitmap);

        holder.containerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uri.parse does not validate the string, so the system picks whichever app
                // handles the resulting URI.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.get(position).getUrl())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView containerIv;

        ViewHolder(View itemView) {
            super(itemView);
            containerIv = (ImageView) itemView.findViewById(R.id.item_media_list_container_iv);
        }
    }
}
