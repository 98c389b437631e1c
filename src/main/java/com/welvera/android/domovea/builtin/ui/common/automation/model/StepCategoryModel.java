/*
 * Groups the step action models that share one category.
 */
package com.welvera.android.domovea.builtin.ui.common.automation.model;

import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;

import java.util.List;

public class StepCategoryModel {
    public List<StepActionModel> stepActionDtos;
    public CategoryEnum category;
}
