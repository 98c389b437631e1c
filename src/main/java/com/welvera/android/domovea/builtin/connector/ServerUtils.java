/*
 * Turns a platform id and a dotted version string into a readable operating-system name. Only NT
 * 5.x and 6.x versions and CE are named. Any other platform or version, including an unknown id,
 * returns the version string unchanged.
 */
package com.welvera.android.domovea.builtin.connector;

public class ServerUtils
{
    public static final String getOSType(int _platformId, String _version)
    {
        String result = _version;
        ServerIdentifierEnum platformId = ServerIdentifierEnum.getById(_platformId);

        // Unknown platform: keep the raw version
        if (platformId == null)
        {
            return result;
        }

        switch (platformId)
        {
            case WIN32NT:
            {
                // For example, "6.1.7601" gives major 6 and minor 1, so the result is "Windows 7".
                // "5.3" matches no minor case and stays "5.3".
                int majorVersion = ServerUtils.getMajorVersion(_version);

                switch (majorVersion)
                {
                    case 5:
                    {
                        int minorVersion = ServerUtils.getMinorVersion(_version);

                        switch (minorVersion)
                        {
                            case 0:
                                result = "Windows 2000";
                                break;
                            case 1:
                                result = "Windows XP";
                                break;
                            case 2:
                                result = "Windows Server 2003";
                                break;
                            default:
                                break;
                        }
                    }
                        break;

                    case 6:
                    {
                        int minorVersion = ServerUtils.getMinorVersion(_version);

                        switch (minorVersion)
                        {
                            case 0:
                                result = "Windows Vista";
                                break;
                            case 1:
                                result = "Windows 7";
                                break;
                            case 2:
                                result = "Windows 8";
                                break;
                            default:
                                break;
                        }
                    }
                        break;

                    default:
                        break;
                }
            }
                break;

            // CE is named regardless of the version string.
            case WINCE:
                result = "Windows CE";
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Returns -1 for null or empty input. A non-numeric first component such as "x.1" makes
     * parseInt throw NumberFormatException.
     */
    private static int getMajorVersion(String _version)
    {
        int result = -1;

        if (_version != null && _version.length() > 0)
        {
            String[] hash = _version.split("\\.");

            if (hash.length > 0)
            {
                result = Integer.parseInt(hash[0]);
            }
        }

        return result;
    }

    /**
     * Returns -1 when there is no second component, as with "6". That value then matches no case
     * and leaves the raw version.
     */
    private static int getMinorVersion(String _version)
    {
        int result = -1;

        if (_version != null && _version.length() > 0)
        {
            String[] hash = _version.split("\\.");

            if (hash.length > 1)
            {
                result = Integer.parseInt(hash[1]);
            }
        }

        return result;
    }
}
