/*
 * Compound view that shows one heating zone. Each constructor inflates the zone layout into this
 * frame and caches its name, HVAC image, state image and text views. fill then copies a ZoneModel
 * into those views.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.ZoneModel;

public class GlobalModeSelectorZone extends FrameLayout {

    private TextView zoneName;
    private ImageView hvacImage;
    private ImageView modeImage;
    private TextView statusText;

    public GlobalModeSelectorZone(Context context) {
        super(context);
        initView();
    }

    public GlobalModeSelectorZone(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GlobalModeSelectorZone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // attachToRoot true makes the layout's views children of this frame, so the findViewById
        // calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.builtin_devices_viewmodel_impl_global_mode_selector_zone, this, true);

        zoneName = (TextView) findViewById(R.id.zone_name);
        hvacImage = (ImageView) findViewById(R.id.status_hvac_image);
        modeImage = (ImageView) findViewById(R.id.status_mode_image);
        statusText = (TextView) findViewById(R.id.status_text);
    }

    /**
     * Called again on each status update, so it sets visibility both ways. A null image id hides
     * that image with GONE, collapsing its space, and the text shows the already formatted
     * temperature.
     */
    public void fill(ZoneModel model) {
        zoneName.setText(model.name);
        if (model.zoneHvacModeImageId != null) {
            hvacImage.setImageResource(model.zoneHvacModeImageId);
            hvacImage.setVisibility(View.VISIBLE);
        } else {
            hvacImage.setVisibility(View.GONE);
        }
        if (model.zoneStateImageId != null) {
            modeImage.setImageResource(model.zoneStateImageId);
            modeImage.setVisibility(View.VISIBLE);
        } else {
            modeImage.setVisibility(View.GONE);
        }
        statusText.setText(model.temperature);
    }
}
