/*
 * Reads and writes java.util.Properties files placed directly under the external storage root.
 * Both public methods first require the storage state to be mounted. Otherwise loading returns
 * null and storing does nothing. I/O failures are printed and swallowed, so a failed load shows
 * only as a null result, and a failed store not at all.
 */
package com.welvera.android.domovea.builtin.persistence;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class FileHelper {

    public static final String TAG = FileHelper.class.getSimpleName();

    public static Properties loadPropertiesFileFromSDCard(String propFileName) {

        if (isExternalStorageWritable()) {

            File rootFile = android.os.Environment.getExternalStorageDirectory();

            final File extFile = new File(rootFile + "/" + propFileName);

            // Thrown outside the try block, so a missing file reaches the caller as an exception
            // rather than as a null result.
            if (!extFile.exists()) {
                throw new IllegalStateException("File " + extFile.getPath() + " not found");
            }

            Properties props = new Properties();

            BufferedReader br = null;

            try {
                br = new BufferedReader(new FileReader(extFile));

                props.load(br);

                Log.d(TAG, "Properties file" + propFileName + " loaded." );

                return props;

            } catch (Exception ex) {
                // Any exception while reading or parsing ends here, and the method falls through
                // to return null; the finally block still closes the reader.
                ex.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only the exact mounted state passes; a read-only mount fails this check, so loading is
     * refused then as well.
     */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    public static void storePropertiesFileToSDCard(String propFileName,
                                                   Properties props) {


        if (isExternalStorageWritable()) {

            File rootFile = android.os.Environment.getExternalStorageDirectory();

            final File extFile = new File(rootFile + "/" + propFileName);

            OutputStream out = null;

            try {

                // Creates the file or truncates an existing one, so the stored properties replace
                // the previous content.
                out = new FileOutputStream(extFile);

                props.store(out, "");

                Log.d(TAG, "Properties file" + propFileName + " stored." );

            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }

}
