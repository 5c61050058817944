package quanonia;

import java.io.FileNotFoundException;

/**
 * Converts .ent or .fgd entity definitions into an .fgd file.
 */
public class QuanoNia {

    /**
     * @param args the command line arguments
     * @throws java.io.FileNotFoundException if the source file can't be found
     */
    public static void main(String[] args) throws FileNotFoundException {
        if( args.length > 0 ) {
            String filename = args[0];
            String saveFilename;
            if( args.length > 1 ) {
                saveFilename = args[1];
            }
            else {
                // Swaps the text after the last dot for "fgd", e.g. defs.ent becomes defs.fgd; a
                // name with no dot just gets "fgd" added to its start.
                saveFilename = filename.substring(0, filename.lastIndexOf(".") + 1) + "fgd";
            }

            FileBreaker fBreak = new FileBreaker(filename);
            while( fBreak.hasNextBlock() ) new Entity(fBreak.getNextBlock());

            DefWriter writer = new FGDDefWriter(saveFilename);
            writer.write();

        }
        else {
            System.out.println("No arguments supplied"
                    + "\nUsage is: entFileName fgdFileName"
                    + "\nIf no fgd filename is specified, will use the same filename from the source and change the extension.");
        }
    }

}
