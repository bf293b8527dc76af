/*
 * Renders one row per chapter of a single Book, where row position p stands for chapter p+1. Each
 * bind asks Util whether that chapter is downloading, a favorite or downloaded, and marks the row
 * as playing when Default.currentPlaying equals the book id times 1000 plus p. A row tap tells
 * MainActivity to play the chapter and then updates currentPlaying; the heart toggles the favorite
 * in Util and reports to MainActivity; the download icon shows a spinner and asks MainActivity to
 * fetch the chapter. The context must be a MainActivity.
 */
package com.syvefen.audio_bible_en_ng.adabters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.syvefen.audio_bible_en_ng.R;
import com.syvefen.audio_bible_en_ng.activitys.MainActivity;
import com.syvefen.audio_bible_en_ng.models.Book;
import com.syvefen.audio_bible_en_ng.util.Default;
import com.syvefen.audio_bible_en_ng.util.Util;

public class MediaPLayerRecyclerAdabter extends RecyclerView.Adapter<MediaPLayerRecyclerAdabter.newsViewHolder> {
    /**
     * The one book whose chapters form the rows; its chapter count sets the row count.
     */
    private Book book;
    Context context;

    public MediaPLayerRecyclerAdabter(Book book, Context context) {
        this.book = book;
        this.context = context;
    }

    @Override
    public newsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_media_player_recycler, parent, false);

        return new newsViewHolder(view);
    }

    public class newsViewHolder extends RecyclerView.ViewHolder {
        public TextView bookNameChapter, txtIsDownloaded;
        public LinearLayout media_player_item;
        public ImageView btnFavRecyclerItem, btnDownloadRecyclerItem;
        public ProgressBar downloadingLoader;

        public newsViewHolder(View view) {
            super(view);
            bookNameChapter = view.findViewById(R.id.txt_book_name_chapter);
            media_player_item = view.findViewById(R.id.media_player_item);
            btnFavRecyclerItem = view.findViewById(R.id.btn_fav_recycler_item);
            btnDownloadRecyclerItem = view.findViewById(R.id.btn_download_recycler_item);
            txtIsDownloaded = view.findViewById(R.id.txt_is_downloaded);
            downloadingLoader = view.findViewById(R.id.downloading_loader);
        }
    }

    @Override
    public void onBindViewHolder(final newsViewHolder viewHolder, final int position) {
        // The chapter shown is position plus one: position 0 reads as chapter 1.
        viewHolder.bookNameChapter.setText(book.getName() + " " + context.getResources().getString(R.string.chapter)+" - " + (position + 1));
        viewHolder.bookNameChapter.setTextColor(context.getResources().getColor(R.color.bgWhite));

        // The download key is the book id and the chapter number joined by a slash: book 4,
        // chapter 12 gives "4/12".
        if (Util.getInstance(context).isDownloading(book.getId() + "/" + (position + 1))) {
            // Both views get their visibility on each branch, since a recycled row may still show
            // the other state.
            viewHolder.downloadingLoader.setVisibility(View.VISIBLE);
            viewHolder.btnDownloadRecyclerItem.setVisibility(View.GONE);
        } else {
            viewHolder.downloadingLoader.setVisibility(View.GONE);
            viewHolder.btnDownloadRecyclerItem.setVisibility(View.VISIBLE);
        }

        if (Util.getInstance(context).isFav(book.getId(), position+1)) {
            viewHolder.btnFavRecyclerItem.setImageDrawable( AppCompatResources.getDrawable(context, R.drawable.ic_heart_filled));
        } else {
            viewHolder.btnFavRecyclerItem.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_heart));
        }

        // The label text and color are set on both branches so a recycled row never keeps a
        // previous chapter's label.
        if (Util.getInstance(context).isDownloaded(book.getId(), position+1)) {
            viewHolder.btnDownloadRecyclerItem.setImageDrawable( AppCompatResources.getDrawable(context, R.drawable.ic_download_filled));
            viewHolder.txtIsDownloaded.setTextColor(context.getResources().getColor(R.color.bgWhite));
            viewHolder.txtIsDownloaded.setText(context.getResources().getString(R.string.is_downloaded));
        } else {
            viewHolder.btnDownloadRecyclerItem.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_download));
            viewHolder.txtIsDownloaded.setTextColor(context.getResources().getColor(R.color.bgWhite));
            viewHolder.txtIsDownloaded.setText(context.getResources().getString(R.string.not_downloaded));
        }

        // The book id times 1000 plus the zero-based position: book 4, position 11 gives 4011, and
        // book 41, position 1 gives 41001. This check must stay after the downloaded block,
        // because it overrides that label's text and color.
        if (book.getId() * 1000 + position == Default.currentPlaying) {
            viewHolder.txtIsDownloaded.setText(context.getResources().getString(R.string.now_playing));
            viewHolder.txtIsDownloaded.setTextColor(context.getResources().getColor(R.color.blue));
        }

        viewHolder.btnFavRecyclerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // When addToFav returns false, removeFromeFav is tried instead, so one tap either
               // adds or removes the favorite; MainActivity's onChapterFavoriteItemClicked is
               // called whatever the outcome.
               boolean isAdded =  Util.getInstance(context).addToFav(book, position + 1);
               if (isAdded) {
                   viewHolder.btnFavRecyclerItem.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_heart_filled));
               } else {
                   boolean isRemoved = Util.getInstance(context).removeFromeFav(book.getId(), position+1);
                   if (isRemoved) {
                       viewHolder.btnFavRecyclerItem.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_heart));
                   }
               }

                ((MainActivity)context).onChapterFavoriteItemClicked(book.getId(), position+1);
            }
        });

        viewHolder.media_player_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)context).onChapterItemClicked(book, (position +1));
                // Set after MainActivity is told to play; the full refresh then rebinds every row,
                // clearing the old now-playing label and marking this one.
                Default.currentPlaying =  book.getId() * 1000 + position;
                notifyDataSetChanged();
            }
        });

        viewHolder.btnDownloadRecyclerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is shown only for chapters not yet downloaded; MainActivity is
                // called either way, and later binds set the spinner from Util.isDownloading.
                if (! Util.getInstance(context).isDownloaded(book.getId(), position + 1)) {
                    viewHolder.downloadingLoader.setVisibility(View.VISIBLE);
                    viewHolder.btnDownloadRecyclerItem.setVisibility(View.GONE);
                }
                ((MainActivity)context).onChapterDownlaodClicked(book, (position +1));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Positions run from 0 to the chapter count minus one; a count of 0 shows no rows.
        return book.getNoOfChapters();
    }
}
