/*
 * Android bound service that builds and holds the app's business services in a registry keyed by
 * interface class. onCreate sets up the shared database and constructs the services in dependency
 * order. It then registers three of them as broadcast receivers, schedules a repeating TIME_UPDATE
 * alarm and finally sets isReady; onDestroy undoes these steps. Clients bind, get this Manager
 * through LocalBinder and fetch services with getBusinessService, which checks that a key is
 * present and that its value has the key's type.
 */
package com.welvera.android.domovea.builtin.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.DatabaseOpenHelper;
import com.welvera.android.domovea.builtin.services.automation.AutomationService;
import com.welvera.android.domovea.builtin.services.automation.AutomationServiceImpl;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.CommandServiceImpl;
import com.welvera.android.domovea.builtin.services.configuration.ConfigurationService;
import com.welvera.android.domovea.builtin.services.configuration.ConfigurationServiceImpl;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionServiceImpl;
import com.welvera.android.domovea.builtin.services.energy.EnergyService;
import com.welvera.android.domovea.builtin.services.energy.EnergyServiceImpl;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.favorites.FavoritesServiceImpl;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.HistoryServiceImpl;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.items.ItemsServiceImpl;
import com.welvera.android.domovea.builtin.services.network.NetworkService;
import com.welvera.android.domovea.builtin.services.network.NetworkServiceImpl;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationServiceImpl;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.resource.ResourceServiceImpl;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.services.server.ServerServiceImpl;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsServiceImpl;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.StatusServiceImpl;
import com.welvera.android.domovea.builtin.services.status.doorphone.StatusDoorphoneService;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.services.time.ServerTimeServiceImpl;
import com.welvera.android.domovea.builtin.services.time.TimeService;
import com.welvera.android.domovea.builtin.services.time.TimeServiceImpl;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramServiceImpl;

import java.util.HashMap;
import java.util.Properties;

public class Manager extends Service {

	private static final String TAG = Manager.class.getSimpleName();

	/**
	 * A single binder is returned to every client; it hands in-process callers this Manager
	 * instance itself.
	 */
	private final IBinder binder = new LocalBinder();

	/**
	 * Set true only as the last step of onCreate and false as the first step of onDestroy, so it
	 * reports whether the registry is filled.
	 */
	private boolean isReady = false;

	/**
	 * Maps an interface class to the instance that implements it; one instance may sit under
	 * several keys, as the doorphone client does.
	 */
	private final HashMap<Class<?>, Object> businessServiceMap = new HashMap<Class<?>, Object>();

	/**
	 * Kept so that onDestroy can cancel the same alarm that onCreate scheduled.
	 */
	private PendingIntent pendingIntent;

	/**
	 * Works only for clients in the same process, because it returns the Manager object itself
	 * rather than a proxy.
	 */
	public class LocalBinder extends Binder {

		public Manager getService() {
			return Manager.this;
		}
	}

