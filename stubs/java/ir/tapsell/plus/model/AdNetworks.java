// Stand-in for the Tapsell Plus ad SDK: the ad network that answered.
package ir.tapsell.plus.model;

public enum AdNetworks {
    TAPSELL
}
