package net.dallafen.momemofree.widget;

import android.view.View;

import net.dallafen.momemofree.data.Word;

/**
 * Interface definition for a callback to be invoked when a text link is clicked.
 */
public interface TextLinkClickListener {
    /**
     * Called when a text link has been clicked.
     * 
     * @param view
     *            The view that was clicked.
     * @param link
     *            The link keyword.
     * @param word
     *            The word of the link keyword.
     */
    void onTextLinkClick(View view, String link, Word word);
}
