/*
 * Keeps two AdvertInfo objects in the "iwifi_advert" SharedPreferences file by Java-serializing
 * each to bytes, Base64-encoding them to text and storing the text under "mainAdvert" or
 * "aidouAdvert". Each getter reverses these steps and returns null when the key is absent or
 * empty, when reading fails, or when the stored object is null. The two save/get pairs differ only
 * in their key.
 */
package com.velmeren.iwifi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velmeren.iwifi.data.AdvertInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

public class SaveUtil {
    
    /** 
     * 保存广告对象 
     * @param advert 
     */  
    public static void saveMainAdvert(Context context, AdvertInfo advert) {  
      
        SharedPreferences preferences = context.getSharedPreferences("iwifi_advert", Context.MODE_PRIVATE);  
        ByteArrayOutputStream baos=new ByteArrayOutputStream();  
        ObjectOutputStream oos;  
        try {  
            // writeObject needs AdvertInfo, and everything it references, to be serializable; if
            // writing throws, the exception is printed and the bytes written so far are still
            // encoded and stored.
            oos = new ObjectOutputStream(baos);  
            oos.writeObject(advert);  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  

        // Encoded as text because SharedPreferences holds strings, not byte arrays.
        String infoBase64 = new String(Base64.encodeBase64(baos.toByteArray())); 
            SharedPreferences.Editor editor = preferences.edit();  
            editor.putString("mainAdvert", infoBase64);  
            editor.commit();  
    }  
    
    /**  
     * 获取广告对象  
     */  
    public static AdvertInfo getMainAdvert(Context context) {   
        SharedPreferences preferences = context.getSharedPreferences("iwifi_advert", Context.MODE_PRIVATE);  
        String infoBase64Out=preferences.getString("mainAdvert", "");  
        // The empty default marks a missing key, so nothing is decoded.
        if(infoBase64Out != null && !infoBase64Out.equals(""))
        {
        	byte[] infoBase64Bytes = Base64.decodeBase64(infoBase64Out.getBytes()); 
            ByteArrayInputStream bios =new ByteArrayInputStream(infoBase64Bytes);  
            ObjectInputStream ois;  
            try {  
                ois = new ObjectInputStream(bios);  
                Object obj = ois.readObject();
                // Saving a null advert writes a null reference, which reads back here as null and
                // falls through to the null return.
                if(obj != null)
                {
                	return (AdvertInfo)obj ;  
                }
            } catch (StreamCorruptedException e) {  
                e.printStackTrace();  
            } catch (IOException e) {  
                // Stream and class errors are printed and end in the null return below.
                e.printStackTrace();  
            } catch (ClassNotFoundException e) {  
                e.printStackTrace();  
            }
        }
		return null;  
          
    }
    
    /** 
     * 保存广告对象 
     * @param advert 
     */  
    public static void saveAidouAdvert(Context context, AdvertInfo advert) {  
      
        SharedPreferences preferences = context.getSharedPreferences("iwifi_advert", Context.MODE_PRIVATE);  
        ByteArrayOutputStream baos=new ByteArrayOutputStream();  
        ObjectOutputStream oos;  
        try {  
            oos = new ObjectOutputStream(baos);  
            oos.writeObject(advert);  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  

        // Same encoding as saveMainAdvert, under its own key.
        String infoBase64 = new String(Base64.encodeBase64(baos.toByteArray()));  
        SharedPreferences.Editor editor = preferences.edit();  
        editor.putString("aidouAdvert", infoBase64);  
        editor.commit();  
    }  
    
    /**  
     * 获取广告对象  
     */  
    public static AdvertInfo getAidouAdvert(Context context) {   
        SharedPreferences preferences = context.getSharedPreferences("iwifi_advert", Context.MODE_PRIVATE);  
        String infoBase64Out=preferences.getString("aidouAdvert", "");  
        if(infoBase64Out != null && !infoBase64Out.equals(""))
        {
        	byte[] infoBase64Bytes = Base64.decodeBase64(infoBase64Out.getBytes()); 
            ByteArrayInputStream bios =new ByteArrayInputStream(infoBase64Bytes);  
            ObjectInputStream ois;  
            try {  
                ois = new ObjectInputStream(bios);  
                Object obj = ois.readObject();
                if(obj != null)
                {
                	return (AdvertInfo)obj ;  
                }
            } catch (StreamCorruptedException e) {  
                e.printStackTrace();  
            } catch (IOException e) {  
                e.printStackTrace();  
            } catch (ClassNotFoundException e) {  
                e.printStackTrace();  
            }
        }
		return null;  
          
    }
}
