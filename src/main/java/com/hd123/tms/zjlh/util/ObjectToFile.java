/*
 * Saves one Java-serialized object per name as "<name>.dat" under BaseConstant.DATA_PATH, reads it
 * back, and deletes such files. Every I/O and class error is printed and swallowed rather than
 * thrown. readObject returns null when the name is blank, the file is missing or the data cannot
 * be deserialized, so callers must treat null as "nothing stored".
 */
package com.hd123.tms.zjlh.util;

import com.hd123.tms.zjlh.constant.BaseConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectToFile {
    //写入文件
    public static void writeObject(Object object, String file) {
        // Blank here follows isEmpty, so a name of only spaces or tabs is ignored as well.
        if (object == null || isEmpty(file)) {
            return;
        }
        String filePath = getFilePath();
        File floder = new File(filePath);
        // The mkdirs result is not checked; if the folder cannot be made, the FileOutputStream
        // below throws FileNotFoundException, which is printed.
        if (!floder.exists()) {
            floder.mkdirs();
        }

        file = file + ".dat";
        deleteExitsFile(file);
        File fileWrite = new File(floder, file);

        ObjectOutputStream oos = null ;
        try {
            // The object graph must be Serializable; otherwise NotSerializableException is caught
            // as an IOException, and the file keeps only the stream header that was already
            // written.
            oos = new ObjectOutputStream(new FileOutputStream(fileWrite));
            oos.writeObject(object);
        }catch (FileNotFoundException e) {
            e.printStackTrace() ;
        }catch (IOException e) {
            e.printStackTrace() ;
        }finally {
            try {
                if (oos != null) {
                    oos.close() ;
                }
            }catch (FileNotFoundException e) {
                e.printStackTrace() ;
            }catch (IOException e) {
                e.printStackTrace() ;
            }
        }
    }

    private static String getFilePath() {
        return BaseConstant.DATA_PATH;
    }

    //读取文件
    public static Object readObject(String file) {
        // Opening the file, building the stream and resolving the class all happen in one try, so
        // each failure gives the same null result.
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object o = null;

        if (isEmpty(file)) {
            return o;
        }
        // This must be the same suffix that writeObject appends, or saved files are never found.
        file = file + ".dat";
        try {
            fis = new FileInputStream(getFilePath() + File.separator + file);
            ois = new ObjectInputStream(fis);
            o = ois.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing ois also closes fis under it; fis is closed directly only when the
                // ObjectInputStream constructor failed.
                if (ois != null) {
                    ois.close();
                } else if (fis != null) {
                    fis.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return o;
    }

    //删除文件
    public static void deleteExitsFile(String file){
        // Appends ".dat" to the given name; the delete result is ignored, so a missing file is not
        // an error.
        try {
            String filePath = getFilePath();
            File f = new File(filePath, file + ".dat");
            f.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only space, tab, CR and LF count as blank: "  \t" gives true, while " a" or any other
     * whitespace character gives false.
     */
    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str))
            return true;

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
                return false;
        }
        return true;
    }

}
