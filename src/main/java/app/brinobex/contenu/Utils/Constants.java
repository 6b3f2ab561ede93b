/*
 * Shared keys, the location permission pair, two rating criteria lists, moderation phrase lists
 * with their warning messages, and small lookup helpers. containsKeyword scans a message against a
 * phrase array such as LIST_PROPOS_VIOLENTS or LIST_INFO_PERSO. getKeyByRate turns a 1 to 5 rating
 * into one of the letter keys used by mlistAverages. The remaining helpers map a country code to a
 * display name and choose a device identifier when no uid is given.
 */
package app.brinobex.contenu.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.Nullable;

import app.brinobex.contenu.Entity.AverageRating;
import app.brinobex.contenu.Entity.RatingServiceCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Constants {

    public static final String LINEAR_VILLES = "LINEAR_VILLES";
    public static final String LINEAR_SERVICES = "LINEAR_SERVICES";
    public static final String LINEAR_ON_LINE_AND_EMPTY_STATE_SERVICE = "LINEAR_ON_LINE_AND_EMPTY_STATE_SERVICE";
    public static final String LINEAR_OFFLINE_EMPTY_CITY_SAVED = "LINEAR_OFFLINE_EMPTY_CITY_SAVED";
    public static final String DATE_CREATED = "dateCrea";
    public static final String DISPLAY_DIALOG = "dialog";
    public static final String FROM_VILLE_ACTIVITY = "villeActivity";
    public static final String FROM_SERVICE_FRAGMENT_ONLINE = "serviceFragmentOnline";
    public static final String FROM_SERVICE_FRAGMENT_OFFLINE = "serviceFragmentOffline";
    public static final String IS_FIRST_TIME = "IsFirstTime";
    public static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    public static final String IS_FIRST_TIME_LOGIN_GOOGLE_ACCOUNT = "IsFirstTimeLoginGoogleAccount";
    public static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Fine comes before coarse in this array, and GoogleMapProvider requests both in one call.
     */
    public static final String[] PERMISSIONS = {FINE_LOCATION, COARSE_LOCATION};
    public static final String LATSTLOCATION = "location";
    public static final String PARCOURS = "parcours";
    public static final String UID_QUESTIONNAIRE = "uidQuestionnare";


    /**
     * Each criterion is built with the same text for both arguments. Only the reference is final,
     * so any caller that adds to or removes from these static lists changes them for the whole
     * process.
     */
    public static final ArrayList<RatingServiceCriteria> MLISTCRITERIA_SECTION_1 = new ArrayList<>(Arrays.asList(
            new RatingServiceCriteria("Compétence du personnel", "Compétence du personnel"),
            new RatingServiceCriteria("Accueil du personnel", "Accueil du personnel"),
            new RatingServiceCriteria("Temps d'attente", "Temps d'attente"),
            new RatingServiceCriteria("Propreté des locaux", "Propreté des locaux")
    ));

    public static final ArrayList<RatingServiceCriteria> MLISTCRITERIA_SECTION_2 = new ArrayList<>(Arrays.asList(
            new RatingServiceCriteria("Prix des services", "Prix des services"),
            new RatingServiceCriteria("Information sur la santé", "Information sur la santé"),
            new RatingServiceCriteria("Confidentialité", "Confidentialité"),
            new RatingServiceCriteria("Disponibilité du service", "Disponibilité du service")
    ));

    /**
     * containsKeyword trims and lowercases each entry and matches it as a substring, so mixed-case
     * entries still match. Short entries such as "ntm" or "vtff" also match inside any longer text
     * that contains those letters. The entry "pute." matches only when a period follows.
     */
    public static final String[] LIST_PROPOS_VIOLENTS = new String[]{
            "connard", "connards", "salope", "sale chienne", "sale pd", "sale gay", "sale lesbienne", "enculé",
            "va te faire foutre", "vas te faire foutre", "va te faire enculer", "va te faire enculé", "vas te faire enculer",
            "vas te faire enculé", "va tfaire enculer", "va tfaire enculé", "va tfair enculer", "va tfair enculé",
            "va t'faire enculer", "va t'faire enculé", "vas tfaire enculer", "vas tfaire enculé", "vas tfair enculer",
            "vas tfair enculé", "vas t'faire enculer", "vas t'faire enculé", "vtff", "batard", "sale pute",
            "grosse pute", "pute.", "face de cul", "sale con", "gros con", "fils de pute", "garage à bites",
            "garage a bites", "garage a bite", "garce", "sale gouine", "grosse truie", "lèche cul", "lèche-cul",
            "lèche cu", "mal baisé", "mal baisée", "sale morue", "nique ta mère", "ntm", "pauvre tache", "sale pédé",
            "connard de pédé", "sales pédés", "sales pédé", "pédé de merde", "sale pédale", "connard de pédale",
            "sales pédales", "pédale de merde", "pétasse", "salop", "pisseuse", "tête de gland", "tete de gland",
            "tete de glan", "pouffiasse", "poufiasse", "poufiass", "pouffiass", "putin", "sac à merde", "sac a merde",
            "salaud", "sale type", "sal typ", "sal type", "sale typ", "saloperie", "sous-merde", "sous merde",
            "sale merde", "tafiole", "tantouze", "tapette", "tarlouze", "sale trainée", "trou du cul", "trouduc",
            "va te faire mettre", "vas te faire mettre", "va t'faire mettre", "vas t'faire mettre", "va t'faire mettr",
            "vas t'faire mettr", "va t'faire sucer", "vas tfair sucer", "va tfair sucé", "va te faire sucer", "Anus de poulpe",
            "cave a sperme", "cave à sperme", "sac à foutre", "sac a foutre", "sac à foutr", "sac a foutr",
            "va chier", "vas chier", "sale lesbo", "sale homo", "homo de merde", "sale goudou", "goudou de merde"
    };

    public static final String MESSAGE_PROPOS_VIOLENT = "Utiliser des propos violents, racistes, homophobes, ou contre les femmes ou les hommes.";


    /**
     * Holds name introductions, social profile wording and URL prefixes, contact phrases, and
     * phone country prefixes. Under substring matching, any message that contains "+221" is
     * flagged. The repeated "je m'apell" entry does not change any result.
     */
    public static final String[] LIST_INFO_PERSO = new String[]{"je m'appelle", "je m'apel", "je m'apell", "je mapelle", "je mapel", "je m'apell",
            "j'm'apelle", "j'm'apell", "j'm'apel", "jm'apelle", "jm'apell", "jm'apel", "jmapelle", "jmapell", "jmapel",
            "je me nomme", "je m'nomme", "je me prénomme", "mon nom c'est", "mon nom c", "mn nom c",
            "mon prénom c'est", "mon prenom c'est", "mon prénom c", "mn prénom c", "mn prenom c",
            "mon profil facebook", "mon profil fb", "mn profil facebook", "mn profil fb","mon profile facebook",
            "mon profile fb", "mn profile facebook", "mn profile fb", "mon profil instagram", "mon profil insta",
            "mn profil instagram", "mn profil insta", "mon profile instagram", "mon profile insta",
            "mn profile instagram", "mn profile insta","www.facebook.com/", "www.instagram.com/","contacte moi en mp",
            "contacte moi directement", "voici mon adresse email", "voici mon numéro",
            "+221", "+225", "+226", "+229", "+257", "+237", "+269", "+241", "+224", "+227", "+243", "+242", "+235", "mon adresse"
    };

    public static final String MESSAGE_INFO_PERSO = "Partager prénom, nom de famille, e-mail, adresse postale, compte Facebook ou numéro de téléphone dans le tchat.";


    /**
     * Lowercases both sides and returns true at the first keyword found inside the message. For
     * example, "Va Chier" becomes "va chier", which contains the entry "va chier", so the result
     * is true. An empty array returns false. A null message or a null keyword throws
     * NullPointerException once the loop reaches it.
     */
    public static boolean containsKeyword(String message, String[] tabKeywords) {
        boolean isKeywordExist = false;
        String mValue = "";
        for (String keyWord : tabKeywords) {
            mValue = keyWord.trim().toLowerCase();
            if (message.toLowerCase().contains(mValue)) {
                isKeywordExist = true;
                break;
            }
        }

        return isKeywordExist;
    }

    public static final String TRENDING = "TRENDING";
    public static final String FROM_TRENDING = "FROM_TRENDING";


    /**
     * A mutable, non-final static map built by an instance initializer on an anonymous HashMap
     * subclass. It maps the keys "a" to "e" to AverageRating objects built with 1 to 5 and 0.
     * getKeyByRate produces these keys.
     */
    public static Map<String, AverageRating> mlistAverages = new HashMap<String, AverageRating>() {{
        put("a", new AverageRating(1, 0));
        put("b", new AverageRating(2, 0));
        put("c", new AverageRating(3, 0));
        put("d", new AverageRating(4, 0));
        put("e", new AverageRating(5, 0));
    }};


    /**
     * For example, a rate of 4 gives "d". Any rate outside 1 to 5, such as 0 or 7, falls to the
     * default and gives "a", the same key as 1.
     */
    public static String getKeyByRate(int rate) {
        switch (rate) {
            case 1:
                return "a";
            case 2:
                return "b";
            case 3:
                return "c";
            case 4:
                return "d";
            case 5:
                return "e";
            default:
                return "a";
        }
    }


    /**
     * Matching is exact and case-sensitive, so "SN" returns null. A null code, or any code other
     * than the six listed, also returns null. Callers must handle the null result, as the
     * annotation states.
     */
    @Nullable
    public static String getCountryNameByCountryCode(String codeOfCountry) {

        String countryName = null;
        if (codeOfCountry != null) {

            switch (codeOfCountry) {
                case "sn":
                    countryName = "Senegal";
                    break;
                case "ci":
                    countryName = "Côte d'Ivoire";
                    break;
                case "ca":
                    countryName = "Cameroun";
                    break;
                case "ml":
                    countryName = "Mali";
                    break;
                case "ga":
                    countryName = "Gabon";
                    break;
                case "rdc":
                    countryName = "République démocratique du Congo";
                    break;
            }
        }

        return countryName;
    }


    /**
     * Returns the given uid whenever it is non-null, even if it is empty. Otherwise it reads
     * Settings.Secure.ANDROID_ID through the context's content resolver. The annotation silences
     * the lint warning about hardware identifiers.
     */
    @SuppressLint("HardwareIds")
    public static String getUniqueUid(String uid, Context context) {
        return uid != null ? uid : Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


}
