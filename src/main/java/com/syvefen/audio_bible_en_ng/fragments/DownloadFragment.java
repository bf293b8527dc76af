/*
 * Lists downloaded chapters or, when none are recorded, an empty-state holder. onCreateView reads
 * the saved download list from Util, newest first, and initRecyclerView picks which of the two
 * views is visible. The adapter is kept in a field so the host can later ask it to redraw through
 * onDownloadRecyclerNotify.
 */
package com.syvefen.audio_bible_en_ng.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvefen.audio_bible_en_ng.R;
import com.syvefen.audio_bible_en_ng.adabters.DownloadRecyclerAdabter;
import com.syvefen.audio_bible_en_ng.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadFragment extends Fragment {

    public static DownloadFragment newInstance(String title) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    RecyclerView recyclerFragmentDownload;
    RelativeLayout downEmpityHolder;
    DownloadRecyclerAdabter downloadRecyclerAdabter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_download, container, false);
        recyclerFragmentDownload = v.findViewById(R.id.recycler_fragment_download);
        downEmpityHolder = v.findViewById(R.id.download_empity_holder);
        // getDownloads throws when the stored text is not a JSON array; the exception is only
        // logged, so neither view's visibility is set here and both keep their layout defaults.
        try {
            initRecyclerView(Util.getInstance(getContext()).getDownloads());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }


    private void initRecyclerView(JSONArray chapters){
        // Setting both views keeps exactly one of them visible: a list of length 0 hides the
        // RecyclerView and shows the holder, and no adapter is built.
        if(chapters.length() > 0){
            downEmpityHolder.setVisibility(View.GONE);
            recyclerFragmentDownload.setVisibility(View.VISIBLE);
             downloadRecyclerAdabter = new DownloadRecyclerAdabter(chapters,getContext());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerFragmentDownload.setAdapter(downloadRecyclerAdabter);
            recyclerFragmentDownload.setLayoutManager(layoutManager);
            recyclerFragmentDownload.setItemAnimator(new DefaultItemAnimator());
        }else {
            downEmpityHolder.setVisibility(View.VISIBLE);
            recyclerFragmentDownload.setVisibility(View.GONE);

        }

    }

    /**
     * Redraws rows from the array the adapter was built with and does not reread preferences. The
     * adapter stays null when the list was empty at view creation, so the call then does nothing.
     */
    public void onDownloadRecyclerNotify(){
        if(downloadRecyclerAdabter != null){
            downloadRecyclerAdabter.notifyDataSetChanged();
        }

    }

}
