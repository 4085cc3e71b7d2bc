package unnamed;

/**
 * Whether the screen has a notch (display cutout), as the main module found it.
 */
public class NotchProperty {

    private final boolean notchScreen;

    public NotchProperty(boolean notchScreen) {
        this.notchScreen = notchScreen;
    }

    public boolean isNotchScreen() {
        return notchScreen;
    }
}
