package com.zennerix.patchworklayout;

public final class R {
    public static final class attr {
        /**
         * Whether the last patch shows an ellipsis when there are more images than patches
         */
        public static final int ellipses = 0x7f010061;
        /**
         * Index of image
         */
        public static final int imageNum = 0x7f01005e;
        /**
         * Placeholder image drawable
         */
        public static final int placeholder = 0x7f01005f;
        /**
         * Placeholder mode
         */
        public static final int placeholderMode = 0x7f010060;
    }
    public static final class color {
        /**
         * Color for ellipsis dots
         */
        public static final int ellipsis_color = 0x7f090043;
        /**
         * Background color for ellipsis overlay
         */
        public static final int ellipsis_overlay_bg_color = 0x7f090044;
    }
    public static final class dimen {
        /**
         * Size of ellipsis circles
         */
        public static final int ellipsis_circle_size = 0x7f0a004a;
        /**
         * Image spacing
         */
        public static final int image_spacing = 0x7f0a0053;
    }
    public static final class drawable {
        public static final int ellipsis = 0x7f0200c3;
    }
    public static final class id {
        public static final int curtain = 0x7f0b003e;
        public static final int patch = 0x7f0b003f;
    }
    public static final class layout {
        public static final int patch_ellipsis_overlay = 0x7f030042;
        public static final int patchwork_layout_1 = 0x7f030043;
        public static final int patchwork_layout_2 = 0x7f030044;
        public static final int patchwork_layout_3 = 0x7f030045;
        public static final int patchwork_layout_3_land = 0x7f030046;
        public static final int patchwork_layout_4 = 0x7f030047;
        public static final int patchwork_layout_4_land = 0x7f030048;
        public static final int patchwork_layout_5_land = 0x7f030049;
        public static final int patchwork_layout_5_port = 0x7f03004a;
    }
    public static final class styleable {
        /** 
         * Attributes that can be used with a PatchView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #PatchView_imageNum com.zennerix.patchworklayout:imageNum}</code></td><td>Index of image</td></tr>
         * <tr><td><code>{@link #PatchView_placeholder com.zennerix.patchworklayout:placeholder}</code></td><td>Placeholder image drawable</td></tr>
         * </table>
         * @see #PatchView_imageNum
         * @see #PatchView_placeholder
         */
        public static final int[] PatchView = {
            0x7f01005e, 0x7f01005f
        };
        /**
         * <p>This symbol is the offset where the {@link com.zennerix.patchworklayout.R.attr#imageNum}
         * attribute's value can be found in the {@link #PatchView} array.
         *
         * <p>Index of image</p>
         * May be an integer value, such as "<code>1</code>".
         
         * @attr name com.zennerix.patchworklayout:imageNum
         */
        public static final int PatchView_imageNum = 0;
        /**
         * <p>This symbol is the offset where the {@link com.zennerix.patchworklayout.R.attr#placeholder}
         * attribute's value can be found in the {@link #PatchView} array.
         *
         * <p>Placeholder image drawable</p>
         * <p>May be a reference to another resource, in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>".
         * @attr name com.zennerix.patchworklayout:placeholder
         */
        public static final int PatchView_placeholder = 1;
        /**
         * Attributes that can be used with a PatchworkLayout.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #PatchworkLayout_ellipses com.zennerix.patchworklayout:ellipses}</code></td><td>Whether to show an ellipsis</td></tr>
         * <tr><td><code>{@link #PatchworkLayout_placeholder com.zennerix.patchworklayout:placeholder}</code></td><td>Placeholder image drawable</td></tr>
         * <tr><td><code>{@link #PatchworkLayout_placeholderMode com.zennerix.patchworklayout:placeholderMode}</code></td><td>Placeholder mode</td></tr>
         * </table>
         * @see #PatchworkLayout_ellipses
         * @see #PatchworkLayout_placeholder
         * @see #PatchworkLayout_placeholderMode
         */
        public static final int[] PatchworkLayout = {
            0x7f01005f, 0x7f010060, 0x7f010061
        };
        /**
         * <p>This symbol is the offset where the {@link com.zennerix.patchworklayout.R.attr#ellipses}
         * attribute's value can be found in the {@link #PatchworkLayout} array.
         *
         * <p>Whether to show an ellipsis</p>
         * May be a boolean value.
         
         * @attr name com.zennerix.patchworklayout:ellipses
         */
        public static final int PatchworkLayout_ellipses = 2;
        /**
         * <p>This symbol is the offset where the {@link com.zennerix.patchworklayout.R.attr#placeholder}
         * attribute's value can be found in the {@link #PatchworkLayout} array.
         *
         * <p>Placeholder image drawable</p>
         * <p>May be a reference to another resource, in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>".
         * @attr name com.zennerix.patchworklayout:placeholder
         */
        public static final int PatchworkLayout_placeholder = 0;
        /**
         * <p>This symbol is the offset where the {@link com.zennerix.patchworklayout.R.attr#placeholderMode}
         * attribute's value can be found in the {@link #PatchworkLayout} array.
         *
         * <p>Placeholder mode</p>
         * May be an integer value, such as "<code>1</code>".
         
         * @attr name com.zennerix.patchworklayout:placeholderMode
         */
        public static final int PatchworkLayout_placeholderMode = 1;
    };
}
