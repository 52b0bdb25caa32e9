/*
 * A level-pack category with a string id and an integer index.
 */
package levels;

public interface LevelPackCategory {

    String getId();

    int getIndex();
}
