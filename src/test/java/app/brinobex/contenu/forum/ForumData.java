package app.brinobex.contenu.forum;

import static app.brinobex.contenu.Fixtures.db;

import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Tchat.GroupeDto;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.Tchat.UserDto;
import app.brinobex.contenu.Entity.Theme;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Forum data in the database stand-in, as the app's own screens write it. */
public final class ForumData {

    private ForumData() {
    }

    /** An open group; its moderators are given by uid. */
    public static Groupe groupe(String uid, String nom, String... moderateurs) {
        return groupe(uid, nom, null, moderateurs);
    }

    /** An open group of these themes (null: none); its moderators are given by uid. */
    public static Groupe groupe(String uid, String nom, List<Theme> themes, String... moderateurs) {
        Groupe g = new Groupe();
        g.setUid(uid);
        g.setNom(nom);
        g.setEtat(1);
        g.setProprio("Equipe");
        User createur = new User();
        createur.setName("Equipe");
        g.setCreateur(createur);
        g.setDescription("Groupe " + nom);
        List<User> mods = new ArrayList<>();
        for (String m : moderateurs) {
            User u = new User();
            u.setUid(m);
            mods.add(u);
        }
        g.setModerateurs(mods);
        g.setThemes(themes);
        db("groupes").child(uid).setValue(g);
        return g;
    }

    /** A signed-in user, member of the given groups (users/uid and the saved session). */
    static User member(String email, Groupe... groupes) {
        return join(Fixtures.signedInUser(email), groupes);
    }

    /** The user's groups become these, in users/uid and in the saved session. */
    static User join(User user, Groupe... groupes) {
        user.setmGroupes(new ArrayList<>(Arrays.asList(groupes)));
        return Fixtures.saveUser(user);
    }

    /** Another user of the forum, in users/uid only. */
    static User other(String uid, String name, Groupe... groupes) {
        User u = new User();
        u.setUid(uid);
        u.setName(name);
        u.setEtat(1);
        u.setmGroupes(new ArrayList<>(Arrays.asList(groupes)));
        db("users").child(uid).setValue(u);
        return u;
    }

    /** A post as DetailGroupeToPublishActivity writes it, under postchats/uid. */
    public static PostDto post(String uid, Groupe g, String auteurUid, String texte, long dateCrea) {
        PostDto p = new PostDto();
        UserDto auteur = new UserDto();
        auteur.setUid(auteurUid);
        auteur.setName("Auteur " + auteurUid);
        p.setAuteur(auteur);
        GroupeDto dto = new GroupeDto();
        dto.setUid(g.getUid());
        dto.setName(g.getNom());
        List<String> mods = new ArrayList<>();
        for (User m : g.getModerateurs()) {
            mods.add(m.getUid());
        }
        dto.setModerateurs(mods);
        p.setGroupe(dto);
        p.setUid(uid);
        p.setTexte(texte);
        p.setDateCrea(dateCrea);
        p.setEtat(1);
        db("postchats").child(uid).setValue(p);
        return p;
    }

    /** A reply as DetailPostActivity writes it, under reponses/uid. */
    static PostDto reply(String uid, PostDto parent, String auteurUid, String texte, long dateCrea) {
        PostDto r = new PostDto();
        UserDto auteur = new UserDto();
        auteur.setUid(auteurUid);
        auteur.setName("Auteur " + auteurUid);
        r.setAuteur(auteur);
        r.setGroupe(parent.getGroupe());
        r.setParentId(parent.getUid());
        r.setUid(uid);
        r.setTexte(texte);
        r.setDateCrea(dateCrea);
        r.setEtat(1);
        db("reponses").child(uid).setValue(r);
        return r;
    }

}
