package quanonia;

/**
 * An abstract class for writing out entity definition lists in specific formats.
 * @see FGDDefWriter
 */
public abstract class DefWriter {
    
    /**
     * Writes the list of defs to some arbitrary stream.
     */
    public abstract void write();
}
