/*
 * Shows one testament's books in a vertical list. A caller builds it through newInstance, and
 * onCreate reads the bibleType argument back. onCreateView then inflates the layout, finds the
 * RecyclerView and gets a book list from the Util singleton, which initRecyclerView wraps in an
 * adapter with a linear layout.
 */
package com.syvefen.audio_bible_en_ng.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvefen.audio_bible_en_ng.R;
import com.syvefen.audio_bible_en_ng.adabters.BibleCategoryRecyclerAdabter;
import com.syvefen.audio_bible_en_ng.models.Book;
import com.syvefen.audio_bible_en_ng.util.Util;

import java.util.List;

public class BibleCategoryFragment extends Fragment {

    /**
     * Packs the arguments into a Bundle so they survive the framework recreating the fragment;
     * only bibleType is read back in this class.
     */
    public static BibleCategoryFragment newInstance(String title, int bibleType) {
        BibleCategoryFragment fragment = new BibleCategoryFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("bibleType", bibleType);
        fragment.setArguments(args);
        return fragment;
    }

    int bibleType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        bibleType = args.getInt("bibleType");

    }

    RecyclerView recyclerFragmentBible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_bible_category, container, false);
        recyclerFragmentBible = v.findViewById(R.id.recycler_fragment_bible);
        initRecyclerView(Util.getInstance(getContext()).getOldTestament());
        // 0 selects the Old Testament (books 1 to 39); any other value, such as 1, selects the New
        // Testament (books 40 to 66).
        if(bibleType == 0){
            initRecyclerView(Util.getInstance(getContext()).getOldTestament());

        }else{
            initRecyclerView(Util.getInstance(getContext()).getNewTestament());

        }

        return v;
    }


    /**
     * Each call builds a fresh adapter and layout manager, replacing whatever the RecyclerView
     * held before.
     */
    private void initRecyclerView(List<Book> bookList){

        BibleCategoryRecyclerAdabter categoryRecyclerAdabter = new BibleCategoryRecyclerAdabter(bookList,getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerFragmentBible.setAdapter(categoryRecyclerAdabter);
        recyclerFragmentBible.setLayoutManager(layoutManager);
        recyclerFragmentBible.setItemAnimator(new DefaultItemAnimator());

    }


}
