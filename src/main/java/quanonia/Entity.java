package quanonia;

import java.util.LinkedList;
import java.util.Scanner;

import javax.swing.JOptionPane;

/**
 * A class representing a Quake C entity and all of its associated data, along with the ability to parse and convert
 * the entity between .ent and .fgd formats.
 */
public class Entity {
    /**
     * The global list of every entity, added at construction.
     */
    public static LinkedList<Entity> EntityList = new LinkedList<Entity>();

    /**
     * Constructs this entity and adds it to the global list. Self-parses itself immediately.
     * @param _entityStringBlock String containing this entity's definition block.
     */
    public Entity(String _entityStringBlock) {
        // Parsing runs before the entity joins EntityList, so a block that throws leaves nothing
        // behind in the list.
        parse(_entityStringBlock);
        EntityList.add(this);
    }

    /**
     * This entity's actual name as seen by the game.
     */
    private String classname;
    /**
     * This entity's cleaner name.
     */
    private String label;
    /**
     * A plain-text description of the entity.
     */
    private String description;
    /**
     * A colour vector to be used in the editor.
     */
    private Vec3 colour;
    /**
     * Bounding box min size and max size.
     */
    private Vec3 boundingBoxMins, boundingBoxMaxs;
    /**
     * List of all KeyVal data for this entity
     */
    private LinkedList<KeyVal> keyValList = new LinkedList<KeyVal>();
    /**
     * List of all flags for this entity.
     */
    private LinkedList<Flag> flagList = new LinkedList<Flag>();
    /**
     * Names of the classes this entity inherits from.
     */
    private LinkedList<String> inheritsFrom = new LinkedList<String>();
    /**
     * This entity is a base class
     */
    private boolean isBaseClass;

    /**
     * Parses the given entity string, regardless of whether or not it's a .fgd or .ent block. It does still have to
     * sort of adhere to either standard in the first place. Can't handle what it doesn't know.
     * @param _entityStringBlock The entity block to be parsed.
     */
    private void parse(String _entityStringBlock) {
        if( _entityStringBlock.startsWith("/") ) parseENT(_entityStringBlock);
        else if( _entityStringBlock.startsWith("@") ) parseFGD(_entityStringBlock);
        else throw new RuntimeException("entityStringBlock parsing failed to start: Improperly formatted entity block.");
    }

    /**
     * Mangle and repack any string parts until we have a full token (separated by spaces), then return the first found token or an empty string.
     * @param scn The scanner containing the string in its buffer.
     * @return The next token with its quotes removed, or an empty string if none is left.
     */
    private String getNextToken(Scanner scn) {
        // Skips the empty tokens that back-to-back delimiters produce, so an empty result means
        // the scanner is exhausted.
        String buffer = "";
        while( buffer.isEmpty() && scn.hasNext() ) buffer = scn.next();
        // A token that opens with a double quote is rejoined with single spaces until one ends
        // with a quote, e.g. "Light" and "level" become "Light level".
        if( buffer.startsWith("\"") ) while( !buffer.endsWith("\"") && scn.hasNext() ) buffer += " " + scn.next();
        // Every double quote is removed, including any inside the token, so callers never see
        // quotes.
        buffer = buffer.replace("\"", "");
        return buffer;
    }

