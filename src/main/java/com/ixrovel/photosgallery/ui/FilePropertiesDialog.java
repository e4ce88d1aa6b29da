/*
 * Shows a light-themed dialog listing a media item's file name, formatted size and full path as
 * key/value rows, with an OK button whose callback is empty.
 */
package com.ixrovel.photosgallery.ui;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.utils.MediaUtils;
import com.ixrovel.themelibrary.KeyValueModel;

import java.io.File;
import java.util.ArrayList;

public class FilePropertiesDialog {

    public static void showProperties(Activity activity, MediaStoreData data) {
        // data.path must be non-null, because the File constructor throws on a null path.
        File f = new File(data.path);
        ArrayList<KeyValueModel> listProp = new ArrayList<>();
        listProp.add(new KeyValueModel("File name", f.getName()));
        // The raw size goes through MediaUtils.formatSize for display; the concatenation turns the
        // result into a String.
        listProp.add(new KeyValueModel("File size", "" + MediaUtils.formatSize(data.size)));
        listProp.add(new KeyValueModel("Location", data.path));
        new MaterialDialog.Builder(activity)
                .title("Properties")
                .theme(Theme.LIGHT)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }

                })
                .adapter(new com.ixrovel.themelibrary.adapter.KeyValueAdapter(listProp), null)
                .build()
                .show();
    }

}
