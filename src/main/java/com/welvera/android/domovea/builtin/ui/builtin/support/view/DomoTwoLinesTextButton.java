package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

/**
 * Button showing two lines of text
 */
public class DomoTwoLinesTextButton extends FrameLayout {

    private TextView textView1;
    private TextView textView2;

    /**
     * Constructor used when inflating the view from XML.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public DomoTwoLinesTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This constructor of View allows subclasses to use their own base style when they are inflating. For example, a Button class's constructor would call this version of the super class constructor and supply R.attr.buttonStyle for defStyle; this allows the theme's button style to modify all of the base view attributes (in particular its background) as well as the Button class's attributes.
     *
     * @param context  The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style will be applied (beyond what is included in the theme). This may either be an attribute resource, whose value will be retrieved from the current theme, or an explicit style resource.
     */
    public DomoTwoLinesTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public void fill(String text1, String text2) {
        textView1.setText(text1);
        textView2.setText(text2);
    }

    private void initView(Context context, AttributeSet attrs) {
        setClickable(true);

        LayoutInflater infl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = infl.inflate(getLayoutResource(), null);

        Theme theme = context.getTheme();
        // Reuses the DomoButton styleable. Only the text size at index 1 and the scale factor at
        // index 2 are read.
        TypedArray objectAttrs = theme.obtainStyledAttributes(attrs, R.styleable.DomoButton, 0, 0);

        textView1 = (TextView) view.findViewById(R.id.text_1);
        textView2 = (TextView) view.findViewById(R.id.text_2);

        // Styleable indices: 1 = text size, 2 = reduction factor
        int customTextSize = objectAttrs.getInt(1, 0);
        // The custom text size applies only to the first line. The second line keeps the size from
        // the layout, and a value of 0 keeps both unchanged.
        if (customTextSize > 0) {
            textView1.setTextSize(customTextSize);
        }

        addView(view);

        // Defaults to 0.9, which shrinks the button to 90% while pressed.
        final float reduction = objectAttrs.getFloat(2, 0.9f);
        objectAttrs.recycle();
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This scales even when the view is disabled, unlike DomoHorizontalTextButton,
                // which checks isEnabled.
                if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
                    setScaleX(reduction);
                    setScaleY(reduction);
                } else {
                    setScaleX(1f);
                    setScaleY(1f);
                }

                return false;
            }
        });
        // Both lines stay empty until fill is called.
        fill("", "");
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A disabled button is dimmed to 30% opacity, and enabling it restores full opacity.
        if (!enabled) {
            setAlpha(0.3f);
        } else {
            setAlpha(1f);
        }

        super.setEnabled(enabled);
    }

    /**
     * Subclasses may supply another layout. It must contain TextViews with the ids text_1 and
     * text_2.
     */
    protected int getLayoutResource() {
        return R.layout.common_support_view_domotwolinestextbutton;
    }
}
