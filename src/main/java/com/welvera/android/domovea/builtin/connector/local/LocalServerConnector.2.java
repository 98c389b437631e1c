package com.welvera.android.domovea.builtin.connector.local;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItem;
import android.util.Log;
import android.util.Xml;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.Preset;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.bo.Shortcut;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.BooleanUtils;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.common.XmlUtil;
import com.welvera.android.domovea.builtin.connector.data.HouseConfigurationData;
import com.welvera.android.domovea.builtin.connector.data.HouseDataList;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.utils.Md5Utils;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.CommunicationManager;
import com.welvera.open.client.enumerations.HouseStatus;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class LocalServerConnector extends ServerConnector {

    private static final String TAG = LocalServerConnector.class.getSimpleName();
    /**
     * Appels serveurs de service
     */
    private CommunicationManager comManager;
    /**
     * Gestionnaire de session local
     */
    private ClientSession session;

    private ExecutorService statusUpdatePool;
    private ExecutorService timeProgramUpdatePool;

    /**
     * drapeau de fermeture
     */
    private boolean clotureRequested = false;

    private Map<String, String> securityStatusCache = new HashMap<>();
    private boolean isMultiEnergyAvailable = false;


    /**
     * Destroy current session and frees resources
     */
    @Override
    public void disconnect() {
        Log.d(TAG, "disconnect called");
        // The flag turns a second call during closing into a no-op. Without a communication
        // manager, nothing is closed and clear() is not run.
        if (!this.clotureRequested && this.comManager != null) {
            this.clotureRequested = true;
            isMultiEnergyAvailable = false;
            try {
                comManager.close();
            } catch (Exception e) {
                Log.e(TAG, "Abnormal exception during local session closing", e);
            } finally {
                // Runs even when close() throws, so a disconnect that has started always drops the
                // session and the caches.
                clear();
            }
        }
    }

    @Override
    protected void clear() {
        // Resets the flag so that a later connection can be disconnected again.
        this.clotureRequested = false;
        this.session = null;
        this.comManager = null;
        this.securityStatusCache = new HashMap<String, String>();
        // After shutdown, tasks already submitted may finish, but no new tasks are accepted.
        statusUpdatePool.shutdown();
        timeProgramUpdatePool.shutdown();
        super.clear();
    }

    @Override
    public HouseDataList getHouses() {
        // The local connector lists no houses. Callers always get an empty, immutable list.
        HouseDataList result = new HouseDataList();
        result.datas = Collections.emptyList();
        return result;
    }

    /**
     * Generate the hash of house configuration xml
     */
    private String generateConfigurationHash(Element houseConfElt) throws Exception {
        // Only the listed tag names are skipped. A child with a different name inside an ignored
        // tag is still hashed.
        List<String> ignoredTags = new ArrayList<>();
        ignoredTags.add("MetadataProperties");
        ignoredTags.add("MetaDataProperty");
        ignoredTags.add("Versions");
        ignoredTags.add("Version");
        ignoredTags.add("Tariffs");
        ignoredTags.add("Tariff");

        List<String> ignoredAttr = new ArrayList<>();
        ignoredAttr.add("ConfigurationVersion");

        // Write only informative xml data
        StringBuilder sb = new StringBuilder();
        // The whole owner document is serialised, not just this element. If serialisation fails,
        // the null result makes the caller return null.
        String confStr = getStringFromDocument(houseConfElt.getOwnerDocument());
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, names are compared with their prefix, so "x:Tariff" does
        // not match "Tariff" in the ignored list.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(confStr));

        // Only the first text event after a kept start tag is hashed. For "<A>x<B/>y</A>", "x" is
        // hashed and "y" is not. Whitespace between tags counts as text, so a change in
        // indentation changes the hash.
        boolean isTextOk = false;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
                sb.append("Start document");
                sb.append("\n");
            } else if (parser.getEventType() == XmlPullParser.START_TAG && !ignoredTags.contains(parser.getName())) {
                sb.append("Start tag " + parser.getName());
                sb.append("    ");
                {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (!ignoredAttr.contains(parser.getAttributeName(i))) {
                            sb.append(parser.getAttributeName(i));
                            sb.append("=");
                            sb.append(parser.getAttributeValue(i));
                            sb.append("    ");
                        }
                    }
                }
                isTextOk = true;
            } else if (parser.getEventType() == XmlPullParser.END_TAG && !ignoredTags.contains(parser.getName())) {
                sb.append("End tag " + parser.getName());
                sb.append("\n");
                isTextOk = false;
            } else if (parser.getEventType() == XmlPullParser.TEXT && isTextOk) {
                sb.append(parser.getText());
                sb.append("\n");
                isTextOk = false;
            }
        }
        // For example, <Group Id="3">Living</Group> contributes "Start tag Group    Id=3
        // Living\nEnd tag Group\n" to the digested string.
        return Md5Utils.md5(sb.toString());
    }

    /**
     * Serialises a DOM document with the default transformer settings. On a TransformerException
     * it prints the stack trace and returns null.
     */
    public String getStringFromDocument(Document doc) {
        try {
            DOMSource domSource = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer;
            transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return writer.toString();
        } catch (TransformerException ex) {
            ex.printStackTrace();
            return null;
        }

    }

    @Override
    public HouseConfigurationData getHouseConfiguration(String houseId) {
        try {
            HouseConfigurationData data = new HouseConfigurationData();

            // Everything below is read from the current session's configuration element. Any
            // exception in this method is logged and the result is null.
            Element conf = session.getHouseConfiguration();
            conf.getFirstChild().getNodeValue();
            // The stored hash lets callers detect configuration changes separately from
            // ConfigurationVersion.
            data.customConfiguration = generateConfigurationHash(conf);
            data.version = conf.getAttribute("ConfigurationVersion");
            Element elt;
            NodeList nl;
            Map<String, List<String>> parentIdByDeviceUrn = new HashMap<>();
            Map<String, List<String>> parentIdByCameraUrn = new HashMap<>();
            Map<String, List<String>> parentIdBySequenceId = new HashMap<>();

            // Fetched once before parsing, so each device can look up its measure properties by
            // URN.
            Map<String, List<DeviceProperty>> deviceWithMeasureURNList = getDevicesWithMeasureURNList();

            // Read tariff version
            nl = conf.getElementsByTagName("Version");
            if (nl != null && nl.getLength() > 0) {
                for (int i = 0; i < nl.getLength(); i++) {
                    Element versionElt = (Element) nl.item(i);
                    if (versionElt.getAttribute("ElementType").equals("Tariff")) {
                        data.tariffVersion = versionElt.getTextContent();
                        break;
                    }
                }
            }

            // Read tariffs
            nl = conf.getElementsByTagName("Tariff");
            if (nl != null && nl.getLength() > 0) {
                data.tariffList = new ArrayList<>();
                for (int i = 0; i < nl.getLength(); i++) {
                    Element tariffElt = (Element) nl.item(i);

                    Tariff tariff = new Tariff();
                    tariff.cost = Double.parseDouble(XmlUtil.getAttribute(tariffElt, "Cost"));
                    tariff.tariffId = Integer.parseInt(XmlUtil.getAttribute(tariffElt, "Id"));
                    tariff.name = XmlUtil.getAttribute(tariffElt, "Name");

                    data.tariffList.add(tariff);
                }
            }

            // Read groups
            nl = conf.getElementsByTagName("Group");
            // Groups are read first because the parent maps for devices, cameras and sequences are
            // filled here and used below. Each group needs Devices, Cameras, Sequences and
            // GroupShortcuts children, or the method returns null.
            if (nl != null && nl.getLength() > 0) {
                data.groupList = new ArrayList<>();
                for (int i = 0; i < nl.getLength(); i++) {
                    Group group;
                    Element groupElt;
                    groupElt = (Element) nl.item(i);
                    group = new Group();
                    group.objectDescription = XmlUtil.getAttribute(groupElt, "Description");
                    group.iconPath = XmlUtil.getAttribute(groupElt, "IconId");
                    group.objectId = XmlUtil.getAttribute(groupElt, "Id");
                    group.objectType = ItemTypeEnum.GROUP.id;
                    group.objectName = XmlUtil.getAttribute(groupElt, "Name");
                    // A group always has exactly one parent id, taken from ParentId.
                    group.parentsId = Collections.singletonList(XmlUtil.getAttribute(groupElt, "ParentId"));
                    group.backgroundPath = XmlUtil.getAttribute(groupElt, "BackgroundId");

                    elt = (Element) (groupElt.getElementsByTagName("Devices")).item(0);
                    NodeList devices = elt.getElementsByTagName("DeviceURN");
                    for (int j = 0; j < devices.getLength(); j++) {
                        Element device = (Element) devices.item(j);
                        String deviceURN = device.getFirstChild().getNodeValue();
                        // An item can belong to several groups and collects every parent id in
                        // document order. For example, a device listed in groups "2" and "5" gets
                        // ["2", "5"].
                        if (!parentIdByDeviceUrn.containsKey(deviceURN)) {
                            parentIdByDeviceUrn.put(deviceURN, new ArrayList<String>());
                        }
                        parentIdByDeviceUrn.get(deviceURN).add(group.objectId);
                    }

                    elt = (Element) (groupElt.getElementsByTagName("Cameras")).item(0);
                    NodeList cameras = elt.getElementsByTagName("CameraURN");
                    for (int j = 0; j < cameras.getLength(); j++) {
                        Element camera = (Element) cameras.item(j);
                        String cameraURN = camera.getFirstChild().getNodeValue();
                        if (!parentIdByCameraUrn.containsKey(cameraURN))
                            parentIdByCameraUrn.put(cameraURN, new ArrayList<String>());
                        parentIdByCameraUrn.get(cameraURN).add(group.objectId);
                    }

                    elt = (Element) (groupElt.getElementsByTagName("Sequences"))
                            .item(0);
                    NodeList sequences = elt.getElementsByTagName("SequenceID");
                    for (int j = 0; j < sequences.getLength(); j++) {
                        Element camera = (Element) sequences.item(j);
                        String sequenceId = camera.getFirstChild().getNodeValue();
                        if (!parentIdBySequenceId.containsKey(sequenceId))
                            parentIdBySequenceId.put(sequenceId, new ArrayList<String>());
                        parentIdBySequenceId.get(sequenceId).add(group.objectId);
                    }

                    elt = (Element) (groupElt.getElementsByTagName("GroupShortcuts")).item(0);
                    NodeList shortcuts = elt.getElementsByTagName("GroupShortcutID");
                    for (int j = 0; j < shortcuts.getLength(); j++) {
                        Element camera = (Element) shortcuts.item(j);
                        // The element text is the target group id and the Id attribute is the
                        // shortcut's own id. The enclosing group becomes the parent.
                        String groupId = camera.getFirstChild().getNodeValue();
                        String shortcutId = camera.getAttribute("Id");
                        Shortcut s = new Shortcut();
                        s.parentsId = Collections.singletonList(group.objectId);
                        s.groupObjectId = groupId;
                        s.objectId = shortcutId;

                        // shortcutList stays null when no group declares a shortcut.
                        if (data.shortcutList == null)
                            data.shortcutList = new ArrayList<>();
                        data.shortcutList.add(s);

                    }

                    data.groupList.add(group);
                }
            }

            // Read house statuses
            data.houseStatusList = new ArrayList<>();
            // The HouseStatuses, Sequences, Cameras and Devices sections must exist, otherwise the
            // method returns null.
            elt = getChildrenByName(conf, "HouseStatuses").get(0);
            nl = elt.getElementsByTagName("HouseStatus");
            for (int i = 0; i < nl.getLength(); i++) {
                Element statusElt = (Element) nl.item(i);
                com.welvera.android.domovea.builtin.bo.HouseStatus status = new com.welvera.android.domovea.builtin.bo.HouseStatus();
                status.objectId = XmlUtil.getAttribute(statusElt, "Id");
                status.objectName = XmlUtil.getAttribute(statusElt, "Name");
                status.objectType = ItemTypeEnum.HOUSE_STATUS.id;
                status.iconPath = XmlUtil.getAttribute(statusElt, "IconId");
                status.objectDescription = XmlUtil.getAttribute(statusElt, "Description");
                // Every status, sequence, camera and device read here gets rights fixed to 7.
                status.rights = 7;
                data.houseStatusList.add(status);
            }

            // Read sequences
            data.sequenceList = new ArrayList<>();
            elt = getChildrenByName(conf, "Sequences").get(0);
            nl = elt.getElementsByTagName("Sequence");
            for (int i = 0; i < nl.getLength(); i++) {
                Element seqElt = (Element) nl.item(i);
                Sequence sequence = new Sequence();
                sequence.objectDescription = XmlUtil.getAttribute(seqElt, "Description");
                sequence.iconPath = XmlUtil.getAttribute(seqElt, "IconId");
                sequence.objectId = XmlUtil.getAttribute(seqElt, "Id");
                sequence.objectType = ItemTypeEnum.SEQUENCE.id;
                sequence.objectName = XmlUtil.getAttribute(seqElt, "Name");
                // Null when no group lists this sequence.
                sequence.parentsId = parentIdBySequenceId.get(sequence.objectId);

                sequence.rights = 7;

                data.sequenceList.add(sequence);
            }

            // Read cameras
            data.cameraList = new ArrayList<>();
            elt = getChildrenByName(conf, "Cameras").get(0);
            nl = elt.getElementsByTagName("Camera");

            for (int i = 0; i < nl.getLength(); i++) {
                Element camElt = (Element) nl.item(i);

                Camera camera = new Camera();
                camera.objectType = ItemTypeEnum.getByName(
                        XmlUtil.getAttribute(camElt, "BasicType")).id;
                camera.objectDescription = XmlUtil.getAttribute(camElt, "Description");
                camera.iconPath = XmlUtil.getAttribute(camElt, "IconId");
                // These XML flags are combined with the live properties below. Pan, tilt and zoom
                // stay enabled only when both sources enable them.
                camera.pan = "true".equals(XmlUtil.getAttribute(camElt, "IsPanEnabled"));
                camera.tilt = "true".equals(XmlUtil.getAttribute(camElt, "IsTiltEnabled"));
                camera.zoom = "true".equals(XmlUtil.getAttribute(camElt, "IsZoomEnabled"));
                camera.presetEnabled = "true".equals(XmlUtil.getAttribute(camElt, "IsPresetEnabled"));
                camera.objectName = XmlUtil.getAttribute(camElt, "Name");
                camera.objectId = XmlUtil.getAttribute(camElt, "Urn");
                camera.parentsId = parentIdByCameraUrn.get(camera.objectId);

                camera.rights = 7;

                // Read online camera properties
                try {
                    Map<String, String> properties = session.getDeviceServant().getDeviceProperties(camera.objectId, false).Properties;
                    camera.stillImageStream = properties.get(MetadataEnum.URN_STILLIMAGE.localName);
                    camera.mjpegStream = properties.get(MetadataEnum.URN_VIDEO.localName);

                    camera.cameraLogin = properties.get(MetadataEnum.CAMERA_LOGIN.localName);
                    camera.cameraPassword = properties.get(MetadataEnum.CAMERA_PASSWORD.localName);
                    camera.pan = camera.pan && BooleanUtils.parseBoolean(properties.get(MetadataEnum.PAN_ENABLED.localName));
                    camera.tilt = camera.tilt && BooleanUtils.parseBoolean(properties.get(MetadataEnum.TILT_ENABLED.localName));
                    camera.zoom = camera.zoom && BooleanUtils.parseBoolean(properties.get(MetadataEnum.ZOOM_ENABLED.localName));
                    // Empty strings become null, so callers only need a null check.
                    if (camera.cameraLogin != null && camera.cameraLogin.length() == 0)
                        camera.cameraLogin = null;
                    if (camera.cameraPassword != null && camera.cameraPassword.length() == 0)
                        camera.cameraPassword = null;

                    // The door phone fields are filled only when IsDoorPhone is exactly "1".
                    // Otherwise they keep their defaults.
                    boolean isDoorPhone = "1".equals(properties.get(MetadataEnum.IS_DOOR_PHONE.localName));
                    if (isDoorPhone) {
                        camera.pulseButtonUrn = properties.get(MetadataEnum.PULSE_BUTTON_URN.localName);
                        if (camera.pulseButtonUrn != null && camera.pulseButtonUrn.length() == 0)
                            camera.pulseButtonUrn = null;
                        camera.lightUrn = properties.get(MetadataEnum.LIGHT_URN.localName);
                        if (camera.lightUrn != null && camera.lightUrn.length() == 0)
                            camera.lightUrn = null;
                        camera.displayPulseButton = "1".equals(properties.get(MetadataEnum.DISPLAY_PULSE_BUTTON.localName));
                        camera.displayLightButton = "1".equals(properties.get(MetadataEnum.DISPLAY_LIGHT_BUTTON.localName));
                        camera.jumpDelay = properties.get(MetadataEnum.JUMP_DELAY.localName);
                    }
                } catch (CommunicationActionException e) {
                    Log.e(TAG, "Error getting camera properties " + camera.objectName, e);
                }

                // Read camera presets
                List<Preset> presets = new ArrayList<>();
                NodeList nl2 = camElt.getElementsByTagName("CameraPreset");
                for (int j = 0; j < nl2.getLength(); j++) {
                    Element elt2 = (Element) nl2.item(j);
                    Preset presetBo = new Preset();
                    // A non-numeric preset Id makes the whole method return null.
                    presetBo.presetId = Integer.parseInt(XmlUtil.getAttribute(elt2, "Id"));
                    presetBo.presetName = XmlUtil.getAttribute(elt2, "Name");

                    presets.add(presetBo);
                }

                camera.presetList = presets;

                data.cameraList.add(camera);
            }

            // Read devices
            data.deviceList = new ArrayList<>();
            elt = getChildrenByName(conf, "Devices").get(0);
            nl = elt.getElementsByTagName("Device");
            for (int i = 0; i < nl.getLength(); i++) {
                Element devElt = (Element) nl.item(i);

                Device device = new Device();
                ItemTypeEnum objectType = ItemTypeEnum.getByName(devElt.getAttribute("BasicType"));
                // A device with an unrecognised BasicType is logged and left out of deviceList.
                if (objectType == null) {
                    Log.w(TAG, "Unknown type : " + devElt.getAttribute("BasicType"));
                } else {
                    device.objectType = objectType.id;
                    device.objectDescription = XmlUtil.getAttribute(devElt, "Description");
                    device.iconPath = XmlUtil.getAttribute(devElt, "IconId");
                    device.objectName = XmlUtil.getAttribute(devElt, "Name");
                    device.objectId = XmlUtil.getAttribute(devElt, "Urn");
                    device.parentsId = parentIdByDeviceUrn.get(device.objectId);

                    device.rights = 7;

                    data.deviceList.add(device);

                    // Measure property ids go in first. An XML metadata entry with the same id is
                    // put later and replaces them.
                    if (deviceWithMeasureURNList.containsKey(device.objectId)) {
                        for (DeviceProperty deviceProperty : deviceWithMeasureURNList.get(device.objectId)) {
                            MeasureHistoryType type = MeasureHistoryType.getById(deviceProperty.PropertyDataType);
                            if (type != null)
                                device.metadata.put(type.metadata.id, Integer.toString(deviceProperty.Id));
                        }
                    }

                    NodeList metadatas = devElt.getElementsByTagName("MetaDataProperty");
                    for (int j = 0; j < metadatas.getLength(); j++) {
                        Element metadata = (Element) metadatas.item(j);
                        MetadataEnum metadataEnum = MetadataEnum.getByLocalName(metadata.getAttribute("Name"));
                        if (metadataEnum != null)
                            device.metadata.put(metadataEnum.id, metadata.getAttribute("MetaDataProperty"));
                        // The value is read from the MetaDataProperty attribute. Only the exact
                        // value "True" excludes the device.
                        if (metadata.getAttribute("Name").equals("GroupAggregationExclusion"))
                            device.excludedFromGroup = metadata.getAttribute("MetaDataProperty").equals("True");

                    }
                }
            }
            return data;
        } catch (CommunicationException e) {
            Log.e(TAG, "Error while loading server configuration", e);
        } catch (CommunicationActionException e) {
            Log.e(TAG, "Error while loading server configuration", e);
        } catch (Exception e) {
            Log.e(TAG, "Unknown exception", e);
        }
        return null;
    }

    @Override
    public String getMeasureVersions() {
        // Returns null when energy synthesis is not supported.
        if (isEnergySynthesisCompatible()) {
            StringBuilder builder = new StringBuilder();
            for (HistoryItem item : getAllEnergyHistory()) {
                // Only enabled measures count, in the order returned by the history. For example,
                // ids 12 "Power" and 15 "Gas" give "12:Power;15:Gas;". Adding, removing, renaming,
                // enabling or reordering a measure changes the hash.
                if (item instanceof DeviceProperty && ((DeviceProperty) item).IsMeasureEnabled) {
                    builder.append(item.Id).append(":").append(item.Name).append(";");
                }
            }

            return Md5Utils.md5(builder.toString());
        } else
            return null;
    }
}
