/*
 * Shows downloaded chapters held in a JSONArray, each entry an object with bookId, chapterId and
 * name, as rows with the book name, the chapter number and an icon set by whether Util reports the
 * chapter downloaded. Tapping a row opens the book and starts the chapter through MainActivity.
 * Tapping the icon asks for confirmation and calls MainActivity.onDeleteChapterClicked, and only
 * if that returns true slides the row out and drops its entry. The context must be a MainActivity,
 * and the array field is shared by binding, counting and deleteItem, which mutates or replaces it.
 */
package com.syvefen.audio_bible_en_ng.adabters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.syvefen.audio_bible_en_ng.R;
import com.syvefen.audio_bible_en_ng.activitys.MainActivity;
import com.syvefen.audio_bible_en_ng.models.Book;
import com.syvefen.audio_bible_en_ng.util.Default;
import com.syvefen.audio_bible_en_ng.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRecyclerAdabter extends RecyclerView.Adapter<DownloadRecyclerAdabter.newsViewHolder> {
    /**
     * Each element must carry an int bookId, an int chapterId and a string name, or binding that
     * row fails.
     */
    private JSONArray chapters;
    Context context;

    public DownloadRecyclerAdabter(JSONArray chapters, Context context) {
        this.chapters = chapters;
        this.context = context;
    }

    @Override
    public newsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_recycler, parent, false);

        return new newsViewHolder(view);
    }

    public class newsViewHolder extends RecyclerView.ViewHolder {
        public TextView bookName, chapterName;
        public LinearLayout media_player_item;
        public ImageView btnDownloadRecyclerItem;

        public newsViewHolder(View view) {
            super(view);
            bookName = view.findViewById(R.id.book_name);
            chapterName = view.findViewById(R.id.chapter_name);
            media_player_item = view.findViewById(R.id.media_player_item);
            btnDownloadRecyclerItem = view.findViewById(R.id.btn_download_recycler_item);
        }
    }

    @Override
    public void onBindViewHolder(final newsViewHolder viewHolder, final int position) {
        try {
            // A missing key or wrong type throws JSONException, and the catch at the end skips the
            // rest of this bind, so the recycled row keeps the text, icon and listeners from
            // whatever position it showed before.
            final JSONObject chapter = chapters.getJSONObject(position);
            final int bookId = chapter.getInt("bookId");
            final int chapterId = chapter.getInt("chapterId");
            final String bookName = chapter.getString("name");

            viewHolder.bookName.setText(bookName);
            viewHolder.chapterName.setText(context.getResources().getString(R.string.chapter) + " - " + chapterId);

            // Downloaded chapters get the filled icon with any tint cleared; others get the
            // outline icon tinted bgDim. Both branches set the tint because a recycled view may
            // still carry the other state.
            if (Util.getInstance(context).isDownloaded(bookId, chapterId)) {
                viewHolder.btnDownloadRecyclerItem.setImageDrawable( AppCompatResources.getDrawable(context, R.drawable.ic_download_filled));
                viewHolder.btnDownloadRecyclerItem.clearColorFilter();
            } else {
                viewHolder.btnDownloadRecyclerItem.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_download));
                viewHolder.btnDownloadRecyclerItem.setColorFilter(context.getResources().getColor(R.color.bgDim));
            }


            viewHolder.btnDownloadRecyclerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            viewHolder.media_player_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Re-reads bookId from the captured object, so a JSONException at click
                        // time is caught here and only printed, leaving the tap without effect.
                        Book singleBook = Util.getInstance(context).getSingleBook(chapter.getInt("bookId"));
                        ((MainActivity) context).onBookItemClicked(singleBook);
                        // Stores the book id times 1000 plus the zero-based index, as the player
                        // rows compare it: book 1 chapter 5 gives 1004. It is set after the book is
                        // opened and before the chapter is started.
                        Default.currentPlaying = chapter.getInt("bookId") * 1000 + chapter.getInt("chapterId") - 1;
                        ((MainActivity) context).onChapterItemClicked(singleBook, chapter.getInt("chapterId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


            // A view keeps only its last click listener, so this one is what runs when the icon is
            // tapped.
            viewHolder.btnDownloadRecyclerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.are_you_sure));

                    // The message is built from the name and chapter number read at bind time,
                    // e.g. the book name, the chapter label, " - 3", then the delete prompt.
                    builder.setMessage(bookName + " " + context.getResources().getString(R.string.chapter) + " - " + chapterId + " " + context.getResources().getString(R.string.are_you_sure_delete));

                    builder.setPositiveButton(context.getResources().getString(R.string.are_you_sure_yes), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // The row is removed only when MainActivity reports the delete
                            // succeeded; on false the row and the array stay unchanged.
                            boolean isDeleted = ((MainActivity) context).onDeleteChapterClicked(bookId, chapterId);

                            if (isDeleted) {
                                // Uses the position captured at bind time as the array index to
                                // remove.
                                DownloadRecyclerAdabter.this.deleteItem(viewHolder.itemView, position);
                            }
                        }
                    });

                    builder.setNegativeButton(context.getResources().getString(R.string.are_you_sure_no), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // Any exception from showing the dialog is caught and dropped, so the tap then
                    // shows nothing.
                    try {
                        builder.show();
                    }catch (Exception ex){
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Follows the array's current length, which falls by one after each completed removal.
        return chapters.length();
    }

    /**
     * Copies every element except index pos into a new array: length 3 and pos 1 keep elements 0
     * and 2. A pos outside 0 to length-1 gives a full copy, and on an exception the partial copy
     * made so far is returned.
     */
    private JSONArray jsonRemoveFrom(JSONArray jarray, int pos){
        JSONArray ret=new JSONArray();
        try{
            for(int i=0;i<jarray.length();i++){
                if(i!=pos)ret.put(jarray.get(i));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Plays a 300 ms slide-out on the row view, then removes the entry and redraws every row once
     * that same duration has passed.
     */
    private void deleteItem(final View view, final int position){
        Animation mAnimation = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
        mAnimation.setDuration(300);
        view.startAnimation(mAnimation);

        // The delay equals the animation length, so the entry leaves the data just as the slide
        // ends; removing it sooner would rebind the row mid-animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // JSONArray.remove is only available from KitKat on
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    chapters.remove(position);
                } else {
                    // Replaces the field with the copy, so the array given to the constructor is
                    // no longer the one shown.
                    chapters = jsonRemoveFrom(chapters, position);
                }
                // A full refresh rebinds every row, which also gives each click listener the row's
                // new position.
                notifyDataSetChanged();
            }
        }, mAnimation.getDuration());
    }
}
