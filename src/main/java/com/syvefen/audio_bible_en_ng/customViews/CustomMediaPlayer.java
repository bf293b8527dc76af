/*
 * Plays the chapters of one book on a screen whose views it finds by id. Each chapter comes from a
 * downloaded file or from a remote base URL. The constructor requests audio focus, wires the
 * controls and builds the chapter list. initMediaPlayer then loads a chapter into a fresh
 * MediaPlayer, and its prepared, error and completion callbacks update the icons, the seek bar and
 * the flags. The buttons, the focus callback and the player callbacks share isPlaying and isPaused
 * to decide whether a tap pauses or resumes. Next and previous store a book-and-chapter key in
 * Default.currentPlaying before they reload.
 */
package com.syvefen.audio_bible_en_ng.customViews;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.syvefen.audio_bible_en_ng.R;
import com.syvefen.audio_bible_en_ng.adabters.MediaPLayerRecyclerAdabter;
import com.syvefen.audio_bible_en_ng.models.Book;
import com.syvefen.audio_bible_en_ng.util.Default;
import com.syvefen.audio_bible_en_ng.util.Util;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * One object serves as click, seek bar and audio focus listener, so each callback checks the view
 * id or the focus value to decide what to do.
 */
public class CustomMediaPlayer implements View.OnClickListener,SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener {
    RecyclerView recyclerMediaPlayer;
    MediaPLayerRecyclerAdabter mediaPLayerRecyclerAdabter;
    //media player variables goes here
    MediaPlayer mediaPlayer = null;
    /**
     * The book whose chapters are listed and played; initMediaPlayer replaces it with the book it
     * is given.
     */
    Book book;
    Book mbook;
    /**
     * A 1-based chapter number; it stays 0 until initMediaPlayer runs, and next and previous treat
     * 0 as nothing loaded.
     */
    int currentPLaying = 0;
    boolean isPlaying = false;
    boolean isPaused = true;
    /**
     * Mirrors the player's looping flag and the tint of the loop icon; onLoopingBtnClicked flips
     * all three together.
     */
    boolean isLooping = false;
    /**
     * Holds the last source resolved by initMediaPlayer, either a local file path or a remote URL.
     */
    String url = "";

    //controllers
    RelativeLayout btnPlayPause;
    RelativeLayout btnTopPlayPause;
    ImageView btnNext;
    ImageView btnPrevious;
    ImageView btnLoop;
    ImageView btnFav;
    ImageView btnPlayPauseIcon;
    ImageView btnTopPlayPauseIcon;
    SeekBar seekAudio;
    TextView book_title;
    TextView book_length;
    TextView txtCurrentAudioTitle;
    TextView txtSeekCurrentLength;
    TextView txtSeekFullLength;
    LinearLayout mediaPlayerControllers;

    /**
     * Kept from loadAudioFocuse, which passes this object as the focus listener.
     */
    private AudioManager am;

    //seek timer
    Timer timer;
    //loding
    RelativeLayout mediaPlayerLoading;
    Activity activity;
    //root view
    RelativeLayout rootView;

    /**
     * Requests audio focus, binds the views, hides the top button and fills the list. No chapter
     * is loaded here: playback starts only when initMediaPlayer is called.
     */
    public CustomMediaPlayer(final Activity activity, Book book) {
        this.activity = activity;
        this.book = book;
        //audio focuse
        loadAudioFocuse();
        //player init
        inflateViews(activity);
        // The player is still null here, so showTopPlayPause hides the top button whatever it is
        // passed.
        showTopPlayPause(false);
        setUpPlayerView(book);

    }

