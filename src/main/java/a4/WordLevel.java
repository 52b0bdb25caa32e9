/*
 * An abstract game level that supplies its answer text and a Latin flag.
 */
package a4;

import game.GameLevel;

public abstract class WordLevel extends GameLevel {

    public abstract String getAnswer();

    public abstract boolean isLatin();
}
