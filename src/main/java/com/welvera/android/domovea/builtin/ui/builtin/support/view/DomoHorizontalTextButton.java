package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;

/**
 * View with a domotic button having an image at left and a text at right
 */
public class DomoHorizontalTextButton extends FrameLayout {

    private ImageView image;
    private TextView text;

    /**
     * Constructor used when inflating the view from XML.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public DomoHorizontalTextButton(Context context, AttributeSet attrs) {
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
    public DomoHorizontalTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public void fill(int imageId, int textId) {
        image.setImageResource(imageId);
        text.setText(textId);
    }

    public void fill(int imageId, String textStr) {
        image.setImageResource(imageId);
        text.setText(textStr);
    }

    private void initView(Context context, AttributeSet attrs) {
        setClickable(true);

        LayoutInflater infl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added to this frame further down, after sizing.
        View view = infl.inflate(getLayoutResource(), null);

        Theme theme = context.getTheme();
        // Index 0 is the image size in pixels, 1 the text size and 2 the pressed scale factor.
        TypedArray objectAttrs = theme.obtainStyledAttributes(attrs, R.styleable.DomoButton, 0, 0);

        image = (ImageView) view.findViewById(R.id.image);
        text = (TextView) view.findViewById(R.id.text);

        // Styleable indices: 0 = image size, 1 = text size, 2 = reduction factor
        int customImageSize = objectAttrs.getDimensionPixelSize(0, 0);
        // A value of 0 means the attribute is unset, and the layout's image size is kept. The cast
        // requires the image's parent in the layout to be a LinearLayout.
        if (customImageSize > 0) {
            ((LinearLayout.LayoutParams) image.getLayoutParams()).height = customImageSize;
            ((LinearLayout.LayoutParams) image.getLayoutParams()).width = customImageSize;
        }

        // Read as a plain integer and passed to setTextSize, which treats it as sp. For example,
        // 14 gives 14sp. A value of 0 keeps the layout size.
        int customTextSize = objectAttrs.getInt(1, 0);
        if (customTextSize > 0) {
            text.setTextSize(customTextSize);
        }

        addView(view);

        // Defaults to 0.9, which shrinks the button to 90% while pressed.
        final float reduction = objectAttrs.getFloat(2, 0.9f);
        objectAttrs.recycle();
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scales only while enabled, on down and move. Any other action, such as up or
                // cancel, restores full size.
                if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) && isEnabled()) {
                    setScaleX(reduction);
                    setScaleY(reduction);
                } else {
                    setScaleX(1f);
                    setScaleY(1f);
                }

                // Returns false so the normal click handling still runs.
                return false;
            }
        });
        // These are the placeholder image and text shown until fill is called.
        fill(R.drawable.devicetype_cat_camera, R.string.camera_key);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Disabling also makes the view non-clickable and dims it to 40%.
        setClickable(enabled);

        CompatibilityHelper.setAlphaOnView(this, enabled ? 1f : 0.4f);
    }

    /**
     * Subclasses may supply another layout. It must contain an "image" ImageView inside a
     * LinearLayout and a "text" TextView.
     */
    protected int getLayoutResource() {
        return R.layout.common_support_view_domohorizontalextbutton;
    }

    protected float spToPixels(int sp) {
        float scaleDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        return sp * scaleDensity;
    }

    public ImageView getImage() {
        return image;
    }

    public TextView getText() {
        return text;
    }
}
