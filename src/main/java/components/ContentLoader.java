package components;

/**
 * Loading of a screen's content: the screen implements {@link Listener} to be told when its
 * content has loaded.
 */
public class ContentLoader {

    public interface Listener {
        void onLoaded();
    }
}
