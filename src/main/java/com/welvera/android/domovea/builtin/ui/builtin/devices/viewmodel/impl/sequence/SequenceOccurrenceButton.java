/*
 * A pressable frame that inflates a layout with an image and a text, fills them through fill, and
 * shrinks itself while touched. Both constructors run initView, which inflates the layout from
 * getLayoutResource, finds the two children, and reads the press scale from the DomoButton
 * styleable at index 2, defaulting to 0.9.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

public class SequenceOccurrenceButton extends FrameLayout
{

    private ImageView image;

    private TextView text;

    public SequenceOccurrenceButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }

    public void fill(int imageResId, String textStr)
    {
        text.setText(textStr);
        image.setImageResource(imageResId);
    }

    public SequenceOccurrenceButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context, attrs);	
    }

    private void initView(Context context, AttributeSet attrs)
    {
        // Being clickable lets the view's own touch handling take ACTION_DOWN, so the MOVE and UP
        // events that follow still reach the listener below.
        setClickable(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no root the XML layout params are dropped, and addView gives the inflated view this
        // frame's default params.
        View view = inflater.inflate(getLayoutResource(), null);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DomoButton, 0, 0);

        image = (ImageView) view.findViewById(R.id.image);
        text = (TextView) view.findViewById(R.id.text);

        addView(view);

        // scale applied while the button is pressed
        final float reduction = typedArray.getFloat(2, 0.9f);
        typedArray.recycle();

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE shrink the button; UP, CANCEL and any other action restore full
                // size.
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    setScaleX(reduction);
                    setScaleY(reduction);
                } else {
                    setScaleX(1);
                    setScaleY(1);
                }
                // Returning false leaves the event to the normal click handling.
                return false;
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled)
    {	
        super.setEnabled(enabled);
    }

    /**
     * Subclasses may return another layout, which must still contain the image and text ids.
     */
    protected int getLayoutResource()
    {
        return R.layout.builtin_devices_viewmodel_impl_sequence_sequenceoccurrencebutton;
    }

}
