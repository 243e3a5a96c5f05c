/*
 * Produces a device identifier string and keeps it in a hidden file so that later calls return the
 * same value. getDeviceId first tries the stored file. Next it tries a UUID built from
 * build-property lengths and the serial. Only if that yields nothing does it hash the IMEI plus
 * the MAC address, or a random UUID. Every newly made id is written back through saveDeviceID, and
 * readDeviceID and saveDeviceID share the one path that getDevicesDir picks.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Date;
import java.util.UUID;

public  class  GetDeviceId{
            /**
             * The leading dot makes a hidden file name, and getDevicesDir joins it onto the
             * directory below.
             */
            private static final String DEVICES_FILE_NAME=".DEVICES";
        private static final String CACHE_IMAGE_DIR = "aray/cache/devices";
            /**
            *获取设备的唯一标识，deviceId
            * @param context
            * @return
            */
            public static  String getDeviceId(Context context){
                // The saved id comes first: the pseudo id can be random, so it is saved once made.
                String deviceId=readDeviceID(context);
                // An empty file reads back as "", which counts as missing, so a new id is made.
                if (deviceId!=null && !"".equals(deviceId))return deviceId;
                String pseudoId= getUniquePsuedoID();
                if (pseudoId!=null&& !"".equals(pseudoId)) {
                    saveDeviceID(pseudoId,context);
                    return pseudoId;
                }

                StringBuffer sbDeviceId=new StringBuffer();
                // Each source sits in its own try, so a failure in one drops only that part of the
                // string.
                try {
                    String imei= getIMEIStatus(context);
                    sbDeviceId.append(imei);
                }catch(Exception e){
                    e.printStackTrace();
                }
                try{
                    // Colons are stripped, so "0A:1B:2C:3D:4E:5F" contributes "0A1B2C3D4E5F".
                    String localMac=getLocalMac(context).replace(":","");
                    sbDeviceId.append(localMac);
                }catch (Exception e){
                     e.printStackTrace();
                }
                // When neither source added anything, a random UUID is hashed instead, so this id
                // is stable only through the saved file.
                if (sbDeviceId.length()<=0){
                    sbDeviceId.append(UUID.randomUUID().toString().replace("-",""));
                }
                // The combined string becomes 32 lowercase hex characters; if MD5 fails, getMD5
                // returns "" and that empty value is saved and returned.
                String hashedId=getMD5(sbDeviceId.toString(),false);
                if (sbDeviceId.length()>0) {
                    saveDeviceID(hashedId,context);
                }
                return hashedId;

            }
    /**
     * Epoch milliseconds followed by a random int in 0..99999, with no padding; 1000 ms and 42
     * give "100042".
     */
    public static String getRandomString(){
        return new Date().getTime()+""+(int)(Math.random()*100000);
    }
    /**
     * 唯一识别码
     *
     */
    public static String getUniquePsuedoID() {
        // Fifteen characters: "35", then one digit per build field, each the field's length modulo
        // 10; a 7-character BOARD contributes 7 and a 12-character MODEL contributes 2.
        String devIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10);

        String serial = null;
        String pre="";
        try {
            // Any failure here, including a null SERIAL whose toString throws, lands in the catch
            // and gives the "randomc" form.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            // Above API 28 the serial is replaced by a random string and the result gets the
            // "random" prefix, so the value differs on each call that finds no saved file.
            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.P){
                serial=getRandomString();
                pre="random";
            }
            // The UUID takes devIDShort's hash as its high 64 bits and the serial's hash as its
            // low 64 bits, each an int sign-extended to long.
            return pre+new UUID(devIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = getRandomString();
            return "randomc"+new UUID(devIDShort.hashCode(), serial.hashCode()).toString();
        }
    }
    /**
    *读本地文件
    */
    public static String readDeviceID(Context context) {
        File ddir=getDevicesDir(context);
        StringBuffer sb=new StringBuffer();
        FileInputStream fis;
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so before the
            // first save this returns null.
            fis = new FileInputStream(ddir);
            InputStreamReader isr =new InputStreamReader(fis,"UTF-8");
            Reader in=new BufferedReader(isr);
                int i;
                // Reads one char at a time until -1; the whole content, including any newline,
                // becomes the id.
                while ((i = in.read()) > -1) {
                    sb.append((char) i);
                }
                in.close();
                return sb.toString();


        } catch (IOException e) {

            e.printStackTrace();
        }
        return null;

    }




    /**
    *获取手机IMEI
    */
    private static String getIMEIStatus(Context context) {
        // A SecurityException or a null service here propagates to getDeviceId, whose catch skips
        // the IMEI part.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }



    /**
    *根据网卡名(eth1、wlan0)获取MAC地址
    */
    private static String getLocalMac(Context context) {
        StringBuffer sb=new StringBuffer();
        try {
            // eth1 is tried before wlan0; "" comes back when neither exists or on SocketException.
            NetworkInterface iF = NetworkInterface.getByName("eth1");
            if (iF == null) {
                iF = NetworkInterface.getByName("wlan0");
            }
            if (iF == null) {
                return "";
            }
            byte[] addr = iF.getHardwareAddress();
            // Each byte becomes two uppercase hex digits and a colon, and the trailing colon is
            // then removed.
            for (byte b : addr) {
                sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
    public static void saveDeviceID(String str,Context context){
        File ddir=getDevicesDir(context);
        FileOutputStream fos;
        try {
            // Overwrites any earlier id; write errors are only printed, so the next getDeviceId
            // finds nothing saved and builds an id again.
            fos = new FileOutputStream(ddir);
            Writer out =new OutputStreamWriter(fos,"UTF-8");
            out.write(str);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static  String getMD5(String val, boolean upperCase){
        String s="";
        try{
            MessageDigest md5=MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            byte[] md5Bytes=md5.digest(val.getBytes());
            s=bytesToHex(md5Bytes,upperCase);
        }catch(Exception e){
            e.printStackTrace();
        }
        return s;
    }

    public static String bytesToHex(byte[] bytes,boolean upperCase){
        StringBuffer md5Str=new  StringBuffer();
        int dt=0;
        // Java bytes are signed, so negatives are shifted by 256 into 0..255 and values below 16
        // get a leading zero; -1 becomes "ff" and 10 becomes "0a", so 16 digest bytes give 32
        // characters.
        for(int i=0;i<bytes.length;i++){
            dt=bytes[i];
            if(dt<0)dt+=256;
            if(dt<16){
                md5Str.append("0");
            }
            md5Str.append(Integer.toHexString(dt));
        }
        if(upperCase)return md5Str.toString().toUpperCase();
        return md5Str.toString().toLowerCase();
    }
    private static  File getDevicesDir(Context context){
        File ddir;
        // External storage is used only when mounted; otherwise the same relative directory goes
        // under the app's files directory, so an id saved in one place is not seen when the other
        // is chosen.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
            File dir=new File(Environment.getExternalStorageDirectory(), CACHE_IMAGE_DIR);
            if (!dir.exists()){
                dir.mkdirs();
            }
            ddir=new File(dir, DEVICES_FILE_NAME);
        }else{
            File dir=new File(context.getFilesDir(), CACHE_IMAGE_DIR);
            if (!dir.exists()){
                dir.mkdirs();
            }
            ddir=new File(dir, DEVICES_FILE_NAME);
        }
        return ddir;
    }
}
