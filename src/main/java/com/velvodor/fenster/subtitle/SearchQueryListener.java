/*
 * Receives the text a user submits in the subtitle search dialog.
 */
package com.velvodor.fenster.subtitle;

interface SearchQueryListener {
    void searchSubtitles(String query);
}
