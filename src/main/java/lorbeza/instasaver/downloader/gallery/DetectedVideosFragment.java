/*
 * Shows the videos detected by the web view as a vertical list. Each time the view is inflated it
 * builds a new adapter over WebviewActivity.videoItems and replaces both static fields, so other
 * classes reach the newest adapter and RecyclerView.
 */
package lorbeza.instasaver.downloader.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.activities.WebviewActivity;
import lorbeza.instasaver.downloader.adapters.DetectedVideoAdapter;

/**
 * Lists WebviewActivity.videoItems. The adapter wraps that shared list, and the static fields
 * point at the most recently inflated views.
 */
public class DetectedVideosFragment extends Fragment {
    View rootView;
    public static DetectedVideoAdapter adapter;
    public static RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detected_video, container, false);
        recyclerView=(RecyclerView)rootView.findViewById(R.id.RVVideo);
        adapter=new DetectedVideoAdapter(WebviewActivity.videoItems);
        // setHasFixedSize tells the RecyclerView that adapter changes never alter its own bounds,
        // so updates do not re-measure the whole view.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
