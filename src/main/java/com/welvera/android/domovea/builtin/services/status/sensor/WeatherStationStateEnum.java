/*
 * Lists weather station states by numeric id, each with a text name and optional large and small
 * drawable resource ids for display. A static table filled at class initialisation maps ids to
 * states. Many states pass null for both images, so code that shows an icon must allow for a
 * missing resource id.
 */
package com.welvera.android.domovea.builtin.services.status.sensor;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.R;

public enum WeatherStationStateEnum {

    //                                             ID                				STRING						LARGE STATUS                      SMALLSTATUS                                 |
    DARK(0, "Dark", R.drawable.builtin_s_weatherclearnight, R.drawable.builtin_s_weatherclearnight_small),
    LIGHT_BULB(1, "LightBulb", null, null),
    CHANDELIER_LIGHTING(2, "ChandelierLighting", null, null),
    NEON_LIGHTING(3, "NeonLighting", null, null),
    SUN_LIGHT_ROOM(4, "SunlightRoom", null, null),
    RAIN(5, "Rain", null, null),
    CLOUDY(6, "Cloudy", R.drawable.builtin_s_weathermostlycloudy, R.drawable.builtin_s_weathermostlycloudy_small),
    /**
     * Passes the same drawable for both the large and the small image.
     */
    PARTIALLY_CLOUDY(7, "PartiallyCloudy", R.drawable.builtin_s_weatherslightlycloudy, R.drawable.builtin_s_weatherslightlycloudy),
    FULL_SUN(8, "FulLSun", R.drawable.builtin_s_weathersunny, R.drawable.builtin_s_weathersunny_small),
    DARK_RAIN(9, "", R.drawable.builtin_s_weatherrainynight, R.drawable.builtin_s_weatherrainynight_small),
    LIGHT_BULB_RAIN(10, "LightBulbRain", null, null),
    CHANDELIER_LIGHTING_RAIN(11, "ChandelierLightingRain", null, null),
    NEON_LIGHTING_RAIN(12, "NeonLightingRain", null, null),
    SUN_LIGHT_ROOM_RAIN(13, "SunlightRoomRain", null, null),
    RAIN_RAIN(14, "RainRain", R.drawable.builtin_s_weatherrainy, R.drawable.builtin_s_weatherrainy_small),
    CLOUDY_RAIN(15, "CloudyRain", R.drawable.builtin_s_weathermostlycloudyandrainy, R.drawable.builtin_s_weathermostlycloudyandrainy_small),
    PARTIALLY_CLOUD_RAIN(16, "PartiallyCloudyRain", null, null),
    FULL_SUN_RAIN(17, "FullSunRain", R.drawable.builtin_s_weatherslightlycloudyandrainy, R.drawable.builtin_s_weatherslightlycloudyandrainy_small),
    NONE(18, "None", null, null);

    /**
     * Boxed Integer, but every constant passes an int, so it is never null here; it is unboxed
     * when used as the SparseArray key.
     */
    public Integer id;
    public String name;
    public Integer imageResourceId;
    public Integer smallImageResourceId;
    /**
     * Only an id index exists here; unlike the other enums in this package, there is no lookup by
     * name.
     */
    private static SparseArray<WeatherStationStateEnum> byId = new SparseArray<>();

    static {
        for (WeatherStationStateEnum item : WeatherStationStateEnum.values()) {
            byId.put(item.id, item);
        }
    }

    WeatherStationStateEnum(int id, String description, Integer imageResource, Integer smallImageResource) {
        this.id = id;
        this.name = description;
        this.imageResourceId = imageResource;
        this.smallImageResourceId = smallImageResource;
    }

    public static WeatherStationStateEnum getById(Integer id) {
        // The null check must come first, because unboxing a null id for the SparseArray lookup
        // would throw NullPointerException. Ids outside 0 to 18 also return null.
        return id == null ? null : byId.get(id);
    }
}
