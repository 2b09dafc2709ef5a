/*
 * Stand-in for the LayaAir engine's host interface (the engine itself can't be had here): the host
 * answers the engine's questions about its surroundings.
 */
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {
    Object laya_get_value(String key);
}
