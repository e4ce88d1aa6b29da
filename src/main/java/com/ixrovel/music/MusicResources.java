package com.ixrovel.music;

/**
 * The music screens' resource ids under the names the genre screen reads them by.
 */
public final class MusicResources {

    public static final class layout {
        public static final int playlistfragment = R.layout.playlistfragment;
        public static final int track_list_item_genere = R.layout.track_list_item_genere;
    }

    public static final class id {
        public static final int line1 = R.id.line1;
        public static final int line2 = R.id.line2;
        public static final int menu = R.id.menu;
        public static final int play_listView = R.id.play_listView;
        public static final int action_play = R.id.action_play;
        public static final int action_addtoque = R.id.action_addtoque;
        public static final int action_shuffle = R.id.action_shuffle;
        public static final int action_view = R.id.action_view;
    }

    public static final class drawable {
        public static final int list_item_devider = R.drawable.list_item_devider;
    }

    public static final class dimen {
        public static final int divider = R.dimen.divider;
        public static final int devider_left_margin = R.dimen.devider_left_margin;
        public static final int image_text_gap = R.dimen.image_text_gap;
    }

    public static final class string {
        public static final int play_selection = R.string.play_selection;
        public static final int delete_playlist_menu = R.string.delete_playlist_menu;
        public static final int edit_playlist_menu = R.string.edit_playlist_menu;
        public static final int rename_playlist_menu = R.string.rename_playlist_menu;
    }

    public static final class menu {
        public static final int menu_genre = R.menu.menu_genre;
    }
}
