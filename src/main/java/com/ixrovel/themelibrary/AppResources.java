package com.ixrovel.themelibrary;

import com.ggmxp.media.videoplayer.R;

/**
 * The theme library's names for the app's resource ids.
 */
public final class AppResources {

    public static final class anim {
        public static final int fade_in = R.anim.fade_in;
    }

    public static final class color {
        public static final int material_gray_700 = R.color.material_gray_700;
        public static final int nit_common_color = R.color.nit_common_color;
    }

    public static final class drawable {
        public static final int gr_theme2 = R.drawable.gr_theme2;
        public static final int gr_theme3 = R.drawable.gr_theme3;
        public static final int gr_theme4 = R.drawable.gr_theme4;
        public static final int gr_theme5 = R.drawable.gr_theme5;
        public static final int gr_theme6 = R.drawable.gr_theme6;
        public static final int gr_theme7 = R.drawable.gr_theme7;
        public static final int gr_theme9 = R.drawable.gr_theme9;
        public static final int gr_theme10 = R.drawable.gr_theme10;
        public static final int gr_theme11 = R.drawable.gr_theme11;
        public static final int gr_theme12 = R.drawable.gr_theme12;
        public static final int gr_theme13 = R.drawable.gr_theme13;
        public static final int gr_theme14 = R.drawable.gr_theme14;
        public static final int gr_theme15 = R.drawable.gr_theme15;
        public static final int gr_theme16 = R.drawable.gr_theme16;
        public static final int gr_theme17 = R.drawable.gr_theme17;
        public static final int gr_theme18 = R.drawable.gr_theme18;
        public static final int gr_theme19 = R.drawable.gr_theme19;
        public static final int splash_bg = R.drawable.splash_bg;
        public static final int theme1 = R.drawable.theme1;
        public static final int title1 = R.drawable.title1;
        public static final int title2 = R.drawable.title2;
        public static final int title3 = R.drawable.title3;
        public static final int title4 = R.drawable.title4;
        public static final int title5 = R.drawable.title5;
        public static final int title6 = R.drawable.title6;
        public static final int title7 = R.drawable.title7;
        public static final int title8 = R.drawable.title8;
        public static final int title9 = R.drawable.title9;
        public static final int title10 = R.drawable.title10;
        public static final int title11 = R.drawable.title11;
        public static final int title12 = R.drawable.title12;
        public static final int title13 = R.drawable.title13;
        public static final int title14 = R.drawable.title14;
        public static final int title15 = R.drawable.title15;
        public static final int title16 = R.drawable.title16;
        public static final int title17 = R.drawable.title17;
        public static final int title18 = R.drawable.title18;
    }

