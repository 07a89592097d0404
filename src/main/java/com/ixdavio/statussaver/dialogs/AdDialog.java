/*
 * Shows an untitled dialog whose window has a transparent background and is sized to wrap its
 * inflated layout. A tap on its text view is forwarded to a listener that the host sets through
 * setonClickListener. The title feature is requested while the view is created, and the window is
 * adjusted in onStart, once the dialog window exists.
 */
package com.ixdavio.statussaver.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixdavio.statussaver.R;

public class AdDialog extends DialogFragment{
    /**
     * Stays null until setonClickListener is called; until then taps on the text view do nothing.
     */
    private OnAdClickListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the dialog receives its content, which is why
        // this happens here and not in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view=inflater.inflate(R.layout.fragment_ad_dialog,container,false);
        TextView tv_get_app=view.findViewById(R.id.tv_get_app);
        tv_get_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.OnGetAppClick();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // The transparent background hides the default dialog frame so only the layout itself
            // shows, and wrap_content sizes the window to that layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setonClickListener(OnAdClickListener listener){
        this.listener=listener;
    }

    public interface OnAdClickListener{
        void OnGetAppClick();
    }
}
