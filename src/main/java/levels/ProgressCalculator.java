/*
 * Turns a list of saved level data of type LSD into one float progress value.
 */
package levels;

import java.util.List;

public interface ProgressCalculator<LSD> {

    float getProgress(List<LSD> levelsSavedData);
}
