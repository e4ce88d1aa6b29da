/*
 * Static helpers that open app screens and show MaterialDialogs-based information and update
 * prompts from any Activity. The property dialogs turn model fields into KeyValueModel rows
 * rendered by KeyValueAdapter. The update dialog records the checkbox choice under
 * UPDATE_DIALOG_NOT_SHOW. Both screen openers pair the launch with the same zoom transition.
 */
package com.ixrovel.music.details;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.model.VideoFolderinfo;
import com.ixrovel.music.LanguageSettingsScreen;
import com.ixrovel.music.sort.AppUpdateHelper;
import com.ixrovel.music.sort.FileSizeHelper;
import com.ixrovel.themelibrary.StorageUtils;
import com.ixrovel.music.videoplayer.PrefsHelper;
import com.ixrovel.themelibrary.KeyValueModel;
import com.ixrovel.themelibrary.ThemeActivity;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.adapter.KeyValueAdapter;
import com.yalantis.ucrop.R;

import java.io.File;
import java.util.ArrayList;

public class MainDialogs {



    public static void openLanguageSettings(Activity activity, String caller) {
        Intent intent = new Intent(activity,LanguageSettingsScreen.class);
        // The caller string travels as the RESTART extra, which LanguageSettingsScreen can read.
        intent.putExtra("RESTART", caller);
        activity.startActivity(intent);
        // Called right after the launch so the transition applies to it, using animations from the
        // imported ucrop R.
        activity.overridePendingTransition(R.anim.zoom_in_activity, R.anim.scale_to_center);
    }

    public static void showFileProperties(Activity activity, VideoFileInfo video)
    {
        // Rows appear in the order added; the empty-string concatenations turn duration and size
        // into text for the model.
        ArrayList<KeyValueModel> list=new ArrayList<>();
        list.add(new KeyValueModel("File name",video.file_name));
        list.add(new KeyValueModel("Duration",video.getFile_duration()+""));
        list.add(new KeyValueModel("File size",video.getStringSizeLengthFile()+""));
        list.add(new KeyValueModel("Location",video.file_path));
        list.add(new KeyValueModel("Date",video.getCreatedDateFormat()));
        new MaterialDialog.Builder(activity)
                .title(com.ggmxp.media.videoplayer.R.string.properties)
                .theme(Theme.LIGHT)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .adapter(new KeyValueAdapter(list),null)
                .build()
                .show();
    }
    public static void showFolderProperties(Activity activity,VideoFolderinfo folderinfo)
    {
        ArrayList<KeyValueModel> list=new ArrayList<>();
        list.add(new KeyValueModel("Folder",folderinfo.folderName));
        File folder=new File(folderinfo.folderPath);
        // The size is computed from the files on disk before the dialog is built, while the other
        // rows come straight from folderinfo.
        long size= FileSizeHelper.getFolderSize(folder);
        list.add(new KeyValueModel("Size",""+StorageUtils.formatFileSize(size)));
        list.add(new KeyValueModel("Location",folderinfo.folderPath));
        list.add(new KeyValueModel("Modified",folderinfo.getCreatedDateFormat()));
        new MaterialDialog.Builder(activity)
                .title(com.ggmxp.media.videoplayer.R.string.properties)
                .positiveText(R.string.ok)
                .theme(Theme.LIGHT).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            }
        })
                .adapter(new KeyValueAdapter(list),null)
                .build()
                .show();
    }

    public static void showUpdateDialog(final Activity activity, final boolean isFromSettings)
    {
        int contentText = R.string.update_dialog_content;
        int actionText = R.string.yes;
        // From settings the dialog reads as a check-for-update prompt with an update button;
        // otherwise it shows the general notice with a yes button.
        if(isFromSettings)
        {
            contentText = R.string.check_update;
            actionText = R.string.update_button;
        }
        // The checkbox state decides whether the dialog is shown again
        new MaterialDialog.Builder(activity)
                .title(R.string.update_dialog_title)
                .content(contentText)
                .theme(Theme.LIGHT)
                .checkBoxPromptRes(R.string.update_not_show, false, null)
                .positiveText(actionText)
                .negativeText(R.string.later)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Opens the update page first, then stores the choice; the negative button
                        // stores it the same way, so either answer records the checkbox.
                        AppUpdateHelper.openUpdatePage(activity);
                        // Worked example: a ticked box stores false, and a clear box stores true.
                        PrefsHelper.putBoolean(activity, "UPDATE_DIALOG_NOT_SHOW", !dialog.isPromptCheckBoxChecked());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        PrefsHelper.putBoolean(activity, "UPDATE_DIALOG_NOT_SHOW", !dialog.isPromptCheckBoxChecked());
                    }
                })
                .show();
    }

    public static void openThemeScreen(Activity activity) {
        Intent intent = new Intent(activity,ThemeActivity.class);
        // Started for a result with ThemeUtils.themeRequestCode, so the calling activity's
        // onActivityResult receives the outcome under that code.
        activity.startActivityForResult(intent,ThemeUtils.themeRequestCode);
        activity.overridePendingTransition(R.anim.zoom_in_activity, R.anim.scale_to_center);

    }

}
