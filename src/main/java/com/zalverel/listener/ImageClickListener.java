/*
 * Contract for image actions: opening an image URL or saving one.
 */
package com.zalverel.listener;

public interface ImageClickListener {

    void launchImages(String url);

    void saveImage(final String imageUrl);


}
