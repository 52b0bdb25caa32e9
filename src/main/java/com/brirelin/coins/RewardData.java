package com.brirelin.coins;

import java.util.HashMap;
import java.util.Map;

public class RewardData {
	public static class RewardEntry {
		public int rewardType;
		public String source;
		public String placement;
		public RewardEntry(int rewardType, String source, String placement) {
			this.rewardType = rewardType;
			this.source = source;
			this.placement = placement;
		}
	}

	private Map<String, RewardEntry> rewarded = new HashMap<>();
	private Map<String, RewardEntry> waiting = new HashMap<>();

	public Map<String, RewardEntry> getRewarded() {
		return rewarded;
	}

	public Map<String, RewardEntry> getWaiting() {
		return waiting;
	}

	public void moveToRewarded(String id) {
		RewardEntry rewardEntry = waiting.remove(id);
		if(rewardEntry != null) {
			rewarded.put(id, rewardEntry);
		}
	}

	public void revertWait(String id) {
		waiting.remove(id);
	}

	public void waitForReward(String id, int rewardType, String provider, String placement) {
		waiting.put(id, new RewardEntry(rewardType, provider, placement));
	}
}