    /**
     * Walks an .fgd class block token by token; bracketLevel 0 is the class header and level 1 is
     * inside its keyval list.
     */
    private void parseFGD(String _entityStringBlock) {
        Scanner scn = new Scanner(_entityStringBlock);
        String buffer = "";
        byte bracketLevel = 0;
        boolean noScanNext = false;
        // "(", space, comma, tab and newline all split tokens, so "size(-16 -16 0, 16 16 32)"
        // yields numbers that only keep a trailing ")".
        scn.useDelimiter("[( ,\t\n]");
        while(scn.hasNext()) {
            if( !noScanNext ) buffer = getNextToken(scn);
            else noScanNext = false;

            // Brackets must stand alone as tokens to be counted; "[" glued to other text is not
            // seen as a level change.
            if( buffer.equals("[") ) bracketLevel++;
            else if( buffer.equals("]") ) bracketLevel--;
            else if( bracketLevel == 0 ) {
                if( buffer.startsWith("@") ) {
                    if(buffer.equalsIgnoreCase("@baseclass")) isBaseClass = true;
                }
                else if( buffer.equalsIgnoreCase("=") ) {
                    // The token after the first "=" at level 0 is the class name; later "=" tokens
                    // at that level change nothing.
                    buffer = getNextToken(scn);
                    if( classname == null ) {
                        classname = buffer;//At the end of a class def; get the classname.
                    }
                }
                // The quoted text after the class name's ":" is the label.
                else if( buffer.equals(":") && label == null ) label = getNextToken(scn);
                else if( buffer.equalsIgnoreCase("size") ) {
                    // Size takes exactly six numbers, mins then maxs; a missing or non-numeric
                    // part throws NumberFormatException.
                    float[] vecComponent = new float[3];
                    for(int i = 0; i < 3; i++) {
                        buffer = getNextToken(scn);
                        buffer = buffer.replace(")", "");
                        vecComponent[i] = Float.parseFloat(buffer);
                    }
                    boundingBoxMins = new Vec3(vecComponent[0], vecComponent[1], vecComponent[2]);
                    for(int i = 0; i < 3; i++) {
                        buffer = getNextToken(scn);
                        buffer = buffer.replace(")", "");
                        vecComponent[i] = Float.parseFloat(buffer);
                    }
                    boundingBoxMaxs = new Vec3(vecComponent[0], vecComponent[1], vecComponent[2]);
                }
                else if( buffer.equalsIgnoreCase("color") ) {
                    float[] vecComponent = new float[3];
                    for(int i = 0; i < 3; i++) {
                        buffer = getNextToken(scn);
                        buffer = buffer.replace(")", "");
                        vecComponent[i] = Float.parseFloat(buffer);
                    }
                    // Kept on the 0 to 1 scale of .ent files, as toFGD scales it by 255.
                    colour = new Vec3(vecComponent[0] / 255, vecComponent[1] / 255, vecComponent[2] / 255);
                }
            }
            else if( bracketLevel == 1 ) {//Check if we're in keyval data.
                String _name = "", _label = "", _description = "";
                byte _type = 0;Object _defaultVal;
                // At level 1 each entry is read as name, type, ":" label and an optional ":"
                // default.
                _name = buffer;
                buffer = getNextToken(scn);
                buffer = buffer.replace(")", "");
                if( buffer.equalsIgnoreCase("integer") ) _type = KeyVal.KEYVAL_TYPE_NUMBER;
                else if( buffer.equalsIgnoreCase("string") ) _type = KeyVal.KEYVAL_TYPE_STRING;
                else if( buffer.equalsIgnoreCase("choice") ) _type = KeyVal.KEYVAL_TYPE_CHOICE;
                else if( buffer.equalsIgnoreCase("target_destination") ) _type = KeyVal.KEYVAL_TYPE_DST;
                else if( buffer.equalsIgnoreCase("target_source") ) _type = KeyVal.KEYVAL_TYPE_SRC;
                else if( buffer.equalsIgnoreCase("flags") ) _type = KeyVal.KEYVAL_TYPE_FLAGS;
                else throw new RuntimeException("Data type for keyval \"" + _name + "\" couldn't be parsed: \"" + buffer + "\"");

                // The flags type is handled in its own branch below, as a nested "= [ ... ]" list.
                if( _type != KeyVal.KEYVAL_TYPE_FLAGS ) {
                    buffer = getNextToken(scn);
                    if( !buffer.equalsIgnoreCase(":") ) {
                        JOptionPane.showMessageDialog(null, "Possible corrupted fgd block.");
                        // A keyval with no ":" after its type is skipped after the dialog; the
                        // token just read is treated as the next keyval name.
                        noScanNext = true;
                        continue;
                    }
                    _label = getNextToken(scn);
                    buffer = getNextToken(scn);
                    // A ":" after the label brings a default; an integer or choice default must
                    // parse as int or this throws.
                    if( buffer.equalsIgnoreCase(":") ) {
                        if( _type == KeyVal.KEYVAL_TYPE_NUMBER ||
                            _type == KeyVal.KEYVAL_TYPE_CHOICE ) _defaultVal = Integer.parseInt(getNextToken(scn));
                        else if( _type == KeyVal.KEYVAL_TYPE_STRING ) _defaultVal = getNextToken(scn);
                        else _defaultVal = null;
                    }
                    else {
                        // No default: the token just read is the next keyval's name.
                        _defaultVal = null;
                        noScanNext = true;
                    }
                    keyValList.add(new KeyVal(_name, _label, _description, _type, _defaultVal));
                }
                else {
                    // Each flag reads as "value : label : default", where any default other than
                    // "0" makes it set by default.
                    int _flagValue = 0;
                    String _flagLabel = "", _flagDescription = "";
                    boolean _defaultBoolean = false;
                    buffer = getNextToken(scn);
                    if( !buffer.equalsIgnoreCase("=") ) throw new RuntimeException("Expected \"=\", found \n" + buffer + "\"");
                    buffer = getNextToken(scn);//This should be [
                    if( !buffer.equalsIgnoreCase("[") ) throw new RuntimeException("Expected \"[\", found \"" + buffer + "\"");
                    buffer = getNextToken(scn);//Start of first flag
                    while( !buffer.equals("]") && scn.hasNext() ) {
                        _flagValue = Integer.parseInt(buffer);
                        buffer = getNextToken(scn);
                        if( !buffer.equalsIgnoreCase(":") ) throw new RuntimeException("Incomplete Flag def (2), expected \":\", found \"" + buffer + "\"");
                        buffer = getNextToken(scn);
                        buffer = buffer.replace(")", "");
                        _flagLabel = buffer;
                        buffer = getNextToken(scn);
                        if( !buffer.equalsIgnoreCase(":") ) throw new RuntimeException("Incomplete Flag def (1), expected \":\", found \"" + buffer + "\"");
                        buffer = getNextToken(scn);
                        _defaultBoolean = !buffer.equalsIgnoreCase("0");

                        flagList.add(new Flag(_flagLabel, _flagDescription, _flagValue, _defaultBoolean));
                        buffer = getNextToken(scn);//Start of the next flag
                    }
                }
            }
        }
        if( label == null ) label = classname;
    }

