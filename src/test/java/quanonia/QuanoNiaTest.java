/*
 * Checks the converter by writing small .ent and .fgd texts to a per-test temporary directory,
 * running QuanoNia.main on them and searching the .fgd it writes for whole expected blocks.
 * Entity.EntityList is a static list that conversions fill, so it is emptied before each test and
 * between the two runs of the round-trip test; otherwise earlier entities would leak into later
 * output. Console messages are captured by swapping System.out. Two tests build an Entity straight
 * from one fgd block to check its summary and its parse errors.
 */
package quanonia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program's jobs through {@link QuanoNia#main} on small files, and checks the parse rules they rest on.
 */
public class QuanoNiaTest {
    /**
     * Two QUAKED blocks: the placeholder "x" holds the second flag position, so FLICKER is
     * expected as value 4 and "x" is not written. The "?" size makes func_door a SolidClass with
     * no size, and colour parts scale by 255, e.g. 0.5 to 128 and .8 to 204.
     */
    private static final String ENT =
        "/*QUAKED light (0.5 0.5 0.5) (-8 -8 -8) (8 8 8) START_OFF x FLICKER\n"
        + "Lights the level.\n"
        + "START_OFF\n"
        + "Starts dark.\n"
        + "\"target\"\n"
        + "What it fires.\n"
        + "\"targetname\"\n"
        + "Its name.\n"
        + "*/\n"
        + "void() light = {};\n"
        + "/*QUAKED func_door (0 .5 .8) ? START_OPEN\n"
        + "A door.\n"
        + "*/\n";

    /**
     * Covers an inline flag list, flag defaults of 1, a trailing // comment and an opening bracket
     * on its own line.
     */
    private static final String FGD =
        "@baseclass = Targetname [\n"
        + "\ttargetname(target_source) : \"Name\"\n"
        + "\tspawnflags(flags) = [ 8 : \"Hidden\" : 0 ]\n"
        + "]\n"
        + "@PointClass size(-16 -16 -24, 16 16 32) color(0 255 0) base(Targetname) = info_player_start : \"Player start\" [\n"
        + "\tangle(integer) : \"Direction\" : 90\n"
        + "\tmessage(string) : \"Message\" : \"Hello there\"\n"
        + "\ttarget(target_destination) : \"Target\"\n"
        + "\tspawnflags(flags) = [\n"
        + "\t\t1 : \"Suspended\" : 1\n"
        + "\t\t2 : \"Quiet\" : 0\n"
        + "\t]\n"
        + "]\n"
        + "@SolidClass = func_wall : \"Wall\" // comment\n"
        + "[\n"
        + "\tmessage(string) : \"Message\"\n"
        + "]\n";

    @TempDir
    Path dir;

    @BeforeEach
    void clearEntities() {
        Entity.EntityList.clear();
    }

    private String write(String _name, String _text) throws Exception {
        Path file = dir.resolve(_name);
        Files.writeString(file, _text);
        return file.toString();
    }

    private String convert(String... _args) throws Exception {
        QuanoNia.main(_args);
        // Without a second argument the output path is the input with a trailing ent or fgd
        // swapped for fgd, e.g. defs.ent becomes defs.fgd.
        return Files.readString(Path.of(_args.length > 1 ? _args[1] : _args[0].replaceAll("ent$|fgd$", "fgd")));
    }

