/* Stand-in for MakeMoji's com.makemoji.mojilib.MojiEditText; written for this project from its callers. */
package com.makemoji.mojilib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText for text with mojis. A tap on its left or right compound drawable goes to the IDrawableClick listener;
 * a tap on a hypermoji goes to the view's hypermoji listener (see Moji.hyperMojiListenerFor).
 */
public class MojiEditText extends EditText {

    /** Index of the tapped drawable, as in getCompoundDrawables(): 0 left, 2 right. */
    public interface IDrawableClick {
        void onClick(int drawableIndex);
    }

    private static final int DRAWABLE_LEFT = 0;
    private static final int DRAWABLE_RIGHT = 2;

    private IDrawableClick drawableClickListener;

    public MojiEditText(Context context) {
        super(context);
    }

    public MojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(IDrawableClick listener) {
        drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            Drawable right = drawables[DRAWABLE_RIGHT];
            Drawable left = drawables[DRAWABLE_LEFT];
            if (drawableClickListener != null && right != null
                    && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                drawableClickListener.onClick(DRAWABLE_RIGHT);
                return true;
            }
            if (drawableClickListener != null && left != null
                    && event.getX() <= getPaddingLeft() + left.getBounds().width()) {
                drawableClickListener.onClick(DRAWABLE_LEFT);
                return true;
            }
            MojiSpan hyperMoji = hyperMojiAt(getOffsetForPosition(event.getX(), event.getY()));
            HyperMojiListener listener = Moji.hyperMojiListenerFor(this);
            if (hyperMoji != null && listener != null) {
                listener.onClick(hyperMoji.getLink());
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private MojiSpan hyperMojiAt(int offset) {
        Spanned text = getText();
        if (offset < 0) return null;
        for (MojiSpan span : text.getSpans(offset, offset, MojiSpan.class)) {
            if (span.getLink() != null && text.getSpanStart(span) <= offset && offset < text.getSpanEnd(span)) {
                return span;
            }
        }
        return null;
    }
}
