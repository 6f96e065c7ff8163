package com.torrolin.braces;

/**
 * Asked to reopen the text editor on the text last touched.
 */
public interface TextEditListener {
    void onEditText();
}
