package com.ixdavio.statussaver.fragments.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.activities.VideoPlayerActivity;
import com.ixdavio.statussaver.adapters.GalleryAdapter;
import com.ixdavio.statussaver.adhelper.AdHelper;
import com.ixdavio.statussaver.adhelper.AdKey;
import com.ixdavio.statussaver.api.Api;
import com.ixdavio.statussaver.api.JsonParser;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.helpers.GoTo;
import com.ixdavio.statussaver.helpers.RecyclerPageListener;
import com.ixdavio.statussaver.interfaces.OnAdListener;
import com.ixdavio.statussaver.interfaces.OnFragmentRefreshListener;
import com.ixdavio.statussaver.interfaces.OnGalleryThumbClickListener;
import com.ixdavio.statussaver.models.FragmentType;
import com.ixdavio.statussaver.models.STATUS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gallery tab: online statuses from the server, a page at a time, with a banner row after each
 * page when banners are on.
 */
public class GalleryFragment extends Fragment implements OnFragmentRefreshListener, OnGalleryThumbClickListener, JsonParser.onResponceListener, RecyclerPageListener.OnMorePageListener {
    private ArrayList<STATUS> list = new ArrayList<>();
    private GalleryAdapter adapter;
    private LinearLayout progressBar;
    private TextView no_status;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_status, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GalleryAdapter(getActivity(), list, this);
        recyclerView.setAdapter(adapter);
        new RecyclerPageListener(this).set(recyclerView, layoutManager);
        view.findViewById(R.id.swipeRefresh).setEnabled(false);
        view.findViewById(R.id.iv_refresh).setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.progressBar);
        no_status = view.findViewById(R.id.no_status);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.gallery));
        onMorePage(1);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onMorePage(int page) {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(page));
        new JsonParser(getActivity(), this, Api.get_gallery, param);
    }

    @Override
    public void onResponce(JSONObject response) throws JSONException {
        progressBar.setVisibility(View.GONE);
        JSONArray data = response.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject video = data.getJSONObject(i);
            STATUS status = new STATUS();
            status.setName(video.getString("title"));
            status.setPath(video.getString("video"));
            status.setImage(video.getString("thumb"));
            status.setFragmentType(FragmentType.GALLERY);
            list.add(status);
        }
        if (data.length() > 0 && Constant.isBannerAds) {
            STATUS ads = new STATUS();
            ads.setName("ads");
            list.add(ads);
        }
        adapter.notifyDataSetChanged();
        no_status.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTimeOutError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), "Server not responding!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoConnectionError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), "No internet Connection!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVideoPlayClick(ArrayList<STATUS> statusesList, int position) {
        // The viewer pages through the videos only, so the banner rows are left out.
        ArrayList<STATUS> videos = new ArrayList<>();
        for (STATUS status : statusesList) {
            if (!status.getName().equals("ads")) {
                videos.add(status);
            }
        }
        final Bundle bundle = new Bundle();
        bundle.putSerializable("list", videos);
        bundle.putInt("pos", videos.indexOf(statusesList.get(position)));
        AdHelper.setListener(new OnAdListener() {
            @Override
            public void onAdMobClose() {
                GoTo.startWithExtra(getActivity(), VideoPlayerActivity.class, bundle);
            }

            @Override
            public void onAdMobFail(int errorCode) {

            }
        });
        AdHelper.show(getActivity(), AdKey.THUMB_CLICK, Constant.thumb_click_ratio, progressBar);
    }

    @Override
    public void onFragmentRefresh(Object data) {
    }

    @Override
    public boolean onFragmentBack() {
        return true;
    }
}
