/*
 * Recognises lines that open a quoted keyval entry in .ent definition blocks.
 */
package quanonia;

public class ENTFormat {

    public static boolean isNewEntryDelimiter(String strCheck) {
        if(strCheck.length() < 1) return false;
        return (strCheck.charAt(0) == '\'') || (strCheck.charAt(0) == '\"');
    }
}
