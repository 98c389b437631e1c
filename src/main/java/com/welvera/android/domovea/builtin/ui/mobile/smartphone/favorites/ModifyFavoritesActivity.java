/*
 * Edits the favorites list. The layout declares a ModifyFavoritesFragment, which is given a
 * navigation action that opens AddFavoriteTabActivity, and the OK button returns to
 * FavoritesActivity.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.favorites.ModifyFavoritesFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class ModifyFavoritesActivity extends DomoveaSmartphoneActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_smartphone_favorites_modifyfavoriteslistactivity);

        // The fragment is declared in the layout, so it exists right after setContentView. The
        // cast fails if that id holds another fragment type.
        ModifyFavoritesFragment fragment = (ModifyFavoritesFragment) getSupportFragmentManager().findFragmentById(R.id.modify_favorites_fragment);
        fragment.setAddToFavoriteNavigationAction(new Runnable() {

            @Override
            public void run() {
                intentHelper.goToActivity(AddFavoriteTabActivity.class);
            }
        });
    }

    /**
     * Mirrors the Edit button of FavoritesActivity. It starts FavoritesActivity with CLEAR_TOP and
     * finishes this screen, so the two screens replace each other instead of piling up in the back
     * stack.
     */
    @Override
    public AbstractButtonData getActionBarRightButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ModifyFavoritesActivity.this, FavoritesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ModifyFavoritesActivity.this.startActivity(intent);
                finish();

            }
        };
        return new ButtonData(clickListener, getString(R.string.ok_key), false);
    }

    @Override
    public CharSequence getActionBarTitle() {
        return getString(R.string.favorites_key);
    }

}
