package com.norvivia.app.brassheritage.Utils;

/**
 * One item of a bottom sheet: a title, an optional icon (0 = none) and its action.
 */
public class DynamicMenuButton {
    public interface OnItemClickListener {
        void onItemClicked();
    }

    private String title;
    private int image = 0;
    private OnItemClickListener onClickListener;

    public DynamicMenuButton(String title, OnItemClickListener onClickListener) {
        this.title = title;
        this.onClickListener = onClickListener;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public OnItemClickListener getOnClickListener() {
        return onClickListener;
    }
}
