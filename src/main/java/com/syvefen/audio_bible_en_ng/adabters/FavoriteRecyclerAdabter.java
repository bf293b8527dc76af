/*
 * Lists favorite chapters from a JSONArray of objects with bookId, chapterId and name, one row
 * each with the book name, the chapter number and a heart filled or empty according to Util.isFav.
 * Tapping the heart removes the favorite through Util and, only when that succeeds, slides the row
 * out and drops its entry. Tapping the row records the chapter in Default.currentPlaying between
 * asking MainActivity to open the book and to start the chapter. The context must be a
 * MainActivity, and the array field is shared by binding, counting and deletion.
 */
package com.syvefen.audio_bible_en_ng.adabters;

import android.content.Context;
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

public class FavoriteRecyclerAdabter extends RecyclerView.Adapter<FavoriteRecyclerAdabter.newsViewHolder> {
    private JSONArray chapters;
    Context context;


    public FavoriteRecyclerAdabter(JSONArray chapters, Context context) {
        this.chapters = chapters;
        this.context = context;
    }

    @Override
    public newsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_favorites_recycler, parent, false);

        return new newsViewHolder(view);
    }

    public class newsViewHolder extends RecyclerView.ViewHolder {
        public TextView bookName, chapterName;
        public LinearLayout media_player_item;
        public ImageView btnFavRecyclerItem;

        public newsViewHolder(View view) {
            super(view);
            bookName = view.findViewById(R.id.book_name);
            chapterName = view.findViewById(R.id.chapter_name);
            media_player_item = view.findViewById(R.id.media_player_item);
            btnFavRecyclerItem = view.findViewById(R.id.btn_fav_recycler_item);
        }
    }

    @Override
    public void onBindViewHolder(final newsViewHolder viewHolder, final int position) {
        try {
            // A missing key or wrong type throws JSONException; the catch at the end then skips
            // the rest of this bind, leaving the recycled row with its earlier contents and
            // listeners.
            final JSONObject chapter = chapters.getJSONObject(position);
            final int bookId = chapter.getInt("bookId");
            final int chapterId = chapter.getInt("chapterId");
            final String bookName = chapter.getString("name");

            viewHolder.bookName.setText(bookName);
            viewHolder.chapterName.setText(context.getResources().getString(R.string.chapter) + " - " + chapterId);

            // The heart reflects Util's current favorite state, not the array, so an entry no
            // longer in Util shows the empty heart.
            if (Util.getInstance(context).isFav(bookId, chapterId)) {
                viewHolder.btnFavRecyclerItem.setImageDrawable( AppCompatResources.getDrawable(context, R.drawable.ic_heart_filled));
            } else {
                viewHolder.btnFavRecyclerItem.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_heart));
            }

            viewHolder.btnFavRecyclerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal goes straight through Util with no confirmation; the row is animated
                    // away only when Util reports that it removed the favorite.
                    boolean isRemoved = Util.getInstance(context).removeFromeFav(bookId, chapterId);

                    if (isRemoved) {
                        // Passes the bind-time position; deleteItem resolves the entry's actual
                        // index later.
                        FavoriteRecyclerAdabter.this.deleteItem(viewHolder.itemView, position);
                    }

                }
            });

            viewHolder.media_player_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Re-reads bookId from the captured object, so a JSONException at click
                        // time is caught here and only printed.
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
     * Copies every element except index pos into a new array: length 4 and pos 0 keep elements 1
     * to 3. A pos out of range yields a full copy.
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
     * Slides the row out over 300 ms. The item is removed from the data only after the animation's
     * duration has passed, at the index it has then, since an earlier removal may have shifted it.
     */
    private void deleteItem(final View view, final int position){
        Animation mAnimation = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
        mAnimation.setDuration(300);
        view.startAnimation(mAnimation);
        // Keeps the element object itself so the delayed step can find it again by identity.
        final Object item = chapters.opt(position);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int index = position;
                // Matches by ==, not equals, and the last match wins; if no match is found the
                // bind-time position is used. If index 0 was removed while this row at 2 was
                // sliding out, the item is found at 1.
                for (int i = 0; i < chapters.length(); i++) {
                    if (chapters.opt(i) == item) index = i;
                }
                // JSONArray.remove is only available from KitKat on
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    chapters.remove(index);
                } else {
                    // Replaces the field with a copy lacking that index.
                    chapters = jsonRemoveFrom(chapters, index);
                }
                // Rebinds every row so click listeners capture the shifted positions.
                notifyDataSetChanged();
            }
        }, mAnimation.getDuration());
    }
}
