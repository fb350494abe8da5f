package unnamed;

/**
 * Held by CrazyEnglishActivity; nothing calls into it.
 */
public class ContentLoader {
}
