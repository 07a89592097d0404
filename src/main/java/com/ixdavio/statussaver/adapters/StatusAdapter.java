/*
 * Shows status files as thumbnails in a RecyclerView and supports picking several of them. A long
 * press turns on selection mode and selects that row. In selection mode a tap toggles the row, and
 * otherwise a tap hands the list and position to the listener. Selection lives in isSelectedMode,
 * in selectedMap, and in each STATUS's selected flag, and every change reports the map through
 * onStatusSelected. Deselecting the last row, or calling clearSelected, leaves the mode and
 * rebinds every row.
 */
package com.ixdavio.statussaver.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.interfaces.OnImageClickListener;
import com.ixdavio.statussaver.models.STATUS;
import com.ixdavio.statussaver.models.Type;
import com.ixdavio.statussaver.views.DynamicHeightImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.ViewHolder> {

    private ArrayList<STATUS> list;
    private Context context;
    /**
     * Set by a long press, and cleared only by clearSelected.
     */
    private boolean isSelectedMode = false;
    /**
     * Keys are the row's adapter position as a string, so row 3 is stored under "3". The keys
     * track positions, not STATUS identity, so they hold only while the list order stays the same.
     */
    private HashMap<String, STATUS> selectedMap = new HashMap<>();
    private OnImageClickListener listener;

    class ViewHolder extends RecyclerView.ViewHolder {
        DynamicHeightImageView thumbImage;
        ImageView videoPlayButton;
        RelativeLayout selectedView;
        ImageView selectedViewIcon;
        RelativeLayout image_relative;

        ViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.thumb_image_view);
            image_relative = itemView.findViewById(R.id.image_relative);
            videoPlayButton = itemView.findViewById(R.id.iv_play);
            selectedViewIcon = itemView.findViewById(R.id.iv_right);
            selectedView = itemView.findViewById(R.id.ll_right);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    STATUS status = list.get(getAdapterPosition());
                    if (isSelectedMode) {
                        if (selectedMap.containsKey(String.valueOf(getAdapterPosition()))) {
                            selectedView.setVisibility(View.GONE);
                            selectedViewIcon.setVisibility(View.GONE);
                            status.setSelected(false);
                            selectedMap.remove(String.valueOf(getAdapterPosition()));
                            if (selectedMap.size() == 0) {
                                clearSelected();
                            }
                        } else {
                            selectedView.setVisibility(View.VISIBLE);
                            selectedViewIcon.setVisibility(View.VISIBLE);
                            list.get(getAdapterPosition()).setSelected(true);
                            selectedMap.put(String.valueOf(getAdapterPosition()), status);
                        }
                        listener.onStatusSelected(selectedMap, getAdapterPosition());
                    } else {
                        listener.onStatusClick(list, getAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press during selection mode does nothing. Returning true in both
                    // cases consumes the event, so the tap listener does not also fire.
                    if (!isSelectedMode) {
                        isSelectedMode = true;
                        System.out.println("MODE:::" + isSelectedMode);
                        selectedView.setVisibility(View.VISIBLE);
                        selectedViewIcon.setVisibility(View.VISIBLE);
                        list.get(getAdapterPosition()).setSelected(true);
                        // The check keeps any entry already stored for this position.
                        if (!selectedMap.containsKey(String.valueOf(getAdapterPosition()))) {
                            selectedMap.put(String.valueOf(getAdapterPosition()), list.get(getAdapterPosition()));
                        }
                        listener.onStatusSelected(selectedMap, getAdapterPosition());
                    }
                    return true;
                }
            });
        }
    }

    public StatusAdapter(Context context, ArrayList<STATUS> list, OnImageClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_row_view,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        STATUS status = list.get(holder.getAdapterPosition());
        // getPath() is treated as a local file path and turned into a file URI.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.fromFile(new File(status.getPath())))
                .setResizeOptions(new ResizeOptions(300, 300))
                .setLocalThumbnailPreviewsEnabled(true)
                .build();
        if (status.getType() == Type.IMAGE)
            holder.videoPlayButton.setVisibility(View.GONE);
        else
            holder.videoPlayButton.setVisibility(View.VISIBLE);
        // Height is the layout width times the status ratio, so a width of 300 px with ratio 1.5
        // gives 450 px. This only works when lp.width holds a pixel size rather than a constant
        // such as MATCH_PARENT (-1). The same params object goes to the overlay so it covers the
        // thumbnail exactly.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumbImage.getLayoutParams();
        int height = (int) (lp.width * status.getRatio());
        lp.height = height;
        holder.thumbImage.setLayoutParams(lp);
        holder.selectedView.setLayoutParams(lp);
        holder.thumbImage.setRatio(status.getRatio());
        holder.thumbImage.setImageRequest(imageRequest);
        // Both branches set visibility because holders are recycled. Without the GONE branch, a
        // reused view could keep an overlay left over from another row.
        if (isSelectedMode && selectedMap.containsKey(String.valueOf(position))) {
            holder.selectedView.setVisibility(View.VISIBLE);
            holder.selectedViewIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
            holder.selectedViewIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Only the mode and the map are reset, so each STATUS keeps whatever selected flag it had.
     * notifyDataSetChanged rebinds all rows, and their overlays turn GONE. The listener then gets
     * the empty map with position 0.
     */
    public void clearSelected() {
        if (selectedMap != null) {
            isSelectedMode = false;
            selectedMap.clear();
            notifyDataSetChanged();
            listener.onStatusSelected(selectedMap, 0);
        }
    }
}
