/*
 * Caches service listings and saved cities on the device in a SQLite database with two tables. The
 * two store methods upsert: they first look the record up by its key, then update the row or
 * insert a new one. The readers select rows and rebuild ServiceInfos or Ville objects by column
 * position, so they depend on the column order fixed in onCreate. List fields are flattened into
 * comma-separated text before storage and come back as single strings. Changing the schema version
 * drops both tables, losing all cached rows.
 */
package app.brinobex.contenu.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.Entity.Ville;

import java.util.ArrayList;
import java.util.List;

public class SqliteDatabase extends SQLiteOpenHelper{

    private static final String DATABASE_NAME="serviceInfosDB";

    /**
     * Raising this number makes onUpgrade drop and recreate both tables on the next open, so
     * installed devices lose their cached rows.
     */
    private static final int DATABASE_VERSION=3;

    private static final String TABLE_SERVICES="serviceInfos";
    /**
     * Shared by both tables: an integer row key in serviceInfos and the city's text key in villes.
     */
    private static final String COLUMN_UID="uid";
    private static final String COLUMN_SERVICE_ID="uidService";
    private static final String COLUMN_ADDRESS="adress";
    private static final String COLUMN_CODE="code";
    private static final String COLUMN_LATITUDE="latittude";
    private static final String COLUMN_LONGITUDE="longitude";
    private static final String COLUMN_NOM="nom";
    private static final String COLUMN_NUMERO="numero";
    private static final String COLUMN_PAYS="pays";
    private static final String COLUMN_VILLE="ville";
    private static final String COLUMN_CENTRE="centre";
    private static final String COLUMN_SOUS_CATEGORIE="sousCategorieService";
    private static final String COLUMN_CATEGORIE="CategorieService";
    private static final String COLUMN_JOUR_OUVERTURE_EN="jourOuvertureEN";
    private static final String COLUMN_JOUR_OUVERTURE_FR="jourOuvertureFR";
    private static final String COLUMN_CONTACT_NAME="contactName";
    private static final String COLUMN_UID_VILLE="uidVille";
    private static final String COLUMN_CRENEAUX_FR="creneauxFR";
    private static final String COLUMN_CRENEAUX_EN="creneauxEN";
    private static final String COLUMN_NUMERO_SECOND="numeroSecond";
    private static final String COLUMN_ADRESSE_EMAIL="adressEmail";

    private static final String TABLE_VILLES_ENREGISTREES="villes";
    /**
     * These two hold the same names as COLUMN_CODE and COLUMN_NOM, which is why saveVille can fill
     * the villes table with those constants.
     */
    private static final String COLUMN_CODE_PAYS="code";
    private static final String COLUMN_NOM_VILLE="nom";

