/*
 * Turns touches on a TextView into clicks on one of its compound drawables. The constructor grabs
 * the drawable at the given index of getCompoundDrawables() once, so a drawable set later is never
 * seen. onTouch reacts only to ACTION_DOWN and asks the subclass's isClickOnDrawable whether the
 * point lies in that drawable's area widened by fuzz pixels (10 by default). On a hit it returns
 * whatever onDrawableClick returns.
 */
package by.evmetia.tsd.ui.global;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Класс обеспечивает обработку нажатий по кнопкам-изображениям TextView.
 * Как пользоваться:
 * editText.setOnTouchListener(new DrawableClickListener.LeftDrawableClickListener(editText) {
 *     public boolean onDrawableClick() {  }
 * });
 */
public abstract class DrawableClickListener implements View.OnTouchListener {

    public static abstract class LeftDrawableClickListener extends DrawableClickListener{
        public LeftDrawableClickListener(TextView editText) {
            // 0 - левое изображение в getCompoundDrawables()
            super(editText, 0);
        }

        @Override
        public boolean isClickOnDrawable(int clickX, int clickY, View view, Rect rect, int fuzz) {
            // A hit needs x from paddingLeft - fuzz to paddingLeft + drawable width + fuzz, and y
            // over the whole content height ± fuzz; e.g. padding 8, width 24, fuzz 10 accepts x
            // from -2 to 42.
            return  clickX >= (view.getPaddingLeft() - fuzz) &&	clickX <= (view.getPaddingLeft() + rect.width() + fuzz) &&
                    clickY >= (view.getPaddingTop() - fuzz) && clickY <= ((view.getHeight() - view.getPaddingBottom()) + fuzz);
        }
    }

    /** Конструктор */
    public DrawableClickListener (TextView editText, int drawableID)
    {
        this(editText, drawableID, 10);
    }

    /** Конструктор */
    public DrawableClickListener (TextView editText, int drawableID, int fuzz) {
        this.fuzz = fuzz;
        Drawable[] drawables = editText.getCompoundDrawables();
        if (drawables != null && drawables.length == 4)
            this.drawable = drawables[drawableID];
    }

    /** Проверяет, что было совершено нажатие по изображению */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
            boolean touchedDrawable = isClickOnDrawable((int) event.getX(), (int) event.getY(), v, drawable.getBounds(), fuzz);
            if(touchedDrawable)
                return onDrawableClick();
        }
        // Returning false leaves the touch to the view itself.
        return false;
    }

    public abstract boolean onDrawableClick();

    public abstract boolean isClickOnDrawable(int clickXPos, int clickYPos, View view, Rect rect, int fuzz);


    private Drawable drawable = null;
    private final int fuzz;
}
