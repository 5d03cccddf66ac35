package jp.wasabeef.picasso.transformations;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int gpuimage_show_loading = 2130903428;
        public static final int gpuimage_surface_type = 2130903429;

        private attr() {
        }
    }

    public static final class id {
        public static final int surface_view = 2131296710;
        public static final int texture_view = 2131296746;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] GPUImageView = {2130903428, 2130903429};
        public static final int GPUImageView_gpuimage_show_loading = 0;
        public static final int GPUImageView_gpuimage_surface_type = 1;

        private styleable() {
        }
    }
}
