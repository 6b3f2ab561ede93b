/*
 * Serializable record of one notification: its own identity, type, text, date, and read and abuse
 * flags, plus a copy of details from the group and post it refers to. NotificationFragment fills
 * instances from the database and drops any whose uid is null. It then orders them by dateCrea and
 * opens the post by postId when the notification is clickable.
 */
package app.brinobex.contenu.Entity.Tchat;

import java.io.Serializable;

public class NotifDto implements Serializable {
    private String groupeName;
    /**
     * Starts true, so a notification built without setting it, including one filled from data that
     * lacks this field, stays clickable until setClikable(false) is called.
     */
    private boolean clikable= true;
    private String uid;
    /**
     * Group and post identifiers of the item the notification points at; postId is what a click
     * hands on to open the post.
     */
    private String groupeId;
    private String postId;
    private String userName;
    private String userId;
    private String postPhotoActeurUrl;
    private String texte;
    private String postTexte;
    /**
     * Notification time as a long; the notifications screen queries on this key and sorts by it,
     * treating larger values as newer.
     */
    private long dateCrea;
    /**
     * The post* fields hold details of the referenced post, kept apart from the notification's own
     * texte, dateCrea and type.
     */
    private long postDateCrea;
    private int type;
    private int postType;
    private int postNbreReponse;
    //true => poste clos
    private boolean postClose;

    /**
     * The accessors are named isRead/setRead and isAbus/setAbus, so bean-style mapping exposes
     * these as read and abus rather than isRead and isAbus.
     */
    private boolean isRead;
    private boolean isAbus;
    private boolean ownerIsMederateur;

    public int getPostType() {
        return postType;
    }

    public boolean isOwnerIsMederateur() {
        return ownerIsMederateur;
    }

    public void setOwnerIsMederateur(boolean ownerIsMederateur) {
        this.ownerIsMederateur = ownerIsMederateur;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public int getPostNbreReponse() {
        return postNbreReponse;
    }

    public boolean isPostClose() {
        return postClose;
    }

    public void setPostClose(boolean postClose) {
        this.postClose = postClose;
    }

    public void setPostNbreReponse(int postNbreReponse) {
        this.postNbreReponse = postNbreReponse;
    }

    public long getPostDateCrea() {
        return postDateCrea;
    }

    public void setPostDateCrea(long postDateCrea) {
        this.postDateCrea = postDateCrea;
    }

    public String getPostPhotoActeurUrl() {
        return postPhotoActeurUrl;
    }

    public void setPostPhotoActeurUrl(String postPhotoActeurUrl) {
        this.postPhotoActeurUrl = postPhotoActeurUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUid() {
        return uid;
    }

    public long getDateCrea() {
        return dateCrea;
    }

    public String getGroupeName() {
        return groupeName;
    }

    public void setGroupeName(String groupeName) {
        this.groupeName = groupeName;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getGroupeId() {
        return groupeId;
    }

    public void setGroupeId(String groupeId) {
        this.groupeId = groupeId;
    }

    public void setDateCrea(long dateCrea) {
        this.dateCrea = dateCrea;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTexte() {
        return texte;
    }

    public void setTexte(String texte) {
        this.texte = texte;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPostTexte() {
        return postTexte;
    }

    public void setPostTexte(String postTexte) {
        this.postTexte = postTexte;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAbus() {
        return isAbus;
    }

    public void setAbus(boolean abus) {
        isAbus = abus;
    }

    public boolean isClikable() {
        return clikable;
    }

    public void setClikable(boolean clikable) {
        this.clikable = clikable;
    }
}
