/*
 * A framed button that inflates a layout holding a color swatch, a name label and a min/max pair,
 * then tints the swatch from a styled attribute. All three constructors go through initView. After
 * that, setName and setMinMax each show one of the two text areas and hide the other.
 */
package com.welvera.android.domovea.builtin.ui.builtin.measure;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;

public class MeasureChartButton extends FrameLayout {

    private View color;
    private TextView min;
    private TextView max;
    private View minMaxLayout;
    private TextView name;

    public MeasureChartButton(Context context) {
        super(context);
        initView(null);
    }

    public MeasureChartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public MeasureChartButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.builtin_measure_measurebutton, this);
        color = findViewById(R.id.color);
        minMaxLayout = findViewById(R.id.min_max_layout);
        min = (TextView) findViewById(R.id.min);
        max = (TextView) findViewById(R.id.max);
        name = (TextView) findViewById(R.id.name);

        // With null attrs, from the one-argument constructor, or with the attribute unset, no
        // value is found and getColor below falls back to the plot1color resource.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DomoChartButton);
        int colorRId = R.color.plot1color;

        // Index 0 is the first attribute of the DomoChartButton styleable, which is the only one
        // read here.
        int colorResource = a.getColor(0, getResources().getColor(colorRId));
        // The TypedArray is recycled only after the color has been read out of it; using it after
        // this call is not allowed.
        a.recycle();
        color.setBackgroundColor(colorResource);
    }

    /**
     * Besides the click listener, this installs a DomoTouchListener built with 0.95f, which
     * replaces any touch listener set earlier.
     */
    public void setClickListener(OnClickListener clickListener) {
        setOnClickListener(clickListener);
        setOnTouchListener(new DomoTouchListener(0.95f));
    }

    public void setMinMax(String minStr, String maxStr) {
        // The name is hidden so that only the min/max pair shows; setName does the reverse.
        name.setVisibility(View.GONE);

        minMaxLayout.setVisibility(View.VISIBLE);

        min.setText(minStr);
        max.setText(maxStr);
    }

    public void setName(String nameStr) {
        minMaxLayout.setVisibility(View.GONE);

        name.setVisibility(View.VISIBLE);
        name.setText(nameStr);
    }
}