    public SqliteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Column order here sets the positions the readers use: 0 uid, 1 uidService, 2 adress, 3
        // code, 4 latitude, 5 longitude, 6 nom, 7 numero, 8 pays, 9 ville, 10 centre, 11
        // jourOuvertureEN, 12 jourOuvertureFR, 13 sousCategorieService, 14 CategorieService, 15
        // contactName, 16 uidVille, 17 creneauxFR, 18 creneauxEN, 19 numeroSecond, 20 adressEmail.
        // The tab after CREATE is plain whitespace to SQLite. uid is never supplied on insert, so
        // SQLite assigns it.
        String CREATE_TABLE="CREATE\tTABLE  "+TABLE_SERVICES+"("
                +COLUMN_UID+" INTEGER PRIMARY KEY,"
                +COLUMN_SERVICE_ID+" TEXT,"
                +COLUMN_ADDRESS+" TEXT,"
                +COLUMN_CODE+" TEXT,"
                +COLUMN_LATITUDE+" DOUBLE,"
                +COLUMN_LONGITUDE+" DOUBLE,"
                +COLUMN_NOM+" TEXT,"
                +COLUMN_NUMERO+" TEXT,"
                +COLUMN_PAYS+" TEXT,"
                +COLUMN_VILLE+" TEXT,"
                +COLUMN_CENTRE+" TEXT,"
                +COLUMN_JOUR_OUVERTURE_EN+" TEXT,"
                +COLUMN_JOUR_OUVERTURE_FR+" TEXT,"
                +COLUMN_SOUS_CATEGORIE+" TEXT,"
                +COLUMN_CATEGORIE+" TEXT,"
                +COLUMN_CONTACT_NAME+" TEXT,"
                +COLUMN_UID_VILLE+" TEXT,"
                +COLUMN_CRENEAUX_FR+" TEXT,"
                +COLUMN_CRENEAUX_EN+" TEXT,"
                +COLUMN_NUMERO_SECOND+" TEXT,"
                +COLUMN_ADRESSE_EMAIL+" TEXT)";
        sqLiteDatabase.execSQL(CREATE_TABLE);
        // Cities use their own uid string as key, so saveVille keeps one row per city.
        CREATE_TABLE="CREATE\tTABLE  "+TABLE_VILLES_ENREGISTREES+"("
                +COLUMN_UID+" TEXT PRIMARY KEY,"
                +COLUMN_NOM_VILLE+" TEXT,"
                +COLUMN_CODE_PAYS+" TEXT)";
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    /**
     * Both tables are dropped whatever the old and new versions are, then rebuilt empty by
     * onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_SERVICES);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_VILLES_ENREGISTREES);
        onCreate(sqLiteDatabase);
    }

    /**
     * Upserts keyed on uidService rather than the row id, so saving the same service again
     * overwrites its row instead of adding another.
     */
    public void storeServiceInfos(ServiceInfos serviceInfos){
        ContentValues values=new ContentValues();
        // Default written to numeroSecond when the service has no alternate number, so this path
        // never stores null in that column.
        String numeroSecond="00000000";
        if (serviceInfos.getNumeroAlpha()!=null){
           numeroSecond=serviceInfos.getNumeroAlpha();
        }
        // Joined text such as "Lundi, Mardi" is what the readers later return for these fields.
        String jourOuvertureFR=convertListToString(serviceInfos.getJourOuvertureFR());
        String jourOuvertureEN=convertListToString(serviceInfos.getJourOuvertureEN());
        values.put(COLUMN_SERVICE_ID,serviceInfos.getUid());
        values.put(COLUMN_ADDRESS,serviceInfos.getAdress());
        values.put(COLUMN_CODE,serviceInfos.getCode());
        values.put(COLUMN_LATITUDE,serviceInfos.getLatittude());
        values.put(COLUMN_LONGITUDE,serviceInfos.getLongitude());
        values.put(COLUMN_NOM,serviceInfos.getNom());
        values.put(COLUMN_NUMERO,serviceInfos.getNumero());
        values.put(COLUMN_PAYS,serviceInfos.getPays());
        values.put(COLUMN_VILLE,serviceInfos.getVille());
        values.put(COLUMN_CENTRE,serviceInfos.getCentre());
        values.put(COLUMN_JOUR_OUVERTURE_EN,jourOuvertureEN);
        values.put(COLUMN_JOUR_OUVERTURE_FR,jourOuvertureFR);
        values.put(COLUMN_SOUS_CATEGORIE,serviceInfos.getSousCategorieService());
        values.put(COLUMN_CATEGORIE,serviceInfos.getCategorieService());
        values.put(COLUMN_CONTACT_NAME,serviceInfos.getContactName());
        values.put(COLUMN_UID_VILLE,serviceInfos.getUidVille());
        values.put(COLUMN_CRENEAUX_FR,convertListToString(serviceInfos.getCreneauxFR()));
        values.put(COLUMN_CRENEAUX_EN,convertListToString(serviceInfos.getCreneauxEN()));
        values.put(COLUMN_NUMERO_SECOND,numeroSecond);
        values.put(COLUMN_ADRESSE_EMAIL,serviceInfos.getEmail());
        SQLiteDatabase db=this.getWritableDatabase();
        // update rewrites every row whose uidService matches and leaves the integer row key
        // unchanged.
        if (isServiceInfosExists(serviceInfos.getUid())){
            db.update(TABLE_SERVICES,values,COLUMN_SERVICE_ID+"= ? ",new String[]{String.valueOf(serviceInfos.getUid())});
        }else {
            db.insert(TABLE_SERVICES,null,values);
        }

    }

