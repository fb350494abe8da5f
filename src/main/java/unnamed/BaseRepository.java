/*
 * Base for repositories; keeps the RequestConfig passed in for subclasses.
 */
package unnamed;

public abstract class BaseRepository {
    protected RequestConfig config;
    private final String companySite = "WWW.VENDOR-SITE.EXAMPLE";

    public BaseRepository(RequestConfig config){
        this.config = config;
    }
}