    private void inflateViews(final Activity activity) {
        recyclerMediaPlayer = activity.findViewById(R.id.recycler_media_player);
        btnPlayPause = activity.findViewById(R.id.btn_play_pause);
        btnNext = activity.findViewById(R.id.btn_next);
        btnPrevious = activity.findViewById(R.id.btn_previous);
        btnPlayPauseIcon = activity.findViewById(R.id.btn_play_pause_icon);
        btnLoop = activity.findViewById(R.id.btn_loop);
        btnFav = activity.findViewById(R.id.btn_fav);
        seekAudio = activity.findViewById(R.id.seek_audio);
        book_title = activity.findViewById(R.id.book_title);
        book_length = activity.findViewById(R.id.book_length);
        mediaPlayerLoading = activity.findViewById(R.id.media_player_loading);
        txtCurrentAudioTitle = activity.findViewById(R.id.txt_current_audio_title);
        txtSeekCurrentLength = activity.findViewById(R.id.txt_seek_current_length);
        txtSeekFullLength = activity.findViewById(R.id.txt_seek_full_length);
        rootView = activity.findViewById(R.id.main_activity_root);
        btnTopPlayPause = activity.findViewById(R.id.btn_top_play_pause);
        btnTopPlayPauseIcon = activity.findViewById(R.id.btn_top_play_pause_icon);
        mediaPlayerControllers = activity.findViewById(R.id.media_player_controllers);
        //listner
        btnPlayPause.setOnClickListener(this);
        btnTopPlayPause.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnLoop.setOnClickListener(this);
        btnFav.setOnClickListener(this);
        seekAudio.setOnSeekBarChangeListener(this);
        // Returning true consumes every touch on the controller bar, so touches do not reach views
        // underneath it.
        mediaPlayerControllers.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });


    }

    /**
     * Builds a new adapter for the given book on each call and clears the loading overlay. For a
     * book with 50 chapters the header reads the chapter word, then 01, a dash, the chapter word
     * again and 50.
     */
    public void setUpPlayerView(Book book) {
        String chapterString = activity.getResources().getString(R.string.chapter);
        showLoading(false);
        changePlyPauseIcon();
        mediaPLayerRecyclerAdabter = new MediaPLayerRecyclerAdabter(book, activity);
        LinearLayoutManager mLayoutManager
                = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerMediaPlayer.setLayoutManager(mLayoutManager);
        recyclerMediaPlayer.setAdapter(mediaPLayerRecyclerAdabter);
        recyclerMediaPlayer.setItemAnimator(new DefaultItemAnimator());
        book_title.setText(book.getName());
        book_length.setText(
                chapterString + " 01 - " + chapterString + " " + book.getNoOfChapters()
        );
    }

    /**
     * Picks a local or remote source, updates the title and heart, shows the loading overlay, and
     * prepares a new player asynchronously. For book id 1 and chapter 5 that is already
     * downloaded, the source is filesDir/1/5.mp3.
     */
    public void initMediaPlayer(Book book, int currentPLaying) {
        this.book = book;
        // Downloaded chapters are played from app storage; all others are streamed from
        // Default.wordProjectUrl with the same id/chapter.mp3 layout.
        if (Util.getInstance(activity).isDownloaded(book.getId(), currentPLaying)) {
            url = activity.getFilesDir().getAbsolutePath() + "/" + book.getId() + "/" + currentPLaying + ".mp3";
        } else {
            url = Default.wordProjectUrl + book.getId() + "/" + currentPLaying + ".mp3";
        }
        // The label is the book name, a fixed non-English chapter label and the chapter number.
        txtCurrentAudioTitle.setText(book.getName() + " ምዕራፍ - " + currentPLaying);
        this.currentPLaying = currentPLaying;
        if (Util.getInstance(activity).isFav(book.getId(), currentPLaying)) {
            btnFav.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_heart_filled));
        } else {
            btnFav.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_heart));
        }
        showLoading(true);
        // This must run before setDataSource, because destroyMedia creates the MediaPlayer used
        // below; on the first call the field is still null.
        destroyMedia();
        try {
            mediaPlayer.setDataSource(activity, Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            // The digit prefixes 1 to 5 in the messages tell which exception type was caught.
            errorDetect("1" + e.getMessage());
        } catch (SecurityException e) {
            errorDetect("2" + e.getMessage());
        } catch (IllegalStateException e) {
            errorDetect("3" + e.getMessage());
        } catch (IOException e) {
            errorDetect("4" + e.getMessage());
        } catch (Exception e) {
            errorDetect("5" + e.getMessage());
        }
        // prepareAsync returns at once, so playback, the seek bar range and the timer are all set
        // up only once the source is ready.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                isPlaying = true;
                isPaused = false;
                CustomMediaPlayer.this.currentPLaying = currentPLaying;
                showLoading(false);
                changePlyPauseIcon();
                // The seek bar maximum is the duration in milliseconds, so progress values are
                // positions in milliseconds.
                setUpSeekBarLength("init", 0, mediaPlayer.getDuration());
                mediaPlayer.start();
                timer = new Timer();
                // Pushes the position to the seek bar once a second from the Timer's own thread.
                // Each update fires onProgressChanged, which refreshes the elapsed time label.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            seekAudio.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    }
                }, 0, 1000);
            }
        });
        //err
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                errorDetect(activity.getResources().getString(R.string.error_network));
                // Returning false makes MediaPlayer also call the completion listener. errorDetect
                // has already cleared isPlaying, so that call does not move to the next chapter.
                return false;
            }
        });
        //Completion
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // With looping off and playback active, the end of a chapter advances to the next
                // one, which ends at the book's last chapter.
                if (mediaPlayer != null && !isLooping) {
                    if (isPlaying) {
                        try {
                            //NEXT
                            nextMedia();
                        } catch (IllegalStateException e) {
                            errorDetect("6" + e.getMessage());
                        }
                    }
                }
            }
        });
        if (mediaPLayerRecyclerAdabter != null) {
            mediaPLayerRecyclerAdabter.notifyDataSetChanged();
        }
    }

    /**
     * Tears down the current player and timer, then leaves a fresh idle MediaPlayer on the music
     * stream with looping off. Stop and reset run only while audio is playing, but release runs
     * for any existing player.
     */
    public void destroyMedia() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();

        }
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot take new tasks; onPrepared makes the next one.
            timer = null;
        }
        if (mediaPlayer != null) {
            // The old player is replaced below, so its decoder and buffers are freed now.
            mediaPlayer.release();
        }
        isPlaying = false;
        isPaused = true;
        // onLoopingBtnClicked flips this back to off and resets the loop icon
        isLooping = true;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        onLoopingBtnClicked();
    }

    /**
     * The overlay's touch listener consumes touches while it is shown and lets them pass once it
     * is hidden. The six buttons are made unclickable or clickable in step with it.
     */
    private void showLoading(boolean show) {
        if (show) {
            mediaPlayerLoading.setVisibility(View.VISIBLE);
            mediaPlayerLoading.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            enableControllers(false);
        } else {
            mediaPlayerLoading.setVisibility(View.GONE);
            mediaPlayerLoading.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
            enableControllers(true);
        }
    }

    /**
     * Shows the message, removes the overlay, marks playback as paused and sets the seek bar
     * maximum to 0, so both time labels read 00:00.
     */
    private void errorDetect(String err) {
        Snackbar.make(rootView, err, Snackbar.LENGTH_SHORT).show();
        showLoading(false);
        isPlaying = false;
        isPaused = true;
        changePlyPauseIcon();
        setUpSeekBarLength("init", 0, 0);
    }

    private void snackMessage(String err) {
        Snackbar.make(rootView, err, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Only the buttons are toggled; the seek bar stays usable while loading.
     */
    private void enableControllers(boolean enable) {
        btnPlayPause.setClickable(enable);
        btnTopPlayPause.setClickable(enable);
        btnNext.setClickable(enable);
        btnPrevious.setClickable(enable);
        btnLoop.setClickable(enable);
        btnFav.setClickable(enable);
    }

    /**
     * Both play/pause buttons show the pause icon while playing and the play arrow otherwise.
     */
    private void changePlyPauseIcon() {
        if (isPlaying) {
            btnPlayPauseIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_pause_button));
            btnTopPlayPauseIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_pause_button));
        } else {
            btnPlayPauseIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_play_arrow));
            btnTopPlayPauseIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_play_arrow));
        }
    }

    public void showTopPlayPause(boolean show) {
        // The top button is shown only when it is requested and a player exists.
        if (show && mediaPlayer != null) {
            btnTopPlayPause.setVisibility(View.VISIBLE);
            btnTopPlayPauseIcon.setVisibility(View.VISIBLE);
        } else {
            btnTopPlayPause.setVisibility(View.GONE);
            btnTopPlayPauseIcon.setVisibility(View.GONE);
        }
    }

    /**
     * With "init" the bar gets a new maximum and the elapsed label is reset to 00:00. Any other
     * value only moves the progress and rewrites both labels.
     */
    private void setUpSeekBarLength(String what, int currentPosition, int fullPosition) {
        if (what.equals("init")) {
            seekAudio.setMax(fullPosition);
            seekAudio.setProgress(currentPosition);
            txtSeekCurrentLength.setText(miliToTime(0));
            txtSeekFullLength.setText(miliToTime(fullPosition));
        } else {
            seekAudio.setProgress(currentPosition);
            txtSeekCurrentLength.setText(miliToTime(currentPosition));
            txtSeekFullLength.setText(miliToTime(fullPosition));
        }
    }

    /**
     * The flags change even when nothing was playing, so the next play/pause tap goes to
     * resumeMedia.
     */
    public void pauseMedia() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        isPlaying = false;
        isPaused = true;
    }

    /**
     * Starts the player only when it is not already playing. Any exception goes to errorDetect,
     * which leaves the state paused.
     */
    public void resumeMedia() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.start();
                setUpSeekBarLength("resume", mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                isPlaying = true;
                isPaused = false;
                changePlyPauseIcon();
            } catch (IllegalArgumentException e) {
                errorDetect(e.getMessage());
            } catch (SecurityException e) {
                errorDetect(e.getMessage());
            } catch (IllegalStateException e) {
                errorDetect(e.getMessage());
            } catch (Exception e) {
                errorDetect(e.getMessage());
            }
        }
        changePlyPauseIcon();
    }

    /**
     * For a book with 50 chapters, moving on from chapter 50 gives 51 >= 51, which shows the
     * end-of-playlist message and keeps chapter 50 loaded.
     */
    private void nextMedia() {
        if (currentPLaying > 0) {
            int nextChapter = currentPLaying + 1;
            if (nextChapter >= book.getNoOfChapters() + 1) {
                snackMessage(activity.getResources().getString(R.string.end_of_playlist));
            } else {
                // Same form as MediaPLayerRecyclerAdabter: book id times 1000 plus the 0-based
                // index, so book 1 chapter 5 is stored as 1004.
                Default.currentPlaying = book.getId() * 1000 + nextChapter - 1;
                initMediaPlayer(book, nextChapter);
            }
        } else {
            // currentPLaying is 0 before any chapter has been loaded, and in that case the network
            // error message is shown.
            errorDetect(activity.getResources().getString(R.string.error_network));
        }
    }

    private void preMedia() {
        if (currentPLaying > 0) {
            int previousChapter = currentPLaying - 1;
            // From chapter 1 the previous chapter would be 0, so only the end-of-playlist message
            // is shown.
            if (previousChapter < 1) {
                snackMessage(activity.getResources().getString(R.string.end_of_playlist));
            } else {
                // Going back from chapter 3 of book 2 gives chapter 2 and stores 2 * 1000 + 1 =
                // 2001.
                Default.currentPlaying = book.getId() * 1000 + previousChapter - 1;
                initMediaPlayer(book, previousChapter);
            }
        } else {
            errorDetect(activity.getResources().getString(R.string.error_network));
        }
    }

    /**
     * Pauses when playing and resumes when paused; in every branch the icon is refreshed from the
     * flags.
     */
    private void playPauseMedia() {
        if (isPlaying) {
            pauseMedia();
            changePlyPauseIcon();
        } else {
            if (isPaused) {
                resumeMedia();
                changePlyPauseIcon();
            } else {
                changePlyPauseIcon();
            }
        }
    }

    /**
     * Does nothing without a player. Otherwise it toggles looping on the player, tints the loop
     * icon with the accent or dim color, and flips isLooping.
     */
    private void onLoopingBtnClicked() {
        if (mediaPlayer != null) {

            if (!isLooping) {
                mediaPlayer.setLooping(true);//set loop true
                btnLoop.setColorFilter(activity.getResources().getColor(R.color.colorAccent));
                isLooping = !isLooping;
            } else {
                mediaPlayer.setLooping(false);//set loop false
                btnLoop.setColorFilter(activity.getResources().getColor(R.color.bgDim));
                isLooping = !isLooping;
            }
        }
    }

    /**
     * When addToFav reports false, the chapter is removed from favorites instead, and a message
     * appears only when that also fails. The adapter is then refreshed so the list's hearts match.
     */
    public void onFavoriteBtnClicked() {
        if (Util.getInstance(activity).addToFav(book, currentPLaying)) {
            btnFav.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_heart_filled));
        } else {
            if (Util.getInstance(activity).removeFromeFav(book.getId(), currentPLaying)) {
                btnFav.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_heart));
            } else {
                snackMessage("Sorry something went wrong");
            }
        }
        mediaPLayerRecyclerAdabter.notifyDataSetChanged();
    }

    /**
     * Updates the player's heart from stored state only when the given book id and chapter match
     * the chapter now loaded; any other pair is ignored.
     */
    public void onFavoriteItemBtnClicked(int id, int chapterNum) {
        if (id == book.getId()) {
            if (chapterNum == currentPLaying) {
                if (Util.getInstance(activity).isFav(id, chapterNum)) {
                    btnFav.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_heart_filled));
                } else {
                    btnFav.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_heart));
                }
            }
        }
    }

    private String miliToTime(int milis) {
        // Whole minutes, then the seconds left over. For example, 125000 ms gives 2 minutes and
        // 125 - 120 = 5 seconds, shown as 02:05. Minutes are not capped, so 3700000 ms shows as
        // 61:40.
        String hms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milis),
                TimeUnit.MILLISECONDS.toSeconds(milis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(milis)));
        Log.d("timeee", "miliToTime: " + milis + " // " + hms);
        return hms;
    }

    //        other methods
    public void notifyRecycler() {
        if (mediaPLayerRecyclerAdabter != null) {
            mediaPLayerRecyclerAdabter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Both play/pause buttons share the same toggle.
        switch (view.getId()) {
            case R.id.btn_play_pause:
                playPauseMedia();
                break;
            case R.id.btn_top_play_pause:
                playPauseMedia();
                break;
            case R.id.btn_next:
                nextMedia();
                break;
            case R.id.btn_previous:
                preMedia();
                break;
            case R.id.btn_loop:
                onLoopingBtnClicked();
                break;
            case R.id.btn_fav:
                onFavoriteBtnClicked();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seek_audio:
                // Runs for timer updates and for user drags alike, so the elapsed time label
                // follows either source.
                txtSeekCurrentLength.setText(miliToTime(progress));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seek_audio:
                // The seek is applied only while audio is playing. A drag while paused changes
                // only the bar and the label, not the playback position.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
                break;
        }
    }

    //AUDIO FOCUSE METHODS
    @Override
    public void onAudioFocusChange(int focus) {
        // Focus loss values are zero or negative (loss, transient loss, transient loss that may
        // duck), so all of them pause. Any gain calls resumeMedia.
        if (focus <= 0) {
            pauseMedia();
        } else {
            resumeMedia();
        }
    }

    private void loadAudioFocuse() {
        try {
            am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Asks for lasting focus on the music stream. A failure here is only logged, and the
            // player still works without focus callbacks.
            am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            Log.d("changee", "loadAudioFocuse: " + e.getMessage());
        }
    }
}