    /**
     * Same upsert pattern keyed on the city uid; id, name and country code are all rewritten on
     * update.
     */
    public void saveVille(Ville ville){
        ContentValues values=new ContentValues();
        values.put(COLUMN_UID,ville.getUid());
        values.put(COLUMN_NOM,ville.getNom());
        values.put(COLUMN_CODE,ville.getCode());
        SQLiteDatabase db=this.getWritableDatabase();
        if (isVilleExists(ville.getUid())){
            db.update(TABLE_VILLES_ENREGISTREES,values,COLUMN_UID+"= ? ",new String[]{String.valueOf(ville.getUid())});
        }else {
            db.insert(TABLE_VILLES_ENREGISTREES,null,values);
        }

    }
    /**
     * Filters on the sousCategorieService and ville name columns, not on uidVille. The coordinates
     * come back as text and go through Double.parseDouble, so a null coordinate would throw. An
     * empty result only logs and returns an empty list.
     */
    public ArrayList<ServiceInfos> getServiceInfosByCityNameAndSousCategorieName(String sousCategorie, String ville){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<ServiceInfos> list=new ArrayList<>();
        Cursor cursor=db.rawQuery("select * from "+TABLE_SERVICES+" WHERE "+COLUMN_SOUS_CATEGORIE+"=?AND "+COLUMN_VILLE+"=?",new String[]{String.valueOf(sousCategorie),String.valueOf(ville)});
        if (cursor.moveToFirst()){
            do {
                // Reading starts at index 1, skipping the integer row key, which ServiceInfos does
                // not receive.
                String uidService=cursor.getString(1);
                String address=cursor.getString(2);
                String code=cursor.getString(3);
                double latitude= Double.parseDouble(cursor.getString(4));
                double longitude=Double.parseDouble(cursor.getString(5));
                String nom=cursor.getString(6);
                String phone=cursor.getString(7);
                String pays=cursor.getString(8);
                String villes=cursor.getString(9);
                String centre=cursor.getString(10);
                // Indexes 11 and 12 are the jourOuverture EN/FR columns, stored into the
                // variables of the same name. Indexes 13 and 14 are passed to the constructor in the
                // order categorie, then sous-catégorie.
                String jourOuvertureEN=cursor.getString(11);
                String jourOuvertureFR=cursor.getString(12);
                String sousCategorieName=cursor.getString(13);
                String categorieName=cursor.getString(14);
                String contactName=cursor.getString(15);
                String uidVille=cursor.getString(16);
                String creneauxFR=cursor.getString(17);
                String creneauxEN=cursor.getString(18);
                String numeroSecond=cursor.getString(19);
                String adressEmail=cursor.getString(20);
                ServiceInfos serviceInfos=new ServiceInfos(uidService,address,code,latitude,longitude,nom,phone,pays,villes,centre,null,null,categorieName,sousCategorieName,
                       contactName,jourOuvertureEN,jourOuvertureFR,uidVille,
                        null,null,creneauxEN,creneauxFR,numeroSecond,adressEmail,null,null);
                list.add(serviceInfos);
            }while (cursor.moveToNext());
        }else {
            Log.d("CURSOR_REQUETTE","NOT FOUND");
        }
        // The cursor is closed before returning; the list is empty when nothing matched.
        cursor.close();
        return list;
    }

