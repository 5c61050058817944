package quanonia;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.Scanner;

/**
 * Breaks up a .ent or .fgd file into usable chunks for the system.
 * Entity Data sections are broken out and saved here.
 */
public class FileBreaker {
    /**
     * QED Header sequence to be used with .ent files.
     */
    public static final String STR_QED_HEADER = "/*QUAKED";

    /**
     * Strips a String's comments, if it has any.
     * @param _string A String that may or may not represent a def
     * @return The same String, minus its comment chunks.
     */
    private static String stripCommentsFromString(String _string) {
        if( _string.contains("//") ) _string = _string.substring(0, _string.indexOf("//"));
        //Take all that is between comments plus the last part if it has one.
        if( _string.contains("/*") ) {
            if( _string.contains("*/") ) {
                _string = _string.substring(0, _string.indexOf("/*")) + _string.substring(_string.indexOf("*/") + 2);
            }
            else {
                _string = _string.substring(0, _string.indexOf("/*"));
            }
        }
        else if( _string.contains("*/") ) {
            _string = _string.substring(_string.indexOf("*/") + 2);
        }
        return _string;
    }

    /**
     * The list of all found entity definition blocks (and by proxy files to be built)
     */
    private LinkedList<String> entityBlockList = new LinkedList<String>();

    /**
     * Loads the given file and breaks it up into entity definition blocks.
     * @param _filename String designating the filename to breakup into entity definitions
     * @throws FileNotFoundException {@code filename} is not found as a file on disk
     */
    public FileBreaker(String _filename) throws FileNotFoundException {
        loadFile(_filename);
    }

    /**
     * This is used to search through and save each block individually.
     * @param _filename filename to open.
     * @throws FileNotFoundException when {@code filename} cannot be found.
     */
    public final void loadFile(String _filename) throws FileNotFoundException {
        Scanner scn = new Scanner(new FileInputStream(_filename));
        String buffer = "";
        String strBlock = "";
        // The format is chosen by filename ending alone, so any name ending in "ent" is read as
        // .ent.
        if( _filename.toLowerCase().endsWith("ent") ) {
            while( scn.hasNextLine() ) {
                buffer = scn.nextLine();
                while( scn.hasNextLine() && !buffer.contains(STR_QED_HEADER) ) buffer = scn.nextLine();
                if( buffer.contains(STR_QED_HEADER) ) {
                    while( scn.hasNextLine() && !buffer.contains("*/") ) buffer += "\n" + scn.nextLine();//Get the entire block, in one string. Dump it in the manager.
                    entityBlockList.add(buffer);
                }
                else {
                    //No blocks left.
                    scn.close();
                    return;
                }
            }
        }//End *QUAKED added .ent read
        else if( _filename.toLowerCase().endsWith("fgd") ) {
            while( scn.hasNextLine() ) {
                buffer = scn.nextLine();
                buffer = stripCommentsFromString(buffer);
                if( buffer.startsWith("@") ) {//Looks to be a class def, add it specially in.
                    //The data for the class can be contained as a control statement and a def, eg: @baseclass = Thingy : "Description"
                    //Or a pair of control statements all by itself, eg: @PointClass
                    //Need to count the number of brackets found here, rather than just stopping at the first one.
                    byte currentBracketLevel = 0;
                    strBlock = buffer;
                    // A header whose "[" stands on a following line takes the lines up to it.
                    while( !buffer.contains("[") && scn.hasNextLine() ) {
                        buffer = stripCommentsFromString(scn.nextLine());
                        strBlock += "\n" + buffer;
                    }
                    // A header opening and closing its brackets on one line is a one-line block.
                    if( buffer.contains("[") ) {
                        currentBracketLevel++;
                        if( buffer.contains("]") ) currentBracketLevel = 0;
                    }
                    
                    while( scn.hasNextLine() && currentBracketLevel > 0 ) {
                        // Body lines keep their comments, and only lines with a "[" or "]" change
                        // the depth.
                        buffer = scn.nextLine();//No comment parsing! Critically important content data
                        if( buffer.contains("[") ) currentBracketLevel++;
                        if( buffer.contains("]") ) currentBracketLevel--;
                        if( !buffer.isEmpty() ) strBlock += "\n" + buffer;
                    }
                    entityBlockList.add(strBlock);
                }
            }
        }
        else System.out.println("Unknown Filetype.");
        scn.close();
    }

    /**
     * Does the {@code entityBlockList} have more blocks left to offer?
     * @return {@code !entityBlockList.isEmpty()}
     */
    public boolean hasNextBlock() {
        return !entityBlockList.isEmpty();
    }

    /**
     * Returns the next entity definition block.
     * This will immediately pop/remove the returned block.
     * @return The top entity definition block on {@code entityBlockList}.
     */
    public String getNextBlock() {
        // Blocks come out in file order because pop takes from the front of the list.
        return entityBlockList.pop();
    }
}
