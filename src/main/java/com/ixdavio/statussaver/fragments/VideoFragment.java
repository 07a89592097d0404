/*
 * Plays one video with ExoPlayer, given as a URI string under the "link" argument, and shows a
 * play overlay whenever playback is not running. The player is built and prepared in onViewCreated
 * but does not start until the overlay is tapped. A player listener keeps the overlay in step with
 * the player state, and errors appear as a toast. Playback pauses when the fragment pauses or is
 * marked hidden, and the player is released in onDestroy.
 */
package com.ixdavio.statussaver.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.ixdavio.statussaver.R;

public class VideoFragment extends Fragment{
    private PlayerView playerView;
    /**
     * Null until setPlayer runs, which happens only when arguments are present; the pause, hide
     * and release paths check it for null.
     */
    private SimpleExoPlayer player;
    private ImageView iv_play;
    private LinearLayout progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle extra=getArguments();
        // Must run first, since the click listener and setPlayer both use the views it finds.
        initUi(view);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_play.setVisibility(View.GONE);
                // Once ended, setting playWhenReady alone would not replay the video, so it is
                // rewound to the start first.
                if(player.getPlaybackState() == Player.STATE_ENDED){
                    player.seekTo(0);
                }
                player.setPlayWhenReady(true);
            }
        });
        if(extra!=null){
            String link=extra.getString("link");
            setPlayer(link);
        }
        super.onViewCreated(view, savedInstanceState);
    }
    
    private void initUi(View v){
        playerView=v.findViewById(R.id.video_view);
        // Lets the time bar cover every window in the timeline rather than only the current one.
        playerView.setShowMultiWindowTimeBar(true);
        iv_play=v.findViewById(R.id.iv_play);
        progressBar=v.findViewById(R.id.progressBar);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Pauses when the hosting adapter marks this page as hidden, so moving away stops
        // playback. Becoming visible again does not resume it.
        if(!isVisibleToUser){
            if(player!=null){
                player.setPlayWhenReady(false);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setPlayer(String path){
        // This meter is given to the player and its track selection. A second meter below supplies
        // the data source's transfer listener.
        BandwidthMeter bandwidthMeter=new DefaultBandwidthMeter.Builder(getActivity()).build();
        ExoTrackSelection.Factory videoTrackSelectionFactory=new AdaptiveTrackSelection.Factory();
        player= new SimpleExoPlayer.Builder(getActivity(), new DefaultRenderersFactory(getActivity())).setBandwidthMeter(bandwidthMeter)
                .setTrackSelector(new DefaultTrackSelector(getActivity(), videoTrackSelectionFactory)).build();
        playerView.setPlayer(player);
        BandwidthMeter bandwidthMeter_video=new DefaultBandwidthMeter.Builder(getActivity()).build();
        // The user agent is built from the package name. DefaultDataSourceFactory reads file and
        // content URIs as well as http ones.
        DataSource.Factory dataSourceFactory=new DefaultDataSourceFactory(getActivity(),
                Util.getUserAgent(getActivity(),getActivity().getPackageName()),bandwidthMeter_video.getTransferListener());
        Uri videoUri= Uri.parse(path);
        MediaSource videoSource=new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(videoUri));
        // Buffers the source without starting it. With playWhenReady false, the player reaches the
        // ready state paused, and the listener then shows the overlay.
        player.prepare(videoSource);
        player.setPlayWhenReady(false);
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Ended shows the overlay, ready and playing hides it, and ready but paused shows
                // it. Buffering and idle leave it unchanged. For example, tapping the overlay sets
                // playWhenReady true, the player reports ready with playWhenReady true, and the
                // overlay stays hidden.
                if(playbackState == Player.STATE_ENDED){
                    iv_play.setVisibility(View.VISIBLE);
                }else if(playbackState==Player.STATE_READY && playWhenReady){
                    iv_play.setVisibility(View.GONE);
                }else if(playbackState==Player.STATE_READY && !playWhenReady){
                    iv_play.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Shows the exception's message; playback is not retried.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    @Override
    public void onDestroy() {
        if(player!=null){
            // Frees the decoders and other player resources; the player must not be used after
            // this.
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(player!=null){
            // Pauses when the fragment leaves the foreground. No onResume override restarts
            // playback, so on return the player reports ready and paused, and the overlay shows.
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }
}