	/**
	 * Both pools start with one thread and may grow to two, and both override values replace the
	 * timeouts set on proxies; the two ints are stored as their decimal strings, so 5000 becomes
	 * "5000".
	 */
	public static Properties getIceProperties(int connectTimeout, int receiveTimeout) {
		Properties prop = new Properties();

		prop.put("Ice.ThreadPool.Client.Size", "1");
		prop.put("Ice.ThreadPool.Client.SizeMax", "2");
		prop.put("Ice.ThreadPool.Server.Size", "1");
		prop.put("Ice.ThreadPool.Server.SizeMax", "2");
		prop.put("Ice.Override.ConnectTimeout", String.valueOf(connectTimeout));
		prop.put("Ice.Override.Timeout", String.valueOf(receiveTimeout));

		return prop;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Start requests do no work; START_NOT_STICKY means the system does not recreate the service
	 * after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// The services share the application database through DatabaseManager.
		DatabaseManager.initializeInstance(new DatabaseOpenHelper(getApplicationContext()));

		// Services are created in dependency order. Each getBusinessService call below needs its
		// key to be in the map already, or it throws BusinessServiceNotFoundException, so moving a
		// put above one of its dependencies breaks startup.
		businessServiceMap.put(HistoryService.class, new HistoryServiceImpl(getApplicationContext()));
		businessServiceMap.put(AutomationService.class, new AutomationServiceImpl());
		businessServiceMap.put(ConfigurationService.class, new ConfigurationServiceImpl(getApplicationContext()));
		businessServiceMap.put(ResourceService.class, new ResourceServiceImpl());
		businessServiceMap.put(ServerTimeService.class, new ServerTimeServiceImpl());
		businessServiceMap.put(StatusService.class, new StatusServiceImpl(getApplicationContext()));
		businessServiceMap.put(SettingsService.class, new SettingsServiceImpl(getApplicationContext()));
		// Settings must be registered before this line, because the notification, favourite, items
		// and energy services all receive it.
		businessServiceMap.put(
				NotificationService.class,
				new NotificationServiceImpl(getBusinessService(SettingsService.class)));
		businessServiceMap.put(TimeProgramService.class, new TimeProgramServiceImpl(getApplicationContext()));
		businessServiceMap.put(NetworkService.class, new NetworkServiceImpl(getApplicationContext()));
		businessServiceMap.put(
				FavoriteService.class,
				new FavoritesServiceImpl(getApplicationContext(), getBusinessService(SettingsService.class)));

		businessServiceMap.put(
				ServerService.class,
				new ServerServiceImpl(getApplicationContext(), getBusinessService(ConfigurationService.class)));

		// Built after the notification and status services because it takes both; the same
		// instance is stored under a second key further down.
		businessServiceMap.put(DoorphoneSIPClientService.class, new DoorphoneSIPClientService(getApplicationContext(), getBusinessService(NotificationService.class),
				getBusinessService(StatusService.class)));

		businessServiceMap.put(CommandService.class,
				new CommandServiceImpl(getApplicationContext(), getBusinessService(DoorphoneSIPClientService.class)));

		// The connection service takes twelve other services, so it must come after all of them;
		// the items and energy services depend on it and come later.
		businessServiceMap.put(ConnectionService.class,
				new ConnectionServiceImpl(
						getApplicationContext(),
						getBusinessService(ServerService.class),
						getBusinessService(StatusService.class),
						getBusinessService(NetworkService.class),
						getBusinessService(NotificationService.class),
						getBusinessService(TimeProgramService.class),
						getBusinessService(ResourceService.class),
						getBusinessService(HistoryService.class),
						getBusinessService(SettingsService.class),
						getBusinessService(FavoriteService.class),
						getBusinessService(AutomationService.class),
						getBusinessService(ServerTimeService.class),
						getBusinessService(DoorphoneSIPClientService.class)
				)
		);

		businessServiceMap.put(
				ItemsService.class,
				new ItemsServiceImpl(
						getApplicationContext(),
						getBusinessService(SettingsService.class),
						getBusinessService(ConnectionService.class)));

		businessServiceMap.put(TimeService.class, new TimeServiceImpl());
		// Stores the same doorphone instance under the status-doorphone key, so lookups by either
		// key return one object.
		businessServiceMap.put(StatusDoorphoneService.class, businessServiceMap.get(DoorphoneSIPClientService.class));

		businessServiceMap.put(
				EnergyService.class,
				new EnergyServiceImpl(getApplicationContext(), getBusinessService(ItemsService.class),
						getBusinessService(SettingsService.class)));

		// The connection service is cast to BroadcastReceiver and receives connectivity-change
		// broadcasts; if its implementation is not a receiver, the cast throws ClassCastException
		// during startup.
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getApplicationContext().registerReceiver(
				(BroadcastReceiver) businessServiceMap.get(ConnectionService.class),
				filter);

		// The time service listens for TIME_UPDATE, the action that the repeating alarm below
		// broadcasts.
		final IntentFilter timefilter = new IntentFilter("TIME_UPDATE");
		getApplicationContext().registerReceiver(
				(BroadcastReceiver) businessServiceMap.get(TimeService.class),
				timefilter);

		final IntentFilter doorphoneSIPClientfilter = new IntentFilter("com.welvera.android.domovea.builtin.doorphoneserver.ACTION_DOORPHONE");
		getApplicationContext().registerReceiver(
				(BroadcastReceiver) businessServiceMap.get(DoorphoneSIPClientService.class),
				doorphoneSIPClientfilter);

		// The RTC alarm's first trigger is 10000 ms after the epoch, a time already past, so it
		// fires at once and then about every 10 seconds. RTC does not wake the device, so ticks
		// pause while it sleeps. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
		// action.
		Intent intent = new Intent();
		intent.setAction("TIME_UPDATE");
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC, 10000, 10000, pendingIntent);

		// Set last, so isReady becomes true only after all services, receivers and the alarm are
		// in place.
		isReady = true;

		Log.i(TAG, "Manager created");

	}

	@Override
	public void onDestroy() {

		// Cleared first, so callers see the Manager as unavailable during teardown.
		isReady = false;

		// The connection is closed and the receivers are unregistered before the map is cleared,
		// because lookups throw BusinessServiceNotFoundException once it is empty.
		getBusinessService(ConnectionService.class).closeConnection();

		getApplicationContext().unregisterReceiver((BroadcastReceiver) getBusinessService(ConnectionService.class));
		getApplicationContext().unregisterReceiver(
				(BroadcastReceiver) getBusinessService(DoorphoneSIPClientService.class));
		getApplicationContext().unregisterReceiver((BroadcastReceiver) getBusinessService(TimeService.class));

		businessServiceMap.clear();

		// Cancels the repeating TIME_UPDATE alarm through the PendingIntent stored in onCreate.
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pendingIntent);

		Log.i(TAG, "Manager destroyed");

		super.onDestroy();
	}

	/**
	 * Matches only the exact class key, never a subtype or supertype. A missing key throws
	 * BusinessServiceNotFoundException, and a value not assignable to the key throws
	 * IllegalStateException, so the unchecked cast at the return cannot fail. For example,
	 * StatusDoorphoneService.class returns the doorphone client object.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getBusinessService(Class<T> type) {
		Object result = businessServiceMap.get(type);
		if (result == null) {
			throw new BusinessServiceNotFoundException(type.getName());
		}
		if (!type.isAssignableFrom(result.getClass())) {
			throw new IllegalStateException("corrupted businessServiceMap - service type : "
					+ result.getClass().getName() + " key : " + type.getName());
		}
		return (T) result;
	}

	/**
	 * True from the end of onCreate until the start of onDestroy.
	 */
	public boolean isReady() {
		return isReady;
	}

}
