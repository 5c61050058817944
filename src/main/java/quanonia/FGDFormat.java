/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package quanonia;

public class FGDFormat {
}
