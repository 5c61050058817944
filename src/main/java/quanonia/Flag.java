package quanonia;

/**
 * This class defines a Spawnflag and methods used to standardise the method and retrieve information thereof.
 */
public class Flag {
    private String label;
    private String description;
    /**
     * value is the spawnflag bit, such as 1, 2 or 4 for .ent flags.
     */
    private int value;
    private boolean defaultVal;

    /**
     * {@code Flag} class standard constructor
     * @param _label Label to call this flag for display purposes.
     * @param _description Short plain text description of the flag's effects.
     * @param _value The raw integer representation of this flag.
     * @param _defaultVal If this flag is set by default
     */
    public Flag(String _label, String _description, int _value, boolean _defaultVal) {
        label = _label;
        description = _description;
        value = _value;
        defaultVal = _defaultVal;
    }

    /**
     * Returns this flag's label.
     * @return The label for this flag as a {@code String}.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the {@code int} value of this flag.
     * This should equal 2^n.
     * @return The value of this flag as an {@code integer}.
     */
    public int getValue() {
        return value;
    }

    /**
     * Used by the .ent parser to fill in descriptions after the flags exist.
     */
    public void setDescription(String _description) {
        description = _description;
    }

    /**
     * Returns a short plain-text description of the flag.
     * @return The description for this flag as a {@code String}.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Formats this flag's data in a human-readable format.
     * @return A {@code String} containing data about this flag.
     */
    @Override
    public String toString() {
        return String.format("%4d: \"%s\", \"%s\", default: %b", value, label, description, defaultVal);
    }
}
