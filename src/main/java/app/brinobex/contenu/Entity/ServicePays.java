/*
 * Groups ServiceInfos entries under a uid and a code in a String-keyed map. The constructor and
 * setter store that map by reference, and the getter hands it back unchanged.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.Map;

public class ServicePays implements Serializable {
    private String uid;
    private String code;
    /**
     * Null until set. Keys are not checked against any entry's own uid or numero.
     */
    private Map<String, ServiceInfos> services;

    public ServicePays() {
    }

    public ServicePays(String uid, String code, Map<String, ServiceInfos> services) {
        this.uid = uid;
        this.code = code;
        this.services = services;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Map<String, ServiceInfos> getServices() {
        return services;
    }

    public void setServices(Map<String, ServiceInfos> services) {
        this.services = services;
    }

    @Override
    public String toString() {
        // Printing services calls toString on each ServiceInfos, so the output holds every field
        // of every entry.
        return "ServicePays{" +
                "uid='" + uid + '\'' +
                ", code='" + code + '\'' +
                ", services=" + services +
                '}';
    }
}
