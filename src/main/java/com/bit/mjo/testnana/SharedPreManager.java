/*
 * Saves and returns five independent strings through the store/get pairs (token, sell token,
 * mobile number, payinfo, player name). Each value lives in its own private SharedPreferences file
 * under the same key "0", and the separate file names keep the values apart. One process-wide
 * instance serves all callers, and PlayMain reads the player name and mobile number here as its
 * database keys.
 */
package com.bit.mjo.testnana;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreManager {
    private static final String SHARED_PREF_NAME="keyvalue", KEY_ACCESS_TOKEN="0", SHARED_PREF="sellvalue", KEY="0", SHARED_PREFINFO="Info",KEYINFO="0", SHARED_PREFMOB="mob",KEYMOB="0",SHARED_PName="Name",KEYPName="0";
    /**
     * Holds the context from the first getInstance call; later calls ignore the context they pass.
     */
    private static Context mCtx;
    private static SharedPreManager mInstance;
    private SharedPreManager(Context context){
        mCtx=context;
    }

    /**
     * synchronized, so two threads making the first call concurrently still create only one
     * instance.
     */
    public static synchronized SharedPreManager getInstance(Context context){
        if(mInstance==null){
            mInstance= new SharedPreManager(context);

        }
        return mInstance;
    }
    /**
     * apply updates the in-memory value at once and writes to disk in the background. The method
     * always returns true whatever the disk write does.
     */
    public boolean storeToken(String token){
        SharedPreferences sharedPreferences=mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putString(KEY_ACCESS_TOKEN,token);
        editor.apply();
        return true;
    }
    /**
     * Returns null when nothing has been stored; the other getters behave the same.
     */
    public String getToken(){
        SharedPreferences sharedPreferences=mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_ACCESS_TOKEN,null);
    }
    public boolean storesellToken(String token){
        SharedPreferences sharedPreferences=mCtx.getSharedPreferences(SHARED_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putString(KEY,token);
        editor.apply();
        return true;
    }
    public String getsellToken(){
        SharedPreferences sharedPreferences=mCtx.getSharedPreferences(SHARED_PREF,Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY,null);
    }
    public boolean storemobno(String token){
        SharedPreferences sharedPreferences=mCtx.getSharedPreferences(SHARED_PREFMOB,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putString(KEYMOB,token);
        editor.apply();
        return true;
    }
    public String getmobno(){
        SharedPreferences sharedPreferences=mCtx.getSharedPreferences(SHARED_PREFMOB,Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEYMOB,null);
    }
    public boolean storepayinfo(String token){
        SharedPreferences sharedPreferences=mCtx.getSharedPreferences(SHARED_PREFINFO,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putString(KEYINFO,token);
        editor.apply();
        return true;
    }

    public String getpayinfo(){
        SharedPreferences sharedPreferences=mCtx.getSharedPreferences(SHARED_PREFINFO,Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEYINFO,null);
    }

    public boolean storepname(String token){
        SharedPreferences sharedPreferences=mCtx.getSharedPreferences(SHARED_PName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putString(KEYPName,token);
        editor.apply();
        return true;
    }

    public String getpname(){
        SharedPreferences sharedPreferences=mCtx.getSharedPreferences(SHARED_PName,Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEYPName,null);
    }
}
