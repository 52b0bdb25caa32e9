/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package g4;

public class GameAdConfig {
}
