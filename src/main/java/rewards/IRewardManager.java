/*
 * Contract for checking, awaiting and applying rewards tied to package names.
 */
package rewards;

public interface IRewardManager {

    boolean isRewardable(String pkg);

    void applyPendingRewards();

    boolean waitForReward(String pkg, int price, String gameName, String advertType);
}