    private void parseENT(String _entityStringBlock) {
        byte flagCount = 0;
        String buffer = _entityStringBlock;
        LinkedList<String> bufferList = new LinkedList<String>();
        Scanner scn = new Scanner(buffer);
        //First line of ent blocks should have the classname, and possibly some other information.
        //Then all other useful data goes to the flag descriptors at the very end.
        String[] bufferArray = scn.nextLine().split(" ");
        isBaseClass = false;
        classname = bufferArray[1];
        label = classname;
        for(int i = 2; i < bufferArray.length; i++) {//Go through the bufferArray, reading the vectors and flag names.
            // A "(" opens a three-number vector; the first one found is the colour, then mins,
            // then maxs, and more are ignored.
            if( bufferArray[i].contains("(") ) {
                bufferArray[i] = bufferArray[i].replace("(", "");
                bufferArray[i + 2] = bufferArray[i + 2].replace(")", "");
                Vec3 tempVec = new Vec3(
                        Float.parseFloat(bufferArray[i + 0]),
                        Float.parseFloat(bufferArray[i + 1]),
                        Float.parseFloat(bufferArray[i + 2]));
                if( colour == null ) colour = tempVec;
                else if( boundingBoxMins == null ) boundingBoxMins = tempVec;
                else if( boundingBoxMaxs == null ) boundingBoxMaxs = tempVec;
                // Skips the two remaining vector components already used.
                i += 2;
            }
            else if( !bufferArray[i].contains("?") ) {// ? indicates that this is not needed or noted
                if( !bufferArray[i].equalsIgnoreCase("x") ) {// x indicates an unused flag.
                    // Flag values come from position, e.g. the third name word gets 2^2 = 4; "x"
                    // keeps its bit slot but adds no flag.
                    flagList.add(new Flag(bufferArray[i], "", (int)Math.pow(2, flagCount), false));
                }
                flagCount++;
            }
        }
        while( scn.hasNextLine() ) {
            buffer = scn.nextLine().trim();
            if(!buffer.equals("*/")) bufferList.add(buffer);
        }

        //Now get all of the flag descriptions
        int flagIndex = this.getMissingFlagDef();
        // Runs only if a flag lacks a description, which holds right after the header parse since
        // all flags begin with "".
        if( flagIndex != -1 ) {//There's a flag without a description, go find it.
            for( int i = 0; i < bufferList.size(); ) {
                buffer = bufferList.get(i);
                flagIndex = getFlagListIndex(buffer);
                if( flagIndex >= 0 ) {//This has a flag in it
                    bufferList.remove(i);
                    buffer = "";
                    // A flag's description is the following lines joined without separators, up to
                    // the next flag label or quoted keyval line.
                    while(i < bufferList.size() && getFlagListIndex(bufferList.get(i)) == -1 && !ENTFormat.isNewEntryDelimiter(bufferList.get(i))) {
                        buffer += bufferList.get(i);
                        bufferList.remove(i);
                    }
                    flagList.get(flagIndex).setDescription(buffer);
                }
                else i++;
            }
        }

        //Now get any specific KeyVal data
        for(int i = 0; i < bufferList.size(); ) {
            buffer = bufferList.get(i);
            if( ENTFormat.isNewEntryDelimiter(buffer) ) {
                char keyValDelimiter = buffer.charAt(0);
                // The key name runs between the opening quote and the next matching quote, with
                // its spaces taken out.
                buffer = buffer.substring(1, buffer.indexOf(keyValDelimiter, 1));
                buffer = buffer.replace(" ", "");
                String buffer2 = "";
                bufferList.remove(i);
                while( i < bufferList.size() && !ENTFormat.isNewEntryDelimiter(bufferList.get(i))) {
                    buffer2 += bufferList.get(i);
                    bufferList.remove(i);
                }
                // Keyvals from .ent blocks are always strings with the name as label and an empty
                // default, so toFGD prints no default for them.
                keyValList.add(new KeyVal(buffer, buffer, buffer2, KeyVal.KEYVAL_TYPE_STRING, ""));
            }
            else i++;
        }

        //Check if we got a description out of this, and if so store it.
        buffer = "";
        // Whatever neither pass used becomes the description, joined without separators.
        for( int i = 0; i < bufferList.size(); i++ ) if(!bufferList.get(i).isEmpty()) buffer += bufferList.get(i);
        if(!buffer.isEmpty()) description = buffer;
    }

