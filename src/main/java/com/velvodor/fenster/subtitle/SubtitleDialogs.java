/*
 * Builds the two subtitle dialogs. One is a search box whose text goes to a SearchQueryListener.
 * The other is the list of found subtitles, shown through SubtitleListDialogFragment, or a toast
 * when there is nothing to list.
 */
package com.velvodor.fenster.subtitle;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;
import com.velvodor.fenster.R;
import com.velvodor.fenster.helper.GeneralHelper;

import java.util.List;

public class SubtitleDialogs {

    public static void showSearchDialog(Context context, SearchQueryListener searchQueryListener, String movieFileName) {
        AlertDialog.Builder alertSort = new AlertDialog.Builder(context);
        alertSort.setTitle(R.string.search_subtitle);
        View inflate = LayoutInflater.from(context).inflate(R.layout.search_subtitle_layout, null);
        alertSort.setView(inflate);

        final EditText searchEditText = inflate.findViewById(R.id.et_search_subtitle);
        CheckBox moviename = inflate.findViewById(R.id.cb_use_title);
        // Ticking the box fills the field with the given file name and unticking clears it; the
        // user can still edit the text either way.
        moviename.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                searchEditText.setText(movieFileName);
            } else {
                searchEditText.setText("");
            }
        });

        alertSort.setPositiveButton("Search", (dialogInterface, i) -> {
            String query = searchEditText.getText().toString();
            // The raw text is passed on untrimmed and unchecked; the listener decides what an
            // empty query means.
            searchQueryListener.searchSubtitles(query);
        });

        alertSort.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.cancel());

        AlertDialog alert = alertSort.create();
        // The background is set on the created dialog's window, which the builder does not have.
        alert.getWindow().setBackgroundDrawableResource(R.drawable.subtitle_dialog_bg);
        alert.show();
    }

    public static void showSubtitleList(FragmentManager fm, List<OpenSubtitleItem> subtitleItems, Context context,
                                        SubtitleListDialogFragment.SubtitleItemListener subtitleItemListener) {
        // Null and empty lists both end in the not-found toast, so a failed search result can be
        // passed straight through.
        if (subtitleItems != null && subtitleItems.size() > 0) {
            new SubtitleListDialogFragment().showSubtitleList(fm, subtitleItems, subtitleItemListener);
        } else {
            GeneralHelper.showToast(context, R.string.subtitle_not_found_error);
        }
    }
}
