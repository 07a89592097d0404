package com.ixdavio.statussaver.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixdavio.statussaver.R;

/**
 * Tells how to view and save a status.
 */
public class HowToWorkFragment extends DialogFragment {

    public static HowToWorkFragment newInstance() {
        return new HowToWorkFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_how_to_work, container, false);
    }
}
