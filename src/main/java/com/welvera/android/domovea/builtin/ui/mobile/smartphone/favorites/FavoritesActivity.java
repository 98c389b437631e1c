/*
 * Shows the user's favorite devices. Once the manager is ready, it adds a DeviceListFragment
 * rooted at the favorite root and ordered as favorites, whose rows can be swiped to remove the
 * favorite. The Edit button on the right of the action bar replaces this screen with
 * ModifyFavoritesActivity. Service calls that fail with NotConnectedException are logged and
 * ignored, leaving either the list missing or the favorite in place.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.builtin.ui.common.favorites.SwipeActionBuilder;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DeviceListFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class FavoritesActivity extends DomoveaSmartphoneActionBarActivity {
    private static final String TAG = FavoritesActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_smartphone_favorites_favoritesactivity);
    }


    /**
     * Starts ModifyFavoritesActivity with CLEAR_TOP, so that if it is already in the task the
     * activities above it are closed instead of a second copy stacking up. It then finishes this
     * screen, so Back does not lead back to it.
     */
    @Override
    public ButtonData getActionBarRightButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(FavoritesActivity.this, ModifyFavoritesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                FavoritesActivity.this.startActivity(intent);
                finish();
            }
        };


        return new ButtonData(clickListener, getString(R.string.edit_key), false);
    }

    @Override
    public CharSequence getActionBarTitle() {
        return getString(R.string.favorites_key);
    }

    
    /**
     * The services come from the manager, so the fragment is built here rather than in onCreate.
     */
    @Override
    protected void onManagerReady() {
        super.onManagerReady();

        // Adds the fragment only on a fresh start. After a recreation, the fragment manager
        // restores the one already added under the "deviceList" tag.
        if (savedInstanceState == null) {

            ItemsService businessService;
            businessService = this.manager.getBusinessService(ItemsService.class);

            // Declared final so that the swipe Runnable below can use it.
            final FavoriteService favoriteService;

            favoriteService = this.manager.getBusinessService(FavoriteService.class);

            try {
                // If getFavoriteRoot throws NotConnectedException, no fragment is added and the
                // frame stays empty.
                DeviceListFragment deviceListFragment = DeviceListFragment.newInstance(favoriteService.getFavoriteRoot(), null, false, DeviceOrderType.FAVORITE);
                // swiping an item offers to remove it from the favorites
                deviceListFragment.setSwipeActionBuilder(new SwipeActionBuilder() {

                    @Override
                    public SwipeAction createSwipeAction(final DataObject dataObject) {
                        // A new action is built for each swiped item and captures that item, so
                        // each Delete removes only the row it was built for.
                        SwipeAction swipeAction = new SwipeAction();

                        swipeAction.buttonLabelId = R.string.delete_key;
                        swipeAction.action = new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // A failure here is only logged; the favorite stays and the
                                    // user sees no message.
                                    favoriteService.removeFavorite(dataObject);
                                } catch (NotConnectedException e) {
                                    Log.w(TAG, "NotConnected exception ignored", e);
                                }
                            }

                        };
                        return swipeAction;
                    }
                });
                getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frameLayout, deviceListFragment, "deviceList")
                .show(deviceListFragment)
                .commit();


            } catch (NotConnectedException e) {
                Log.w(TAG, "NotConnected exception ignored", e);
            }

        }
    }

}
