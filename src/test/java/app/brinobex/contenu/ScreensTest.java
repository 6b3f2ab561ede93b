package app.brinobex.contenu;

import static app.brinobex.contenu.Fixtures.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.brinobex.contenu.Entity.Categorie;
import app.brinobex.contenu.Entity.Choix;
import app.brinobex.contenu.Entity.Contenu;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Post;
import app.brinobex.contenu.Entity.QuestionnaireInterview;
import app.brinobex.contenu.Entity.ServiceCategorie;
import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.Entity.ServiceSousCategorie;
import app.brinobex.contenu.Entity.SousCategorie;
import app.brinobex.contenu.Entity.Tag;
import app.brinobex.contenu.Entity.Tchat.GroupeDto;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.Tchat.UserDto;
import app.brinobex.contenu.Entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen of the manifest opens, with the extras its callers give it, for a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOfTheManifestOpens() throws Exception {
        User user = Fixtures.signedInUser("ami@example.org");
        Groupe groupe = new Groupe();
        groupe.setUid("g1");
        groupe.setNom("Groupe 1");
        PostDto post = new PostDto("p1", 1L, "Bonjour", new UserDto(), false, false, 1);
        GroupeDto groupeDto = new GroupeDto();
        groupeDto.setUid("g1");
        groupeDto.setName("Groupe 1");
        post.setGroupe(groupeDto);
        ServiceInfos service = new ServiceInfos();
        service.setUid("s1");
        service.setNom("Centre 1");
        service.setCode("s1");
        service.setNumero("22334455");
        Choix choix = new Choix();
        choix.setNom("Choix 1");
        ServiceCategorie serviceCategorie = new ServiceCategorie();
        serviceCategorie.setNom("Categorie 1");
        ServiceSousCategorie serviceSousCategorie = new ServiceSousCategorie("Sous-categorie 1", "ssc1", 1, 1L, 1L);
        SousCategorie sousCategorie = new SousCategorie();
        sousCategorie.setNom("Sous-categorie 1");
        Categorie categorie = new Categorie();
        categorie.setNom("Categorie 1");
        categorie.setSouscategories(Arrays.asList(sousCategorie));
        Tag tag = new Tag("sante", "t1", 1);
        // PaginationActivity's feed reads posts dated up to its fixed bound.
        Post saved = new Post();
        saved.setUid("p1");
        saved.setDateCrea(1600000000000L);
        saved.setTexte("Bonjour");
        saved.setGroupe(groupe);
        saved.setAuteur(user);
        Fixtures.db("posts").child("p1").setValue(saved);

        Map<Class<? extends Activity>, Intent> screens = new LinkedHashMap<>();
        screens.put(MainActivity.class, intent(MainActivity.class));
        screens.put(AproposActivity.class, intent(AproposActivity.class));
        screens.put(AvatarActivity.class, intent(AvatarActivity.class, "user", user));
        screens.put(CategorieActivity.class, intent(CategorieActivity.class));
        screens.put(ConnexionEmailActivity.class, intent(ConnexionEmailActivity.class));
        screens.put(ContactActivity.class, intent(ContactActivity.class, "from", "MainActivity"));
        screens.put(DetailContenuPdfActivity.class, intent(DetailContenuPdfActivity.class, "contenu", contenu(4)));
        screens.put(DetailContenuTexteActivity.class, intent(DetailContenuTexteActivity.class, "contenu", contenu(3)));
        screens.put(DetailContenuTexteSharedActivity.class, intent(DetailContenuTexteSharedActivity.class,
                "from", "partageContenu", "uidContenu", "c3"));
        screens.put(DetailContenuVideoActivity.class, intent(DetailContenuVideoActivity.class, "contenu", contenu(1)));
        screens.put(DetailGroupeActivity.class, intent(DetailGroupeActivity.class,
                "user", user, "groupe", groupe, "isMember", true));
        screens.put(DetailGroupeToPublishActivity.class, intent(DetailGroupeToPublishActivity.class,
                "user", user, "groupe", groupe, "isMember", true));
        screens.put(DetailPostActivity.class, intent(DetailPostActivity.class,
                "user", user, "post", post, "isMember", true));
        screens.put(DetailServiceInfosActivity.class, intent(DetailServiceInfosActivity.class,
                "service", service, "from", "ServiceInfoActivity"));
        screens.put(DetailServiceInfosActivity_old.class, intent(DetailServiceInfosActivity_old.class, "service", service));
        screens.put(GroupActivity.class, intent(GroupActivity.class, "user", user));
        screens.put(GroupChatActivity.class, intent(GroupChatActivity.class));
        screens.put(GroupToPublishActivity.class, intent(GroupToPublishActivity.class, "user", user));
        screens.put(InscriptionActivity.class, intent(InscriptionActivity.class));
        screens.put(InscriptionEmailActivity.class, intent(InscriptionEmailActivity.class));
        screens.put(LinkedCategoryActivity.class, intent(LinkedCategoryActivity.class,
                "sousCategorie", sousCategorie, "categorie", categorie, "from", "categorie"));
        screens.put(LinkedContentActivity.class, intent(LinkedContentActivity.class, "tag", tag));
        screens.put(MainChatActivity.class, intent(MainChatActivity.class));
        screens.put(NotificationChatActivity.class, intent(NotificationChatActivity.class, "from", "MainChatActivity"));
        screens.put(PaginationActivity.class, intent(PaginationActivity.class));
        screens.put(ParticipantGroupeActivity.class, intent(ParticipantGroupeActivity.class, "groupe", groupe, "user", user));
        screens.put(PersonnelInfoActivity.class, intent(PersonnelInfoActivity.class));
        screens.put(ProfilActivity.class, intent(ProfilActivity.class));
        screens.put(QuestionnaireActivity.class, intent(QuestionnaireActivity.class,
                "questionnaireInterview", new QuestionnaireInterview()));
        screens.put(RatingActivity.class, intent(RatingActivity.class, "service", service, "choix", choix));
        screens.put(RegleTchatActivity.class, intent(RegleTchatActivity.class, "user", user));
        screens.put(ReglesActivity.class, intent(ReglesActivity.class, "from", "RegleSimplifier"));
        screens.put(ServiceInfoActivity.class, intent(ServiceInfoActivity.class, "serviceSousCategorie", serviceSousCategorie,
                "serviceCategorie", serviceCategorie, "from", "serviceFragmentOnline"));
        screens.put(TchatActivity.class, intent(TchatActivity.class, "from", "from"));
        screens.put(TchatActivityOld.class, intent(TchatActivityOld.class));
        screens.put(ThemesActivity.class, intent(ThemesActivity.class, "user", user));
        screens.put(UrgenceActivity.class, intent(UrgenceActivity.class, "choix", choix));
        screens.put(VilleActivity.class, intent(VilleActivity.class));

        // The table covers the manifest.
        List<String> declared = new ArrayList<>();
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (!screens.containsKey(Class.forName(info.name))) {
                declared.add(info.name);
            }
        }
        assertEquals("declared but not opened", new ArrayList<String>(), declared);

        List<String> failed = new ArrayList<>();
        for (Map.Entry<Class<? extends Activity>, Intent> screen : screens.entrySet()) {
            String name = screen.getKey().getSimpleName();
            try {
                Activity activity = Robolectric.buildActivity(screen.getKey(), screen.getValue()).setup().get();
                idle();
                ViewGroup content = activity.findViewById(android.R.id.content);
                if (activity.isFinishing()) {
                    failed.add(name + ": finished");
                } else if (content.getChildCount() == 0) {
                    failed.add(name + ": no content");
                }
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(name + ": " + cause);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    private static Contenu contenu(int type) {
        Contenu contenu = Fixtures.contenu("c" + type, type, "sante");
        contenu.setArticle("Article");
        contenu.setUrlMediaType("video1");
        contenu.setUrlPdf("guide.pdf");
        Fixtures.store(contenu);
        return contenu;
    }

    private static Intent intent(Class<?> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof String) {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            } else if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
            }
        }
        return intent;
    }
}
