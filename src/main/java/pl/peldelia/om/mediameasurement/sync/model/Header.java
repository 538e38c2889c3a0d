package pl.peldelia.om.mediameasurement.sync.model;

/**
 * Header of every cloud request: time of the request, access token and the project's system id.
 */
public class Header {

    private String timestamp;
    private String token;
    private String systemId;

    public Header(String timestamp, String token, String systemId) {
        this.timestamp = timestamp;
        this.token = token;
        this.systemId = systemId;
    }
}
