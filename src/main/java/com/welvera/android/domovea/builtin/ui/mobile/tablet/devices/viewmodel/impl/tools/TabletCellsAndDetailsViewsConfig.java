/*
 * Holds what a tablet device cell or detail view shows, in the inner ViewConfigurations the
 * constructor creates. That object keeps button configurations keyed by position, a list of
 * separator positions, and an optional slider command with left and right button settings. The
 * getters return the live map and list, so callers that change them change this configuration.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools;

import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabletCellsAndDetailsViewsConfig {
	
		
	/**
	 * Only sets the initial capacity of the buttons map; nothing here limits the keys to this
	 * count.
	 */
	public final static int NBMAXBUTTONS = 6;
	
	public ViewConfigurations globalViewsConfig;

	public TabletCellsAndDetailsViewsConfig() {
		super();
		globalViewsConfig = new ViewConfigurations();
 	}
	
	/**
	 * Inner class, so each instance is tied to its enclosing configuration.
	 */
	public class ViewConfigurations{
		
		/**
		 * Optional slider settings (or null if not supported)
		 */
		private UISliderCommandConf sliderCommandConf = null;

		private UIButtonCommandConf sliderLeftButton = null;
		
		private UIButtonCommandConf sliderRightButton = null;
		
		/**
		 * List of separators position
		 */
		private List<Integer> separatorsList = null;
		
		/**
		 * List of buttons position and conf
		 */
		private Map<Integer,UIButtonCommandConf> buttonsLayout = null;
		
		public ViewConfigurations() {
			super();
			separatorsList = new ArrayList<Integer>();
			buttonsLayout = new HashMap<Integer,UIButtonCommandConf> (NBMAXBUTTONS);
		}

		/**
		 * @param slidercommandconf the sliderCommandConf to set
		 */
		public void setSliderCommandConf(UISliderCommandConf slidercommandconf) {
			sliderCommandConf = slidercommandconf;
		}
		
		/**
		 * @return the sliderCommandConf (can be null if not supported)
		 */
		public UISliderCommandConf getSliderCommandConf() {
			return sliderCommandConf;
		}
		
		public void addButtonCommand(int position, UIButtonCommandConf commandConf) {
			// A second command at the same position replaces the first.
			buttonsLayout.put(position,commandConf);		
		}
		
		public Map<Integer,UIButtonCommandConf> getButtonsLayout(){
			return buttonsLayout;
		}
		
		public void addCellSeparator(int position) {
			separatorsList.add(position);
		}
		
		public List<Integer> getSeparatorList() {
			return separatorsList;
		}

		public void removeButtonCommand(int position, UIButtonCommandConf commandConf) {
			// Removes by position alone; the command argument plays no part.
			buttonsLayout.remove(position);		
		}
		
		public UIButtonCommandConf getSliderLeftButton(){
			return this.sliderLeftButton;
		}
		
		public void setSliderLeftButton(UIButtonCommandConf sliderLeftButton ){
			this.sliderLeftButton=sliderLeftButton;
		}
		
		public UIButtonCommandConf getSliderRightButton(){
			return this.sliderRightButton;
		}
		
		public void setSliderRightButton(UIButtonCommandConf sliderRightButton ){
			this.sliderRightButton=sliderRightButton;
		}
	}


}
