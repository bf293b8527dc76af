/*
 * Plain value for one book: its id, name and chapter count are set once in the constructor and
 * read through getters.
 */
package com.syvefen.audio_bible_en_ng.models;

/**
 * One book of the Bible. Ids run from 1 (GENESIS) to 66 (Revelation).
 */
public class Book {
    private int id;
    private String name;
    private int noOfChapters;
    // Every caller passes 0, and nothing reads it.
    private int flag;

    /**
     * Stores the values as given, with no check on the range of the id or the chapter count.
     */
    public Book(int id, String name, int noOfChapters, int flag) {
        this.id = id;
        this.name = name;
        this.noOfChapters = noOfChapters;
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNoOfChapters() {
        return noOfChapters;
    }
}
