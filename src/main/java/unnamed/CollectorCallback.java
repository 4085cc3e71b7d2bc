package unnamed;

/**
 * Callback an InfoCollector holds (setCallback/getCallback). Nothing in the app calls it, so it
 * declares no method.
 */
public interface CollectorCallback {
}
