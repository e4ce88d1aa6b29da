/*
 * Shows found subtitles in a dialog and hands the chosen one to a SubtitleItemListener.
 * showSubtitleList must be called first. It stores the list and listener that onCreateDialog and
 * onClick use, then shows the fragment under a fixed tag so a second list is not stacked on one
 * already showing. The Download button starts disabled and is enabled by onItemSelected once the
 * adapter reports a tapped row.
 */
package com.velvodor.fenster.subtitle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;
import com.velvodor.fenster.R;

import java.util.List;

public class SubtitleListDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener, SubtitleListAdapter.ItemSelectListener {

    private SubtitleItemListener listener;
    private List<OpenSubtitleItem> items;
    /**
     * -1 until a row is tapped; the disabled Download button keeps onClick from running before
     * then.
     */
    private int selectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A list the framework recreates has no results or listener, so it closes without a dialog.
        if (items == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_subtitleitem_list, null);

        // The list is wired only if the layout's root is a RecyclerView; otherwise the dialog
        // shows the view without rows.
        if (dialogView instanceof RecyclerView) {
            Context context = dialogView.getContext();
            RecyclerView recyclerView = (RecyclerView) dialogView;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new SubtitleListAdapter(items, this));
        }
        builder.setView(dialogView);
        builder.setTitle(R.string.select_subtitle);
        builder.setPositiveButton(R.string.download, this);
        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawableResource(R.drawable.subtitle_dialog_bg);

        // Buttons exist only once the dialog is shown, so the disable step waits for the show
        // event.
        alert.setOnShowListener(dialog -> {
                    // Disable positive button
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
        );

        return alert;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemSelected(int index) {
        // Called by the adapter on each tap, so the latest tap wins; enabling the button is what
        // lets onClick run.
        selectedIndex = index;
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the Download button is set to this handler, and the chosen item is looked up by the
        // last tapped index.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            listener.onSubtitleSelected(items.get(selectedIndex));
        }
    }

    public interface SubtitleItemListener {
        void onSubtitleSelected(OpenSubtitleItem item);
    }

    public static final String SUBTITLE_FRAGMENT = "SubtitleListFragment";

    public void showSubtitleList(FragmentManager manager, List<OpenSubtitleItem> list, SubtitleItemListener listener) {
        // A destroyed manager cannot show fragments, so the call returns without storing anything.
        if (manager.isDestroyed()) return;
        this.listener = listener;
        this.items = list;
        try {
            // If a fragment with this tag is already attached, the new list is stored on this
            // instance but not shown.
            if (manager.findFragmentByTag(SUBTITLE_FRAGMENT) == null) {
                super.show(manager, SUBTITLE_FRAGMENT);
            }
        } catch (Exception ex) {
            Log.d(SUBTITLE_FRAGMENT, "showDialog : exception ::" + ex);
        }

    }


}
