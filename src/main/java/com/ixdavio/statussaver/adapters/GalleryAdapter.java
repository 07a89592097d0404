/*
 * Feeds a RecyclerView from a list of STATUS entries that mixes thumbnail rows (view type 1) with
 * banner ad rows (view type 0). getItemViewType picks the type, onCreateViewHolder inflates the
 * matching layout, and the ViewHolder looks up only the views that layout has. onBindViewHolder
 * then either loads a downsized thumbnail or starts a banner request. A tap on a thumbnail row
 * hands the whole list and the row's current position to the listener.
 */
package com.ixdavio.statussaver.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.interfaces.OnGalleryThumbClickListener;
import com.ixdavio.statussaver.models.STATUS;
import com.ixdavio.statussaver.views.DynamicHeightImageView;

import java.util.ArrayList;
import java.util.Collections;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * The caller's list reference is kept as is, so type lookup, binding and clicks all read
     * whatever it holds at that moment.
     */
    private ArrayList<STATUS> list;
    private Context context;
    private OnGalleryThumbClickListener listener;

    class ViewHolder extends RecyclerView.ViewHolder {

        DynamicHeightImageView thumbImage;
        ImageView videoPlayButton;
        ImageView iv_download;
        TextView tv_name;
        RelativeLayout image_relative;
        private LinearLayout ln_banner_container;

        /**
         * Only viewType 1 fills the thumbnail fields; any other value fills just
         * ln_banner_container, so every other field stays null for banner rows.
         */
        ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 1) {
                thumbImage = itemView.findViewById(R.id.thumb_image_view);
                image_relative = itemView.findViewById(R.id.image_relative);
                videoPlayButton = itemView.findViewById(R.id.iv_play);
                iv_download = itemView.findViewById(R.id.iv_download);
                tv_name = itemView.findViewById(R.id.tv_name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the tap happens, not when the holder is built,
                        // because a holder is recycled across many positions.
                        listener.onVideoPlayClick(list, getAdapterPosition());
                    }
                });
            } else {
                ln_banner_container = itemView.findViewById(R.id.ln_banner_container);
            }
        }
    }

    public GalleryAdapter(Context context, ArrayList<STATUS> list, OnGalleryThumbClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.gallery_row_view, parent, false);
            return new ViewHolder(view, viewType);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.banner_ad_view, parent, false);
            return new ViewHolder(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            // The item is looked up by the holder's adapter position rather than the position
            // argument.
            STATUS status = list.get(holder.getAdapterPosition());
            // ResizeOptions asks the pipeline to decode near 300x300, so a large image costs only
            // a small bitmap per cell. getImage() is parsed as a URI string, not as a file path.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(status.getImage()))
                    .setResizeOptions(new ResizeOptions(300, 300))
                    .setLocalThumbnailPreviewsEnabled(true)
                    .build();
            holder.thumbImage.setImageRequest(imageRequest);
            // Every thumbnail row shows the play icon.
            holder.videoPlayButton.setVisibility(View.VISIBLE);
            holder.tv_name.setText(status.getName());
        } else {
            // A new AdView is built on each bind, so scrolling back to an ad row requests a fresh
            // banner.
            final AdView adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            // Shuffling the shared list in place and taking element 0 picks a random unit ID, and
            // it also reorders Constant.bannerIDs for any other reader. get(0) throws if that list
            // is empty.
            Collections.shuffle(Constant.bannerIDs);
            adView.setAdUnitId(Constant.bannerIDs.get(0));
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("6E9CB857396926C6071F4E453449D843").build();
            adView.loadAd(adRequest);
            // The listener is set after loadAd is called, and the view joins the container only
            // once loading succeeds, so a failed load leaves the row empty. It takes the place of
            // the banner that the recycled row held.
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Clearing first keeps the container at one banner when a recycled row already
                    // holds an older one.
                    holder.ln_banner_container.removeAllViews();
                    holder.ln_banner_container.addView(adView);
                }
            });
        }
    }

    // Entries named "ads" are shown as banner ad rows
    @Override
    public int getItemViewType(int position) {
        // The match is exact and case-sensitive, and getName() must not be null for any entry.
        if (list.get(position).getName().equals("ads"))
            return 0;
        else
            return 1;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


}
