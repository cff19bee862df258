package com.sellato.krrecite;

/**
 * One vocabulary record: a row of word_kr, or a MyWordBank record. Every field is "" until set.
 */
public class WordInfo {
    public String word = "";
    public String desc = "";
    public String type = "";
    public String extra = "";
}
