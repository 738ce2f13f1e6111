/*
 * Draws a divider drawable between RecyclerView items: a horizontal line under each item in a
 * vertical list, or a vertical line after each item in a horizontal list. The constructor loads
 * the drawable and checks the orientation. getItemOffsets reserves space equal to the drawable's
 * intrinsic height or width, and onDraw paints the drawable into that space for every attached
 * child.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private static final int[] ATTRS = new int[]{
            R.drawable.divider_recycler_view
    };

    private Drawable mDivider;
    /**
     * Holds either HORIZONTAL_LIST or VERTICAL_LIST, since setOrientation rejects any other value.
     */
    private int mOrientation;

    /*
    *
    *  call this constructor to add default divider line
    *
    * */
    public DividerItemDecoration(Context context, int orientation) {
        mDivider= context.getResources().getDrawable(R.drawable.divider_recycler_view);
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            // Any value other than the two constants throws here, from the constructor as well.
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // Dividers span the list's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each divider starts just below the child and its bottom margin; a child ending at
            // 200 with margin 8 and a 2-pixel-high drawable gets a divider from 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            // One drawable instance is reused, so its bounds are set right before each draw.
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors drawVertical: the divider sits right of the child and its right margin, is
            // as wide as the drawable, and is as tall as the list inside its vertical padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            // leave room for the divider below each item
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            // Reserves the drawable's intrinsic width to the right of each item, matching what
            // drawHorizontal paints.
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
