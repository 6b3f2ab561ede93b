// Stand-in for the YouTube Android Player API's YouTubePlayerFragment, for running the app under
// Robolectric. No video is played: the fragment's view is a TextView showing the id of the video
// loaded, and the player keeps that id.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private final Player player = new Player();
    private TextView view;

    public YouTubePlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        view.setText(player.videoId);
        return view;
    }

    /** Reports success with the player, on the main looper. */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerFragment.this, player, false);
            }
        });
    }

    private class Player implements YouTubePlayer {

        private String videoId;

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            if (view != null) {
                view.setText(videoId);
            }
        }

        @Override
        public void play() {
        }
    }
}
