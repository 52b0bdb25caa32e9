package a4;

import game.GameLevel;

public abstract class Level2 extends GameLevel {

    public abstract String getAnswer();

    public abstract boolean isLatin();
}
