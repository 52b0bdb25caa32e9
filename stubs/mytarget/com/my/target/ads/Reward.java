// Stand-in for myTarget's Reward (never granted here).
package com.my.target.ads;

public class Reward {
}
