/*
 * Hosts the automation screens in a single frame. The calendar fragment is added on creation, a
 * timeline fragment is stacked over it when the calendar runs the display runnable, and a detail
 * fragment is stacked over the timeline when a step with several actions is derogated. Once the
 * service manager is ready, the activity registers as a time-program listener and forwards
 * calendar and time-program changes to whichever of these fragments exist. It removes that
 * registration in onStop when the manager is ready. The side menu entries depend on which fragment
 * is visible. A header button shows the current house status icon, which a status handler keeps up
 * to date, and opens a popup whose selection sends a house status command on a background thread.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation.seven;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.automation.CommandHouseStatus;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.builtin.services.status.automation.StatusHouse;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.UiTimeProgramListener;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationCalendarFragment;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationCalendarModificationFragment;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationDetailFragment;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationDetailFragmentListener;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationTimelineFragment;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationTimelineFragmentListener;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.houseStatus.RightHouseStatusListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.houseStatus.RightListHouseStatusContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment.Model;
import com.welvera.android.domovea.builtin.ui.builtin.sequence.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.MenuActivity;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.status.HouseStatusModel;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Automation activity manages the various
 * fragments to navigate between the calendar, the timeline and the line detail
 */
public class AutomationActivity extends MenuActivity implements UiTimeProgramListener, AutomationTimelineFragmentListener, AutomationDetailFragmentListener {

	public static final String TAG = AutomationActivity.class.getSimpleName();
    
	private View homeStatusButton;
	private ImageView homeStatusImage;
	
    private ArrayList<Model> subMenuModel;
    private List<Model> subMenuModel2;
    
    // Fragments
    private AutomationCalendarFragment calendarFragment;
    private AutomationTimelineFragment automationTimelineFragment;
    private AutomationDetailFragment automationDetailFragment;
    
