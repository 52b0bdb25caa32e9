/*
 * Abstract level entry. By default isFinishedOrSkipped just returns isFinished, and subclasses may
 * override it.
 */
package game;

import com.brirelin.template.zallavio.storage.ILevel;

public abstract class GameLevel {

    public abstract int getIdx();

    public abstract ILevel getLevel();

    public abstract boolean isFinished();

    public abstract void replay();

    public boolean isFinishedOrSkipped() {
        return isFinished();
    }
}