    /**
     * Despite the parameter name, this matches on uidVille, so callers pass a city uid; the row
     * mapping is the same as above, and nothing is logged when no row matches.
     */
    public ArrayList<ServiceInfos> getServiceInfosByVille(String ville){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<ServiceInfos> list=new ArrayList<>();
        Cursor cursor=db.rawQuery("select * from "+TABLE_SERVICES+" WHERE "+COLUMN_UID_VILLE+"=?",new String[]{String.valueOf(ville)});
        if (cursor.moveToFirst()){
            do {
                String uidService=cursor.getString(1);
                String address=cursor.getString(2);
                String code=cursor.getString(3);
                double latitude= Double.parseDouble(cursor.getString(4));
                double longitude=Double.parseDouble(cursor.getString(5));
                String nom=cursor.getString(6);
                String phone=cursor.getString(7);
                String pays=cursor.getString(8);
                String villes=cursor.getString(9);
                String centre=cursor.getString(10);
                String jourOuvertureEN=cursor.getString(11);
                String jourOuvertureFR=cursor.getString(12);
                String sousCategorieName=cursor.getString(13);
                String categorieName=cursor.getString(14);
                String contactName=cursor.getString(15);
                String uidVille=cursor.getString(16);
                String creneauxFR=cursor.getString(17);
                String creneauxEN=cursor.getString(18);
                String numeroSecond=cursor.getString(19);
                String adressEmail=cursor.getString(20);
                ServiceInfos serviceInfos=new ServiceInfos(uidService,address,code,latitude,longitude,nom,phone,pays,villes,centre,null,null,categorieName,sousCategorieName,
                        contactName,jourOuvertureEN,jourOuvertureFR,uidVille,
                        null,null,creneauxEN,creneauxFR,numeroSecond,adressEmail,null,null);
                list.add(serviceInfos);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns every saved city, reading uid, nom and code at positions 0, 1 and 2 as created in
     * onCreate; empty when none are stored.
     */
    public ArrayList<Ville> getListeVilles(){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<Ville> villes=new ArrayList<>();
        Cursor cursor=db.rawQuery("select * from "+TABLE_VILLES_ENREGISTREES,null);
        if (cursor.moveToFirst()){
            do {
                String uid=cursor.getString(0);
                String ville=cursor.getString(1);
                String code=cursor.getString(2);
                villes.add(new Ville(uid,ville,code));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return villes;
    }

    /**
     * Only row presence matters here, not the selected columns: moveToFirst returning true already
     * means at least one row, and the cursor is closed on both exits.
     */
    private boolean isServiceInfosExists(String uid){
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=db.query(TABLE_SERVICES,new String[]{COLUMN_UID,COLUMN_SERVICE_ID,COLUMN_ADDRESS,
                        COLUMN_CODE,COLUMN_LATITUDE,COLUMN_LONGITUDE,COLUMN_NOM,COLUMN_NUMERO,COLUMN_PAYS,COLUMN_VILLE
                        ,COLUMN_CENTRE,COLUMN_JOUR_OUVERTURE_EN,COLUMN_JOUR_OUVERTURE_FR,COLUMN_SOUS_CATEGORIE,COLUMN_CATEGORIE,COLUMN_CONTACT_NAME},
                COLUMN_SERVICE_ID+"=?",new String[]{uid},null,null,null);
        if (cursor!=null && cursor.moveToFirst()){
            if (cursor.getCount()>0){
                cursor.close();
                return true;
            }
        }
        if (cursor!=null){
            cursor.close();
        }
        return false;
    }
    /**
     * Same presence check on the villes table by uid.
     */
    private boolean isVilleExists(String uid){
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=db.query(TABLE_VILLES_ENREGISTREES,new String[]{COLUMN_UID,COLUMN_NOM_VILLE,COLUMN_CODE_PAYS},
                COLUMN_UID+"=?",new String[]{uid},null,null,null);
        if (cursor!=null && cursor.moveToFirst()){
            if (cursor.getCount()>0){
                cursor.close();
                return true;
            }
        }
        if (cursor!=null){
            cursor.close();
        }
        return false;
    }

    /**
     * Removes only the city row; its services stay in serviceInfos until deleteService is called
     * with the same uid.
     */
    public void deleteVille(String uid){
        SQLiteDatabase db=this.getWritableDatabase();
        db.delete(TABLE_VILLES_ENREGISTREES,COLUMN_UID+" = ? ",new String[]{uid});
    }
    /**
     * Deletes every service whose uidVille equals the given uid; the tab in the where clause is
     * plain whitespace.
     */
    public void deleteService(String uidVille){
        SQLiteDatabase db=this.getWritableDatabase();
        db.delete(TABLE_SERVICES,COLUMN_UID_VILLE+"\t= ? ",new String[]{uidVille});
    }

    /**
     * Joins items with ", " and no trailing separator: remaining counts down after each append, so
     * for ["Lun", "Mar", "Mer"] it goes 2, 1, 0 and yields "Lun, Mar, Mer". A null or empty list
     * gives an empty string.
     */
    private String convertListToString(List<String> stringList){
        StringBuilder concatenated=new StringBuilder();
        if (stringList!=null && stringList.size()>0){
            int remaining= stringList.size();
            for (String item : stringList) {
                concatenated.append(item);
                remaining-=1;
                if(remaining>0){
                    concatenated.append(", ");
                }
            }
            return  concatenated.toString();
        }

        return  "";
    }

}
