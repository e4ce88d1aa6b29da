// Stand-in for SectionedRecyclerViewAdapter 1.2 (io.github.luizgrp.sectionedrecyclerviewadapter), not
// served: a Section that only ever shows its loaded items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {

    public StatelessSection(SectionParameters sectionParameters) {
        super(sectionParameters);
    }
}
