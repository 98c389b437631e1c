package com.welvera.android.domovea.builtin.connector.local;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Favorite;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItemOperation;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Profile;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProfileExtension;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SchedulationDefinition;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SchedulationDefinitionOperation;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.TriggerDefinition;
import android.util.Log;
import android.util.Xml;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.EphemerideInfoData;
import com.welvera.android.domovea.builtin.bo.FavoriteIdentifier;
import com.welvera.android.domovea.builtin.bo.ProfileExtensionTypeEnum;
import com.welvera.android.domovea.builtin.bo.ProfilePropertyEnum;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.ISO8601Util;
import com.welvera.android.domovea.builtin.services.automation.model.Trigger;
import com.welvera.android.domovea.builtin.services.automation.model.TriggerRecursivityEnum;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.enumerations.ObjectType;
import com.welvera.open.client.enumerations.ProfileExtensionTypes;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.exceptions.GetProfileItemsException;
import com.welvera.open.client.exceptions.UpdateSchedulationDefinitionException;
import com.welvera.open.client.serializer.SerializationException;
import com.welvera.open.client.servants.AutomationServantProxy;
import com.welvera.open.client.servants.ProfileServantProxy;
import com.welvera.open.client.servants.ServerServantProxy;
import com.welvera.open.client.utils.ISOParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Connector that talks to a local server through the servants of a ClientSession. Every operation
 * does nothing, or returns an empty or null result, when there is no session. Profile and favorite
 * operations also require profileEnabled.
 */
public class LocalServerConnector extends ServerConnector {
    private static final String TAG = LocalServerConnector.class.getSimpleName();

    //session com ice
    private ClientSession session;
    /**
     * Tasks given to either pool are skipped when it is null, shut down or terminated.
     */
    private ExecutorService statusUpdatePool;
    private ExecutorService timeProgramUpdatePool;

    //profil heberge
    private boolean profileEnabled = false;


    /**
     * Builds a trigger from t, wraps it in a schedulation definition and sends it with the given
     * operation type. Failures are only logged, so the caller is not told.
     */
    private void updateSchedulationDefinition(Trigger t, int operationType)
    {
        if(session!= null)
        {
            AutomationServantProxy automation = session.getAutomationServant();
            try {

                //si il s'agit d'une recursivité d'une fois par semaine.
                //il faut ajouter le jour dans un daysEnabled
                if(t.recursivity == TriggerRecursivityEnum.EveryWeek)
                    if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
                        t.daysEnabled = new int[]{1};
                    else if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
                        t.daysEnabled = new int[]{2};
                    else if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
                        t.daysEnabled = new int[]{3};
                    else if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
                        t.daysEnabled = new int[]{4};
                    else if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
                        t.daysEnabled = new int[]{5};
                    else if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                        t.daysEnabled = new int[]{6};
                    else if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                        t.daysEnabled = new int[]{7};


                //creation du trigger
                Map<String,String> triggerProperties = new HashMap<String, String>();
                triggerProperties.put("Activated",t.activated);
                triggerProperties.put("BeginDate",  ISO8601Util.getDateISO8601(t.beginDate));
                triggerProperties.put("DatePart",t.datePart);



                StringBuilder daysstring = new StringBuilder();
                if(t.daysEnabled != null)
                    for(int i : t.daysEnabled)
                    {
                        if(daysstring.length()>0)
                            daysstring.append(";");
                        // Days are joined with semicolons, for example {1,3,5} becomes "1;3;5". A
                        // null or empty array gives an empty string.
                        daysstring.append(Integer.toString(i));
                    }
                triggerProperties.put("DaysString",daysstring.toString());







                // A null endDate is sent as this far-future date, which makes the trigger
                // open-ended.
                triggerProperties.put("EndDate",t.endDate == null ? "9999-12-31T23:59:59+00:00" : ISO8601Util.getDateISO8601(t.endDate));
                // This also uses the ordinal, so the same ordering rule applies. When no
                // ephemeride mode is set, -1 is sent.
                triggerProperties.put("EphemerideMode",t.ephemerideMode == null ? "-1" : Integer.toString(t.ephemerideMode.ordinal()));
                triggerProperties.put("HourOffset",String.valueOf(t.hourOffset));
                triggerProperties.put("Interval",t.interval);
                triggerProperties.put("MinuteOffset",String.valueOf(t.minuteOffset));
                triggerProperties.put("NumberOfExecutions",t.numberOfExecutions);
                triggerProperties.put("RankDay",t.rankDay);
                // Only the ordinal is sent, so the declaration order of TriggerRecursivityEnum
                // must match the server's numeric codes. Reordering the constants changes what is
                // stored.
                triggerProperties.put("Recursivity",Integer.toString(t.recursivity.ordinal()));
                triggerProperties.put("Step",Integer.toString(t.step));
                triggerProperties.put("Target",t.target);

                // The trigger exceptions are passed unchanged with the trigger id.
                TriggerDefinition trigger = new TriggerDefinition(t.triggerId,triggerProperties,t.triggerExceptions);



                //creation de la schedulation
                SchedulationDefinition def = new SchedulationDefinition(t.schedulationId,t.schedulationAction,t.schedulationType,trigger);

                //creation de l'operation
                SchedulationDefinitionOperation op = new SchedulationDefinitionOperation(def, operationType);


                //insertion
                automation.updateSchedulationDefinition(op);
            } catch (CommunicationException e) {
                Log.e(TAG, "Error updating schedulation", e);
            } catch (UpdateSchedulationDefinitionException e) {
                Log.e(TAG, "Error updating schedulation", e);
            }
        }
    }


