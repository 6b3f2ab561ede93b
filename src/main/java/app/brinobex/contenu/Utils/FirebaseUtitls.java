package app.brinobex.contenu.Utils;

import android.net.Uri;

import app.brinobex.contenu.Entity.Contenu;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

public class FirebaseUtitls {

    private static final String NUM_SHARE_KEY = "numShares";


    /**
     * Sets the content's deep link from its uid and type. A null uid turns into the text "null" in
     * the path.
     */
    public static void createDynamicLink(Contenu contenu) {

        String deepLink = contenu.getUid() + "/" + contenu.getType();
        // Build the dynamic link

        Uri shortLink = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse("https://content.example" + "/" + deepLink))
                .setDomainUriPrefix("https://contenu.page.link")
                // Open links with this app on Android
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .buildDynamicLink()
                .getUri();

        contenu.setDeepLink(shortLink.toString());
    }



}
