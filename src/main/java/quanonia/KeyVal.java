package quanonia;

/**
 * This class defines a Key-Value pair for and the methods used retrieve information thereof.
 */
public class KeyVal {
    public static final byte KEYVAL_TYPE_NUMBER = 0;
    public static final byte KEYVAL_TYPE_STRING = 1;
    public static final byte KEYVAL_TYPE_CHOICE = 2;
    public static final byte KEYVAL_TYPE_DST = 3;
    public static final byte KEYVAL_TYPE_SRC = 4;
    public static final byte KEYVAL_TYPE_FLAGS = 5;

    /**
     * The name of the Key-Value pair
     */
    private String name;
    /**
     * The label for the Key-Value pair's use in a GUI perspective
     */
    private String label;
    /**
     * Short description of the KeyVal's use to the user
     */
    private String description;
    /**
     * Determines the variation that this {@code KeyVal} can be in as a Quake C entkeyval & fgd file def.
     * @see KeyVal#KEYVAL_TYPE_NUMBER
     * @see KeyVal#KEYVAL_TYPE_STRING
     * @see KeyVal#KEYVAL_TYPE_CHOICE
     * @see KeyVal#KEYVAL_TYPE_DST
     * @see KeyVal#KEYVAL_TYPE_SRC
     */
    private byte type;
    /**
     * The default value for this {@code KeyVal}'s value set
     */
    private Object defaultVal;

    /**
     * {@code KeyVal} class standard constructor
     * @param _name Name for the {@code KeyVal} to go by
     * @param _label Label to call this {@code KeyVal} for display purposes
     * @param _description Short plain text description of what the {@code KeyVal} does
     * @param _type {@code KeyVal}'s type
     * @param _defaultVal The default value for this {@code KeyVal}
     */
    public KeyVal(String _name, String _label, String _description, byte _type, Object _defaultVal) {
        name = _name;
        label = _label;
        description = _description;
        type = _type;
        defaultVal = _defaultVal;
    }

    /**
     * Returns the key's name as parsed, which is what the game reads.
     */
    public String getKeyName() {
        return name;
    }

    /**
     * target and targetname are labelled Target and Name in any case.
     */
    public String getKeyLabel() {
        if( name.equalsIgnoreCase("target") ) return "Target";
        else if( name.equalsIgnoreCase("targetname") ) return "Name";
        else return label;
    }

    public String getDefaultVal() {
        if( defaultVal == null ) return "";
        return defaultVal.toString();
    }

    public String getKeyType() {
        // A key named target or targetname gets its target type from the name, whatever type was
        // parsed.
        if( type == KeyVal.KEYVAL_TYPE_DST || name.equalsIgnoreCase("target") ) return "target_destination";
        else if( type == KeyVal.KEYVAL_TYPE_SRC || name.equalsIgnoreCase("targetname") ) return "target_source";
        else if( type == KeyVal.KEYVAL_TYPE_NUMBER ) return "integer";
        else if( type == KeyVal.KEYVAL_TYPE_STRING ) return "string";
        else if( type == KeyVal.KEYVAL_TYPE_CHOICE ) return "choice";
        else return "string";
    }

    /**
     * Formats the KeyVal in a human-readable format
     * @return Primitive string based format, for human eyes
     */
    @Override
    public String toString() {
        return String.format("%s(%s)[%d], \"%s\"", name, label, type, description);
    }
}
