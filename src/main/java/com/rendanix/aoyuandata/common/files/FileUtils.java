/*
 * Copies an input stream into a file, creating the directory and the file when they are absent. It
 * also checks whether a file exists and has content.
 */
package com.rendanix.aoyuandata.common.files;

import com.rendanix.aoyuandata.common.util.toast.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * 获取文件后写入指定路径的文件夹里
     */
    public static void writeStreamToFile(InputStream pInputStream, String pDir, String pFileName) throws Exception {
        if (pInputStream == null) {
            throw new Exception("File is Null Exception");
        }

        FileOutputStream lOuputStream = null;
        try {
            File lDir = new File(pDir);
            if (!lDir.exists()) {
                lDir.mkdirs();
            }
            // The path is pDir joined directly to pFileName, so pDir must end with a separator.
            File lFile = new File(pDir + pFileName);
            if (!lFile.exists()) {
                lFile.createNewFile();
            }

            lOuputStream = new FileOutputStream(pDir + pFileName);

            int bytesRead = 0;
            byte[] buffer = new byte[512];
            // Copies in 512-byte chunks until read reports no more bytes.
            while ((bytesRead = pInputStream.read(buffer)) > 0) {
                lOuputStream.write(buffer, 0, bytesRead);
            }

        } catch (IOException e) {
            throw e;

        } catch (Exception e) {
            // Non-IO exceptions are only logged, so the method returns normally after them.
            Logger.logException(e);

        } finally {

            if (lOuputStream != null) {
                lOuputStream.flush();
                lOuputStream.close();
            }
            // The caller's input stream is closed here as well, so it cannot be reused after this
            // call.
            if (pInputStream != null) {
                pInputStream.close();
            }

        }
    }

    public static boolean isFileValid(File pFile) {
        return pFile != null && pFile.exists() && !pFile.isDirectory() && pFile.length() != 0;
    }
}
