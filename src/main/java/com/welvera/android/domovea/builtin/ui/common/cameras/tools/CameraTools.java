package com.welvera.android.domovea.builtin.ui.common.cameras.tools;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.status.camera.StatusCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the devices linked to a camera's pulse and light buttons through ItemsService.
 */
public class CameraTools {

    private final ItemsService itemsService;

    public CameraTools(ItemsService itemsService) {
        this.itemsService = itemsService;
    }

    /**
     * Quick check if a pulseFunction is implemented on this camera
     *
     * @param camera the cam to be tested
     * @return true if a device is associated, false otherwise
     */
    public boolean hasPulseFunction(Camera camera) {
        // True only when the button is shown and its urn resolves to a device.
        return getLinkedPulseDevice(camera) != null;
    }

    /**
     * Quick check if a lightFunction is implemented on this camera
     *
     * @param camera the cam to be tested
     * @return true if a device is linked;
     */
    public boolean hasLightFunction(Camera camera) {
        return getLinkedLightDevice(camera) != null;
    }

    /**
     * Get the linked pulse device, if the configuration allows one
     *
     * @param camera the cam to be tested
     * @return null if no device is configured, the linked pulse device otherwise
     */
    public Device getLinkedPulseDevice(Camera camera) {
        // itemsService is queried only when the button is shown and the urn is non-empty.
        // Otherwise the result is null without any lookup.
        return (!camera.displayPulseButton || camera.pulseButtonUrn == null || camera.pulseButtonUrn.length() <= 0) ? null : itemsService.getDeviceByUrn(camera.pulseButtonUrn);
    }

    /**
     * Get the linked pulse device from statusCamera, if the configuration allows one
     *
     * @param camera the cam to be tested
     * @return null if no device is configured, the linked pulse device otherwise
     */
    public Device getLinkedPulseDevice(StatusCamera camera) {
        // Same rules as the Camera overload; keep both in step.
        return (!camera.displayPulseButton || camera.pulseButtonUrn == null || camera.pulseButtonUrn.length() <= 0) ? null : itemsService.getDeviceByUrn(camera.pulseButtonUrn);
    }

    /**
     * Get the linked light device, if the configuration allows one
     *
     * @param camera the cam to be tested
     * @return null if no device is configured, the linked light device otherwise
     */
    public Device getLinkedLightDevice(Camera camera) {
        // itemsService is queried only when the light button is shown and lightUrn is non-empty.
        return (!camera.displayLightButton || camera.lightUrn == null || camera.lightUrn.length() <= 0) ? null : itemsService.getDeviceByUrn(camera.lightUrn);
    }

    /**
     * Get the linked light device, if the configuration allows one
     *
     * @param camera the cam to be tested
     * @return null if no device is configured, the linked light device otherwise
     */
    public Device getLinkedLightDevice(StatusCamera camera) {
        return (!camera.displayLightButton || camera.lightUrn == null || camera.lightUrn.length() <= 0) ? null : itemsService.getDeviceByUrn(camera.lightUrn);
    }

    /**
     * Get the all the BaseIdentifier of the devices that are celled 'light'
     * in the system
     *
     * @return List of BaseIdentifier of light devices
     */
    public List<BaseIdentifier> getLightsBaseIdentifier() {
        List<BaseIdentifier> identifierList = new ArrayList<>();

        // Only binary, dimmable and relative dimmable lights count. The list is empty when none
        // are returned.
        List<DataObject> lights = itemsService.getListByType(DeviceOrderType.DEVICE, ItemTypeEnum.BINARY_LIGHT, ItemTypeEnum.DIMMABLE_LIGHT, ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT);
        for (DataObject light : lights) {
            identifierList.add(BaseIdentifier.parse(light));
        }

        return identifierList;
    }

}
