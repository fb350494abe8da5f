package unnamed;

/**
 * The video service handed out by ServiceFactory; its caller only keeps a reference.
 */
public class VideoService extends BaseApi {
}