    @Override
    public  EphemerideInfoData getEphemeridInfoData()
    {
        // This stays null when there is no session or the server call fails.
        EphemerideInfoData data = null;
        if(session!= null)
        {
            ServerServantProxy server = session.getServerServant();
            try
            {
                Welvera.Open.Common.CommunicationLayer.ContractsV2.EphemerideInfoData rawData = server.getEphemerideInfo();
                data = new EphemerideInfoData();

                try
                {
                    // Fields are parsed in order. If one fails, the ones before it stay set and
                    // the rest keep their defaults, and the partly filled object is still
                    // returned.
                    data.date = ISO8601Util.parseDateISO8601(rawData.Date);
                    data.midnightTime = ISO8601Util.parseDateISO8601(rawData.MidnightTime);
                    data.noonTime = ISO8601Util.parseDateISO8601(rawData.NoonTime);
                    data.sunriseTime = ISO8601Util.parseDateISO8601(rawData.SunriseTime);
                    data.sunsetTime = ISO8601Util.parseDateISO8601(rawData.SunsetTime);
                }
                catch (ISOParseException e){
                    Log.e(TAG, "Error while parsing ephemeride info", e);
                }
            }
            catch (CommunicationException e)
            {
                Log.e(TAG, "Error loading ephemeride info", e);
            }
            catch (CommunicationActionException e)
            {
                Log.e(TAG, "Error loading ephemeride info", e);
            }
        }
        return data;
    }



    // Operation : 0 = ajout, 1 = suppression, 2 = modification
    private void handleOnHistoryItemsChanged(HistoryItemOperation[] changes)
    {
        // Both listeners must be set; otherwise the whole batch is ignored.
        if(connectionListener != null && historyListener != null)
            for(HistoryItemOperation operation : changes)
            {
                //on verifie si on doit transmettre la changement de device properties.
                //si oui, on le transmet, si non, on le fait pas
                if(operation.Item instanceof DeviceProperty)
                {
                    // Operation codes are 0 = add, 1 = delete, 2 = modify. Adding or deleting a
                    // device property forces a full configuration reload. The method then returns,
                    // so the remaining operations in the batch are not processed.
                    if(operation.Operation == 0 || operation.Operation == 1) {
                        //rafraichissement de la conf complète
                        connectionListener.fireConfigurationChanged(null);
                        return;
                    }
                    else if(operation.Operation == 2)
                    {
                        DeviceProperty property = (DeviceProperty)operation.Item;
                        boolean propertyDispo = historyListener.isDevicePropertyEnabled(property.Id);

                        // A modified property triggers a reload only when its measure-enabled flag
                        // differs from what the history listener currently reports.
                        if(propertyDispo !=  property.IsMeasureEnabled)
                        {
                            //rafraichissement de la conf complète
                            connectionListener.fireConfigurationChanged(null);
                            return;
                        }
                    }


                }



                //on verifie si on doit transmettre la changement d'historiques de mesure
                if(operation.Item instanceof Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory)
                {
                    // Only adds and deletes of measure histories are forwarded; modifications are
                    // ignored.
                    if(operation.Operation == 0 || operation.Operation == 1)
                    {
                        historyListener.onMeasureHistoryChange();
                    }
                }

                //on verifie si on doit transmettre la modification d'un abonnement
                if(operation.Item instanceof Subscription)
                {
                    // Only modifications of subscriptions are forwarded.
                    if(operation.Operation == 2)
                    {
                        historyListener.onSubscriptionModified((Subscription) operation.Item);
                    }
                }


                //on verifie si on doit transmettre la changement d'un tarifs
                if(operation.Item instanceof Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff)
                {
                    if(operation.Operation == 0)
                    {
                        historyListener.onTarifCreated((Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff)operation.Item);
                        try {
                            // This blocks the calling thread for 10 seconds before the
                            // configuration reload. The same wait follows every tariff operation.
                            Thread.sleep(10000L);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Error pausing the thread");
                        }
                        if (connectionListener != null) {
                            connectionListener.fireConfigurationChanged(null);
                        }
                    }
                    else if(operation.Operation == 1)
                    {
                        historyListener.onTarifDeleted((Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff)operation.Item);
                        try {
                            Thread.sleep(10000L);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Error pausing the thread");
                        }
                        if (connectionListener != null) {
                            connectionListener.fireConfigurationChanged(null);
                        }
                    }
                    else if(operation.Operation == 2)
                    {
                        historyListener.onTariffChange((Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff) operation.Item);
                        try {
                            Thread.sleep(10000L);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Error pausing the thread");
                        }
                        if (connectionListener != null) {
                            connectionListener.fireConfigurationChanged(null);
                        }
                    }
                }
            }
    }

