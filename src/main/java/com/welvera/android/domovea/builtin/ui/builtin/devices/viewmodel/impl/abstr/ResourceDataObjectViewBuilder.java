package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr;

import android.widget.ImageView;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;

/**
 * Superclass with icon loading facilities.
 *
 * @param <T>
 *            type of {@link DataObject}.
 */
public abstract class ResourceDataObjectViewBuilder<T extends DataObject> extends
        StandardModelViewBuilder<T> {

    /**
     * Built once in the constructor from the workers stored by the superclass.
     */
    protected IconUtils iconUtils;

    /**
     * Build default dataObject model view builder and initialize utility
     * classes.
     *
     * @param dataObject
     * @param args
     */
    public ResourceDataObjectViewBuilder(final T dataObject, final ViewBuilderArgs args) {
        super(dataObject, args);
        // imageWorker, resourceWorker and resourceIdByNameResolver are already assigned by the
        // super constructor at this point.
        iconUtils = new IconUtils(imageWorker,
                resourceWorker, resourceIdByNameResolver);
    }

    /**
     * Ask for this dataObject's icon loading in imageView.
     *
     * @param imageView
     */
    protected void loadDataObjectIcon(final ImageView imageView) {
        iconUtils.asyncloadDataObjectIcon(dataObject, imageView);
    }

    /**
     * Computed on first use from directParents. Later changes to that list are not reflected, and
     * a null result is recomputed on each call.
     */
    private String descriptionCache;

    protected String getDescription() {
        if (descriptionCache == null) {
            descriptionCache = dataObject.getDescription(directParents);
        }

        return descriptionCache;
    }
}
