package androidx.cardview;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor = 2130968758;
        public static final int cardCornerRadius = 2130968759;
        public static final int cardElevation = 2130968760;
        public static final int cardMaxElevation = 2130968762;
        public static final int cardPreventCornerOverlap = 2130968763;
        public static final int cardUseCompatPadding = 2130968764;
        public static final int cardViewStyle = 2130968765;
        public static final int contentPadding = 2130968933;
        public static final int contentPaddingBottom = 2130968934;
        public static final int contentPaddingLeft = 2130968936;
        public static final int contentPaddingRight = 2130968937;
        public static final int contentPaddingTop = 2130968939;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099767;
        public static final int cardview_light_background = 2131099768;
        public static final int cardview_shadow_end_color = 2131099769;
        public static final int cardview_shadow_start_color = 2131099770;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165277;
        public static final int cardview_default_elevation = 2131165278;
        public static final int cardview_default_radius = 2131165279;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 2131951637;
        public static final int CardView = 2131951868;
        public static final int CardView_Dark = 2131951869;
        public static final int CardView_Light = 2131951870;

        private style() {
        }
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a CardView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CardView_android_minWidth androidMinWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_android_minHeight androidMinHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardBackgroundColor cardBackgroundColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardCornerRadius cardCornerRadius}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardElevation cardElevation}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardMaxElevation cardMaxElevation}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardPreventCornerOverlap cardPreventCornerOverlap}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardUseCompatPadding cardUseCompatPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPadding contentPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingBottom contentPaddingBottom}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingLeft contentPaddingLeft}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingRight contentPaddingRight}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingTop contentPaddingTop}</code></td><td></td></tr>
         * </table>
         *
         * @see #CardView_android_minWidth
         * @see #CardView_android_minHeight
         * @see #CardView_cardBackgroundColor
         * @see #CardView_cardCornerRadius
         * @see #CardView_cardElevation
         * @see #CardView_cardMaxElevation
         * @see #CardView_cardPreventCornerOverlap
         * @see #CardView_cardUseCompatPadding
         * @see #CardView_contentPadding
         * @see #CardView_contentPaddingBottom
         * @see #CardView_contentPaddingLeft
         * @see #CardView_contentPaddingRight
         * @see #CardView_contentPaddingTop
         */
        public static final int[] CardView = {16843071, 16843072, 2130968758, 2130968759, 2130968760, 2130968762, 2130968763, 2130968764, 2130968933, 2130968934, 2130968936, 2130968937, 2130968939};

        /**
         * This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_android_minHeight = 1;

        /**
         * This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_android_minWidth = 0;

        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardBackgroundColor = 2;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardCornerRadius = 3;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardElevation = 4;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardMaxElevation = 5;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardPreventCornerOverlap = 6;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardUseCompatPadding = 7;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPadding = 8;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingBottom = 9;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingLeft = 10;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingRight = 11;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingTop = 12;

        private styleable() {
        }
    }
}
