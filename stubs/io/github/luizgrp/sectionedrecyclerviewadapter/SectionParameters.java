// Stand-in for SectionedRecyclerViewAdapter 1.2 (io.github.luizgrp.sectionedrecyclerviewadapter), not
// served: the layouts a Section inflates for its items and, optionally, its header.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.annotation.LayoutRes;

public final class SectionParameters {

    public final int itemResourceId;
    public final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    /**
     * This builder takes only item and header layouts; the library's builder also sets footer,
     * loading, failed and empty layouts.
     */
    public static class Builder {
        private final int itemResourceId;
        private Integer headerResourceId;

        public Builder(@LayoutRes int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        public Builder headerResourceId(@LayoutRes int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