    /**
     * Handed to the calendar fragment in onCreate. When run, it creates a new timeline fragment
     * for the calendar's selected date and adds it over the calendar with a back stack entry, so
     * Back returns to the calendar. If there is no selected model, or it has no date, the timeline
     * receives a null date.
     */
    private Runnable displayTimelineRunnable = new Runnable() {
		@Override
		public void run() {
			
			Long currentDate = null;
        	if (calendarFragment.getCurrentSelectedModel() != null && calendarFragment.getCurrentSelectedModel().date != null){
        		currentDate = calendarFragment.getCurrentSelectedModel().date.getTime();
        	}
        	automationTimelineFragment = AutomationTimelineFragment.newInstance(true, currentDate);
        	
        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.frameLayout, automationTimelineFragment, "TimelineFragment");
            ft.addToBackStack(null);
            ft.commit();
            
		}
	};
    
    /**
     * Rebuilds every menu entry on each call. Both lists share the sequences entry. The two-entry
     * list, which adds the week-model editor, is returned only when neither the timeline nor the
     * detail fragment is visible. Otherwise the one-entry list is returned, possibly extended with
     * the all-day entry.
     */
    @Override
	protected List<Model> getSubMenuModelList() {
		
    	
    	final Model model = new Model(
				R.drawable.builtin_category_sequence,
				R.string.builtin_profile_settings_sequences,
				new Runnable() {
			public void run() {
				final SettingsService settingsService = manager.getBusinessService(SettingsService.class);

				intentHelper.goToActivity(SequencesActivity.class, new IntentHelper.IntentPutExtra() {
					
					@Override
					public void putExtra(Intent intent) {
						intent.putExtra("ViewMode", settingsService.getDevicesDefaultViewMode().id);
					}
				});
			}
		});
    	
    	
    	final Model model2 = new Model(
				R.drawable.builtin_command_edit,
				R.string.builtin_edit_settings,
				new Runnable() {
			public void run() {
				
				final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);

				// week model of today
				Calendar now = Calendar.getInstance();
				// Opens the week-model editor dialog on the week model that applies right now,
				// passing the current time in milliseconds.
				Integer weekModelId = timeProgramService.getWeekModelByDate(now).id;
				AutomationCalendarModificationFragment fragment = AutomationCalendarModificationFragment.newInstance(weekModelId, now.getTimeInMillis());
				fragment.show(getSupportFragmentManager(), "CalendarModificationFragment");
			}
		});
    	
    	subMenuModel = new ArrayList<Model>(1);
    	subMenuModel.add(model);
    	
    	
    	subMenuModel2 = new ArrayList<Model>(2);
    	subMenuModel2.add(model);
    	subMenuModel2.add(model2);
    	
    	
    	// The all-day entry is offered only while the timeline is visible with no visible detail
    	// fragment over it, and only when the timeline reports an active step. Its label reads
    	// activate when all steps are inactive and derogate otherwise.
    	if (automationTimelineFragment != null && automationTimelineFragment.isVisible() 
    				&& ( automationDetailFragment == null || !automationDetailFragment.isVisible())) {
    		
    		final View.OnClickListener clickListener = automationTimelineFragment.getActivateAllDayClickListener();
    		
    		boolean hasActiveStep = automationTimelineFragment.hasActiveStep();
    		boolean isAllInactive = automationTimelineFragment.isAllInactive();
    		
    		if (hasActiveStep) {
    			Model derogateAllDay = new Model(
    					R.drawable.builtin_command_edit,
    					( isAllInactive ? R.string.time_program_activate_all_day_key : R.string.time_program_derogate_all_day_key),
    	    			new Runnable() {
    		            	public void run() {
    		            		// Reuses the timeline's own click listener and passes null as the
    		            		// clicked view.
    		            		clickListener.onClick(null);
    		                }
    	            });
    			
    		subMenuModel.add(derogateAllDay);
    		}
    	}
    	
    	return (automationTimelineFragment != null && automationTimelineFragment.isVisible() ) 
    			|| (automationDetailFragment != null && automationDetailFragment.isVisible()) 
    			? subMenuModel : subMenuModel2;

	}
    
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Only an intent carrying reloadConfiguration set to true triggers the reconnect task. The
    	// runnable handed to that task closes this activity and goes to the home activity.
    	if (intent.getBooleanExtra("reloadConfiguration", false)) {
    		reconnectAsyncTask.execute(new Runnable[]{
    			new Runnable() {
    			
	    			@Override
	    			public void run() {
	    				finish();
	    				gotoHomeActivity();
	    		}
    		}
    			
    		});
    	}
    }

	@Override
	protected void selectMenuItem() {
		setAutomationSelected();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	// The calendar is added without a back stack entry, so it stays at the bottom of the frame
    	// while timeline and detail fragments are pushed over it and popped back.
    	calendarFragment = AutomationCalendarFragment.newInstance(false);
		calendarFragment.setDisplayTimelineRunnable(displayTimelineRunnable);
		
		// Add the CalendarFragment
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();    	
        ft.add(R.id.frameLayout, calendarFragment, "CalendarFragment");        
        ft.commit();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onManagerReady later sets the click listener on homeStatusButton, and the status handler
		// draws into homeStatusImage, so both fields must be filled here before either of those
		// runs.
		LinearLayout customView = getCustomView();
		getLayoutInflater().inflate(R.layout.builtin_sequences_custom_part, customView);
		
		homeStatusButton = customView.findViewById(R.id.home_status);
		homeStatusImage = (ImageView) customView.findViewById(R.id.home_status_image);
		
		customView.setVisibility(View.VISIBLE);
		
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.builtin_automation_automationactivity_seven;
	}
	
	
    @Override
    protected void onManagerReady() {
    	// Caches the services used by the house status code before calling addHouseStatusListener,
    	// which reads itemsService, connectionService and statusService.
    	super.onManagerReady();

        // Register for UI Timeprogram changes
        TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        timeProgramService.addUiTimeProgramListener(this); 
        
        itemsService = manager.getBusinessService(ItemsService.class);
    	statusService = manager.getBusinessService(StatusService.class);
    	connectionService = manager.getBusinessService(ConnectionService.class);
    	commandService = manager.getBusinessService(CommandService.class);
    	
    	addHouseStatusListener();
    	
    	homeStatusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayHouseStatusPopup();
			}
		});
    	
        
    }
    
    @Override
	protected void registerStatus() {
		// Watches the current server and, when one exists, the default global alarm control. The
		// existing status listener is unregistered before a new subset listener is built for this
		// identifier list and registered.
		StatusService statusService = manager.getBusinessService(StatusService.class);
    	
    	ItemsService itemsService = manager.getBusinessService(ItemsService.class);
    	ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
    	
    	List<BaseIdentifier> identifierList = new ArrayList<BaseIdentifier>();
    	identifierList.add(connectionService.getCurrentServerIdentifier());
    	
    	Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();
		
    	if (globalAlarmControl != null) {
    		identifierList.add(BaseIdentifier.parse(globalAlarmControl));
    	}
		
		unregisterStatusListener();
		
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(identifierList, statusService);
		registerStatusListener(statusListener, statusService);
	}

    @Override
	public void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();

		// Re-adds the time-program listener that onStop removed, so changes reach the fragments
		// again after a restart.
		TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
		timeProgramService.addUiTimeProgramListener(this);
	}

	@Override
    public void onStop() {
    	// The service is reached only through the manager, so removal is skipped when the manager
    	// is not ready.
    	if (isManagerReady()) {
    		TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        	timeProgramService.removeUiTimeProgramListener(this);
    	}
        super.onStop();
    }

    
	@Override
    public void onCalendarChanged() {
		// Each fragment is skipped until it has been created. The calendar refreshes its model and
		// the timeline reloads its data.
		if (calendarFragment != null) {
			calendarFragment.refreshModel();
		}
		if (automationTimelineFragment != null) {
			automationTimelineFragment.onDataChanged();
		}
	}

	/**
	 * Week model changes need no handling in this activity.
	 */
	@Override
    public void onWeekModelChanged() {
	}
	 
	@Override
    public void onTimeProgramChanged() {
    	if (automationTimelineFragment != null) {
			automationTimelineFragment.onDataChanged();
		}
		
		// The timeline reloads whenever it has been created, but the detail fragment is refreshed
		// only while it is visible.
		if (automationDetailFragment != null && automationDetailFragment.isVisible()) {
			automationDetailFragment.onDataChanged();
		}
	 }


	@Override
	public void derogateStep(StepDto step) {

		// A step with more than one action, for example two, opens the detail fragment over the
		// timeline. A step with one action or none is applied directly: its id list and active
		// flag are sent as step rules for the timeline's target day.
		if (step.stepActionDtoList.size() > 1) {
			
			automationDetailFragment = AutomationDetailFragment.newInstance();
			
			getSupportFragmentManager()
	            .beginTransaction()
	            .add(R.id.frameLayout, automationDetailFragment, "DetailLineFragment")
	            .addToBackStack(null)
	            .show(automationDetailFragment)
	            .commit();
			
			// The hour, mode and the timeline's target calendar are handed to the detail fragment
			// right after the transaction is committed.
			automationDetailFragment.setStepData(step.hourStr, step.mode, automationTimelineFragment.getDateTimeLine().getCalendarTarget());
	
		} else {
			
			// The service call runs on a new thread. A NotConnectedException is only logged, so
			// the change is dropped without notice when there is no connection.
			new Thread(new Runnable() {
				
				@Override
				public void run() {

					TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
					
					try {
						timeProgramService.setStepRules(automationTimelineFragment.getDateTimeLine().getCalendarTarget(), 
								step.idList, step.active);
						
					} catch (NotConnectedException e) {
						Log.w(TAG, "NotConnected exception ignored", e);
					}
					
				}
			}).start();
			
		}
		
	
	}

	
	 @Override 
	 public void onDetailBackPressed(AutomationDetailFragment detailFragment) { 
	  
		 // Pops the detail fragment's back stack entry, which shows the timeline again.
		 getSupportFragmentManager().popBackStack();
		 
	 }
	 
	 // HOUSE STATUS
	 
	    private RightListHouseStatusContextFragment houseStatusFragment;
	    private ConnectionService connectionService;
	    private CommandService commandService;
	    private StatusService statusService;
		private ItemsService itemsService;
		/**
		 * Snapshot of the house status objects, read when the handler is bound. The handler
		 * matches each incoming status against this list.
		 */
		private ArrayList<DataObject> houseStatuses;
		private BaseIdentifier currentServerIdentifier;

	    /**
	     * Builds one model per house status object, sorts the models, and shows them in a popup.
	     * Only the first object's command right is checked: without it the method returns and
	     * nothing is shown. An empty list still opens an empty popup.
	     */
	    private void displayHouseStatusPopup() {
	    	final List<DataObject> dataObjectList = itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS);
			
	    	if (dataObjectList.size() > 0 && !RightsUtils.hasCommandRight(dataObjectList.get(0))) {
	    		return;
	    	}

	    	List<HouseStatusModel> models = new ArrayList<HouseStatusModel>();
			
			for (DataObject obj : dataObjectList) {
				
				// Each object's id is mapped to a status enum that supplies the default label, the
				// image and the command value.
				final HouseStatusEnum status = HouseStatusEnum.getByLocalId(obj.objectId);
				
				HouseStatusModel model = new HouseStatusModel();

				model.houseStatus = status;
				// An object that still carries its default name shows the localized status name. A
				// renamed object shows its own name.
				model.label = (status.isDefault(obj.objectName)) ? getString(status.getNameId()) : obj.objectName;

				model.defaultImageId = status.getWhiteImageId();
				model.description = obj.objectDescription;
				model.iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);	
				model.iconPath = obj.iconPath;
				model.command = new Runnable() {
					
					@Override
					public void run() {
						// The server identifier is read when the command runs, not when the popup
						// is built.
						CommandHouseStatus.setHouseStatus(commandService, connectionService.getCurrentServerIdentifier(), status);
					}
				};
				
				models.add(model);
			}

			// Sorting uses the enum's local name rather than the displayed label, so renaming a
			// status does not move it in the list.
			Collections.sort(models, new Comparator<HouseStatusModel>() {
				
				@Override
				public int compare(HouseStatusModel lhs, HouseStatusModel rhs) {
					return lhs.houseStatus.getLocalName().compareTo(rhs.houseStatus.getLocalName());
				}

			});

			RightHouseStatusListViewAdapter adapter = new RightHouseStatusListViewAdapter (getApplicationContext(),
					// the adapter gets its own copy of the list
					new ArrayList<HouseStatusModel>(models)) {
				
				@Override
				protected String format(HouseStatusModel item) {
					return item.label;
				}


				@Override
				public String getDescription(HouseStatusModel model) {
					return model.description;
				}


				@Override
				protected void onSelectedItem(HouseStatusModel item) {
					// Sends the command on a new thread and closes the popup at once, without
					// waiting for a result.
					new Thread(item.command).start();
					houseStatusFragment.dismiss();
				}

				// Left empty; selecting an entry is handled in onSelectedItem.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
				}

				@Override
				protected Integer getImageRessource(HouseStatusModel item) {
					// No resource image is given here; each model carries its own default image id
					// and icon path.
					return null;
				}
			
			};
			
			houseStatusFragment = RightListHouseStatusContextFragment.newInstance(adapter, models);
			houseStatusFragment.show(getSupportFragmentManager(), "HouseStatusFragment");
	    }
	    
	    /**
	     * Keeps homeStatusImage in step with the server's house status. A reported status is
	     * matched against the objects listed at bind time. On a match, that object's icon is
	     * loaded, with the status white image as the default. With no match, the built-in white
	     * image is set. With no status at all, the unknown image is loaded.
	     */
	    private void addHouseStatusListener() {
			houseStatuses = new ArrayList<DataObject>();
			houseStatuses.addAll( itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS) );
			
			currentServerIdentifier = connectionService.getCurrentServerIdentifier();
			
			StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandler = 
					new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>() {

				@Override
				protected void handleStatus(Void holder, StatusHouse status) {
					
					boolean objectFound = false;
					
					for (DataObject houseStatus : houseStatuses) {
						
						HouseStatusEnum hs = HouseStatusEnum.getByLocalId(houseStatus.objectId);
	
	
						if (hs == status.status) {
							IconUtils iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
							iconUtils.asyncloadDataObjectIcon(houseStatus, hs.getWhiteImageId(), homeStatusImage);
							objectFound = true;
							// Stops at the first object whose id maps to the reported status.
							break;
						}
					}
					
					if (!objectFound) {
						homeStatusImage.setImageResource(status.status.getBuiltinWhiteImageId());
					}
				}
	
				@Override
				protected void handleDefaultStatus(Void holder) {
					smoothLoadImage(imageWorker, R.drawable.builtin_hs_unknown, homeStatusImage);
				}
	
				@Override
				protected void handleHolderRecycling(Void holder) {
				}
			};
			
			// Binds to the server identifier captured above. statusListener is not declared in
			// this class, so it is the inherited listener. The holder is null because the
			// handler's holder type is Void.
			statusHandler.bind(statusService, statusListener, currentServerIdentifier, homeStatusImage, null);
		}

}