    private String printedBy(String... _args) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            QuanoNia.main(_args);
        }
        finally {
            // Restored in finally so a throwing main cannot leave later tests printing into the
            // buffer.
            System.setOut(stdout);
        }
        return printed.toString();
    }

    @Test
    void convertsEntWithOutputName() throws Exception {
        String out = convert(write("defs.ent", ENT), dir.resolve("out.fgd").toString());
        // Each converted .ent output is expected to contain an added Appearflags base class, which
        // every entity then lists in base(...).
        assertTrue(out.contains("@baseclass = Appearflags [\n\tspawnflags(Flags) =\n\t[\n\t\t256 : \"Not in Easy\" : 0"));
        assertTrue(out.contains("@PointClass size(-8 -8 -8, 8 8 8) color(128 128 128) base(Appearflags) = light : \"light\"\n[\n"
            + "\tspawnflags(flags) =\n\t[\n\t\t1 : \"START_OFF\" : 0\n\t\t4 : \"FLICKER\" : 0\n\t]\n"
            + "\ttarget(target_destination) : \"Target\"\n\ttargetname(target_source) : \"Name\"\n]"), out);
        assertTrue(out.contains("@SolidClass color(0 128 204) base(Appearflags) = func_door : \"func_door\"\n[\n"
            + "\tspawnflags(flags) =\n\t[\n\t\t1 : \"START_OPEN\" : 0\n\t]\n]"), out);
    }

    @Test
    void convertsEntWithoutOutputName() throws Exception {
        String out = convert(write("defs.ent", ENT));
        assertTrue(out.contains("= func_door : \"func_door\""));
    }

    @Test
    void printsUsageWithoutArguments() throws Exception {
        assertTrue(printedBy().contains("Usage is: entFileName fgdFileName"));
        // Printing usage must create no file.
        assertEquals(0, dir.toFile().list().length);
    }

    @Test
    void convertsFgd() throws Exception {
        String out = convert(write("in.fgd", FGD), dir.resolve("out.fgd").toString());
        // Fields that a block leaves out must not be written as the text null.
        assertFalse(out.contains("null"), out);
        assertTrue(out.contains("@baseclass base(Appearflags) = Targetname : \"Targetname\"\n[\n"
            + "\tspawnflags(flags) =\n\t[\n\t\t8 : \"Hidden\" : 0\n\t]\n\ttargetname(target_source) : \"Name\"\n]"), out);
        // Converted flags are written with default 0, even Suspended, which had default 1.
        assertTrue(out.contains("@PointClass size(-16 -16 -24, 16 16 32) color(0 255 0) base(Appearflags) = info_player_start : \"Player start\"\n[\n"
            + "\tspawnflags(flags) =\n\t[\n\t\t1 : \"Suspended\" : 0\n\t\t2 : \"Quiet\" : 0\n\t]\n"
            + "\tangle(integer) : \"Direction\" : 90\n\tmessage(string) : \"Message\" : \"Hello there\"\n"
            + "\ttarget(target_destination) : \"Target\"\n]"), out);
        assertTrue(out.contains("@SolidClass base(Appearflags) = func_wall : \"Wall\"\n[\n\tmessage(string) : \"Message\"\n]"), out);
    }

    @Test
    void convertsOwnFgdOutputBackUnchanged() throws Exception {
        String first = convert(write("defs.ent", ENT), dir.resolve("first.fgd").toString());
        Entity.EntityList.clear();
        String second = convert(dir.resolve("first.fgd").toString(), dir.resolve("second.fgd").toString());
        // Only the text from the first @PointClass onward is compared, as the end of the second
        // output; the header before it is not checked.
        assertTrue(second.endsWith(first.substring(first.indexOf("@PointClass"))), second);
    }

    @Test
    void summarisesEachFlagWithItsOwnDefault() {
        String summary = new Entity("@PointClass size(-8 -8 -8, 8 8 8) = lamp : \"Lamp\" [\n"
            + "\tspawnflags(flags) = [\n\t\t1 : \"Lit\" : 1\n\t\t2 : \"Dim\" : 0\n\t]\n]").toString();
        // The size pair becomes the Mins and Maxs lines.
        assertTrue(summary.startsWith("Point Entity: lamp(Lamp)\nMins: -8 -8 -8\nMaxs: 8 8 8\n"), summary);
        // The summary keeps each flag's own default, so 1 reads as true.
        assertTrue(summary.contains("\"Lit\", \"\", default: true"), summary);
        assertTrue(summary.contains("\"Dim\", \"\", default: false"), summary);
    }

    @Test
    void inputErrors() throws Exception {
        String out = dir.resolve("out.fgd").toString();
        // An unknown extension prints a message, yet the named output file is still written,
        // ending with a flags block and holding no light entity.
        assertTrue(printedBy(write("defs.txt", ENT), out).contains("Unknown Filetype."));
        out = Files.readString(Path.of(out));
        assertTrue(out.endsWith("\t]\n]"), out);
        assertFalse(out.contains("light"));
        String missing = dir.resolve("missing.ent").toString();
        // A missing input throws before any .fgd is created beside it.
        assertThrows(FileNotFoundException.class, () -> QuanoNia.main(new String[] { missing }));
        assertFalse(new File(missing.replace(".ent", ".fgd")).exists());
    }

    @Test
    void fgdParseErrors() {
        RuntimeException e = assertThrows(RuntimeException.class,
            () -> new Entity("@PointClass = lamp : \"Lamp\" [\n\tstyle(colour) : \"Style\"\n]"));
        assertTrue(e.getMessage().contains("Data type for keyval \"style\" couldn't be parsed"), e.getMessage());
        // A block that fails to parse adds nothing to the shared list.
        assertTrue(Entity.EntityList.isEmpty());
    }
}