    public static final class style {
        public static final int AppTheme0 = R.style.AppTheme0;
        public static final int AppTheme1 = R.style.AppTheme1;
        public static final int AppTheme2 = R.style.AppTheme2;
        public static final int AppTheme3 = R.style.AppTheme3;
        public static final int AppTheme4 = R.style.AppTheme4;
        public static final int AppTheme5 = R.style.AppTheme5;
        public static final int AppTheme6 = R.style.AppTheme6;
        public static final int AppTheme7 = R.style.AppTheme7;
        public static final int AppTheme8 = R.style.AppTheme8;
        public static final int AppTheme9 = R.style.AppTheme9;
        public static final int AppTheme10 = R.style.AppTheme10;
        public static final int AppTheme11 = R.style.AppTheme11;
        public static final int AppTheme12 = R.style.AppTheme12;
        public static final int AppTheme13 = R.style.AppTheme13;
        public static final int AppTheme14 = R.style.AppTheme14;
        public static final int AppTheme15 = R.style.AppTheme15;
        public static final int AppTheme16 = R.style.AppTheme16;
        public static final int AppTheme17 = R.style.AppTheme17;
        public static final int AppTheme18 = R.style.AppTheme18;
        public static final int AppTheme19 = R.style.AppTheme19;
        public static final int AppTheme20 = R.style.AppTheme20;
        public static final int AppTheme21 = R.style.AppTheme21;
        public static final int AppTheme22 = R.style.AppTheme22;
        public static final int AppTheme23 = R.style.AppTheme23;
        public static final int AppTheme24 = R.style.AppTheme24;
        public static final int AppTheme25 = R.style.AppTheme25;
        public static final int AppTheme26 = R.style.AppTheme26;
        public static final int AppTheme27 = R.style.AppTheme27;
        public static final int AppTheme28 = R.style.AppTheme28;
        public static final int AppTheme29 = R.style.AppTheme29;
        public static final int AppTheme30 = R.style.AppTheme30;
        public static final int AppTheme31 = R.style.AppTheme31;
        public static final int AppTheme33 = R.style.AppTheme33;
        public static final int AppTheme34 = R.style.AppTheme34;
        public static final int AppTheme35 = R.style.AppTheme35;
        public static final int AppTheme36 = R.style.AppTheme36;
        public static final int AppTheme37 = R.style.AppTheme37;
        public static final int AppTheme38 = R.style.AppTheme38;
        public static final int AppTheme39 = R.style.AppTheme39;
        public static final int AppTheme40 = R.style.AppTheme40;
        public static final int AppTheme41 = R.style.AppTheme41;
        public static final int AppTheme42 = R.style.AppTheme42;
        public static final int AppTheme43 = R.style.AppTheme43;
        public static final int AppTheme44 = R.style.AppTheme44;
        public static final int AppTheme45 = R.style.AppTheme45;
        public static final int AppTheme46 = R.style.AppTheme46;
        public static final int AppTheme47 = R.style.AppTheme47;
        public static final int AppTheme48 = R.style.AppTheme48;
        public static final int AppTheme49 = R.style.AppTheme49;
        public static final int AppTheme50 = R.style.AppTheme50;
        public static final int AppTheme51 = R.style.AppTheme51;
        public static final int AppTheme52 = R.style.AppTheme52;
        public static final int AppTheme53 = R.style.AppTheme53;
        public static final int AppTheme54 = R.style.AppTheme54;
        public static final int AppTheme55 = R.style.AppTheme55;
        public static final int AppTheme56 = R.style.AppTheme56;
        public static final int AppTheme57 = R.style.AppTheme57;
        public static final int AppTheme58 = R.style.AppTheme58;
        public static final int AppTheme59 = R.style.AppTheme59;
        public static final int AppTheme60 = R.style.AppTheme60;
        public static final int AppTheme61 = R.style.AppTheme61;
        public static final int AppTheme62 = R.style.AppTheme62;
        public static final int NightDarkTheme = R.style.NightDarkTheme;
    }

    public static final class AnimResources {
        public static final int push_down_out = R.anim.push_down_out;
        public static final int scale_to_center = R.anim.scale_to_center;
    }

    public static final class IdResources {
        public static final int adView = R.id.adView;
        public static final int check_icon = R.id.check_icon;
        public static final int colorName = R.id.colorName;
        public static final int gradientShadow = R.id.gradientShadow;
        public static final int grid_item = R.id.grid_item;
        public static final int rating_dismiss_button = R.id.rating_dismiss_button;
        public static final int rating_negative_button = R.id.rating_negative_button;
        public static final int rating_positive_button = R.id.rating_positive_button;
        public static final int tab = R.id.tab;
        public static final int theme = R.id.theme;
        public static final int themecolor = R.id.themecolor;
        public static final int toolbar = R.id.toolbar;
        public static final int txtHeading = R.id.txtHeading;
        public static final int viewpager = R.id.viewpager;
    }

    public static final class LayoutResources {
        public static final int activity_theme = R.layout.activity_theme;
        public static final int color_grid_item = R.layout.color_grid_item;
        public static final int custom_rating_dialog = R.layout.custom_rating_dialog;
        public static final int fragment_theme = R.layout.fragment_theme;
        public static final int gr_color_grid_item = R.layout.gr_color_grid_item;
        public static final int gr_fragment_theme = R.layout.gr_fragment_theme;
    }

    public static final class RawResources {
        public static final int remote_config_default = R.xml.remote_config_default;
    }
}