    /**
     * Sets the size of this entity's bounding box.
     * @param _mins Min size of the BB
     * @param _maxs Max size of the BB
     */
    public final void setSize(Vec3 _mins, Vec3 _maxs) {
        // The vectors are copied so later changes to the arguments don't move the box.
        boundingBoxMins = new Vec3(_mins);
        boundingBoxMaxs = new Vec3(_maxs);
    }

    /**
     * Returns the index for the given flag label
     * @param match The flag label to match against
     * @return The first index the flag occurs at, otherwise -1. If flaglist is null (not uninitialised), return -2
     */
    public int getFlagListIndex(String match) {
        // Quotes are stripped first so a quoted label line such as "'spin'" still matches the
        // label spin.
        match = match.replace("\"", "");
        match = match.replace("'", "");
        if( flagList == null ) return -2;
        for( int i = 0; i < flagList.size(); i++ ) if( flagList.get(i).getLabel().equals(match)) return i;
        return -1;
    }

    /**
     * Returns the index of the first flag with an empty description, or -1 when all have one.
     */
    protected int getMissingFlagDef() {
        if( flagList == null ) return -1;
        for( int i = 0; i < flagList.size(); i++ ) {
            if( flagList.get(i).getDescription().equals("") ) return i;
        }
        return -1;
    }

    protected String getFlagText() {
        String str = "";

        if( flagList != null ) {
            for( int i = 0; i < flagList.size(); i++ ) {
                str += flagList.get(i) + "\n";
            }
        }

        return str;
    }

    protected String getKeyValText() {
        String str = "";

        if( keyValList != null ) {
            for( int i = 0; i < keyValList.size(); i++ ) {
                str += keyValList.get(i) + "\n";
            }
        }

        return str;
    }

    /**
     * Formats this entity definition as a Quake 1 format fgd definition.
     * @return FGD definition of the entity.
     */
    public String toFGD() {
        String str;

        if( isBaseClass ) str = "@baseclass";
        else if( boundingBoxMins == null ) str = "@SolidClass";//If it has no BB, it isn't a pointclass so must be a solid structure
        else str = String.format("@PointClass size(%s, %s)", boundingBoxMins, boundingBoxMaxs);
        // Colour parts are read as 0 to 1 and scaled to 0 to 255, rounded; a class without a colour
        // is written without color(...).
        if( colour != null ) str += String.format(" color(%d %d %d)", Math.round(colour.x * 255), Math.round(colour.y * 255), Math.round(colour.z * 255));
        // Every class inherits the Appearflags base class that FGDDefWriter writes at the top of
        // the file.
        str += " base(Appearflags)";

        str += String.format(" = %s : \"%s\"", classname, label);
        str += "\n[";

        //Add all of the flags
        if( !flagList.isEmpty() ) {
            str += "\n\tspawnflags(flags) =\n\t[";
            for( int i = 0; i < flagList.size(); i++ ) {
                Flag tempFlag = flagList.get(i);
                // Flag defaults are always written as 0.
                str += String.format("\n\t\t%d : \"%s\" : 0", tempFlag.getValue(), tempFlag.getLabel());//Default values are useless here.
            }
            str += "\n\t]";
        }

        //Add all of the keyvals
        for( int i = 0; i < keyValList.size(); i++ ) {
            KeyVal tempKey = keyValList.get(i);
            str += String.format("\n\t%s(%s) : \"%s\"", tempKey.getKeyName(), tempKey.getKeyType(), tempKey.getKeyLabel());
            // An empty default means no default field is written; a string default is quoted.
            if( !tempKey.getDefaultVal().equals("") ) str += String.format(tempKey.getKeyType().equals("string") ? " : \"%s\"" : " : %s", tempKey.getDefaultVal());
        }

        str += "\n]";

        return str;
    }

    /**
     * Formats the entity in a human-readable format.
     * @return The class type, names, bounding box, flags and keyvals of this entity.
     */
    @Override
    public String toString() {
        String classType;
        if( isBaseClass ) classType = "Base Class";
        else if( boundingBoxMins == null ) classType = "BModel";
        else classType = "Point Entity";
        return String.format("%s: %s(%s)\nMins: %s\nMaxs: %s\n%s\n%s", classType, classname, label, boundingBoxMins, boundingBoxMaxs, getFlagText(), getKeyValText());
    }
}
