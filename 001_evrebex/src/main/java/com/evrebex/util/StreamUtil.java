/*
 * Copies an input stream into a file in 2048-byte chunks, but first checks whether the stream's
 * opening chunk begins with "ERROR: ". If it does, the rest of that chunk is shown in a dialog,
 * both streams are closed, and the file is deleted if this call created it. Both overloads open
 * the file in append mode, so an existing file stays untouched until the first chunk shows the
 * answer is not an error. The two-argument form then always empties the file, while the
 * three-argument form empties it only when append is false.
 */
package com.evrebex.util;

import com.evrebex.client.EvreBex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JOptionPane;

/**
 * Performs common I/O Stream operations.
 */
public class StreamUtil {
    public static void saveStreamAs(InputStream is, File file) throws IOException {

        // The parent directories are created so that FileOutputStream can create the file;
        // getParentFile must be non-null here, so the file needs a parent path.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }


        boolean newFile = false;
        FileOutputStream fos = null;
        try {
            // newFile records whether this call creates the file, so that only such a file is
            // deleted after an error answer or empty input; a file that existed beforehand is
            // kept.
            if (!file.exists()) {
                newFile = true;
            }
            fos = new FileOutputStream(file, true); // emptied once the answer is not an error
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The dialog is owned by EvreBex.parent, and the exception is still rethrown to the
            // caller.
            JOptionPane.showMessageDialog(EvreBex.parent, "Error occured while saving a file: " + file.getAbsolutePath() + ". Please contact support.");
            throw e;
        }

        byte data[] = new byte[2048];
        int count = 0;

        try {

            // The error check sees only what this first read returns, up to 2048 bytes; a result
            // of -1 means the stream was empty.
            count = is.read(data, 0, 2048);
            String intialStr = "";
            if (count >= 0) {
                intialStr = new String(data, 0, count);
                if (intialStr.startsWith("ERROR: ")) {
                    // The bytes are decoded with the platform default charset; for a first chunk
                    // of "ERROR: not found", the dialog ends with "not found".
                    JOptionPane.showMessageDialog(EvreBex.parent, "Received the following error while downloading file: " + file.getName() + ". " + (intialStr.substring(("ERROR: ").length())));
                    is.close();
                    fos.close();
                    //Remove the file
                    if (file != null && file.exists() && newFile) {
                        file.delete();
                    }
                    return;
                }
                // Truncation waits until the first chunk is known not to be an error, so an error
                // answer leaves the old content intact.
                fos.getChannel().truncate(0);
                fos.write(data, 0, count);
                while ((count = is.read(data, 0, 2048)) != -1) {
                    fos.write(data, 0, count);
                }
                fos.flush();
                fos.close();
            } else {
                // For empty input, an existing file is emptied, and a file created by this call is
                // closed and removed.
                fos.getChannel().truncate(0);
                if (file != null && file.exists() && newFile) {
                    fos.close();
                    file.delete();
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            // The exception is printed and then passed on to the caller unchanged.
            throw ie;
        }
    }

    /**
     * Save stream as a file.
     *
     * @param is The input stream.
     * @param file The File to save into.
     * @param append If true appends the input into the file
     * @throws java.io.IOException If IO error occurs.
     */
    public static void saveStreamAs(InputStream is, File file, boolean append) throws IOException {

        boolean newFile = false;
        FileOutputStream fos = null;

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }


        try {
            if (!file.exists()) {
                newFile = true;
            }
            fos = new FileOutputStream(file, true); // emptied, unless appending, once the answer is not an error
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(EvreBex.parent, "Error occured while saving a file: " + file.getAbsolutePath() + ". Please contact support.");
            throw e;
        }

        byte data[] = new byte[2048];
        int count = 0;

        try {

            count = is.read(data, 0, 2048);
            String intialStr = "";
            if (count >= 0) {
                intialStr = new String(data, 0, count);
                if (intialStr.startsWith("ERROR: ")) {
                    JOptionPane.showMessageDialog(EvreBex.parent, "Received the following error while downloading file: " + file.getName() + ". " + (intialStr.substring(("ERROR: ").length())));
                    is.close();
                    fos.close();
                    //Remove the file
                    if (file != null && file.exists() && newFile) {
                        file.delete();
                    }
                    return;
                }
                // When append is true, nothing is truncated and the new bytes follow the existing
                // content, because the stream was opened in append mode.
                if (!append) {
                    fos.getChannel().truncate(0);
                }
                fos.write(data, 0, count);
                while ((count = is.read(data, 0, 2048)) != -1) {
                    fos.write(data, 0, count);
                }
                fos.flush();
                fos.close();
            } else {
                // For empty input with append true, an existing file keeps its content, and only a
                // file created by this call is removed.
                if (!append) {
                    fos.getChannel().truncate(0);
                }
                if (file != null && file.exists() && newFile) {
                    fos.close();
                    file.delete();
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            throw ie;
        }
    }
}
