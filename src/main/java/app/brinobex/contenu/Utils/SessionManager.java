/*
 * Keeps session flags and cached objects across app restarts through Android SharedPreferences.
 * The constructor opens both files and creates one editor per file. Every save or set method
 * writes through the shared editor and commits, so a getter called right afterwards sees the
 * value. Getters supply a default for a missing key, and object getters return null when nothing
 * was stored.
 */
package app.brinobex.contenu.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.brinobex.contenu.Entity.Action;
import app.brinobex.contenu.Entity.Tag;
import app.brinobex.contenu.Entity.Trending;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.WebService.Entity.Component;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps two preference files: "BrinoBexPref" for session flags and stored objects, and
 * "ShareContenu" for shared content. Objects are kept as Gson JSON strings and read back with the
 * same type.
 */
public class SessionManager {
    // Shared Preferences
    SharedPreferences pref,prefShareContenu;
    /**
     * Created once in the constructor and reused by every setter; commit writes to disk before
     * returning, so a read straight after a write sees the new value.
     */
    SharedPreferences.Editor editor,editorShareContenu;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences("BrinoBexPref", PRIVATE_MODE);
        prefShareContenu = _context.getSharedPreferences("ShareContenu", PRIVATE_MODE);
        editor = pref.edit();
        editorShareContenu = prefShareContenu.edit();
    }
    /**
     * Saving a new token also resets isRegistered to false, so isRegistered() reports false until
     * registered() is called for that token.
     */
    public void storeRegistrationId(String token) {
        editor.putString("REGID", token);
        editor.putBoolean("isRegistered", false);
        editor.commit();
    }

    /**
     * Returns "inconnu" when no token was ever stored, so callers never get null here.
     */
    public String getRegistrationId() {
        return pref.getString("REGID","inconnu");
    }

    /**
     * Stores true for isRegistered, which stays set until the next storeRegistrationId call resets
     * it.
     */
    public void registered(Boolean registred) {
        editor.putBoolean("isRegistered", true);
        editor.commit();
    }

    public boolean isRegistered() {
        return pref.getBoolean("isRegistered", false);
    }

    public void setLoggedIn(Boolean isLoggedIn) {
        editor.putBoolean("IsLoggedIn",isLoggedIn);
        editor.commit();
    }

    public boolean isLoggedIn(){
        return pref.getBoolean("IsLoggedIn", false);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install counts as a first launch until false is stored.
     */
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean("IsFirstTimeLaunch", true);
    }

    public void setFirstTime(boolean isFirstTime) {
        editor.putBoolean("IsFirstTime", isFirstTime);
        editor.commit();
    }

    public boolean isFirstTime() {
        return pref.getBoolean("IsFirstTime", true);
    }

    public void setDisplayQuestionnaire(Boolean answered){
        editor.putBoolean("dialog", answered);
        editor.commit();
    }

    public boolean isDisplayQuestionnaire(){
        return pref.getBoolean("dialog",false);
    }

    public void saveUser(User user){
        Gson gson= new Gson();
        String json=gson.toJson(user);
        editor.putString("user",json);
        editor.commit();
    }

    /**
     * Returns null when no user was saved: the missing key yields a null string, and Gson maps a
     * null string to null.
     */
    public User getSavedUser(){
        Gson gson= new Gson();
        String json=pref.getString("user",null);
        return  gson.fromJson(json,User.class);
    }

    /**
     * Each tag is stored under its own uid in the same file as the flags, so a uid equal to
     * another key used here, such as "user", would replace that entry.
     */
    public void saveTag(Tag tag){
        Gson gson= new Gson();
        String json=gson.toJson(tag);
        editor.putString(tag.getUid(),json);
        editor.commit();
    }

    public Tag getSavedTag(String tagUid){
        Gson gson= new Gson();
        String json=pref.getString(tagUid,null);
        return  gson.fromJson(json,Tag.class);
    }

    /**
     * The list is written under the caller's key and must be read back with getSavedListTags using
     * that same key; the TypeToken keeps the element type for Gson.
     */
    public void saveTagList(ArrayList<Tag> tags,String uid){
        Gson gson= new Gson();
        String json=gson.toJson(tags, new TypeToken<List<Tag>>(){}.getType());
        editor.putString(uid,json);
        editor.commit();
    }

    /**
     * Clears only the "contenu" entry of the ShareContenu file; apply writes in the background,
     * unlike the commit used by the setters.
     */
    public void removeContenuShare() {
        prefShareContenu.edit().remove("contenu").apply();
    }

    public List<Tag> getSavedListTags(String uid){
        Gson gson= new Gson();
        String json=pref.getString(uid,null);
        return  gson.fromJson(json,new TypeToken<List<Tag>>(){}.getType());
    }

    public void saveUIQuestionnaireList(ArrayList<String> list,String key){
        Gson gson= new Gson();
        String json=gson.toJson(list, new TypeToken<List<String>>(){}.getType());
        editor.putString(key,json);
        editor.commit();
    }

    public void saveAnsweredQuestion(String uid){
        editor.putString("uidQuestionnare",uid);
        editor.commit();
    }

    public String getsaveAnsweredQuestion(){
        return pref.getString("uidQuestionnare","uid");
    }

    /**
     * Returns the raw string stored under the given key, or null, without parsing it.
     */
    public String getSavedAnonyme(String uidAnonyme){
        return  pref.getString(uidAnonyme,null);
    }

    /**
     * Replaces the whole stored journey under "parcours"; UserJourney reads it back, appends one
     * action and saves the full list again.
     */
    public void saveParcours(ArrayList<Action> actions){
        Gson gson= new Gson();
        String json=gson.toJson(actions,new TypeToken<List<Action>>(){}.getType());
        editor.putString("parcours",json);
        editor.commit();
    }

    public List<Action> getSavedListParcours(){
        Gson gson= new Gson();
        String json=pref.getString("parcours",null);
        return  gson.fromJson(json,new TypeToken<List<Action>>(){}.getType());
    }

    public void saveCurrentLocation(Component currentLocation){
        Gson gson= new Gson();
        String json=gson.toJson(currentLocation);
        editor.putString("location",json);
        editor.commit();
    }

    public Component getSavedCurrentLocation(){
        Gson gson= new Gson();
        String json=pref.getString("location",null);
        return  gson.fromJson(json,Component.class);
    }

    public void saveTrending(Trending trending){
        Gson gson= new Gson();
        String json=gson.toJson(trending);
        editor.putString("TRENDING",json);
        editor.commit();
    }

    public Trending getSaveTrending(){
        Gson gson= new Gson();
        String json=pref.getString("TRENDING",null);
        return  gson.fromJson(json,Trending.class);
    }

}
