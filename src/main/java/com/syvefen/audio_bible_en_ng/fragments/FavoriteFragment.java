/*
 * Shows saved favorite chapters, newest first, or an empty-state holder when there are none.
 * onCreateView reads the favorites array from Util. initRecyclerView chooses which view is visible
 * and keeps the adapter, and onFavoriteRecyclerNotify lets the host redraw it.
 */
package com.syvefen.audio_bible_en_ng.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvefen.audio_bible_en_ng.R;
import com.syvefen.audio_bible_en_ng.adabters.FavoriteRecyclerAdabter;
import com.syvefen.audio_bible_en_ng.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoriteFragment extends Fragment {

    public static FavoriteFragment newInstance(String title) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Null until initRecyclerView sees a non-empty array; onFavoriteRecyclerNotify checks for
     * that.
     */
    FavoriteRecyclerAdabter favoriteRecyclerAdabter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    RecyclerView recyclerFragmentFavorite;
    RelativeLayout favEmpityHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_favorite, container, false);
        recyclerFragmentFavorite = v.findViewById(R.id.recycler_fragment_favorite);
        favEmpityHolder = v.findViewById(R.id.fav_empity_holder);
        // A malformed stored list is only logged; both views then keep the visibility set in the
        // layout.
        try {
            initRecyclerView(Util.getInstance(getContext()).getFavorites());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }


    /**
     * No item animator is set here, so the RecyclerView keeps whatever animator it has by default.
     */
    private void initRecyclerView(JSONArray chapters){
        if(chapters.length() > 0){
            favEmpityHolder.setVisibility(View.GONE);
            recyclerFragmentFavorite.setVisibility(View.VISIBLE);
             favoriteRecyclerAdabter = new FavoriteRecyclerAdabter(chapters,getContext());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerFragmentFavorite.setAdapter(favoriteRecyclerAdabter);
            recyclerFragmentFavorite.setLayoutManager(layoutManager);
        }else {
            favEmpityHolder.setVisibility(View.VISIBLE);
            recyclerFragmentFavorite.setVisibility(View.GONE);
        }

    }

    /**
     * Only redraws from the array held by the current adapter; favorites added or removed in
     * preferences after the view was built are not reread here.
     */
    public void onFavoriteRecyclerNotify(){
        if(favoriteRecyclerAdabter != null){
            favoriteRecyclerAdabter.notifyDataSetChanged();
        }

    }

}
