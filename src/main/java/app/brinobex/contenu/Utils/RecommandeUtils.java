/*
 * Builds tag-based recommendations from a Trending object kept in SessionManager.
 * updateListTrending counts the tags of a given content and records that content's uid.
 * getListContenuTrending then keeps contents from a list that carry a tag counted at least twice
 * and whose uid is not recorded. Two further helpers remove duplicates and draw random picks.
 */
package app.brinobex.contenu.Utils;

import app.brinobex.contenu.Entity.Contenu;
import app.brinobex.contenu.Entity.Interest;
import app.brinobex.contenu.Entity.Tag;
import app.brinobex.contenu.Entity.Trending;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Random;

public class RecommandeUtils {

    /**
     * Does nothing when either argument is null. A content with null or empty tags saves nothing,
     * and its uid is not recorded either. Tags that are null, or that have a null name, are
     * skipped.
     */
    public static void updateListTrending(Contenu contenu, SessionManager session) {
        if (contenu != null && session != null) {

            Trending trending = session.getSaveTrending();

            if (trending == null) {
                trending = new Trending();
            }


            if (contenu.getTags() != null && contenu.getTags().size() > 0) {

                for (Tag tag : contenu.getTags()) {


                    if (tag != null && tag.getNom() != null) {

                        Interest interest = trending.interests.get(tag.getNom());

                        if (interest != null) {

                            // For example, a "sport" interest at 1 becomes 2. That makes contents
                            // tagged "sport" eligible in getListContenuTrending.
                            interest.setOccurrence(interest.getOccurrence() + 1);
                            trending.interests.put(interest.getTagName(), interest);

                        } else {

                            // A new interest starts at occurrence 1, with the tag name passed as
                            // both name arguments.
                            interest = new Interest(tag.getNom(), 1, tag.getNom());
                            trending.interests.put(tag.getNom(), interest);

                        }

                    }

                }

                // Stores the uid as both key and value. getListContenuTrending then excludes this
                // content because the lookup finds the uid.
                trending.filterContenus.put(contenu.getUid(), contenu.getUid());
                session.saveTrending(trending);

            }

        }

    }


    /**
     * Loops over every tag of every non-null content. A content is added when any tag's interest
     * has occurrence ≥ 2 and its uid is absent from filterContenus. For example, a content tagged
     * "sport" with "sport" at 2 is included, but not if its uid was recorded. A null or empty
     * list, or a null trending, gives an empty list.
     */
    public static ArrayList<Contenu> getListContenuTrending(ArrayList<Contenu> list, Trending trending) {
        ArrayList<Contenu> trendingContenus = new ArrayList<>();

        if (list != null && list.size() > 0) {

            if (trending != null) {
                for (Contenu contenu : list) {
                    if (contenu != null) {
                        for (Tag tag : contenu.getTags()) {

                            if (tag != null && tag.getNom() != null) {
                                Interest interest = trending.interests.get(tag.getNom());
                                String contenuString = trending.filterContenus.get(contenu.getUid());

                                if (interest != null && contenuString == null && interest.getOccurrence() >= 2) {

                                    if (!trendingContenus.contains(contenu)) {
                                        trendingContenus.add(contenu);
                                    }

                                }


                            }

                        }
                    }
                }
            }

        }


        return removeDuplicates(trendingContenus);
    }


    /**
     * LinkedHashSet keeps the first occurrence of each element by equals/hashCode and keeps
     * insertion order. A null list throws NullPointerException.
     */
    public static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {

        ArrayList<T> newList;

        LinkedHashSet<T> hashSet = new LinkedHashSet<>(list);
        newList = new ArrayList<>(hashSet);
        return newList;
    }

    /**
     * Draws with replacement, so the result can repeat items and holds exactly size entries when
     * the list is non-empty. For example, a list of 3 with size 5 gives 5 picks. A null or empty
     * list, or a size ≤ 0, gives an empty list.
     */
    public static ArrayList<Contenu> getRandomContenus(ArrayList<Contenu> list, int size) {

        Random random = new Random();
        ArrayList<Contenu> result = new ArrayList<>();
        if (list != null) {
            if (list.size() > 0) {

                for (int i = 0; i < size; i++) {
                    Contenu contenu = list.get(random.nextInt(list.size()));
                    result.add(contenu);
                }

            }
        }


        return result;
    }


}
