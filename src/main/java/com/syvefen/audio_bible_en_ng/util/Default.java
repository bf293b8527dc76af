/*
 * Holds mutable state for the whole process in static fields, such as the list of downloads in
 * progress.
 */
package com.syvefen.audio_bible_en_ng.util;

import java.util.ArrayList;
import java.util.List;

public class Default {
    public static int currentPlaying = -1;
    public static String wordProjectUrl = "http://wordproaudio.org/bibles/app/audio/1/";
    public static String adUrl = "https://ads.example/ads/ng_full.php";
    public static List<String> downloadingList = new ArrayList<>();
}
