package app.model;

/**
 * Plain holder read by TaxiService.toJson for the "push_id", "so" and "dest_*" keys. The setters do
 * no checks, so any field, including destination, may be null.
 */
public class ServiceOptions {
    private String pushId, so;
    private Destination destination;


    public ServiceOptions(String pushId, Destination destination, String so){
        setPushId(pushId);
        setDestination(destination);
        setSo(so);
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public String getPushId() {
        return pushId;
    }

    public String getSo() {
        return so;
    }

    public Destination getDestination() {
        return destination;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setSo(String so) {
        this.so = so;
    }


    @Override
    public String toString() {
        return "ServiceOptions{" +
                "pushId='" + pushId + '\'' +
                ", destination=" + destination +
                ", so='" + so + '\'' +
                '}';
    }
}