    //pool de mise a jour des programmes horaires.
    private void executeTimeProgramUpdate(final Runnable operation)
    {
        // The task is run only while the pool exists and is still accepting work; otherwise it is
        // dropped without notice.
        if(timeProgramUpdatePool != null && !timeProgramUpdatePool.isShutdown() && !timeProgramUpdatePool.isTerminated())
        {
            timeProgramUpdatePool.execute(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        operation.run();
                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG, "Unexpected error occurred while executeStatusUpdate. Cause: " + t, t);
                    }
                }
            });
        }
    }

    //pool de status update.
    private void executeStatusUpdate(final Runnable operation)
    {
        // Like the time program pool, a task is dropped when the pool is missing or shut down.
        if(statusUpdatePool != null && !statusUpdatePool.isShutdown() && !statusUpdatePool.isTerminated())
        {
            statusUpdatePool.execute(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        operation.run();
                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG, "Unexpected error occurred while executeStatusUpdate. Cause: " + t, t);
                    }
                }
            });
        }
    }

    @Override
    public void updateProfile(com.welvera.android.domovea.builtin.bo.Profile profile)
    {
        // Profile writes need both a session and hosted profile support; otherwise the call does
        // nothing.
        if(session!= null && profileEnabled)
        {
            Profile p = new Profile();
            p.Id = profile.id;
            p.Properties = new HashMap<String, String>();
            Map<String, String> pcClientExtensionProperties = new HashMap<String, String>();
            Map<String, String> commonExtensionProperties = new HashMap<String, String>();



            for(int i = 0 ; i <profile.properties.size() ; i++)
            {
                // The property keys are ProfilePropertyEnum ordinals, so the enum order must match
                // the stored keys. Each property goes to the plain profile or to one extension
                // map, according to its extension type.
                ProfilePropertyEnum prop = ProfilePropertyEnum.values()[profile.properties.keyAt(i)];
                String value = profile.properties.valueAt(i);

                if(prop.extension == ProfileExtensionTypeEnum.NONE)
                {
                    p.Properties.put(prop.name,value);
                }
                else if(prop.extension == ProfileExtensionTypeEnum.PC_CLIENT)
                {
                    pcClientExtensionProperties.put(prop.name,value);
                }
                else if(prop.extension == ProfileExtensionTypeEnum.COMMON)
                {
                    commonExtensionProperties.put(prop.name,value);
                }
            }

            ProfileServantProxy profileServant = session.getProfileServant();

            try {

                //on envoie d'abord la requête d'update de config ICE
                    //on recupere les extensions du server
                if(!pcClientExtensionProperties.isEmpty())
                    for(ProfileExtension extension : profileServant.getProfileExtensionsByProfileId(profile.id))
                        if(extension.Type == ProfileExtensionTypes.ClientPC.getValue())
                        {
                            //on remplace la conf ICE
                            extension.Configuration = buildExtensionXML("ClientPC",extension.Configuration,pcClientExtensionProperties);
                            //on upload
                            profileServant.updateProfileExtension(extension);
                            // Only the first ClientPC extension is rewritten. If the server
                            // returns no such extension, the PC client properties are not saved.
                            break;

                        }

                // The extension list is fetched again for each group that has changes.
                if(!commonExtensionProperties.isEmpty())
                    for(ProfileExtension extension : profileServant.getProfileExtensionsByProfileId(profile.id))
                            if(extension.Type == ProfileExtensionTypeEnum.COMMON.typeNumber)
                            {
                                //on remplace la conf ICE
                                extension.Configuration = buildExtensionXML("Common",extension.Configuration,commonExtensionProperties);
                                //on upload
                                profileServant.updateProfileExtension(extension);
                                break;

                            }

                //puis ensuite la conf de l'user
                profileServant.updateProfile(p);
            }catch (CommunicationException e) {
                Log.e(TAG, "Error saving profile extension", e);
            } catch (SerializationException e) {
                Log.e(TAG, "Error saving profile extension", e);
            } catch (GetProfileItemsException e) {
                Log.e(TAG, "Error saving profile extension", e);
            } catch (XmlPullParserException e) {
                Log.e(TAG, "Error saving profile extension", e);
            } catch (IOException e) {
                Log.e(TAG, "Error saving profile extension", e);
            } catch (CommunicationActionException e) {
                Log.e(TAG, "Error saving profile extension", e);
            }

        }

    }
    /**
     * Rewrites an extension's add key/value list. Updated values replace existing ones, untouched
     * entries are copied, and keys that are not yet present are appended.
     */
    private String buildExtensionXML(String extensionName,String currentXML, Map<String,String> updatedProperties) throws XmlPullParserException, IOException {
        StringBuilder newConf = new StringBuilder();

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // The string is converted with the platform default charset while the parser is told to
        // read UTF-8.
        parser.setInput(new ByteArrayInputStream(currentXML.getBytes()), "UTF-8");
        // The first nextTag moves to the root start tag and the second to its first child. The
        // loop below assumes that children are self-closing add elements. If the root is empty,
        // the second call lands on the root end tag and no add line is copied.
        parser.nextTag();
        parser.nextTag();

        // The output root is always written as Extension with the given type attribute, whatever
        // the root of currentXML was called.
        newConf.append("<Extension type=\"" + extensionName + "\">");
        newConf.append("\r\n");
        while (parser.getName().equals("add"))
        {
            String key = parser.getAttributeValue(null, "key");
            String value = parser.getAttributeValue(null, "value");



            newConf.append("<add key=\"");
            newConf.append(escapeXmlAttributeValue(key));
            newConf.append("\" value=\"");
            if(updatedProperties.containsKey(key))
            {
                newConf.append(escapeXmlAttributeValue(updatedProperties.get(key)));
                // A key is removed from the caller's map once it is written, so only keys absent
                // from the current XML are left for the append step. The caller's map is changed
                // by this call.
                updatedProperties.remove(key);
            }
            else
                newConf.append(escapeXmlAttributeValue(value));
            newConf.append("\" />");
            newConf.append("\r\n");

            // Each add costs two nextTag calls: one to its end tag and one to the next start tag.
            // The loop stops at the first tag not named add, which is normally the root end tag.
            parser.nextTag();
            parser.nextTag();
        }
        // Remaining keys are appended after the existing entries, in HashMap order, which is
        // unspecified. For example, current A=1 with updates {A:2, B:3} gives A=2 followed by a
        // new line for B=3.
        if(updatedProperties.size()>0)
        {
            for(Map.Entry<String,String> prop : updatedProperties.entrySet())
            {
                newConf.append("<add key=\"");
                newConf.append(escapeXmlAttributeValue(prop.getKey()));
                newConf.append("\" value=\"");
                newConf.append(escapeXmlAttributeValue(prop.getValue()));
                newConf.append("\" />");
                newConf.append("\r\n");
            }

        }

        newConf.append("</Extension>");
        return newConf.toString();
    }

    //echappement des caracteres speciaux dans une valeur d'attribut XML
    private static String escapeXmlAttributeValue(String text)
    {
        // A null input gives a null output.
        if(text == null)
            return null;
        StringBuilder escaped = new StringBuilder(text.length());
        for(int i = 0 ; i < text.length() ; i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                // All five XML special characters are escaped, so the value stays valid inside
                // either quote style.
                case '\'':
                    escaped.append("&apos;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }



    @Override
    public List<FavoriteIdentifier> getFavoriteElementsId(int favoriteId)
    {
        // The list is never null. It is empty when profiles are off, when the session is missing,
        // or when loading fails.
        List<FavoriteIdentifier> favoriteList = new ArrayList<FavoriteIdentifier>();
        if(session != null && profileEnabled)
        {
            try
            {
                Favorite rawFavorite = session.getProfileServant().getFavorite(favoriteId);
                for (Map.Entry<Integer,String[]> entry : rawFavorite.FavoriteItems.entrySet())
                {
                    int itemType = 0;
                    // Server object types are mapped to local item types: Device → 4, Camera → 5,
                    // Group → 1, Sequence → 2. Any other type is skipped.
                    if(entry.getKey() == ObjectType.Device.getValue())itemType = 4;
                    else if(entry.getKey() == ObjectType.Camera.getValue())itemType = 5;
                    else if(entry.getKey() == ObjectType.Group.getValue())itemType = 1;
                    else if(entry.getKey() == ObjectType.Sequence.getValue())itemType = 2;
                    else continue;

                    for(String id : entry.getValue())
                    {
                        FavoriteIdentifier favId = new FavoriteIdentifier(itemType, id);
                        favoriteList.add(favId);
                    }
                }

            }
            catch (CommunicationException e)
            {
                Log.e(TAG, "Error loading profile", e);
            } catch (SerializationException e)
            {
                Log.e(TAG, "Error loading profile", e);
            } catch (GetProfileItemsException e)
            {
                Log.e(TAG, "Error loading profile", e);
            }
        }

        return favoriteList;
    }

    @Override
    public void addFavoriteElement(int favoriteId, DataObject dataObject)
    {
        if(session != null && profileEnabled)
        {
            ProfileServantProxy profileServant = session.getProfileServant();
            Favorite favorite = null;
            try
            {
                favorite = profileServant.getFavorite(favoriteId);
            }
            catch (CommunicationException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            } catch (SerializationException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            } catch (GetProfileItemsException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            }
            ObjectType objectType;
            // Only local types 2, 4 and 5 can be added, so Groups (1) are not accepted. Any other
            // type throws IllegalStateException, which is not caught here.
            switch (dataObject.dataObjectType)
            {
                case 2:
                    objectType = ObjectType.Sequence;
                    break;
                case 4:
                    objectType = ObjectType.Device;
                    break;
                case 5:
                    objectType = ObjectType.Camera;
                    break;
                default:
                    throw new IllegalStateException();
            }
            final HashMap<ObjectType, String[]> items = new HashMap<ObjectType, String[]>(1);
            items.put(objectType, new String[]{dataObject.objectId});
            try
            {
                profileServant.addItemsToFavorite(favorite, items);
            }
            catch (CommunicationException e)
            {
                Log.e(TAG, "Error adding element to favorite", e);
            }
            catch (CommunicationActionException e)
            {
                Log.e(TAG, "Error adding element to favorite", e);
            }
        }
        else Log.e(TAG, "Favorite through Profile not enabled");
    }

    @Override
    public void removeFavoriteElement(int favoriteId, DataObject dataObject)
    {
        if(session != null && profileEnabled)
        {
            ProfileServantProxy profileServant = session.getProfileServant();
            Favorite favorite = null;
            try
            {
                favorite = profileServant.getFavorite(favoriteId);
            }
            catch (CommunicationException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            } catch (SerializationException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            } catch (GetProfileItemsException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            }
            ObjectType objectType;
            // The same type mapping as in addFavoriteElement applies. An unsupported type throws
            // out of the method.
            switch (dataObject.dataObjectType)
            {
                case 2:
                    objectType = ObjectType.Sequence;
                    break;
                case 4:
                    objectType = ObjectType.Device;
                    break;
                case 5:
                    objectType = ObjectType.Camera;
                    break;
                default:
                    throw new IllegalStateException();
            }

            final HashMap<ObjectType, String[]> items = new HashMap<ObjectType, String[]>(1);
            items.put(objectType, new String[]{dataObject.objectId});
            try
            {
                profileServant.removeItemsFromFavorite(favorite, items);
            }
            catch (CommunicationException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            }
            catch (CommunicationActionException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            }
        }
        else Log.e(TAG, "Favorite through Profile not enabled");
    }



}
