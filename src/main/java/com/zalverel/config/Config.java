package com.zalverel.config;

/**
 * Static, non-final values, so any class can reassign them while running.
 */
public class Config {
    /**
     * Set to true to display full server responses in log
     */
    public static boolean LOG_API_RESPONSES = true;
    public static String ARTICLES = "Articles";
    public static String ALL_POSTS = "allposts";
}
