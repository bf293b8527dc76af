/*
 * Binds a list of Book objects to RecyclerView rows, one row per book, each showing the book name
 * and a chapter range from 01 up to the book's chapter count. Tapping a row hands that Book to the
 * hosting MainActivity through onBookItemClicked, so the context passed in must be a MainActivity.
 */
package com.syvefen.audio_bible_en_ng.adabters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvefen.audio_bible_en_ng.R;
import com.syvefen.audio_bible_en_ng.activitys.MainActivity;
import com.syvefen.audio_bible_en_ng.models.Book;

import java.util.List;

public class BibleCategoryRecyclerAdabter extends RecyclerView.Adapter<BibleCategoryRecyclerAdabter.newsViewHolder> {
    /**
     * Held by reference and not copied, so changes made to the list elsewhere appear only after
     * the adapter is notified.
     */
    private List<Book> books;
    Context context;

    public BibleCategoryRecyclerAdabter(List<Book> books, Context context) {
        this.books = books;
        this.context = context;
    }

    @Override
    public newsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bible_category_recycler, parent, false);

        return new newsViewHolder(view);
    }

    public class newsViewHolder extends RecyclerView.ViewHolder {
        public TextView bookName, bookUpto;
        public LinearLayout mainActivityRecyclerItem;

        public newsViewHolder(View view) {
            super(view);
            mainActivityRecyclerItem = view.findViewById(R.id.main_activity_recycler_item);
            bookName = view.findViewById(R.id.book_name);
            bookUpto = view.findViewById(R.id.book_upto);
        }
    }

    @Override
    public void onBindViewHolder(final newsViewHolder holder, final int position) {
        holder.bookName.setText(books.get(position).getName());
        // The range always starts at " 01" and ends at the chapter count, unpadded: a book with 5
        // chapters shows the chapter label, " 01 - ", the label again, then " 5".
        holder.bookUpto.setText(context.getResources().getString(R.string.chapter) + " 01 - "+
                context.getResources().getString(R.string.chapter) + " " + books.get(position).getNoOfChapters());

        // The listener reads the list at the position captured at bind time; the cast throws
        // ClassCastException if the context is not a MainActivity.
        holder.mainActivityRecyclerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)context).onBookItemClicked(books.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per list element; an empty list shows no rows.
        return books.size();
    }
}
