/*
 * Keeps the book catalogue and the user's favorite and downloaded chapters. The book lists are
 * rebuilt in code on each call. Favorites and downloads are JSON arrays of {bookId, name,
 * chapterId} objects, stored as strings under the keys favList and downList in one private
 * SharedPreferences file; each change parses the string, edits the array and commits it back.
 * Download entries are paired with audio files at <filesDir>/<bookId>/<chapterId>.mp3, while the
 * chapters currently downloading live in memory in Default.downloadingList.
 */
package com.syvefen.audio_bible_en_ng.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.syvefen.audio_bible_en_ng.models.Book;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    private static Util util;
    private static SharedPreferences sharedPreferences;
    private static String fileDir = "";

    /**
     * Lazily creates the singleton and takes the files directory and preferences from the context
     * of the first call only; later calls return the same instance and ignore their context.
     */
    public static Util getInstance(Context context) {
        if (util == null) {
            util = new Util();
            fileDir = context.getFilesDir().getAbsolutePath();
            sharedPreferences = context.getSharedPreferences("FAV", Context.MODE_PRIVATE);
        }
        return util;
    }

    /**
     * Returns a new list on each call, with ids 1 to 39 in canon order, each paired with its
     * chapter count. These ids are the bookId values stored in favorites and downloads and used in
     * audio paths.
     */
    public List<Book> getOldTestament() {

        List<Book> bookList = new ArrayList<>();

        bookList.add(new Book(1, "GENESIS", 50, 0));
        bookList.add(new Book(2, "EXODUS", 40, 0));
        bookList.add(new Book(3, "LEVITICUS", 27, 0));
        bookList.add(new Book(4, "NUMBERS", 36, 0));
        bookList.add(new Book(5, "DEUTERONOMY", 34, 0));
        bookList.add(new Book(6, "JOSHUA", 24, 0));
        bookList.add(new Book(7, "JUDGES", 21, 0));
        bookList.add(new Book(8, "RUTH", 4, 0));
        bookList.add(new Book(9, "1 SAMUEL", 31, 0));
        bookList.add(new Book(10, "2 SAMUEL", 24, 0));
        bookList.add(new Book(11, "1 KINGS", 22, 0));
        bookList.add(new Book(12, "2 KINGS", 25, 0));
        bookList.add(new Book(13, "1 CHRONICLES", 29, 0));
        bookList.add(new Book(14, "2 CHRONICLES", 36, 0));
        bookList.add(new Book(15, "EZRA", 10, 0));
        bookList.add(new Book(16, "NEHEMIAH", 13, 0));
        bookList.add(new Book(17, "ESTHER", 10, 0));
        bookList.add(new Book(18, "JOB", 42, 0));
        bookList.add(new Book(19, "PSALMS", 150, 0));
        bookList.add(new Book(20, "PROVERBS", 31, 0));
        bookList.add(new Book(21, "ECCLESIASTES", 12, 0));
        bookList.add(new Book(22, "SONG OF SOLOMON", 8, 0));
        bookList.add(new Book(23, "ISAIAH", 66, 0));
        bookList.add(new Book(24, "JEREMIAH", 52, 0));
        bookList.add(new Book(25, "LAMENTATIONS", 5, 0));
        bookList.add(new Book(26, "EZEKIEL", 48, 0));
        bookList.add(new Book(27, "DANIEL", 12, 0));
        bookList.add(new Book(28, "HOSEA", 14, 0));
        bookList.add(new Book(29, "JOEL", 3, 0));
        bookList.add(new Book(30, "AMOS", 9, 0));
        bookList.add(new Book(31, "OBADIAH", 1, 0));
        bookList.add(new Book(32, "JONAH", 4, 0));
        bookList.add(new Book(33, "MICAH", 7, 0));
        bookList.add(new Book(34, "NAHUM", 3, 0));
        bookList.add(new Book(35, "HABAKKUK", 3, 0));
        bookList.add(new Book(36, "ZEPHANIAH", 3, 0));
        bookList.add(new Book(37, "HAGGAI", 2, 0));
        bookList.add(new Book(38, "ZECHARIAH", 14, 0));
        bookList.add(new Book(39, "MALACHI", 4, 0));

        return bookList;

    }


    /**
     * Same shape as the Old Testament list, with ids continuing from 40 to 66, so every book id
     * across both lists is unique; getSingleBook relies on that.
     */
    public List<Book> getNewTestament() {

        List<Book> newBookList = new ArrayList<>();

        newBookList.add(new Book(40, "Matthew", 28, 0));
        newBookList.add(new Book(41, "Mark", 16, 0));
        newBookList.add(new Book(42, "Luke", 24, 0));
        newBookList.add(new Book(43, "John", 21, 0));
        newBookList.add(new Book(44, "Acts", 28, 0));
        newBookList.add(new Book(45, "Romans", 16, 0));
        newBookList.add(new Book(46, "1 Corinthians", 16, 0));
        newBookList.add(new Book(47, "2 Corinthians", 13, 0));
        newBookList.add(new Book(48, "Galatians", 6, 0));
        newBookList.add(new Book(49, "Ephesians ", 6, 0));
        newBookList.add(new Book(50, "Philippians", 4, 0));
        newBookList.add(new Book(51, "Colossians", 4, 0));
        newBookList.add(new Book(52, "1 Thessalonians", 5, 0));
        newBookList.add(new Book(53, "2 Thessalonians", 3, 0));
        newBookList.add(new Book(54, "1 Timothy", 6, 0));
        newBookList.add(new Book(55, "2 Timothy", 4, 0));
        newBookList.add(new Book(56, "Titus", 3, 0));
        newBookList.add(new Book(57, "Philemon", 1, 0));
        newBookList.add(new Book(58, "Hebrews", 13, 0));
        newBookList.add(new Book(59, "James", 5, 0));
        newBookList.add(new Book(60, "1 Peter", 5, 0));
        newBookList.add(new Book(61, "2 Peter", 3, 0));
        newBookList.add(new Book(62, "1 John", 5, 0));
        newBookList.add(new Book(63, "2 John", 1, 0));
        newBookList.add(new Book(64, "3 John", 1, 0));
        newBookList.add(new Book(65, "Jude", 1, 0));
        newBookList.add(new Book(66, "Revelation", 22, 0));

        return newBookList;

    }

    /**
     * Appends the chapter unless an entry with the same bookId and chapterId already exists, so
     * this method never adds a duplicate. Returns true when the chapter was added and false when
     * it was already there. commit writes synchronously before returning, and a missing key falls
     * back to "[]", an empty list.
     */
    public boolean addToFav(Book book, int chapterId) {
        String favList = sharedPreferences.getString("favList", "[]");
        JSONArray favArray = null;
        boolean added = true;
        try {
            favArray = new JSONArray(favList);
            Log.d("favvvv", "addToFav: " + favArray.toString());
            for (int i = 0; i < favArray.length(); i++) {

                if (favArray.getJSONObject(i).getInt("bookId") == book.getId() && favArray.getJSONObject(i).getInt("chapterId") == chapterId) {
                    added = false;
                    break;
                }
            }
            if (added) {
                JSONObject singleFav = new JSONObject();
                singleFav.put("bookId", book.getId());
                singleFav.put("name", book.getName());
                singleFav.put("chapterId", chapterId);
                favArray.put(singleFav);
                sharedPreferences.edit().putString("favList", favArray.toString()).commit();
            }
            return added;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return added;
    }

    /**
     * Linear scan over the stored favorites; returns false when the key is absent, the list is
     * empty or the stored text cannot be parsed.
     */
    public boolean isFav(int bookId, int chapterId) {
        String favList = sharedPreferences.getString("favList", "[]");

        Log.d("favvvv", "isFav: " + favList);
        JSONArray favArray = null;
        boolean found = false;
        try {
            favArray = new JSONArray(favList);
            for (int i = 0; i < favArray.length(); i++) {

                if (favArray.getJSONObject(i).getInt("bookId") == bookId && favArray.getJSONObject(i).getInt("chapterId") == chapterId) {
                    found = true;
                    break;
                }
            }
            return found;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return found;
    }

    public boolean removeFromeFav(int bookId, int chapterId) {
        // The default here is an empty string rather than "[]", so with no stored list the
        // JSONArray constructor throws and the method returns false.
        String favList = sharedPreferences.getString("favList", "");

        Log.d("favvvv", "isFav: " + favList);
        JSONArray favArray = null;
        boolean removed = false;
        try {
            favArray = new JSONArray(favList);
            // Only the first match is removed and the loop stops there, so any later duplicate
            // entry stays.
            for (int i = 0; i < favArray.length(); i++) {

                if (favArray.getJSONObject(i).getInt("bookId") == bookId && favArray.getJSONObject(i).getInt("chapterId") == chapterId) {
                    // JSONArray.remove exists only from API 19 (KitKat); older devices rebuild the
                    // array without index i through jsonRemoveFrom.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        favArray.remove(i);
                    } else {
                        favArray = jsonRemoveFrom(favArray, i);
                    }

                    removed = true;
                    sharedPreferences.edit().putString("favList", favArray.toString()).commit();
                    break;
                }
            }
            return removed;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return removed;
    }

    /**
     * Copies every element except the one at ind into a new array, keeping their order; for
     * example, removing index 1 from [a, b, c] gives [a, c]. An index outside the array copies
     * everything.
     */
    private static JSONArray jsonRemoveFrom(JSONArray from, int ind) {
        JSONArray jarray = new JSONArray();
        try {
            for (int i = 0; i < from.length(); i++) {
                if (i != ind) {
                    jarray.put(from.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jarray;
    }

    /**
     * Entries are appended in the order they were added, so reading from the last index down
     * returns a new array with the newest favorite first; for example, stored [A, B, C] comes back
     * as [C, B, A]. Throws if the stored text is not a JSON array.
     */
    public JSONArray getFavorites() throws JSONException {
        String favList = sharedPreferences.getString("favList", "[]");
        JSONArray origArray = new JSONArray(favList);
        JSONArray reversArray = new JSONArray("[]");
        for (int i = origArray.length()-1; i >=0 ; i--){
            Log.d("arrayy", "getFavorites: "+i+" // "+origArray.length()+" // "+reversArray.length());
            reversArray.put(origArray.get(i));
        }
        return reversArray;
    }

    /**
     * Same newest-first reversal as getFavorites, applied to the download list.
     */
    public JSONArray getDownloads() throws JSONException {
        String downList = sharedPreferences.getString("downList", "[]");
        JSONArray origArray = new JSONArray(downList);
        JSONArray reversArray = new JSONArray("[]");
        for (int i = origArray.length()-1; i >=0 ; i--){
           reversArray.put(origArray.get(i));
        }
        return reversArray;
    }


    /**
     * A chapter counts as downloaded only if it has an entry in the list and its file exists; for
     * example, book 43 chapter 3 needs <filesDir>/43/3.mp3. When a matching entry's file is
     * missing, the method only logs and the scan goes on, so the result is false unless some
     * matching entry has its file.
     */
    public boolean isDownloaded(int bookId, int chapterId) {
        boolean isDownloaded = false;
        String downList = sharedPreferences.getString("downList", "[]");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(downList);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getInt("bookId") == bookId && jsonArray.getJSONObject(i).getInt("chapterId") == chapterId) {
                    File mp3File = new File(fileDir + "/" + bookId + "/" + chapterId + ".mp3");
                    if (mp3File.exists()) {
                        isDownloaded = true;
                        break;
                    }else {
                        Log.d("downloaddd", "isDownloaded: false //   "+bookId+"/"+chapterId+".mp3");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isDownloaded;
    }

    /**
     * Records a chapter as downloaded, with the same duplicate check and return values as
     * addToFav. It touches no file, so isDownloaded stays false until the audio is saved at the
     * expected path.
     */
    public boolean addToDownload(Book book, int chapterId) {
        String downList = sharedPreferences.getString("downList", "[]");
        JSONArray downArray = null;
        boolean added = true;
        try {
            downArray = new JSONArray(downList);
            for (int i = 0; i < downArray.length(); i++) {

                if (downArray.getJSONObject(i).getInt("bookId") == book.getId() && downArray.getJSONObject(i).getInt("chapterId") == chapterId) {
                    added = false;
                    break;
                }
            }
            if (added) {
                JSONObject singleDownload = new JSONObject();
                singleDownload.put("bookId", book.getId());
                singleDownload.put("name", book.getName());
                singleDownload.put("chapterId", chapterId);
                downArray.put(singleDownload);
                sharedPreferences.edit().putString("downList", downArray.toString()).commit();
            }
            return added;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return added;
    }


    /**
     * Removes the first matching list entry and, if it exists, its audio file. As in
     * removeFromeFav, an absent key makes parsing fail and the result false, and the file is left
     * in place when no entry matches.
     */
    public boolean removeFromeDownload(int bookId, int chapterId) {
        String audioPath = fileDir + "/" + bookId + "/" + chapterId + ".mp3";
        String downList = sharedPreferences.getString("downList", "");

        JSONArray downArray = null;
        boolean removed = false;
        try {
            downArray = new JSONArray(downList);
            for (int i = 0; i < downArray.length(); i++) {

                if (downArray.getJSONObject(i).getInt("bookId") == bookId && downArray.getJSONObject(i).getInt("chapterId") == chapterId) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        downArray.remove(i);
                    } else {
                        downArray = jsonRemoveFrom(downArray, i);
                    }

                    removed = true;
                    sharedPreferences.edit().putString("downList", downArray.toString()).commit();
                    File audioFile = new File(audioPath);
                    if (audioFile.exists()) {
                        audioFile.delete();
                    }
                    break;
                }
            }
            return removed;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return removed;
    }

    /**
     * Copies both testaments into one list and scans it for the id, so ids 1 to 66 return a fresh
     * Book and any other id returns null.
     */
    public Book getSingleBook(int bookId) {
        List<Book> list = new ArrayList<>();
        List<Book> newT = getNewTestament();
        List<Book> oldT = getOldTestament();
        for (int i = 0; i < newT.size(); i++) {
            list.add(newT.get(i));
        }

        for (int i = 0; i < oldT.size(); i++) {
            list.add(oldT.get(i));
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == bookId) {
                return list.get(i);
            }
        }

        return null;
    }


    /**
     * The info string is matched by equals against the in-memory list, so it must be in the same
     * format as the string passed to addToDownloadingList.
     */
    public boolean isDownloading(String info) {

        Log.d("downloadingg", "isDownloading: "+Default.downloadingList.contains(info));
        if (Default.downloadingList.contains(info)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The value must be in the list: otherwise lastIndexOf returns -1 and remove(-1) throws
     * IndexOutOfBoundsException. Only the last occurrence is removed, so a value added twice still
     * counts as downloading after one removal.
     */
    public void removeFromDownloading(String infoToRemove){
        int index = Default.downloadingList.lastIndexOf(infoToRemove);
        Default.downloadingList.remove(index);
        Log.d("downloadingg", "removinggggggggggggg: "+Default.downloadingList.size());
    }

    /**
     * Duplicates are allowed; each add needs its own removeFromDownloading before isDownloading
     * turns false.
     */
    public void addToDownloadingList(String added){
        Default.downloadingList.add(added);
        Log.d("downloadingg", "addinggggggggggggg: "+Default.downloadingList.size());

    }

}
