package com.galbevia.tiktalk.utils;

/**
 * One drawer row: its title and its white and black icons.
 */
public class Information {
    public String title;
    public int icon_id;
    public int icon_id_black;
}
