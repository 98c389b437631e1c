package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

/**
 * The Class MeasureSettingsContainer.
 */
public abstract class MeasureSettingsContainer extends FrameLayout {

    /** The ctx. */
    protected Context ctx;

    /** The title textview. */
    private TextView titleTextview;

    /** The container view. */
    private View containerView;

    /** The fog view. */
    private View fogView;

    /**
     * Instantiates a new measure settings container.
     *
     * @param context the context
     */
    public MeasureSettingsContainer(Context context) {
        super(context);
        this.initView(context, null);
    }

    /**
     * Instantiates a new measure settings container.
     *
     * @param context the context
     * @param attributeSet the attribute set
     */
    public MeasureSettingsContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initView(context, attributeSet);
    }

    /**
     * Instantiates a new measure settings container.
     *
     * @param context the context
     * @param attributeSet the attribute set
     * @param defaultAttr the default attr
     */
    public MeasureSettingsContainer(Context context, AttributeSet attributeSet, int defaultAttr) {
        super(context, attributeSet, defaultAttr);
        this.initView(context, attributeSet);
    }


    /**
     * Inits the view.
     *
     * @param context the context
     * @param attributeSet the attribute set
     */
    private void initView(Context context, AttributeSet attributeSet) {

        // Runs during construction. The abstract methods called below therefore see a subclass
        // whose constructor body and field initializers have not run yet.
        this.ctx = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added, so the layout_ attributes on the inflated root
        // are not applied. addView gives it FrameLayout's default match_parent params.
        this.containerView = inflater.inflate(R.layout.mobile_tablet_measure_measuresettingscontainer, null);

        this.titleTextview = (TextView) this.containerView.findViewById(R.id.titleMeasureContainer);
        // getMeasureContainerTitleId must return a constant, since no subclass state is set yet.
        this.titleTextview.setText(context.getResources().getString(this.getMeasureContainerTitleId()));

        View containerDataView = this.containerView.findViewById(R.id.container_part);
        this.fogView = this.containerView.findViewById(R.id.alpha_fog);

        // Receives the container_part view, which the compare subclass treats as a ViewStub. The
        // returned view is not used here.
        this.prepareSettingsPart(containerDataView);

        this.addView(this.containerView);
    }

        /* (non-Javadoc)
	     * @see android.view.View#setEnabled(boolean)
	     */
    @Override
    public void setEnabled(boolean paramBoolean) {
        // When disabled, the fog overlay is shown over the settings. Enabling hides it with GONE.
        super.setEnabled(paramBoolean);

        this.setEnabledSettings(paramBoolean);

        this.fogView.setVisibility(paramBoolean ? View.GONE : View.VISIBLE);
    }

    //Abstract methods

    /**
     * Gets the measure container title id.
     *
     * @return the measure container title id
     */
    protected abstract int getMeasureContainerTitleId();

    /**
     * Prepare settings part.
     *
     * @param dataSettingView the data setting view
     * @return the view
     */
    protected abstract View prepareSettingsPart(View dataSettingView);

    /**
     * Sets the enabled settings.
     *
     * @param enabled the new enabled settings
     */
    protected abstract void setEnabledSettings(boolean enabled);
}
