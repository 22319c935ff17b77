package de.ralbevia.connections.adminui.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.FileTypeMap;

public class StreamUtils {

    /**
     * Determine the Mime-Type of the specified file, using the names extension to guess it's type.
     *
     * @param file  An {@link File} object, whose extension is used to guess it's Mime-Type.
     * @return Determined Mime-Type of the File.
     */
    public static String getMimetypeFromFile(File file) {
        return getMimetypeFromFile(file.getName());
    }


    /**
     * Determine the Mime-Type of the specified file name, using the extension to guess it's type.
     *
     * @param filename  File name, whose extension is used to guess it's Mime-Type.
     * @return Determined Mime-Type of the File.
     */
    public static String getMimetypeFromFile(String filename) {
        int index = filename.lastIndexOf('.');
        // Only ".png" is answered here, case-insensitively, so "Logo.PNG" gives image/png. Names
        // without a dot go straight to the default map.
        if(index > -1 && ".png".equals(filename.toLowerCase().substring(index))) {
            return "image/png";
        }

        String mimeType = FileTypeMap.getDefaultFileTypeMap().getContentType(filename);
        return mimeType;
    }


    /**
     * Write contents of the input stream to an output stream
     *
     * @param in Source Stream to read from, is closed after having read, even in case of error.
     * @param out Destination stream to write
     * @return Number of bytes read
     * @throws IOException
     */
    public static long writeInputStreamToOutputStream(InputStream in, OutputStream out) throws IOException {
        byte[] buff = new byte[4096];
        int i = 0;
        long total = 0;
        try {
            // Each chunk is flushed as soon as it is written. The caller owns out, which is never
            // closed here, while in is closed even if a read or write fails.
            while ( (i = in.read(buff)) != -1 ) {
                out.write(buff, 0, i);
                total += i;
                out.flush();
            }
        } finally {
            in.close();
        }
        return total;
    }


    /**
     * read contents from InputStream into a String
     *
     * @param in Source Stream to read from, is closed after having read, even in case of error.
     * @param charsetName Charset code to use for reading as String
     * @return String representation of the Stream contens
     * @throws IOException
     */
    public static String writeInputStreamToString(InputStream in, String charsetName) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            // This consumes and closes in before decoding. An unknown charset name then fails with
            // UnsupportedEncodingException.
            StreamUtils.writeInputStreamToOutputStream(in, bout);
            return bout.toString(charsetName);

        } finally {
            bout.close();
        }
    }


    /**
     * read contents from filesystem into a byte array, if file exists
     *
     * @param fileSystemUrl Source file path string
     * @return byte[] from File
     * @throws IOException
     */
    public static byte[] getFileContentFromFilesystem(String fileSystemUrl) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole file is held in memory. The copy closes the file stream.
        InputStream in = StreamUtils.getFileInputStreamFromFilesystem(fileSystemUrl);
        StreamUtils.writeInputStreamToOutputStream(in, out);
        out.flush();
        byte[] ret = out.toByteArray();
        out.close();
        return ret;
    }


    /**
     * open an {@link InputStream} from the specified absolute path, if it exists
     *
     * @param fileSystemUrl Source file path string
     * @return {@link InputStream} from File
     * @throws IOException
     * @throws FileNotFoundException if the path is null, or does not exist
     */
    public static InputStream getFileInputStreamFromFilesystem(String fileSystemUrl) throws IOException {
        // A null path is reported as FileNotFoundException rather than a NullPointerException.
        if(fileSystemUrl == null) {
            throw new FileNotFoundException("Set a file system URL!");
        }

        File f = new File(fileSystemUrl);
        // A directory passes this check, but FileInputStream then throws FileNotFoundException for
        // it.
        if(!f.exists()) {
            throw new FileNotFoundException("Path '" + fileSystemUrl + "' does not exist.");
        }

        return new FileInputStream(f);
    }
}
