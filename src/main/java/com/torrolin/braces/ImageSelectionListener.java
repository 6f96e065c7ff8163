package com.torrolin.braces;

/**
 * Told by the sticker pager which item was tapped. Type 0 is a sticker.
 */
public interface ImageSelectionListener {
    void onImageSelected(int position, int type);
}
