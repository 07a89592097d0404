/*
 * Shows one local image file in a zoomable view, given as a file path under the "image" argument.
 * The view is set up in onViewCreated only when arguments exist, so with none it stays empty.
 * Fresco loads the file with a capped decode size and keeps tap-to-retry on failure.
 */
package com.ixdavio.statussaver.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.views.zoom.DoubleTapGestureListener;
import com.ixdavio.statussaver.views.zoom.ZoomableDraweeView;

import java.io.File;

public class ImageFragment extends Fragment {
    private ZoomableDraweeView iv_full;
    private String image;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_images,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle extra=getArguments();
        if(extra!=null){
            // The bundle must hold a non-null "image" path, because initUI passes it to new File,
            // which rejects null.
            image=extra.getString("image");
            initUI(view);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    private void initUI(View v){
        // Skips setup once the fragment is no longer attached to an activity.
        if(getActivity()==null){
            return;
        }
        iv_full=v.findViewById(R.id.iv_full);
        // ResizeOptions asks Fresco to decode the image down toward 1080x1920, so a large photo is
        // not held in memory at full size. Local thumbnail previews let an embedded thumbnail
        // appear before the full decode finishes.
        ImageRequest request= ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(image)))
                .setResizeOptions(new ResizeOptions(1080,1920))
                .setLocalThumbnailPreviewsEnabled(true).build();
        // Passing the view's current controller lets Fresco reuse it instead of building a new
        // one. Tap-to-retry lets the user reload after a failed load.
        DraweeController controller=Fresco.newDraweeControllerBuilder()
                .setOldController(iv_full.getController()).setImageRequest(request)
                .setTapToRetryEnabled(true).build();
        iv_full.setController(controller);

        // Lets a parent view intercept touches even while the image is zoomed in.
        iv_full.setAllowTouchInterceptionWhileZoomed(true);
        // The override only delegates to the superclass, so single taps keep the listener's
        // default behaviour.
        iv_full.setTapListener(new DoubleTapGestureListener(iv_full){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }
        });
    }
}
