package com.welvera.android.domovea.builtin.ui.builtin.sequence;

import com.welvera.android.domovea.builtin.R;

/**
 * Filter categories of the sequences screen, in the order of the filter popup buttons. TODAY, WEEK
 * and MONTH keep the sequences that run before the end of their period; NOT_SCHEDULED keeps those
 * with no next occurrence.
 */
public enum SequenceCategoryEnum {

    TODAY(R.drawable.builtin_sequence_filter_today, R.string.builtin_sequence_filter_today),
    WEEK(R.drawable.builtin_sequence_filter_week, R.string.builtin_sequence_filter_week),
    MONTH(R.drawable.builtin_sequence_filter_month, R.string.builtin_sequence_filter_month),
    NOT_SCHEDULED(R.drawable.builtin_sequence_filter_not_scheduled, R.string.builtin_sequence_filter_not_scheduled);

    private int iconResourceId;
    private int nameResourceId;

    private SequenceCategoryEnum(final int iconResourceId, final int nameResourceId) {
        this.iconResourceId = iconResourceId;
        this.nameResourceId = nameResourceId;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public int getNameResourceId() {
        return nameResourceId;
    }
}
